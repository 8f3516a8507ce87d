/*
 * Shows a share link in a full-window translucent dialog and reports the user's choice. The
 * constructor stores the link and the listener; onCreate sets the layout, wires the three buttons
 * in setLayout and then runs showPopupView. Every button calls the listener first and
 * closePopupView second, and closePopupView dismisses the dialog only when its animation ends, so
 * the listener runs while the dialog is still shown.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

/**
 * Translucent share dialog for a route link: copy puts the link on the clipboard, share hands it
 * to the system chooser, and close only closes. It opens and closes with the same animations as
 * the other alert dialogs.
 */
public class AlertShereDialog extends Dialog {

    /**
     * Receives true after copy or share and false from the close button. The back key closes the
     * dialog without calling this.
     */
    public interface OnResultListener {
        public void OnResult(boolean result);
    }

    /**
     * Either field may be null: the listener is checked before each call, and a null link leaves
     * the text view empty.
     */
    OnResultListener listener;
    String shareUrl;

    public AlertShereDialog(Context context, String shareUrl, OnResultListener listener) {
        // The translucent no-title theme makes the dialog cover the window, so the layout supplies
        // its own background and popup views for the animations to act on.
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.shareUrl = shareUrl;
        this.listener = listener;

        // A touch outside goes through Dialog's own cancel, which skips closePopupView's animation
        // and the listener.
        setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_shere_dialog);

        // setLayout and showPopupView find views by id, so they must run after setContentView.
        setLayout();

        showPopupView();
    }

    private void setLayout() {
        ((TextView) findViewById(R.id.urlTextView)).setText(shareUrl);

        findViewById(R.id.copyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("url", shareUrl));
                Toast.makeText(getContext(), R.string.링크복사완료, Toast.LENGTH_SHORT).show();

                if (listener != null) {
                    listener.OnResult(true);
                }
                closePopupView();
            }
        });

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.공유하기)));

                if (listener != null) {
                    listener.OnResult(true);
                }
                closePopupView();
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnResult(false);
                }
                closePopupView();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without this override the back key would cancel at once, with no animation; here the
        // dialog animates out and, unlike the buttons, reports nothing.
        closePopupView();
    }

    // animation 처리

    private void showPopupView() {
        // closePopupView leaves the background invisible; setting it visible here makes it show
        // whatever its state in the layout.
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation baseAnimation = new AlphaAnimation(0, 1);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Only the scale uses the anticipate-overshoot curve, so the card overshoots full size
        // before settling, while the alpha keeps the default curve.
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        // false keeps each child's own interpolator. The set's 200 ms applies to both children,
        // and the fill flags hold the start state before and the end state after, so the card
        // neither flashes nor snaps back.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // The background fades on its own animation of the same 200 ms, so the background and the
        // card finish together.
        Animation bgAnimation = new AlphaAnimation(0, 1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);

        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    private void closePopupView() {
        // Closing mirrors opening at half the time, 100 ms, and without the overshoot curve.
        AlphaAnimation baseAnimation = new AlphaAnimation(1, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // Dismissing waits for the end of the card's animation, because dismissing at once would
        // cut the animation off.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.backgroundView).setVisibility(View.INVISIBLE);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation bgAnimation = new AlphaAnimation(1, 0);
        bgAnimation.setDuration(100);
        bgAnimation.setFillAfter(true);

        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }


}
