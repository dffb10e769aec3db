// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAdView, the root
// view of the layout nativeads_admob. It keeps the asset views it is given; setNativeAd has
// nothing to bind, since no ad ever loads here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;
    private View iconView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the view, unlike the SDK's UnifiedNativeAdView, which keeps it as the ad's media asset
     * view.
     */
    public void setMediaView(MediaView mediaView) {
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
