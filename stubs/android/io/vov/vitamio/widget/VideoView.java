// Stands in for vitamio's VideoView (not served): Android's own VideoView does the playing; this adds seekTo(long)
// and bridges Android's player callbacks to vitamio's listener types.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    /**
     * Listeners are handed this empty placeholder object rather than the player that is actually
     * playing, unlike vitamio's VideoView, whose callbacks pass its own playing MediaPlayer.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private int mBufferPercentage;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(mp -> {
            mBufferPercentage = 0;
            mp.setOnBufferingUpdateListener((player, percent) -> {
                mBufferPercentage = percent;
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, percent);
                }
            });
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mPlayer);
            }
        });
    }

    public void seekTo(long msec) {
        seekTo((int) msec);
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(mp -> l.onCompletion(mPlayer));
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        super.setOnErrorListener((mp, what, extra) -> l.onError(mPlayer, what, extra));
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        super.setOnInfoListener((mp, what, extra) -> l.onInfo(mPlayer, what, extra));
    }
}
