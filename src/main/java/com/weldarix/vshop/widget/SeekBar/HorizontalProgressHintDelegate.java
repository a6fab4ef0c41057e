/*
 * Centres the popup horizontally on the thumb. It lifts the popup by the bar's height plus its
 * own, because the offset counts from the bar's bottom.
 */
package com.weldarix.vshop.widget.SeekBar;

import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Puts the hint popup above the thumb of a horizontal seek bar.
 */
public class HorizontalProgressHintDelegate extends ProgressHintDelegate {

    public HorizontalProgressHintDelegate(SeekBar seekBar, AttributeSet attrs, int defStyleAttr) {
        super(seekBar, attrs, defStyleAttr);
    }

    @Override
    protected Point getHintPopupPosition() {
        int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        // Clamped to 1 against a zero max. For example, a 400 px track, progress 25 of 100 and
        // left padding 16 give thumbX 116.
        int max = Math.max(mSeekBar.getMax(), 1);
        int thumbX = mSeekBar.getPaddingLeft() + track * mSeekBar.getProgress() / max;
        return new Point(thumbX - mPopupView.getMeasuredWidth() / 2,
                -(mSeekBar.getHeight() + mPopupView.getMeasuredHeight()));
    }
}
