/*
 * Immutable pair of an asset path and a premium flag: the constructor sets both, and after that
 * they are only read.
 */
package com.dx.musicvideomaster.utils;

/**
 * One theme entry: an asset path such as "video/a.mp4" and whether the theme is premium.
 */
public class ThemeItem {
    private String path;
    private boolean premium;

    public ThemeItem(String path, boolean premium) {
        this.path = path;
        this.premium = premium;
    }

    public String getPath() {
        return path;
    }

    public boolean isPremium() {
        return premium;
    }
}
