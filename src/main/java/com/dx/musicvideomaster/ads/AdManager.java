/*
 * Puts the Facebook Audience Network and Google Mobile Ads calls behind static methods. Each
 * network has one interstitial slot in a static field. init fills both slots, and each successful
 * show refills its slot with a new object that is already loading, so a screen that asks for an
 * interstitial gets either the ad or an immediate failure callback. Native ads and banners are
 * built fresh on every call with the calling activity. Every method that reads appContext or the
 * interstitial slots needs init to have run first; before that those fields are null.
 */
package com.dx.musicvideomaster.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Static entry point for the ads on every screen. init must run first, from MusicVideoApp, since
 * the network check and the interstitials use the application context it is given.
 */
public class AdManager {
    /**
     * Ad unit ids handed to the SDK ad objects; each one is used by a single load or create method
     * below.
     */
    private static final String FACEBOOK_NATIVE_ID = "XXXXXXXXXXXXXXX_XXXXXXXXXXXXXXX";
    private static final String FACEBOOK_INTERSTITIAL_ID = "XXXXXXXXXXXXXXX_XXXXXXXXXXXXXXX";
    private static final String ADMOB_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Public, unlike the AdMob slot. It is replaced after every successful show, so a reference
     * held outside this class can point at an ad that has already been shown.
     */
    public static com.facebook.ads.InterstitialAd facebookInterstitial;
    private static InterstitialAd admobInterstitial;
    /**
     * The application context lives as long as the process, so keeping it in a static field holds
     * no activity in memory.
     */
    private static Context appContext;

    // Keeps the application context and starts loading both interstitials, so they can be ready
    // by the time a screen wants to show one.
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        loadFacebookInterstitial();
        loadAdmobInterstitial();
    }

    /**
     * True only when there is an active network and it reports connected; with no default network
     * getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Loads a Facebook native ad. Once it loads it replaces whatever the container held; every
    // callback is passed on to the caller's listener.
    public static void loadNativeAd(final Activity activity, final RelativeLayout container, final NativeAdListener listener) {
        // The native ad takes the activity as its context, and the view rendered from it goes into
        // that activity's container.
        final NativeAd nativeAd = new NativeAd(activity, FACEBOOK_NATIVE_ID);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                listener.onMediaDownloaded(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The container is cleared first, so a second call or a reload replaces the old ad
                // instead of stacking views.
                container.removeAllViews();
                container.addView(NativeAdView.render(activity, nativeAd));
                // The caller hears onAdLoaded only after the rendered view is in place, so its
                // listener can rely on the container holding the ad.
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }
        });
        // Loading is asynchronous: the callbacks above arrive later, and the container keeps its
        // old content until onAdLoaded.
        nativeAd.loadAd();
    }

    // Returns an AdMob banner that is already loading; the caller adds it to its layout.
    public static View createBannerAdView(Activity activity, AdListener listener) {
        AdView adView = new AdView(activity);
        // AdSize.BANNER is the standard 320x50 dp banner.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(ADMOB_BANNER_ID);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    // Shows the loaded AdMob interstitial with the caller's listener and starts loading a fresh
    // one for next time. With none loaded, onAdFailedToLoad runs at once, so the caller can always
    // go on from its listener.
    public static void showAdmobInterstitial(AdListener listener) {
        // isLoaded is false both while a load is still running and after a load failed, and both
        // cases take the else branch.
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.setAdListener(listener);
            admobInterstitial.show();
            loadAdmobInterstitial();
        } else {
            // NO_FILL is reported whatever the real state, whether the load is pending or has
            // failed.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    // Same as showAdmobInterstitial, for the Facebook interstitial; with none loaded, onError runs
    // at once.
    public static void showFacebookInterstitial(InterstitialAdListener listener) {
        if (facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.setAdListener(listener);
            facebookInterstitial.show();
            loadFacebookInterstitial();
        } else {
            // The unloaded slot object itself is passed as the ad argument.
            listener.onError(facebookInterstitial, AdError.NO_FILL);
        }
    }

    // A new ad object each time, so the one being shown keeps the caller's listener and a failed
    // reload cannot reach it.
    private static void loadAdmobInterstitial() {
        admobInterstitial = new InterstitialAd(appContext);
        admobInterstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        admobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    private static void loadFacebookInterstitial() {
        // Built with appContext, so an interstitial loaded at start can be shown from whichever
        // screen asks for it.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(appContext, FACEBOOK_INTERSTITIAL_ID);
        facebookInterstitial.loadAd();
    }
}
