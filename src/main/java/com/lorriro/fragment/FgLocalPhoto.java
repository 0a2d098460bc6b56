/*
 * Lists the jpeg files in Config.UserImageDir in a grid and lets them be selected and deleted.
 * Loading runs on a LoadDataThread, which fills the static data list and posts INIT_LIST or
 * CREATE_FAILE to MyHandler. MyHandler builds the grid adapter on first use and afterwards updates
 * it and the edit state. The edit button lives in the parent fragment's layout and toggles edit
 * mode, in which delete and select-all act on the adapter's isSelected flags. Deletion runs as an
 * AsyncTask and ends by reloading the list, while the static isSnap decides whether the next
 * resume reloads.
 */
package com.lorriro.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.Config;
import com.talrirel.R;
import com.lorriro.activity.ImageViewerActivity;
import com.lorriro.adapter.ImageAdapter;
import com.lorriro.bean.MediaListItem;
import com.lorriro.utils.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgLocalPhoto extends Fragment {
	private GridView list;
    /**
     * Message codes sent to MyHandler from the loading thread.
     */
    private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	/**
	 * Set by ImageDeleteTask to the count of items kept after a delete. Together with
	 * gDataCounterNew, the file count of the latest load, it decides whether MyHandler keeps edit
	 * mode.
	 */
	public static int gDataCounter = 0;
	public static int gDataCounterNew = 0;
	/**
	 * Shared static list behind the grid; first inflation replaces it with a new empty list, and
	 * the loader and the delete task fill and clear it.
	 */
	public static List<MediaListItem> data = null;
	/**
	 * When true, the next onResume shows the busy dialog and reloads, then sets it false.
	 */
	public static Boolean isSnap = true;
	private ImageAdapter adapter;
	private View view;
	private Handler handler;
	/**
	 * Drives the toggle in setEditBtnVisible: false means the next call enters edit mode, true
	 * means it leaves it.
	 */
	boolean edtBtn_visible = true;	// 是否编辑按钮可见
	private TextView photo_grid_background;
	private boolean isEdit = false;
	private int wigth = 0;
	private int height = 0;
	public Button btnEdit;
	private LinearLayout localfile_menu;
	private ImageView ivDelete;
	private ImageView ivSelect;
	// 提示等待对话框
	private ProgressDialog dlgBusy;
	public static Boolean getIsSnap() {
		return isSnap;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.localfile_photo_grid, container, false);
			DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // The item size handed to ImageAdapter is fixed at 360 by 288.
	        wigth = 360;
	        height = 288;
			data = new ArrayList<MediaListItem>();
			// Created on the UI thread, so messages posted from the loading thread are handled on
			// that thread, where touching views is allowed.
			handler = new MyHandler();
			initView();		    
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		Log.i("FgLocalPhoto", "[onCreateView] ......");
		return view;
	}
	@Override
	public void onResume() {
		Log.i("FgLocalPhoto", "[onResume] ......");
		if (isSnap) {
			isSnap = false;
			if (dlgBusy == null)
			{
				dlgBusy = new ProgressDialog(getActivity());
				dlgBusy.setCancelable(false);
	    		dlgBusy.setTitle(getString(R.string.loading_list));
	    		dlgBusy.setMessage(getString(R.string.wait_list));
			}
			// The dialog is built once and reused; MyHandler dismisses it when loading ends.
			dlgBusy.show();
			new LoadDataThread().start();
		}
		// Runs on every resume and replaces any click listener the shared edit button had.
		setClickListener();
		super.onResume();
	}
	 
	public void initView() {
		//绑定菜单布局
		localfile_menu = (LinearLayout) view.findViewById(R.id.localfilephoto_menu);
		//空标题
		photo_grid_background = (TextView) view.findViewById(R.id.photo_grid_background);
		//绑定控制按钮
		btnEdit = (Button) getParentFragment().getView().findViewById(R.id.localfile_manage);
		//绑定删除按钮
		ivDelete = (ImageView) view.findViewById(R.id.localfilephoto_manage_delete);
		// Copies each adapter flag into the matching data item so the delete task reads the
		// selection from data; with nothing selected it only shows a tip.
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isselected = false;
				for(int i=0;i<adapter.isSelected.length; i++){
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i]) {
						isselected = true;
					}
				}
				if (isselected) {
					new ImageDeleteTask().execute();
				} else {
					Toast.makeText(getActivity(), R.string.tips_select, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//绑定全选按钮
		ivSelect = (ImageView) view.findViewById(R.id.localfilephoto_manage_allselect);
		ivSelect.setOnClickListener(new View.OnClickListener() {
			// This flag lives in the listener, not the adapter, so the first tap selects all and
			// the next clears all, whatever the items' own flags were.
			boolean isAllSelect = false;
			@Override
			public void onClick(View v) {
				Log.i("FgLocalPhoto", "[initView] isAllSelect=" + isAllSelect);
				if (isAllSelect) 
				{
					for(int i=0;i<adapter.isSelected.length; i++){
						adapter.isSelected[i] = false;
					}
					isAllSelect = false;
				}
				else
				{
					for(int i=0;i<adapter.isSelected.length; i++){
						adapter.isSelected[i] = true;
					}
					isAllSelect = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	public boolean visibility_Flag=true;
	boolean allselect_flag = true;
	/**
	 * 编辑状态显示，在编辑与非编辑状态之间切换
	 */
	public void setEditBtnVisible(boolean bInit)
	{
		Log.i("FgLocalPhoto", "[setEditBtnVisible] EditBtnVisible=" + edtBtn_visible + ",bInit=" + bInit);
		// bInit is only logged; the branch depends on edtBtn_visible alone, so each call flips the
		// mode. Starting from true, the first call leaves edit mode and sets it false, and the
		// next call enters edit mode.
		if (edtBtn_visible == false) 
		{
				isEdit = true;
				if(adapter != null)
					adapter.setEdit(true);
				btnEdit.setBackgroundResource(R.drawable.title_manage_cancel_btn);
				localfile_menu.setVisibility(View.VISIBLE);
				edtBtn_visible = true;
		} 
		else 
		{
			isEdit = false;
			if (adapter != null)
				adapter.setEdit(false);
			btnEdit.setBackgroundResource(R.drawable.localfile_manage_btn);
			localfile_menu.setVisibility(View.GONE);
			edtBtn_visible = false;
		}
	}
	
	public void setClickListener(){
		//编辑控制按钮添加事件
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument has no effect; each tap toggles edit mode.
				setEditBtnVisible(false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The counter ends as the number of unselected items. For example, 10 items with 3
			// selected gives 7. It is decremented whether or not the file delete succeeded, and
			// the result says whether all of them did.
			gDataCounter = data.size();
			boolean deleted = true;
			for(int i = 0;i<data.size();i++){
				if(data.get(i).isSelected){
					deleted &= delete(i);
					gDataCounter--;
				}
			}
			return deleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A page that was left meanwhile has nothing to show.
			if (!isAdded())
				return;
			if (result)
				Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
			// The list is emptied at once and refilled by a new LoadDataThread, whose INIT_LIST
			// message then updates the grid.
			data.clear();
	    	new LoadDataThread().start();
			super.onPostExecute(result);
		}
		
	}
	/*
	 * ## 打开本地文件 ，传入参数为文件的绝对路径 ##
	 */
	public void OpenImage(String fileName) {
		Log.i("FgLocalPhoto", "[OpenImage] fileName=" + fileName);
		// Hands the file to an app that handles ACTION_VIEW for images, through a file Uri built
		// from the absolute path.
		Intent it = new Intent(Intent.ACTION_VIEW);
		File f = new File(fileName);
		Uri uri = Uri.fromFile(f);
		it.setDataAndType(uri, "image/*");
		startActivity(it);
	}

	public void AddPicture(Bitmap bmp, String fileName, String des) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		Log.i("FgLocalPhoto", "[AddPicture] fileName=" + fileName + ", des=" + des);
		data.add(item);

	}

	public void LoadMediaData() {
		boolean b = LocalFile.CreateDirectory(Config.UserImageDir);
		if (b) {
			data.clear();

			List<String> files = LocalFile.GetMatchExtFiles(
					Config.UserImageDir, "jpeg");
			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i);
				// Each item gets the path, the text after the last '/' as its description, and no
				// bitmap.
				String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				Bitmap bmp = null;
				String des = name;
				AddPicture(bmp, fileName, des);
			}
			// Records how many files this load found, for MyHandler to check together with
			// gDataCounter.
			gDataCounterNew = files.size();
			Log.i("FgLocalPhoto", "[LoadMediaData] load pic info! files.size()=" + files.size());
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			handler.sendMessage(msg);
		} else {
			// Sent when LocalFile.CreateDirectory returns false; the handler then shows the
			// storage-full message.
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	class LoadDataThread extends Thread {
		@Override
		public void run() {
			LoadMediaData();
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap opens the viewer, with the tapped position as an extra, only outside edit
			// mode.
			if(!isEdit){
				Intent it = new Intent(getActivity(),ImageViewerActivity.class);
				it.putExtra("position", position);

				startActivityForResult(it,1);
			}
		}
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == INIT_LIST) {
				Log.i("FgLocalPhoto", "[MyHandler] INIT_LIST list, size=" + data.size());
				// 显示空标题
				if (data.size() == 0) 
				{
					photo_grid_background.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), R.string.none_files, Toast.LENGTH_SHORT).show();
				}
				else 
				{
					photo_grid_background.setVisibility(View.GONE);
				}
				// The grid and adapter are built on the first INIT_LIST only; later loads reuse
				// the adapter, which already holds this same data list.
				if (list == null) {
					Log.i("FgLocalPhoto", "[MyHandler] INIT_LIST list is null");
					list = (GridView) view.findViewById(R.id.photo_grid);
					adapter = new ImageAdapter(getActivity(), data,wigth,height);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new OnItemClick());
				} else {
					Log.i("FgLocalPhoto", "[MyHandler] gDataCounter=" + gDataCounter + " gDataCounterNew=" + gDataCounterNew);
					// With both counters above zero, as after deleting 3 of 10 files with 7 still
					// found, edtBtn_visible becomes false and the setEditBtnVisible call below
					// re-enters edit mode; otherwise edit mode is left.
					if (gDataCounter > 0 && gDataCounterNew > 0) {
						adapter.setList(true);
						edtBtn_visible = false;
					}
					else 
					{
						adapter.setList(false);
						edtBtn_visible = true;
					}
				}
				setEditBtnVisible(false);
				dlgBusy.dismiss();
			}
			else if(msg.what == CREATE_FAILE) 
			{
				Toast.makeText(
						getActivity(),
						getString(R.string.common_msg_sdcard_full),
						Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}
					

	public MediaListItem GetItemByName(String fileName) {
		MediaListItem item = null;
		for (int i = 0; i < data.size(); i++) {
			item = data.get(i);
			// Compares the full path ignoring case and returns the first match, or null when
			// nothing matches.
			if (item.fileName.equalsIgnoreCase(fileName)) {
				return item;
			}
		}
		return null;
	}
	
	/** 
     * 删除列表中指定位置的文件 
     *  
     * @param position 
     *            文件在列表中的位置 
     * @return 删除成功返回true，否则返回false 
     */  
	public boolean delete(int position) {  
		// Removes the file on disk only; the item stays in data until the next load.
		File file = new File(data.get(position).fileName);  
        return file.delete();  
    }
}
