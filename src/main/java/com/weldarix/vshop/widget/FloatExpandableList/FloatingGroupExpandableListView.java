/*
 * dispatchDraw first draws the list normally. It then paints a copy of the first visible group's
 * header on top. The copy comes from the wrapper adapter's getGroupView and is reused across
 * frames as convertView through mFloatingGroupView. Setting an adapter clears that cached view so
 * a view from the previous adapter is not passed back.
 */
package com.weldarix.vshop.widget.FloatExpandableList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned while its children
 * scroll under it; the next group's header pushes it up.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    private WrapperExpandableListAdapter mAdapter;
    private View mFloatingGroupView;

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        mFloatingGroupView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        // Nothing floats while the first row is a group header still fully below the top padding.
        // Once that header scrolls past the padding, or a child row comes first, the floating copy
        // is drawn.
        if (group < 0 || (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
                && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        mFloatingGroupView = mAdapter.getGroupView(group, true, mFloatingGroupView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mFloatingGroupView.getMeasuredHeight();
        mFloatingGroupView.layout(0, 0, width, height);
        int top = getPaddingTop();
        // next is the following group's header as a child index, or -1 for the last group. When
        // that header's top comes within height of the top, the copy is pushed up to sit on it.
        // For example, an 80 px header with the next header at 50 and no padding gives top -30.
        int next = group + 1 < mAdapter.getGroupCount()
                ? getFlatListPosition(getPackedPositionForGroup(group + 1)) - first : -1;
        if (next > 0 && next < getChildCount() && getChildAt(next).getTop() < top + height) {
            top = getChildAt(next).getTop() - height;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mFloatingGroupView.draw(canvas);
        canvas.restore();
    }
}
