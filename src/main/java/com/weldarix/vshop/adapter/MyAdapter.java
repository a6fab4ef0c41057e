/*
 * Adapter that lists the 27 index letters, one per row, each drawn as the text of a recycled
 * TextView.
 */
package com.weldarix.vshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldarix.vshop.R;

/**
 * 品牌索引字母 A-Z 与 #; getItem answers null past the last letter.
 */
public class MyAdapter extends BaseAdapter {
    /**
     * Position i maps to character i: 0 is A, 25 is Z, 26 is #.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private LayoutInflater inflater;

    public MyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return LETTERS.length();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, such as 27 or -1, give null instead of throwing.
        return position >= 0 && position < getCount() ? String.valueOf(LETTERS.charAt(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wid_item_cate_group, parent, false);
        }
        ((TextView) convertView).setText((String) getItem(position));
        return convertView;
    }
}
