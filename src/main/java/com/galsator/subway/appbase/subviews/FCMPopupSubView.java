/*
 * Shows a push message as a banner at the top of the screen. showViewAnimation puts the text and
 * link in place and slides the inner popupView down from above. Any click, on the message or on
 * the close button, slides it back up and sets the whole view GONE once that slide ends. A click
 * on the message that has a link first logs the link through AppManager and then opens it with an
 * ACTION_VIEW intent started from the stored context. urlPath is the only state shared between
 * showing and clicking, and each new message overwrites it.
 */
package com.galsator.subway.appbase.subviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

/**
 * Push message popup that slides in from the top while the app is in the foreground. A tap on the
 * message opens its link in the browser, the close button only hides it.
 */
public class FCMPopupSubView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for the analytics instance and for startActivity in onClick.
     */
    Context mContext;
    /**
     * Link of the message now on screen; it stays null when the message has none, and then a tap
     * only closes the popup.
     */
    String urlPath = null;

    public FCMPopupSubView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;

        // The layout is inflated without a parent, so its root layout params are dropped and the
        // params given to addView below apply: full width, own height.
        View subView = LayoutInflater.from(context).inflate(R.layout.subview_fcm_popup_view, null);
        addView(subView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This view is the listener for both buttons, and onClick tells them apart by id.
        subView.findViewById(R.id.popupView).setOnClickListener(FCMPopupSubView.this);
        subView.findViewById(R.id.closeButton).setOnClickListener(FCMPopupSubView.this);
    }

    /**
     * A newer message replaces the one on screen; the slide-in plays only when the popup was
     * hidden.
     */
    public void showViewAnimation(String message, String urlPath) {
        // Text and link are set before the visibility check, so a message that arrives while the
        // popup is up still updates what is shown and where a tap leads.
        this.urlPath = urlPath;
        ((TextView) findViewById(R.id.messageTextView)).setText(message);

        // Returning here keeps the slide-in from starting over while the popup is already down.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);

        // The y value runs from -1 to 0 of the popup's own height, so the popup starts one full
        // height above its place and ends in its place.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        // Fill before and after keep the popup at the start and end positions outside the 200 ms
        // run, so it never flashes in place before sliding.
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setDuration(200);
        findViewById(R.id.popupView).startAnimation(anim);
    }

    private void closeView() {
        if (getVisibility() == View.GONE) {
            return;
        }

        // Mirror of the slide-in: from its place to one full height above, in 150 ms.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        // The end position is not kept. The view snaps back after the slide, but
        // setVisibility(GONE) at the end hides it in the same step.
        anim.setFillAfter(false);
        anim.setDuration(150);
        findViewById(R.id.popupView).startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the slide ends, so the early return in
                // showViewAnimation still sees VISIBLE while the popup is closing.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Both buttons end in closeView, and a tap on the message opens its link first.
     */
    @Override
    public void onClick(View v) {
        // Same as MainActivity.checkFCMFromIntent: log the link, then hand it to the browser.
        if (v.getId() == R.id.popupView && urlPath != null) {
            // The link is logged before the browser starts, in the same order as the existing note
            // describes.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            AppManager.shared().sendAnalyticsBrowser(firebaseAnalytics, urlPath);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
            mContext.startActivity(intent);
        }

        // Runs for the close button, for a message tap, and for a message tap with no link.
        closeView();
    }

}
