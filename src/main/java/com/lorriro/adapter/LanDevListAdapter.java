package com.lorriro.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.talrirel.R;

import java.util.List;
import java.util.Map;

/**
 * The devices a LAN search found: each row's serial ("sn") and address ("ip").
 */
public class LanDevListAdapter extends SimpleAdapter {
	public LanDevListAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.lan_dev_list_item, new String[] { "sn", "ip" }, new int[] { R.id.sn_tv, R.id.ip_tv });
	}
}
