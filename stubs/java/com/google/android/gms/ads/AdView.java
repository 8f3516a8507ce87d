// Stand-in for AdMob's banner view: there is no ad network here, so every load ends in "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = null;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** The answer arrives on the main thread, as a network answer would. */
    public void loadAd(AdRequest request) {
        // Loads without an ad size or ad unit ID, whereas AdMob throws IllegalStateException when
        // they are unset.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = new LoadAdError(ERROR_CODE_NO_FILL, "No fill: no ad network");
                Log.i("Ads", "Ad failed to load: " + error);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    /** Drops the pending answer and the listener; the view can load again afterwards. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
