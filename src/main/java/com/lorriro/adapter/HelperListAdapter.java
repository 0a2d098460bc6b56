/*
 * Binds each map's "helperItemTitle" and "helperItemImage" values to the matching views of a
 * helper_item row, pairing keys and view ids in order.
 */
package com.lorriro.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.talrirel.R;

import java.util.List;
import java.util.Map;

/**
 * The help list: each row's title ("helperItemTitle") and icon ("helperItemImage").
 */
public class HelperListAdapter extends SimpleAdapter {
	public HelperListAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.helper_item, new String[] { "helperItemTitle", "helperItemImage" },
				new int[] { R.id.helperItemTitle, R.id.helperItemImage });
	}
}
