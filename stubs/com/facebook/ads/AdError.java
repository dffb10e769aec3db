// Stand-in for Facebook Audience Network's com.facebook.ads.AdError. There is no ad server here,
// so the only error ever reported is NO_FILL.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
