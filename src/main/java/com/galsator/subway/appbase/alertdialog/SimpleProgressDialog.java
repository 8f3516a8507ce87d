package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

/**
 * Minimal progress dialog: a spinner over the screen until the caller dismisses it.
 */
public class SimpleProgressDialog extends Dialog {

    ProgressBar progressBar = null;
    OnResultListener listener;

    public interface OnResultListener {
        void OnResult(boolean result);
    }

    public SimpleProgressDialog(Context context, OnResultListener _listener) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);

        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        listener = _listener;

        this.setCanceledOnTouchOutside(true) ;
        this.setCancelable(true) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_progress_dialog);

        setLayout();
        // show() marks the dialog as showing only after onCreate, so the dismiss in showPopupView
        // does nothing and the dialog stays until the caller dismisses it.
        showPopupView();
    }

    private void setLayout(){

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    /**
     * Back reports false to the caller before dismissing.
     */
    @Override
    public void onBackPressed() {
        if( listener != null )
            listener.OnResult( false );

        closePopupView();
    }

    private void showPopupView(){

        dismiss();
    }

    private void closePopupView(){

        dismiss();
    }
}
