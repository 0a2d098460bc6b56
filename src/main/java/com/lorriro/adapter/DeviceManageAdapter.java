/*
 * Shows the device groups with their titles, and reveals edit and delete controls only on the row
 * at checkedPosition. Edit reads the device again from the database and starts AcAdd for a result
 * on the fragment given by setFragment. Delete removes the row from the table and the list after
 * the user confirms. Both setFragment and setDbHelper must be called before a row's controls are
 * used.
 */
package com.lorriro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.DevInfo;
import com.lorriro.activity.AcAdd;
import com.lorriro.bean.GroupBean;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.service.ServiceCheckDevOnline;
import com.lorriro.utils.Constant;
import com.talrirel.R;

import java.util.List;

/**
 * The device list: one row per device. The checked row offers edit, which opens AcAdd in "Modify"
 * mode for that device, and delete, which removes it after a confirmation.
 */
public class DeviceManageAdapter extends BaseAdapter {
	/** The row whose actions show; -1 for none. */
	public int checkedPosition = -1;
	private final Context context;
	private final List<GroupBean> list;
	private Fragment fragment;
	private SQLiteDBHelper dbHelper;

	public DeviceManageAdapter(Context context, List<GroupBean> list) {
		this.context = context;
		this.list = list;
	}

	/** The fragment that gets AcAdd's result. */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setDbHelper(SQLiteDBHelper dbHelper) {
		this.dbHelper = dbHelper;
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
		// Ids come from the GroupBean, the same value the delete statement uses as the table's
		// _id.
		return list.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and their listeners are set again on each bind so they point
		// at this row's bean.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.device_item, parent, false);
		final GroupBean bean = list.get(position);
		((TextView) view.findViewById(R.id.device_item_desc)).setText(bean.getTitle());
		view.findViewById(R.id.edit_layout).setVisibility(position == checkedPosition ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.devicemanager_rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit(bean.getId());
			}
		});
		view.findViewById(R.id.devicemanager_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(bean);
			}
		});
		return view;
	}

	private void edit(int id) {
		// The device is read again from the database by id, not taken from the list.
		DevInfo dev = SQLiteDBHelper.readDevInfo(dbHelper, id);
		String[] modes = context.getResources().getStringArray(R.array.device_type);
		String[] streams = context.getResources().getStringArray(R.array.streamType);
		Intent intent = new Intent(context, AcAdd.class);
		intent.putExtra("StartActivityMode", "Modify");
		// connMode is entry 1 of device_type for IP or DNS devices and entry 0 for every other
		// type.
		intent.putExtra("connMode", modes[dev.getDevType() == Constant.CONNECT_IP_OR_DNS ? 1 : 0]);
		intent.putExtra("devName", dev.getDevName());
		intent.putExtra("addrOrSN", dev.getDevSerial());
		intent.putExtra("usrName", dev.getDevUsername());
		intent.putExtra("usrPswd", dev.getDevPassword());
		// The port travels as a string, like the other text extras.
		intent.putExtra("port", String.valueOf(dev.getPort()));
		// lvPreview and playBack are entry 0 of streamType for the main stream and entry 1
		// otherwise.
		intent.putExtra("lvPreview", streams[dev.getDevPreviewType() == Constant.MAIN_STREAM_TYPE ? 0 : 1]);
		intent.putExtra("playBack", streams[dev.getDevPlaybackType() == Constant.MAIN_STREAM_TYPE ? 0 : 1]);
		intent.putExtra("db_id", id);
		// Request code 1; the result goes to the fragment from setFragment.
		fragment.startActivityForResult(intent, 1);
	}

	private void confirmDelete(final GroupBean bean) {
		// Cancel only closes the dialog.
		new AlertDialog.Builder(context).setMessage(R.string.common_msg_del_confirm)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is deleted by _id, the online-check service is updated, and then
						// the list drops the bean and the selection is cleared before the redraw.
						dbHelper.execData("delete from tb_lorriro where _id=?", new Object[] { bean.getId() });
						ServiceCheckDevOnline.updateDeviceData(context, false);
						list.remove(bean);
						checkedPosition = -1;
						notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.negative, null).show();
	}
}
