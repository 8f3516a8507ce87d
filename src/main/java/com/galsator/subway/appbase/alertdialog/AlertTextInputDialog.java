/*
 * Lets the user edit one line of text in a full-window translucent dialog. The constructor stores
 * the starting text and the listener; onCreate sets the layout, asks for the soft keyboard, fills
 * the field in setLayout and runs showPopupView. Only done passes the text on, and it does so
 * before closePopupView starts; closePopupView dismisses the dialog when its animation ends.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

/**
 * Translucent text input dialog with done and cancel buttons, used to rename a favorite. The edit
 * field starts with the given text; it opens and closes with the same animations as the other
 * alert dialogs.
 */
public class AlertTextInputDialog extends Dialog {

    /**
     * Called only from the done button, with the edited text. Cancel and the back key close the
     * dialog without calling it.
     */
    public interface OnResultListener {
        public void OnResult(String text);
    }

    OnResultListener listener;
    String text;
    /**
     * Kept as a field so the done handler reads the text as it stands at the tap.
     */
    EditText inputEditText;

    /**
     * A null text leaves the edit field empty.
     */
    public AlertTextInputDialog(Context context, String text, OnResultListener listener) {
        super(context , android.R.style.Theme_Translucent_NoTitleBar);
        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        this.text = text;
        this.listener = listener;

        // A touch outside goes through Dialog's own cancel, which skips the close animation.
        setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_text_input_dialog);
        // Shows the keyboard when the dialog's window gets focus, so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setLayout();

        showPopupView();
    }

    private void setLayout() {
        inputEditText = (EditText) findViewById(R.id.inputEditText);
        inputEditText.setText(text);
        // Puts the cursor after the last character, so typing adds to the text; for example,
        // "Home" puts it at 4, and an empty field at 0.
        inputEditText.setSelection(inputEditText.getText().length());

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text goes out as typed, untrimmed and possibly empty.
                    listener.OnResult(inputEditText.getText().toString());
                }
                closePopupView();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupView();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overridden so the back key animates out rather than cancelling at once.
        closePopupView();
    }

    // animation 처리

    private void showPopupView() {
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation baseAnimation = new AlphaAnimation(0, 1);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Only the scale overshoots full size before settling; the alpha keeps the default curve.
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        // false keeps each child's own interpolator. The set's 200 ms and fill flags apply to both
        // children, holding the start state before and the end state after.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // Uses the same 200 ms as the card, so the background and the card finish together.
        Animation bgAnimation = new AlphaAnimation(0, 1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);

        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    private void closePopupView() {
        AlphaAnimation baseAnimation = new AlphaAnimation(1, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        // Closing takes 100 ms, half the opening time, without the overshoot curve.
        animationSet.setDuration(100);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(baseAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        // dismiss waits for the card's animation to end, so the animation is not cut off.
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
