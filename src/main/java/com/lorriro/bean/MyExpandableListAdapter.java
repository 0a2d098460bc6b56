/*
 * Shows devices as groups and their channels as children of an expandable list, read from two
 * parallel lists where children.get(i) holds the channels of groups.get(i). Check boxes appear
 * only after setShowCheck(true). Each box's click handler writes the new state into the beans and
 * calls notifyDataSetChanged, so the other rows redraw from the beans. A click on either box keeps
 * a device's checked flag equal to whether all of its channels are checked.
 */
package com.lorriro.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrirel.R;

import java.util.ArrayList;

/**
 * Devices (groups) with their channels (children) for the device pickers. With check boxes shown, a
 * channel's box checks that channel and a device's box checks all of its channels; a tap elsewhere on
 * a row is left to the list's own listeners.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final Context context;
	private ArrayList<GroupBean> groups;
	private ArrayList<ArrayList<ChildBean>> children;
	private boolean showCheck;

	public MyExpandableListAdapter(Context context, ArrayList<GroupBean> groups, ArrayList<ArrayList<ChildBean>> children) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Null lists become empty ones, so the counts below return 0 instead of failing.
		this.groups = groups != null ? groups : new ArrayList<GroupBean>();
		this.children = children != null ? children : new ArrayList<ArrayList<ChildBean>>();
	}

	public void setData(ArrayList<ArrayList<ChildBean>> children, ArrayList<GroupBean> groups) {
		this.children = children;
		this.groups = groups;
		notifyDataSetChanged();
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no matching channel list, as when children is shorter than groups, reports
		// no children.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.screen_group, parent, false);
		final GroupBean group = groups.get(groupPosition);
		// A device without DevInfo shows its stored title instead.
		String name = group.getDevInfo() != null ? group.getDevInfo().getDevName() : group.getTitle();
		((TextView) view.findViewById(R.id.tv_devicename)).setText(name);
		((TextView) view.findViewById(R.id.tv_channelnum)).setText(context.getString(
				group.isOnline() ? R.string.connect_success : R.string.offline));
		final int position = groupPosition;
		CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		// A recycled box may still carry a checked-change listener; removing it first keeps the
		// setChecked call below from firing it for the wrong row.
		check.setOnCheckedChangeListener(null);
		check.setChecked(group.isChecked());
		// A click handler is used rather than a checked-change one, so a user tap changes the
		// beans and the setChecked above does not.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = ((CheckBox) v).isChecked();
				group.setChecked(on);
				// Ticking a device ticks or clears every one of its channels; with three channels,
				// all three take the device's new state.
				for (ChildBean child : children.get(position)) {
					child.setChecked(on);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.screen_child, parent, false);
		final ChildBean child = children.get(groupPosition).get(childPosition);
		((TextView) view.findViewById(R.id.tv_channelname)).setText(child.getName());
		CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		check.setChecked(child.isChecked());
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				child.setChecked(((CheckBox) v).isChecked());
				// Recomputes the device box: it is checked only when every channel is, so one
				// unchecked channel out of three leaves it clear.
				boolean all = true;
				for (ChildBean c : children.get(groupPosition)) {
					all &= c.isChecked();
				}
				groups.get(groupPosition).setChecked(all);
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
