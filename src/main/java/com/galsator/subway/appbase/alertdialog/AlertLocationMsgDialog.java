/*
 * Shows a full-screen translucent popup from a fixed layout whose only action is a cancel button,
 * and tells the caller through OnCancel when the user leaves. onCreate inflates the layout,
 * setLayout wires the button and a key listener, and showPopupView plays a 200 ms pop-in. The
 * cancel button and the back key's release both report OnCancel(true) and then run closePopupView,
 * which dismisses once its 100 ms fade and shrink end.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

public class AlertLocationMsgDialog extends Dialog {

    /**
     * Both shown call sites pass true, so the argument carries no other value.
     */
    public interface OnResultListener {
        public void OnCancel(boolean result);
    }
    /**
     * May be null; every call to it is guarded.
     */
    OnResultListener listener;

    public AlertLocationMsgDialog(Context context, OnResultListener listener) {
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        // The frameless translucent theme lets the layout draw the whole popup, including its
        // backgroundView.
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.listener = listener;

        // A touch outside cancels through Dialog's own path, bypassing closePopupView and
        // OnCancel.
        setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setLayout and showPopupView, which look up views from this layout by
        // id.
        setContentView(R.layout.alert_location_msg_dialog);
        setLayout();

        showPopupView();
    }

    private void setLayout() {
        // Reports the cancel before the close starts, so the caller hears of it up to 100 ms
        // before dismiss.
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnCancel(true);
                }

                closePopupView();
            }
        });

        // Returning true consumes every key, including the back key's down and up events. Only
        // the up event closes, so a single press runs OnCancel and closePopupView once.
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.OnCancel(true);
                    }

                    closePopupView();
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without calling OnCancel, unlike the back handling in the key listener.
        closePopupView();
    }

    // animation 처리

    private void showPopupView() {
        // 기본 알파 애니메이션
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation baseAnimation = new AlphaAnimation(0, 1);
        // Grows from nothing to full size about the popup's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // The anticipate-overshoot curve passes full size before settling; only the scale uses it.
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        // Passing false keeps the scale's own curve, while the 200 ms set duration reaches both
        // children.
        AnimationSet animationSet = new AnimationSet(false);
        // Fill-before shows scale 0 and alpha 0 before the first frame; fill-after keeps the final
        // full-size state.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        Animation bgAnimation = new AlphaAnimation(0, 1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);

        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    private void closePopupView() {
        // 기본 알파 애니메이션

        AlphaAnimation baseAnimation = new AlphaAnimation(1, 0);
        // The close runs at 100 ms, half the open time, and without the overshoot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // The listener is attached after startAnimation, but the animation starts on a later draw
        // pass, so onAnimationEnd still fires.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The popup is already held at scale 0 by fill-after; the background is hidden too
                // before the window goes.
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
