package com.weldarix.vshop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.weldarix.vshop.MisiApp;
import com.weldarix.vshop.R;

/**
 * Draws a row of page-indicator dots as one bitmap. Its size comes from the dot count stored
 * through setPointCount, which all drawPoint calls share.
 */
public class BitmapUtil {
    private static int mPointCount = 1;
    private static int mPointPadding = 20;

    private static Context getContext() {
        return MisiApp.getApplication();
    }

    public static void setPointCount(int pointcount, int pointpadding) {
        mPointCount = pointcount;
        mPointPadding = pointpadding;
    }

    public static Bitmap drawPoint(int select_id, int normal_id, int selected_id) {
        // A count of 0 or less is reset to 1 in the shared field, so later calls also draw one
        // dot.
        if (mPointCount <= 0) {
            mPointCount = 1;
        }
        Bitmap normalBit, selectBit;
        // If either resource id is 0, both dots fall back to the point_normal and point_selected
        // drawables.
        if (normal_id != 0 && selected_id != 0) {
            normalBit = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(normal_id)).getBitmap();
            selectBit = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(selected_id)).getBitmap();
        } else {
            normalBit = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.point_normal)).getBitmap();
            selectBit = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.point_selected)).getBitmap();
        }

        // Each dot takes its own width plus 5dp, and the height equals the dot width. With 4 dots
        // 20px wide and 5dp = 10px, the bitmap is 120px wide and the dots start at 0, 30, 60 and
        // 90.
        Bitmap destBit = Bitmap.createBitmap(
                mPointCount * (normalBit.getWidth() + MisiHelper.dipToPx(getContext(), 5)),
                normalBit.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBit);
        // 原点
        int top = 0;
        int left = 0;
        for (int i = 0; i < mPointCount; i++) {
            if (i == select_id) {
                canvas.drawBitmap(selectBit, left, top, null);
            } else {
                canvas.drawBitmap(normalBit, left, top, null);
            }
            left += normalBit.getWidth() + MisiHelper.dipToPx(getContext(), 5);
        }
        return destBit;

    }
}
