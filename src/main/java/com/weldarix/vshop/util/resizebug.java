/*
 * assistActivity creates an instance and keeps no reference to it. The global-layout listener on
 * the first child of android.R.id.content keeps the instance reachable. That listener runs the
 * resize check after every layout pass.
 */
package com.weldarix.vshop.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Translucent-status windows ignore adjustResize: this resizes the content child to the visible
 * frame whenever the keyboard shows or hides.
 */
public class resizebug {

    public static void assistActivity(Activity activity) {
        new resizebug(activity);
    }

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    private resizebug(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // r.bottom is the lowest visible pixel in window-frame coordinates. usableHeightPrevious
        // starts at 0, so the first layout always runs the check.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A keyboard is taken to be shown when more than a quarter of the root height is
            // hidden. With a 2000 px root and r.bottom 1200, the difference 800 exceeds 500, so
            // the height becomes 1200. A 100 px difference restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // It is recorded only after a change. The requestLayout above triggers another layout
            // pass and another call here, and that call must find the height unchanged.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
