/*
 * Shows a full-screen translucent message alert with up to two buttons and reports the choice
 * through OnResultListener: done gives true and cancel gives false. Each constructor sets the
 * message, titles and listener and logs an analytics screen view named after the message. onCreate
 * then inflates the layout, binds the fields in setLayout and plays the 200 ms pop-in. Each close
 * goes through closePopupView, which clears the listener first and dismisses after a 100 ms fade
 * and shrink. The back key closes without reporting a result.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

public class AlertMessageDialog extends Dialog {

    /**
     * Called on the UI thread from a button click, before the close animation starts.
     */
    public interface OnResultListener {
        public void OnResult(boolean result);
    }

    OnResultListener listener;
    String message;
    /**
     * Set only by the count constructor; the title constructor leaves it at 0.
     */
    int buttonCount;
    String doneTitle;
    /**
     * A null title hides that button in setLayout instead of showing it with empty text.
     */
    String cancelTitle;

    public AlertMessageDialog(Context context, String message, int buttonCount, OnResultListener listener) {
        // Uses a frameless translucent theme, so the layout draws the popup and its backgroundView
        // itself.
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.buttonCount = buttonCount;
        this.message = message;
        this.listener = listener;

        doneTitle = context.getString(R.string.확인);
        // A count of 2 or more adds the localized cancel title. A count of 1, 0 or a negative
        // number gives done only, so OnResult can then only receive true.
        if (buttonCount > 1) {
            cancelTitle = context.getString(R.string.취소);
        }
        else {
            cancelTitle = null;
        }

        // A touch outside cancels through Dialog's own path, not closePopupView, so it skips the
        // close animation and the listener.
        setCanceledOnTouchOutside(true);
        this.setCancelable(true);

      // 구글 애널리틱스
        String gaScreenName = "AlertMessage-"+message;
        // The screen name carries the message, so each distinct message is its own screen. For
        // example, "Saved" logs as "AlertMessage-Saved", and a null message logs as
        // "AlertMessage-null".
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AppManager.shared().sendAnalyticsScreenview(firebaseAnalytics, "AlertMessageDialog", gaScreenName);

    }

    /**
     * Takes caller-chosen titles; passing null for either title hides that button.
     */
    public AlertMessageDialog(Context context, String message, String doneTitle, String cancelTitle, OnResultListener listener) {
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.message = message;
        this.listener = listener;
        this.doneTitle = doneTitle;
        this.cancelTitle = cancelTitle;

        setCanceledOnTouchOutside(true);
        this.setCancelable(true);

      // 구글 애널리틱스
        String gaScreenName = "AlertMessage-"+message;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AppManager.shared().sendAnalyticsScreenview(firebaseAnalytics, "AlertMessageDialog", gaScreenName);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setLayout and showPopupView, which find views in this layout by id.
        setContentView(R.layout.alert_message_dialog);

        setLayout();

        showPopupView();
    }

    private void setLayout() {
        Button doneButton = (Button) findViewById(R.id.doneButton);
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        TextView messageView = (TextView) findViewById(R.id.messageView);
        messageView.setText(message);

        // A null title hides the button. If both titles are null no buttons show, leaving the back
        // key and an outside-touch cancel as the only ways out.
        if (doneTitle != null) {
            doneButton.setText(doneTitle);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnResult(true);
                    }
                    closePopupView();
                }
            });
        }
        else {
            doneButton.setVisibility(View.GONE);
        }

        if (cancelTitle != null) {
            cancelButton.setText(cancelTitle);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnResult(false);
                    }
                    closePopupView();
                }
            });
        }
        else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without calling the listener, so the caller gets no OnResult for a back press.
        closePopupView();
    }

    // animation 처리

    private void showPopupView() {
        // 기본 알파 애니메이션
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation baseAnimation = new AlphaAnimation(0, 1);
        // Grows from nothing to full size about the popup's centre, with the pivot at half its own
        // width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // The anticipate-overshoot curve dips, then passes full size before settling; only the
        // scale uses it.
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        // Passing false keeps the scale's own curve while the alpha uses the default. The 200 ms
        // duration set here reaches both children.
        AnimationSet animationSet = new AnimationSet(false);
        // Fill-before applies scale 0 and alpha 0 before the first frame so nothing flashes;
        // fill-after keeps the opaque, full-size end state.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // The background fades in alongside the popup for the same 200 ms.
        Animation bgAnimation = new AlphaAnimation(0, 1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);

        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    /**
     * dismiss() runs only when the 100 ms popup animation ends. The background fade runs alongside
     * it for the same length. The listener is dropped first, so it hears one result only.
     */
    private void closePopupView() {
        listener = null;
        // 기본 알파 애니메이션

        AlphaAnimation baseAnimation = new AlphaAnimation(1, 0);
        // Mirrors the open animation without the overshoot curve.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // The listener is attached after startAnimation; this still works because the animation
        // only begins on a later draw pass of the UI thread.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fill-after has already left the popup invisible at scale 0; the background is
                // hidden too before dismiss removes the window.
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
