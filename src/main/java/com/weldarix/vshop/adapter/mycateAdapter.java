/*
 * Expandable list adapter over a list of CategoriesModel: each model is a group row showing its
 * name, and its getChildren list supplies that group's child rows. Views are recycled through
 * convertView, and both row layouts must have a TextView as their root.
 */
package com.weldarix.vshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.model.CategoriesModel;

import java.util.List;

/**
 * 分类右侧列表: one group per CategoriesModel (brand letter or category), its children below.
 */
public class mycateAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so after changing the list the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    private List<CategoriesModel> mlist;

    public mycateAdapter(Context context, List<CategoriesModel> list) {
        inflater = LayoutInflater.from(context);
        mlist = list;
    }

    @Override
    public int getGroupCount() {
        return mlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list counts as zero, so such a group expands to nothing.
        return mlist.get(groupPosition).getChildren() == null ? 0 : mlist.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check on the children here; the zero count above keeps the list from asking for
        // a child of such a group.
        return mlist.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group; since hasStableIds is false, the list doesn't rely on
        // these ids across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wid_item_cate_group, parent, false);
        }
        ((TextView) convertView).setText(mlist.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wid_item_cate_child, parent, false);
        }
        ((TextView) convertView).setText(mlist.get(groupPosition).getChildren().get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
