/*
 * Adapts a list of FaqData to an expandable list. Each FaqData is one group, and its Answer list
 * gives that group's children. The caller's list is stored, not copied, so later changes to it
 * show once the list view refreshes.
 */
package com.belvatix.wordBook.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belvatix.wordBook.FaqData;

import java.util.ArrayList;

/**
 * FAQ list: each FaqData is a group showing its Title, with its Answer strings as children.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter
{
    private final LayoutInflater inflater;
    private final ArrayList<FaqData> list;

    public ExpandableAdapter(Context context, ArrayList<FaqData> list)
    {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getGroupCount()
    {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each FaqData must have a non-null Answer list.
        return list.get(groupPosition).Answer.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return list.get(groupPosition).Title;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return list.get(groupPosition).Answer.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group and child ids are just positions, and hasStableIds says they stay valid.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // With this false, answer rows do not react to taps; only groups expand and collapse.
        return false;
    }
}
