// Stand-in for the maker's platform SDK (not to be had): reads an image URL off the main thread,
// decodes it and hands the bitmap to the listener on the main thread. A failed load is only logged.
package com.galvano.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvano.android.image.ImageWorker;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadBitmap(final String url, final ImageWorker.ImageLoadingListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        Log.w("ImageLoader", "not an image: " + url);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingComplete(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("ImageLoader", "load failed: " + url, e);
                }
            }
        }).start();
    }
}
