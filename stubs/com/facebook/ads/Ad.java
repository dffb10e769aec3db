// Stand-in for Facebook Audience Network's com.facebook.ads.Ad, the ad handed back to the
// listeners. The code calls nothing on it.
package com.facebook.ads;

public interface Ad {
}
