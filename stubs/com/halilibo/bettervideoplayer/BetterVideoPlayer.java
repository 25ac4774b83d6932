// Stand-in for the BetterVideoPlayer library, which no registry serves: a view holding a toolbar
// that keeps its source and playing state and tells the callback preparing, prepared, started (with
// autoplay) and paused. It renders no video.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {

    private final Toolbar toolbar;
    private BetterVideoCallback callback;
    private Uri source;
    private boolean autoPlay;
    private boolean playing;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Preparing is told at once; prepared (and the autoplay start) once the caller's work ends. */
    public void setSource(Uri source) {
        this.source = source;
        if (callback != null) {
            callback.c(this);
        }
        // Here prepared follows on the next main-looper turn with no media opened, while the
        // library reports it once its media player has prepared the source.
        post(new Runnable() {
            @Override
            public void run() {
                if (BetterVideoPlayer.this.source == null) {
                    return;
                }
                if (callback != null) {
                    callback.d(BetterVideoPlayer.this);
                }
                if (autoPlay) {
                    playing = true;
                    if (callback != null) {
                        callback.a(BetterVideoPlayer.this);
                    }
                }
            }
        });
    }

    public Uri getSource() {
        return source;
    }

    /** Whether the controls are showing; this stand-in draws none. */
    public boolean isControlsShown() {
        return false;
    }

    /** Hides the controls. */
    public void hideControls() {
    }

    /** Whether it is playing. */
    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (playing) {
            playing = false;
            if (callback != null) {
                callback.b(this);
            }
        }
    }

    /** Stops and forgets the source. */
    public void reset() {
        playing = false;
        source = null;
    }

    public void release() {
        // Only forgets state here; the library's release also frees its media player.
        reset();
    }
}
