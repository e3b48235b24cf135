// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): an ImageView whose initialize() succeeds at once with a loader
// that, without fetching anything, shows a dark placeholder for the video and reports it loaded (posted to the
// main looper).
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The developer key is never used here, unlike the API, which sends it when initializing.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader() {
            private OnThumbnailLoadedListener loadedListener;

            @Override
            public void setVideo(final String videoId) {
                setImageDrawable(new ColorDrawable(0xFF212121));
                setContentDescription(videoId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedListener != null) {
                            loadedListener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                        }
                    }
                });
            }

            @Override
            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                loadedListener = listener;
            }

            @Override
            public void release() {
                // After release the loader still works here, just without a listener; the API's
                // loader throws IllegalStateException once released.
                loadedListener = null;
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
