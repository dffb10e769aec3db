/*
 * Passes the application object to AdManager.init in onCreate, after super.onCreate has done the
 * framework's own setup.
 */
package com.dx.musicvideomaster;

import android.app.Application;

import com.dx.musicvideomaster.ads.AdManager;

/**
 * Named in the manifest, so it starts before any screen. AdManager gets the application context
 * here, which also starts loading the interstitials.
 */
public class MusicVideoApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.init(this);
    }
}
