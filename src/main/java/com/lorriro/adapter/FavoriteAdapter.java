/*
 * Shows a flat list of DevInfo rows: those of level 0 as groups, with the new-group icon and their
 * name, and every other level as a channel, with the channel icon and its device name and number.
 */
package com.lorriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.DevInfo;
import com.talrirel.R;

import java.util.List;

/**
 * The favourites list: groups (level 0) by name, channels (level 1) by device name and channel number.
 */
public class FavoriteAdapter extends BaseAdapter {
	private final Context context;
	private List<DevInfo> list;

	public FavoriteAdapter(Context context, List<DevInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void refresh(List<DevInfo> list) {
		// The new list replaces the old one outright, and the view redraws.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.favorite_item, parent, false);
		DevInfo info = list.get(position);
		// Any level other than 0 is drawn as a channel; channels count from 0 in DevInfo, so
		// channel 0 shows as devName_1.
		boolean group = info.getLevel() == 0;
		((TextView) view.findViewById(R.id.tv_title))
				.setText(group ? info.getDevName() : info.getDevName() + "_" + (info.getCurrentChannel() + 1));
		((ImageView) view.findViewById(R.id.favItemImage))
				.setImageResource(group ? R.drawable.favorite_addnewgroup : R.drawable.favorite_channel);
		return view;
	}
}
