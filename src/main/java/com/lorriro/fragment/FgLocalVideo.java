/*
 * Shows the MP4 recordings under Config.UserVideoDir as a grid of thumbnails. A tap opens one in
 * AcLocalVideoPlayBack, and in edit mode the user can select and delete files. onCreateView
 * inflates the layout only the first time or when the static isRecord flag is set, then starts
 * LoadDataThread. That thread scans the directory, appends MediaListItem entries to data and posts
 * INIT_LIST to MyHandler, which builds the MediaAdapter and binds it to the grid on the UI thread.
 * VideoDeleteTask removes files, then replaces data and reloads through the same path.
 */
package com.lorriro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.Config;
import com.talrirel.R;
import com.lorriro.activity.AcLocalVideoPlayBack;
import com.lorriro.adapter.MediaAdapter;
import com.lorriro.bean.MediaListItem;
import com.lorriro.utils.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgLocalVideo extends Fragment {
	private final String Tag = "FgLocalVideo";
	private View view;
	private GridView list;
	public static boolean[] isSelected;
	private MediaAdapter adapter;
	private List<MediaListItem> data = null;
	private ImageView ivDelete;
	private ImageView ivSelect;
	private Button btnEdit;
	private Button btnBack;
	private Button btnSearch;
	private TextView tvTitle;
	private ProgressDialog dlgBusy;
	public EditText input;
	private TextView video_grid_background;

	/**
	 * Message codes sent from the loader thread to MyHandler: the list is ready, or the video
	 * directory could not be created.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;

	private Handler handler;

	private Context context;
	/**
	 * While true, taps on grid items do not open playback.
	 */
	private boolean isEdit = false;
	private FgLocalFile fgLocalFile;
	private boolean isImage = false;
	private int wigth = 0, height = 0;
	private LinearLayout localfile_menu;
	/**
	 * True in the normal state, where the next edit-button tap enters edit mode; false while edit
	 * mode is shown.
	 */
	private boolean visibility_Flag=true;
	/**
	 * isRecord makes the next onCreateView rebuild the view, rescan and leave edit mode. isDelete,
	 * set by delete, makes the next INIT_LIST put the grid back into edit mode.
	 */
	public static Boolean isRecord = false, isDelete = false;

	public static Boolean getIsRecord() {
		return isRecord;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls, so returning to this page reuses the loaded grid; only
		// the first call or a pending isRecord rescans.
		if (view == null || isRecord) {
			view = inflater.inflate(R.layout.localfile_video_grid, container,
					false);
			if(isRecord){
				visibility_Flag = true;
				isEdit = false;
			}
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			wigth = dm.widthPixels;
			height = dm.heightPixels;
			// data is replaced before the loader thread starts appending to it.
			data = new ArrayList<MediaListItem>();
			data.clear();
			handler = new MyHandler();
			findView();
			if (dlgBusy == null) {
				dlgBusy = new ProgressDialog(getActivity());
				dlgBusy.setCancelable(false);
				dlgBusy.setTitle(getString(R.string.loading_list));
				dlgBusy.setMessage(getString(R.string.wait_list));
			}
			// MyHandler dismisses this dialog when it receives INIT_LIST or CREATE_FAILE.
			dlgBusy.show();
			new LoadDataThread().start();
			isRecord = false;
		}
		// A kept view can still be attached to an earlier container, and a view that already has a
		// parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// The listener is set here because btnEdit belongs to the parent fragment's view. Each tap
		// toggles between edit mode (cancel icon, menu shown, adapter in edit state) and the
		// normal state, tracked by visibility_Flag.
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (visibility_Flag) {
					isEdit = true;
					btnEdit.setBackgroundResource(R.drawable.title_manage_cancel_btn);
					localfile_menu.setVisibility(View.VISIBLE);
					adapter.ShowEditState();
					visibility_Flag=false;
				} else {
					isEdit = false;
					btnEdit.setBackgroundResource(R.drawable.localfile_manage_btn);
					localfile_menu.setVisibility(View.GONE);
					adapter.ShowFinishState();
					visibility_Flag=true;
				}
			}
		});
		super.onResume();
	}
	
	public void findView() {
		video_grid_background = (TextView) view
				.findViewById(R.id.video_grid_background);
		localfile_menu = (LinearLayout) view.findViewById(R.id.localfile_menu);
		// Looked up in the parent fragment's view, so this fragment must be nested and the
		// parent's view must already exist.
		btnEdit = (Button) getParentFragment().getView().findViewById(R.id.localfile_manage);
		ivDelete = (ImageView) view.findViewById(R.id.localfile_manage_delete);
		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isselected = false;
				// Copies each selection from the adapter's list into data by index, because
				// VideoDeleteTask reads selections from data; both lists must hold the same items
				// in the same order.
				for (int i = 0; i < adapter.list.size(); i++) {
					data.get(i).isSelected = adapter.list.get(i).isSelected;
					if (adapter.list.get(i).isSelected) {
						isselected = true;
					}
				}
				// With isDelete set by delete, resetting visibility_Flag here lets the next
				// INIT_LIST return the grid to edit mode.
				if (isselected) {
					new VideoDeleteTask().execute();
					visibility_Flag=true;
				} else {
					Toast.makeText(getActivity(), R.string.tips_select,Toast.LENGTH_SHORT).show();
				}
			}
		});

		ivSelect = (ImageView) view.findViewById(R.id.localfile_manage_allselect);
		ivSelect.setOnClickListener(new View.OnClickListener() {

			// Starts false, so the first tap selects all items and the next clears them; it is not
			// reset when the list reloads.
			boolean isAllSelect;

			@Override
			public void onClick(View v) {
				if (isAllSelect) {
					for (int i = 0; i < adapter.list.size(); i++) {
						adapter.list.get(i).isSelected = false;
					}
					isAllSelect = false;
				} else {
					for (int i = 0; i < adapter.list.size(); i++) {
						adapter.list.get(i).isSelected = true;
					}
					isAllSelect = true;
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Deletes the file of the item at this index of data and sets isDelete even when File.delete
	 * returns false.
	 */
	public boolean delete(int position) {
		File file = new File(data.get(position).fileName);
		isDelete = true;
		return file.delete();
	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!isEdit)
				OpenMp4(data.get(position).fileName);
		}
	}

	public void OpenMp4(String fileName) {
		Intent intent = new Intent(getActivity(), AcLocalVideoPlayBack.class);
		intent.putExtra("fileName", fileName);
		System.out.println("播放" + fileName);
		startActivity(intent);
	}

	/**
	 * Runs on LoadDataThread. It makes sure the video directory exists, lists its MP4 files and
	 * appends one item per file to data, then posts INIT_LIST. If the directory cannot be created,
	 * it posts CREATE_FAILE and adds nothing.
	 */
	public void LoadMediaData() {
		List<String> files = null;
		if (!isImage) {
			boolean created = LocalFile.CreateDirectory(Config.UserVideoDir);
			if (!created) {
				handler.sendEmptyMessage(CREATE_FAILE);
				return;
			}
			files = LocalFile.GetMatchExtFiles(Config.UserVideoDir, "MP4");
		}

		for (int i = 0; i < files.size(); i++) {
			String fileName = files.get(i);
			// For /x/cam1/a.mp4 this gives a.mp4.
			String name = fileName.substring(fileName.lastIndexOf("/") + 1);
			Log.d(Tag, "VideoFile_" + i + ": " + name);

			// The thumbnail path is rebuilt from UserVideoDir plus the bare name, and the frame is
			// scaled and center-cropped to 480x384.
			Bitmap bmp = ThumbnailUtils.extractThumbnail(ThumbnailUtils
					.createVideoThumbnail(Config.UserVideoDir + name,
							MediaStore.Images.Thumbnails.MINI_KIND),480,384);
			// des is the file's folder name: /x/cam1/a.mp4 gives parentPath /x/cam1 and des cam1.
			String parentPath = subDeviceName(fileName);
			String des = parentPath.substring(parentPath.lastIndexOf("/") + 1);
			AddPicture(bmp, name, fileName, des);
		}
		Message msg = Message.obtain();
		msg.what = INIT_LIST;
		handler.sendMessage(msg);
	}

	public String subDeviceName(String path) {
		return path.substring(0, path.lastIndexOf("/"));
	}

	public void AddPicture(Bitmap bmp, String name, String fileName, String des) {
		MediaListItem item = new MediaListItem();
		item.name = name;
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		data.add(item);
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			// A new adapter is built on every load, so the grid shows whatever list data holds at
			// that moment.
			if (msg.what == INIT_LIST) {
				if (isImage) {
					adapter = new MediaAdapter(data, getActivity(),
							Config.UserImageDir);
				} else {
					adapter = new MediaAdapter(data, getActivity(),
							Config.UserVideoDir);
				}
				// An empty scan shows the background text and a toast instead of leaving a blank
				// grid.
				if (data.size() == 0) {
					video_grid_background.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), R.string.none_files,
							Toast.LENGTH_SHORT).show();
				} else {
					video_grid_background.setVisibility(View.GONE);
				}
				list = (GridView) view.findViewById(R.id.video_grid);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				// After a delete the grid goes back into edit mode, once. onResume is called again
				// to rebind the edit button.
				if(visibility_Flag && isDelete){
					adapter.ShowEditState();
					visibility_Flag=false;
					isDelete = false;
					onResume();
				}
				dlgBusy.dismiss();
			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(getActivity(), "无法创建访问SD卡内容",
						Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}

	class LoadDataThread extends Thread {
		public void run() {
			LoadMediaData();
		}
	}

	/**
	 * Runs the file deletions off the UI thread; onPostExecute then reloads the list from disk.
	 */
	public class VideoDeleteTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean deleted = true;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected) {
					// With &= the right side is always evaluated, so a failed delete does not stop
					// the remaining selected files from being tried.
					deleted &= delete(i);
				}
			}
			// Success only when every selected file went.
			return deleted;
		}

		protected void onPostExecute(Boolean result) {
			// A page that was left meanwhile has nothing to show.
			if (!isAdded())
				return;
			if (result)
				Toast.makeText(getActivity(), R.string.delete_success,
						Toast.LENGTH_SHORT).show();
			// A new list before reloading, as LoadMediaData appends on its thread; the grid's
			// adapter keeps the old one until INIT_LIST builds the next.
			data = new ArrayList<MediaListItem>();
			new LoadDataThread().start();
			super.onPostExecute(result);
		}
	}

	public boolean isVisibility_Flag() {
		return visibility_Flag;
	}

	public void setVisibility_Flag(boolean visibility_Flag) {
		this.visibility_Flag = visibility_Flag;
	}
}
