package com.weldarix.vshop.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹窗菜单项: the title and icon of one TitlePopup entry.
 */
public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }
}
