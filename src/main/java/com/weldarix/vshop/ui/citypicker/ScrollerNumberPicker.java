/*
 * Custom View that draws a vertical wheel of strings. selected is the index at the centre line,
 * and offset is the pixel distance the rows are dragged from rest; scrollRows keeps offset within
 * half a row either way. Touch moves go through scrollRows, which turns offset into whole-row
 * steps of selected. Lifting the finger resets offset to 0 and reports the result. Row height is
 * the padded height divided by SHOW_COUNT, and rows from selected-3 to selected+3 are drawn.
 */
package com.weldarix.vshop.ui.citypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * 滚轮选择器: a vertical wheel of strings showing five rows, the middle one selected. Dragging
 * moves the rows; a tap on a row above or below the middle scrolls it there. selecting() reports
 * every row that passes the middle, endSelect() the row chosen when the finger lifts.
 */
public class ScrollerNumberPicker extends View {
    private static final int SHOW_COUNT = 5;

    private ArrayList<String> data = new ArrayList<String>();
    private int selected = 0;
    private float offset = 0;
    private float downY;
    private float lastY;
    private boolean moved;
    private final int touchSlop;
    private final float textSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setData(ArrayList<String> list) {
        // A null list becomes empty; the given list is kept as is, and the selection and drag
        // reset to the first row.
        data = list == null ? new ArrayList<String>() : list;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // Out-of-range indexes, including -1 from indexOf, are ignored and the current row stays
        // selected.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        // An empty wheel returns an empty string rather than throwing on get(0).
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private float rowHeight() {
        // At least 1 pixel, so divisions by the row height are never by zero before layout. For
        // example, a height of 300 with no padding gives rows of 60.
        return Math.max(1f, (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SHOW_COUNT);
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 2.4 text sizes per row times five rows. For example, 17sp at
        // scaled density 2 is 34px, giving 34 * 2.4 * 5 = 408px plus padding.
        int height = (int) (textSize * 2.4f * SHOW_COUNT) + getPaddingTop() + getPaddingBottom();
        int width = (int) (textSize * 5) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float center = centerY();
        // Two lines mark the selected row's band, half a row above and half a row below the
        // centre.
        canvas.drawLine(0, center - row / 2, getWidth(), center - row / 2, linePaint);
        canvas.drawLine(0, center + row / 2, getWidth(), center + row / 2, linePaint);
        float avail = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + avail / 2;
        // i runs from -3 to 3, one row past each visible edge, so a row being dragged in is drawn
        // before it reaches the edge.
        for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // Row i sits i rows from the centre plus the drag offset. For example, with 60px rows,
            // centre 150 and offset 10, row -1 is drawn at 100.
            float y = center + i * row + offset;
            float distance = Math.abs(y - center) / row;
            textPaint.setColor(distance < 0.5f ? 0xFF333333 : 0xFF999999);
            // Alpha drops by 70 per row of distance: 255 at the centre, 185 one row away, 115 two
            // rows away, and never below 0.
            textPaint.setAlpha((int) Math.max(0, 255 - distance * 70));
            textPaint.setTextSize(textSize);
            String text = data.get(index);
            float width = textPaint.measureText(text);
            if (width > avail) {
                // Text that is too wide is scaled down so its width equals the available width.
                textPaint.setTextSize(textSize * avail / width);
            }
            // Subtracting the mean of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // Returning false on an empty wheel lets the touch go to other views.
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from intercepting the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag begins only once the finger moves past the system touch slop from the
                // down point; smaller moves count as a tap.
                if (Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // Scrolls by the change since the last event, so the distance inside the slop
                    // is not applied.
                    scrollRows(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap scrolls the tapped row to the centre. For example, with 60px rows and
                // centre 150, a tap at y 270 rounds to 2 rows, dy is -120, and selected moves
                // forward two. A cancel never counts as a tap.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    scrollRows(-Math.round((y - centerY()) / rowHeight()) * rowHeight());
                }
                // Any partial drag left in offset is dropped, so the wheel snaps to the selected
                // row without animation.
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    // endSelect fires on every lift or cancel, even when the selection did not
                    // change.
                    onSelectListener.endSelect(selected, getSelectedText());
                }
                break;
        }
        return true;
    }

    /** Moves the rows by dy pixels (down is positive), changing the selection as rows pass the middle. */
    private void scrollRows(float dy) {
        float row = rowHeight();
        offset += dy;
        // Each half row past the middle moves selected one step. For example, with 60px rows an
        // offset of 70 gives selected - 1 and offset 10. The loop stops at the first row.
        while (offset > row / 2 && selected > 0) {
            selected--;
            offset -= row;
            notifySelecting();
        }
        while (offset < -row / 2 && selected < data.size() - 1) {
            selected++;
            offset += row;
            notifySelecting();
        }
        // At either end the loops stop early, and this clamp then keeps the rows from moving more
        // than half a row past the first or last item.
        offset = Math.max(-row / 2, Math.min(row / 2, offset));
        invalidate();
    }

    private void notifySelecting() {
        if (onSelectListener != null) {
            onSelectListener.selecting(selected, getSelectedText());
        }
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
