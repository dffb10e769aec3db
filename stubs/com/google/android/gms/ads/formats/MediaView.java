// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.MediaView, the view for a
// native ad's image or video. The layout nativeads_admob inflates it; it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
