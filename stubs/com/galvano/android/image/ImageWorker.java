// Stand-in for the maker's platform SDK (not to be had): the listener of an image load.
package com.galvano.android.image;

import android.graphics.Bitmap;

public class ImageWorker {
    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap bitmap);
    }
}
