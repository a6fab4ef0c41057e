/*
 * The popup's content is a vertical LinearLayout, and each addAction call appends one TextView
 * row. mActionItems holds the items in the same order as the rows. The popup is focusable and
 * outside-touchable, with a background drawable set, so a touch outside it closes it.
 */
package com.weldarix.vshop.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldarix.vshop.model.ActionItem;

import java.util.ArrayList;

/**
 * 标题栏弹出菜单: one row per ActionItem, shown under the anchor; a tap reports the item and its
 * position (in the order added) and closes the menu.
 */
public class TitlePopup extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mListLayout;
    private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is needed for outside touches and the back key to dismiss the
        // popup.
        setBackgroundDrawable(new ColorDrawable(0xEE333333));
        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mListLayout);
    }

    public void addAction(final ActionItem action) {
        // The position is read before the add, so it equals the row's index: the first item gets 0
        // and the third gets 2.
        final int position = mActionItems.size();
        mActionItems.add(action);
        TextView item = new TextView(mContext);
        // 12 dp in pixels, used for the top, bottom and left padding and the icon gap; the right
        // side gets twice this.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(0xFFFFFFFF);
        item.setTextSize(15);
        item.setText(action.mTitle);
        item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        item.setCompoundDrawablePadding(padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before notifying, and also closes it when no listener is set.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(action, position);
                }
            }
        });
        mListLayout.addView(item);
    }

    /**
     * Anchored at the anchor view's bottom-left corner.
     */
    public void show(View view) {
        showAsDropDown(view);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
