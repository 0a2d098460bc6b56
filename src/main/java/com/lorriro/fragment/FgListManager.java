/*
 * Shows the saved devices in a list fragment. Rows are read through the shared SQLite helper into
 * one list that the adapter keeps, and each refresh refills that same list. The title bar opens
 * the sliding menu or the add screen. Results from started activities trigger a refresh and, for
 * the play-related result codes, hand AcSelectDevice.devInfos to the registered AddToPlayListener.
 * The inflated view is cached in a field, so initeView runs once per fragment instance and later
 * onCreateView calls reuse it.
 */
package com.lorriro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.activity.AcAdd;
import com.lorriro.activity.AcCode;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.adapter.DeviceManageAdapter;
import com.lorriro.bean.GroupBean;
import com.lorriro.helper.AddToPlayListener;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.service.ServiceCheckDevOnline;
import com.lorriro.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Device list screen. Rows come from tb_lorriro, a row tap toggles one checked row, and the add and
 * scan screens return result codes that refresh the list.
 */
public class FgListManager extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	public final String Tag = this.getClass().getSimpleName();
	private View view;
	private Activity con;
	private ListView listView_main_dev;
	private SlidingMenu sm;
	private AppMain appMain;
	private ImageView title_left_image;
	String[] typeArr;
	String[] typeArr2;

	/**
	 * Receives device info when a returned result asks for playback; while it is unset,
	 * onActivityResult only refreshes the list.
	 */
	AddToPlayListener AddToPlayListener;
	
	public AddToPlayListener getAddToPlayListener() {
		return AddToPlayListener;
	}
	
	public void setAddToPlayListener(AddToPlayListener addToPlayListener) {
		AddToPlayListener = addToPlayListener;
	}
	
	public SlidingMenu getSm() {
		return sm;
	}

	/**
	 * The menu opened by the title's left button; without one, that button only logs.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	
	/**
	 * Request code for the add screen; the QR scan screen is started with 0. onActivityResult's
	 * parameter of the same name shadows this field and is never compared, so results are told
	 * apart only by resultCode.
	 */
	int requestCode = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		
		// Only the first call inflates; later calls reuse the view together with the list and
		// adapter built by initeView.
		if (view == null) {
			initeView(inflater,container);
		}

		// A View can have only one parent, so the cached view is detached from the container it
		// was last added to before being returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) 
		{
			parent.removeView(view);
		}
		
		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		Log.i("FgListManager", "[onHiddenChanged] hidden=" + hidden);
		if (hidden == false)
		{
			// 更新设备列表
			updateDevListView();
		}
	}
	
	
	SQLiteDBHelper dbHelper;
	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view =inflater.inflate(R.layout.device_manager, container,false);
		//加入返回键和菜单按钮
		title_left_image=(ImageView) view.findViewById(R.id.title_left_image);
		title_left_image.setOnClickListener(this);
		//绑定ListView
		listView_main_dev = (ListView)view.findViewById(R.id.listView_main_dev);
		view.findViewById(R.id.title_dev_add).setOnClickListener(this);
		
		// The helper is shared through a static field on ServiceCheckDevOnline; when that field is
		// unset, one is created here and stored back so later readers use the same instance.
		dbHelper = ServiceCheckDevOnline.dbHelper;
		if (dbHelper == null) {
			LogOut.e(Tag, "[initeView] dbHelper is null");
			dbHelper = new SQLiteDBHelper(con);
			ServiceCheckDevOnline.dbHelper = dbHelper;
		}
		
		registerForContextMenu(listView_main_dev);
		// Only _id and dev_name, newest _id first; updateDevListView runs the same query, so rows
		// keep this order after a refresh.
		totaList = dbHelper.selectList("select _id, dev_name from tb_lorriro order by _id desc", null);
	    adapter = new DeviceManageAdapter(con, totaList);
		adapter.setFragment(this);
		adapter.setDbHelper(dbHelper);
		listView_main_dev.setAdapter(adapter);
		listView_main_dev.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "FgListManager--onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "FgListManager--onStop");
	}

	List<GroupBean> totaList = null;
	DeviceManageAdapter adapter = null;
	/**
	 * 更新列表视图
	 */
	void updateDevListView(){
		// The list is refilled in place so the object handed to the adapter stays the same one,
		// in the first load's order. This needs initeView to have run first, or totaList is still null.
		totaList.clear();
		totaList.addAll(dbHelper.selectList("select _id,dev_name from tb_lorriro order by _id desc",null));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 功 能：处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.title_dev_add:	//添加设备
			devAddBtnClick();
			break;
		case R.id.title_left_image:	//主菜单按钮
			mainMenuBtnClick();
			break;
		case R.id.QRScan_Btn:
			QRScanDevice();
			break;

		default:
			break;
		}
	}
	
	private void QRScanDevice(){
		Log.i("FgListManager", "[QRScanDevice] QR scaning");
		Intent it = new Intent(con,AcCode.class);
		startActivityForResult(it,0);
	}
	
	/**
	 * 功 能：主菜单
	 */
	private void mainMenuBtnClick(){
		Log.i("FgListManager", "[mainMenuBtnClick] show menu");
		if (sm != null)
		{
			sm.showMenu();
		}
	}
	
	/**
	 * 功 能：添加设备
	 */
	private void devAddBtnClick(){
		Log.i("FgListManager", "[devAddBtnClick]");
		//打开添加设备窗口
		Intent intent = new Intent(con,AcAdd.class);
		startActivityForResult(intent,this.requestCode);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps at most one checked row: tapping the checked row clears it to -1, and tapping
		// another moves the check. For example, taps on rows 2, 2, 4 leave checkedPosition at 2,
		// then -1, then 4.
		if(adapter.checkedPosition==position){
			adapter.checkedPosition=-1;
		}else{
			adapter.checkedPosition=position;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every known result code refreshes the list first.
		if (resultCode == Activity.RESULT_OK) 
		{
			Log.d("FgListManager", "[onActivityResult] Activity.RESULT_OK");
			updateDevListView();
		}
		else if (resultCode == AcSelectDevice.ADD_PLAY) 
		{
			Log.d("FgListManager", "[onActivityResult] Activity.ADD_PLAY");
			updateDevListView();
			// devInfos is a static value on AcSelectDevice; it is handed on only when it is
			// non-null and a listener is set, and this call passes no result code.
			if(AcSelectDevice.devInfos != null)
			{
				if (AddToPlayListener != null)
				{
					AddToPlayListener.addToPlay(AcSelectDevice.devInfos);
				}
			}
		}
		else if (resultCode == AcAdd.ADD_NEW_PLAY || resultCode == AcAdd.MODIFY_PLAY) 
		{
			Log.i("FgListManager", "[onActivityResult] modify to play");
			updateDevListView();
			// This branch also reads AcSelectDevice.devInfos, with the same null and listener
			// checks as above.
			if(AcSelectDevice.devInfos != null)
			{
				Log.i("FgListManager", "[onActivityResult] modify to play");
				if (AddToPlayListener != null)
				{
					Log.i("FgListManager", "[onActivityResult] modify to play");
					// Here resultCode (ADD_NEW_PLAY or MODIFY_PLAY) is passed along to the listener.
					AddToPlayListener.addToPlay(AcSelectDevice.devInfos,resultCode);
				}
			}
		}
		else 
		{
			// Any other result code is only logged, and the list is left as it is.
			Log.d("FgListManager", "[onActivityResult] UNKnown");
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
