package com.galsator.subway.appbase.popupview.dccontintoview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

/**
 * Web screen for travel tip pages on the app's own hosts, opened by DccontInfoActivity with the
 * page in the "urlPath" extra. The back button returns to the tip list; the close button returns
 * result 900, which closes the tip list too.
 */
public class DccontWebActivity extends AppCompatActivity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_dccont_web);
        AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DccontInfoActivity checks for 900. The back button leaves the result unset, so
                // the tip list stays open.
                setResult(900);
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("urlPath"));
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish() so the screen slides out the reverse way of the slide-in
        // in onCreate. The back key reaches this too.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is true only when the whole app leaves the foreground, not when another screen of
        // the app covers this one.
        if (AppUtil.isAppIsInBackground(this)) {
            PreferenceManager.setBoolean(DccontWebActivity.this, "BannerActionReloadFlag", true);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first walks back through the pages opened here.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no page history left, the default back handling finishes the screen through
            // finish() above.
            super.onBackPressed();
        }
    }
}
