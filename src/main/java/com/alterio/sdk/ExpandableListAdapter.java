/*
 * Adapts a list of group drawable ids and a map from group position to child items for an
 * expandable list. Every child lookup goes through childrenOf, so a group with no map entry counts
 * as empty instead of failing. A recycled view is reused only when it is the widget type the row
 * needs.
 */
package com.alterio.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The pay-channel list: group i shows the drawable groups.get(i) and holds children.get(i); a
 * child row shows its drawable and its title, the channel key that a tap is routed by.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<Integer> groups;
	/**
	 * Keyed by group position, not by the drawable id held in groups: children.get(1) belongs to
	 * the second group.
	 */
	private final Map<Integer, List<ExpandableListChildItem>> children;

	public ExpandableListAdapter(Context context, List<Integer> groups,
			Map<Integer, List<ExpandableListChildItem>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Example: with groups of size 2 and a map holding only key 0, group 1 reports 0 children and
	 * an empty list.
	 */
	private List<ExpandableListChildItem> childrenOf(int groupPosition) {
		List<ExpandableListChildItem> items = children.get(groupPosition);
		return items == null ? Collections.<ExpandableListChildItem> emptyList() : items;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenOf(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * The child's title: onChildClick compares it with the channel keys.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenOf(groupPosition).get(childPosition).getTitle();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are child positions, which repeat across groups; that is why hasStableIds answers false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; anything else is replaced by a
		// new one.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setImageResource(groups.get(groupPosition));
		view.setPadding(16, 16, 16, 16);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExpandableListChildItem item = childrenOf(groupPosition).get(childPosition);
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(item.getTitle());
		// The item's drawable goes to the left of the text; 0 for the other sides leaves them
		// without a drawable.
		view.setCompoundDrawablesWithIntrinsicBounds(item.getDraw(), 0, 0, 0);
		view.setCompoundDrawablePadding(16);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(48, 8, 8, 8);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
