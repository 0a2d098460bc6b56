/*
 * Binds each MediaListItem of the shared list to a grid cell, showing its thumbnail and name.
 * ShowEditState and ShowFinishState each flip one flag and redraw, and getView reads that flag on
 * every bind to show or hide the check box and to add or remove the cell's tap handler. The tap
 * flips the item's isSelected, so the selection lives in the items, not in the views.
 */
package com.lorriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriro.bean.MediaListItem;
import com.talrirel.R;

import java.util.List;

/**
 * The recordings grid: each recording's thumbnail and name. In edit mode each cell shows a check box,
 * and a tap on the cell selects or clears the item.
 */
public class MediaAdapter extends BaseAdapter {
	public List<MediaListItem> list;
	private final Context context;
	private boolean edit;

	public MediaAdapter(List<MediaListItem> list, Context context, String dir) {
		this.list = list;
		this.context = context;
	}

	public void ShowEditState() {
		edit = true;
		notifyDataSetChanged();
	}

	public void ShowFinishState() {
		edit = false;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused when the grid offers one, so every field below must be set
		// again for this item.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.media_list_item, parent, false);
		final MediaListItem item = list.get(position);
		((ImageView) view.findViewById(R.id.meida_img)).setImageBitmap(item.bmp);
		((TextView) view.findViewById(R.id.name)).setText(item.name);
		final CheckBox check = (CheckBox) view.findViewById(R.id.cbxDelete);
		check.setVisibility(edit ? View.VISIBLE : View.GONE);
		check.setChecked(item.isSelected);
		if (edit) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.isSelected = !item.isSelected;
					check.setChecked(item.isSelected);
				}
			});
		} else {
			view.setOnClickListener(null);
			// A null listener still leaves the view clickable, and a clickable cell would swallow
			// taps outside edit mode; clearing the flag lets them reach the grid.
			view.setClickable(false);
		}
		return view;
	}
}
