// Stand-in for com.bumptech.glide.RequestBuilder (Glide image loader): into(ImageView) shows the
// placeholder, then the image, read off the main thread (a video file gives its first frame) and set
// on the main thread. fitCenter() and centerCrop() leave the image as read.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public final class RequestBuilder<TranscodeType> {
    /** The request each ImageView shows last, so an older load that ends later is dropped. */
    private static final Map<ImageView, RequestBuilder<?>> current = new WeakHashMap<>();

    private final Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Object model) {
        this.model = model;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder<TranscodeType> fitCenter() {
        return this;
    }

    public RequestBuilder<TranscodeType> centerCrop() {
        return this;
    }

    /**
     * Returns nothing, while Glide's into gives the ViewTarget that wraps the view.
     */
    public void into(final ImageView view) {
        current.put(view, this);
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        if (options.placeholderId != 0) {
            view.setImageResource(options.placeholderId);
        } else {
            view.setImageDrawable(options.placeholder);
        }
        if (model == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = read();
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current.get(view) == RequestBuilder.this) {
                                view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
                            }
                        }
                    });
                }
            }
        });
    }

    private Bitmap read() {
        String path = model.toString();
        try (InputStream in = path.startsWith("http://") || path.startsWith("https://") ? new URL(path).openStream()
                : new FileInputStream(path)) {
            // The image is decoded at full size with no cache, while Glide downsamples to the
            // view's size and caches results in memory and on disk.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null || !new File(path).isFile()) {
                return bitmap;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
