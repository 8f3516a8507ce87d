/*
 * Shows a full-screen translucent alert with a message and up to two buttons, and reports which
 * one ended it through OnResultListener. Each constructor fills the message, title and listener
 * fields and logs an analytics screen view. onCreate then inflates the layout, lets setLayout bind
 * those fields to views, and starts the 200 ms open animation. Done reports true, while cancel and
 * the back key report false. Each of these paths ends in closePopupView, which clears the listener
 * and dismisses the dialog once its 100 ms close animation finishes.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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

/**
 * The fields are read only by setLayout during onCreate, so changing them after the dialog is
 * created does not reach the views.
 */
public class AlertErrorDialog extends Dialog {

    /**
     * Called on the UI thread from a click or back press, before the close animation starts rather
     * than after dismiss.
     */
    public interface OnResultListener {
        public void OnResult(boolean result);
    }

    OnResultListener listener;
    String message;
    /**
     * Stays CENTER for the first two constructors; only the gravity constructor overrides it. The
     * value goes straight to TextView.setGravity, so it takes Gravity flags such as Gravity.LEFT |
     * Gravity.CENTER_VERTICAL.
     */
    int msgGravity = Gravity.CENTER;
    /**
     * Set only by the count constructor; the title constructors leave it at 0.
     */
    int buttonCount;
    /**
     * A null title hides that button in setLayout instead of showing it with empty text.
     */
    String doneTitle;
    String cancelTitle;

    public AlertErrorDialog(Context context, String message, int buttonCount, OnResultListener listener) {
        // Uses a frameless translucent theme instead of the default dialog frame, so the layout
        // alone draws the popup and its backgroundView.
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.buttonCount = buttonCount;
        this.message = message;
        this.listener = listener;

        doneTitle = context.getString(R.string.확인);
        // A count of 2 or more adds the localized cancel title, giving two buttons. A count of 1,
        // 0 or a negative number leaves cancelTitle null, so only the done button shows.
        if (buttonCount > 1) {
            cancelTitle = context.getString(R.string.취소);
        }
        else {
            cancelTitle = null;
        }

        // A touch outside cancels through Dialog's own path, not closePopupView, so it skips the
        // close animation and the listener. The back key goes through the onBackPressed override
        // instead.
        setCanceledOnTouchOutside(true);
        this.setCancelable(true);

      // 구글 애널리틱스
        String gaScreenName = "AlertError-"+message;
        // The message is part of the screen name, so each distinct message logs as its own screen.
        // For example, "Timeout" logs as "AlertError-Timeout", and a null message logs as
        // "AlertError-null".
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AppManager.shared().sendAnalyticsScreenview(firebaseAnalytics, "AlertErrorDialog", gaScreenName);

    }

    /**
     * Takes caller-chosen titles; passing null for either title hides that button. The message
     * gravity stays CENTER.
     */
    public AlertErrorDialog(Context context, String message, String doneTitle, String cancelTitle, OnResultListener listener) {
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.message = message;
        this.listener = listener;
        this.doneTitle = doneTitle;
        this.cancelTitle = cancelTitle;

        setCanceledOnTouchOutside(true);
        this.setCancelable(true);

      // 구글 애널리틱스
        String gaScreenName = "AlertError-"+message;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AppManager.shared().sendAnalyticsScreenview(firebaseAnalytics, "AlertErrorDialog", gaScreenName);

    }

    /**
     * Same as the title constructor, but also sets the alignment of the message text.
     */
    public AlertErrorDialog(Context context, String message, int msgGravity, String doneTitle, String cancelTitle, OnResultListener listener) {
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.message = message;
        this.listener = listener;
        this.doneTitle = doneTitle;
        this.cancelTitle = cancelTitle;
        this.msgGravity = msgGravity;

        setCanceledOnTouchOutside(true);
        this.setCancelable(true);

      // 구글 애널리틱스
        String gaScreenName = "AlertError-"+message;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        AppManager.shared().sendAnalyticsScreenview(firebaseAnalytics, "AlertErrorDialog", gaScreenName);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setLayout and showPopupView, which look up views by id and would get
        // null without the inflated layout.
        setContentView(R.layout.alert_error_dialog);

        setLayout();

        showPopupView();
    }

    private void setLayout() {
        Button doneButton = (Button) findViewById(R.id.doneButton);
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        TextView messageView = (TextView) findViewById(R.id.messageView);
        messageView.setText(message);
        messageView.setGravity(msgGravity);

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

        // With both titles set, the two buttons get the paired backgrounds. With one title or
        // none, each button gets its single-button drawable; for example, done only gives
        // alert_bg_a_blue. A hidden button still receives a background, but it is never seen.
        if (doneTitle != null && cancelTitle != null) {
            cancelButton.setBackgroundResource(R.drawable.alert_bg_a1);
            doneButton.setBackgroundResource(R.drawable.alert_bg_a2);
        }
        else {
            cancelButton.setBackgroundResource(R.drawable.alert_bg_a_gray);
            doneButton.setBackgroundResource(R.drawable.alert_bg_a_blue);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports false even when the cancel button is hidden, so a one-button alert still answers
        // false on back.
        if (listener != null) {
            listener.OnResult(false);
        }
        closePopupView();
    }

    // animation 처리

    private void showPopupView() {
        // 기본 알파 애니메이션
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // Grows from nothing to full size about the popup's centre, with the pivot at 0.5 of its
        // own width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // The anticipate-overshoot curve dips first, then passes full size before settling, which
        // gives the pop; only the scale uses it.
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        // Passing false keeps each child's own interpolator, so the alpha runs on the default
        // curve while the scale overshoots. The set's 200 ms duration is pushed to both children.
        AnimationSet animationSet = new AnimationSet(false);
        // Fill-before applies scale 0 and alpha 0 before the first frame so the popup doesn't
        // flash at full size. Fill-after then holds the final opaque, full-size state.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // The background fades in alongside the popup for the same 200 ms.
        Animation bgAnimation = new AlphaAnimation(0, 1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);

        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    /**
     * Dismissal waits for the popup animation to end, so a second tap during the 100 ms can start
     * another close animation. The listener is dropped first, so it hears one result only.
     */
    private void closePopupView() {
        listener = null;
        // 기본 알파 애니메이션

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // Mirrors the open animation at half the length, 100 ms, and without the overshoot curve.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // The listener is attached after startAnimation, but the animation only begins on a later
        // draw pass of the UI thread, so onAnimationEnd still fires.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fill-after has already left the popup at scale 0 and alpha 0; the background is
                // hidden as well before dismiss removes the window.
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
