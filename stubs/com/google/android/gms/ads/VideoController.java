// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController and its
// VideoLifecycleCallbacks. No ad ever loads here, so there is never video content.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Drops the callbacks, so onVideoEnd never fires, unlike the SDK, which keeps them for the
     * ad's video.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
