// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView, the banner view. There is no
// ad server here: every load ends in ERROR_CODE_NO_FILL, posted to the listener on the main
// thread, and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored, as is setAdUnitId, while the SDK's AdView keeps both and throws
     * IllegalStateException from loadAd when either was never set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
