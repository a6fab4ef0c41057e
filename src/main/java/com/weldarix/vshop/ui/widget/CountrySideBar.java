/*
 * A vertical index bar of the letters A to Z plus "#", each given an equal slice of the view's
 * height. A touch maps its y position to a slice, highlights that letter and reports it to the
 * listener. Releasing or cancelling the touch clears the highlight and the grey background. onDraw
 * reads mChoose, which onTouchEvent sets, to pick the highlighted row.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldarix.vshop.util.MisiHelper;

/**
 * A-Z side bar: draws the letters from top to bottom and reports the letter under the finger.
 */
public class CountrySideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index into LETTERS of the touched letter; -1 means no letter is highlighted.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CountrySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(MisiHelper.dipToPx(context, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row height, for example 540 px / 27 letters = 20 px per letter.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0xff, 0x69, 0x96) : Color.GRAY);
            // ascent is negative, so subtracting half of ascent+descent moves the baseline down
            // until the glyph is centred in its row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y = 105 in a 540 px bar gives 105 / 540 * 27 = 5.25, truncated to 5, which is
        // "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                setBackgroundColor(0x22000000);
                // The listener fires only when the finger enters a new letter, and only for
                // in-range indexes, so touches past the top or bottom edge are ignored.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so move events keep arriving after the down.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
