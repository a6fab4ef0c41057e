/*
 * Shows the category names as a plain list and highlights one chosen row. getView builds each row
 * from mlist, and setSelectItem sets which position is drawn as selected.
 */
package com.weldarix.vshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldarix.vshop.R;

import java.util.List;

/**
 * 分类左侧列表
 */
public class CateLeftAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> mlist;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelectItem is
     * called.
     */
    private int selectItem = -1;
    private Context mContext;

    public CateLeftAdapter(Context context, List<String> list) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mlist = list;
    }

    @SuppressLint({"ViewHolder", "InflateParams", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so a recycled view never keeps
        // colours or flag visibility from an earlier position.
        View view = inflater.inflate(R.layout.item_category_left, null);
        TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
        View flag = view.findViewById(R.id.flag);
        View flag_false = view.findViewById(R.id.flag_false);
        tv_item_title.setText(mlist.get(position));
        // The selected row gets a green background, white text and the flag view. Other rows keep
        // the layout's default text colour and show flag_false instead.
        if (position == selectItem) {
            tv_item_title.setTextColor(mContext.getResources().getColor(R.color.white));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cate));
            flag.setVisibility(View.VISIBLE);
            flag_false.setVisibility(View.GONE);
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_product_detail_bottom));
            flag.setVisibility(View.GONE);
            flag_false.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Only stores the index and does not redraw. Rows change once the adapter is refreshed and
     * getView runs again.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public Object getItem(int pos) {
        return mlist.get(pos);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

}
