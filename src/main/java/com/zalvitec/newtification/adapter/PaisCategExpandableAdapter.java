/*
 * Feeds an ExpandableListView from two structures the caller owns: the list of country titles
 * gives the group order, and the map keyed by those titles gives each group's categories in order.
 * Every title must be a key of the map, because the child count and child lookups go through it.
 * Group ids are group positions, child ids are positions within their group, and stable ids are
 * off. Rows use the platform's stock layouts, and each child row is a checked row driven by
 * isAtivado.
 */
package com.zalvitec.newtification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zalvitec.newtification.bean.PaisCateg;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Countries as groups and their categories as children, each checked while it is on. The lists
 * are the caller's, so a changed state shows after notifyDataSetChanged.
 */
public class PaisCategExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<PaisCateg>> expandableListDetail;

    public PaisCategExpandableAdapter(Context context, List<String> expandableListTitle,
                                      LinkedHashMap<String, List<PaisCateg>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public PaisCateg getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled, so a view the list passes back is reused and its text is set again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        PaisCateg paisCateg = getChild(groupPosition, childPosition);
        CheckedTextView txtCategoria = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        txtCategoria.setText(paisCateg.getCategoria());
        // The check state is set on every bind, so a recycled row never keeps the state of the
        // category it showed before.
        txtCategoria.setChecked(paisCateg.isAtivado());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every category row is treated as selectable.
        return true;
    }
}
