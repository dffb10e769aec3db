// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader and its Builder. There is no
// ad server here: every load ends in ERROR_CODE_NO_FILL, posted to the AdListener on the main
// thread, so the native-ad listener and options given to the Builder are never used.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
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

    public static class Builder {
        private AdListener adListener;

        /**
         * The context and ad unit id are dropped here, while the SDK's Builder uses them to make
         * its ad requests.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
