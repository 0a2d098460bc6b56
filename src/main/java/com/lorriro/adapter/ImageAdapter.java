package com.lorriro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lorriro.bean.MediaListItem;
import com.talrirel.R;

import java.io.File;
import java.util.List;

/**
 * The photos grid: a thumbnail of each picture file. In edit mode each cell shows a check box, and a
 * tap on the cell selects or clears it in isSelected.
 */
public class ImageAdapter extends BaseAdapter {
	public boolean[] isSelected;
	private final Context context;
	private final List<MediaListItem> data;
	private final int thumbWidth, thumbHeight;
	private boolean edit;

	public ImageAdapter(Context context, List<MediaListItem> data, int thumbWidth, int thumbHeight) {
		this.context = context;
		this.data = data;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		isSelected = new boolean[data.size()];
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
		notifyDataSetChanged();
	}

	/** After the list was reloaded: nothing is selected, edit mode as given. */
	public void setList(boolean edit) {
		isSelected = new boolean[data.size()];
		setEdit(edit);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.localfile_photo_grid_item, parent, false);
		((ImageView) view.findViewById(R.id.photoimg)).setImageBitmap(thumbnail(data.get(position).fileName));
		final CheckBox check = (CheckBox) view.findViewById(R.id.photogp_ck);
		check.setVisibility(edit ? View.VISIBLE : View.GONE);
		check.setChecked(position < isSelected.length && isSelected[position]);
		if (edit) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSelected[position] = !isSelected[position];
					check.setChecked(isSelected[position]);
				}
			});
		} else {
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		return view;
	}

	/** The picture at thumbnail size; none for a file deleted since the list was loaded. */
	private Bitmap thumbnail(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = Math.max(1, Math.min(o.outWidth / Math.max(thumbWidth, 1), o.outHeight / Math.max(thumbHeight, 1)));
		return BitmapFactory.decodeFile(path, o);
	}
}
