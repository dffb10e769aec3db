// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView, which renders a loaded
// NativeAd into a template view. No ad ever loads here, so render is never reached with one.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    /**
     * Returns a blank View; the library builds a template filled with the ad's content instead.
     */
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
