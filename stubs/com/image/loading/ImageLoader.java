// Stand-in for com.image.loading.ImageLoader, the image loader behind the theme thumbnails, the
// saved video thumbnails and MainActivity's grid icons. It hands every request on to Glide 3.7.0,
// whose request builder gives the callers their placeholder/error/into chain.
package com.image.loading;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    // A file path or a web address.
    public DrawableTypeRequest<String> load(String path) {
        return requestManager.load(path);
    }

    // Also takes file:///android_asset/ addresses.
    public DrawableTypeRequest<Uri> load(Uri uri) {
        return requestManager.load(uri);
    }

    // A resource id, such as R.raw.loading.
    public DrawableTypeRequest<Integer> load(Integer resourceId) {
        return requestManager.load(resourceId);
    }
}
