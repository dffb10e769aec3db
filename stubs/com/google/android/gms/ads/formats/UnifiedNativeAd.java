// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd, with the
// icon image type (NativeAd.Image in the SDK) nested as Image. No ad ever loads here, so no
// instance is ever handed to OnUnifiedNativeAdLoadedListener.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract VideoController getVideoController();

    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
