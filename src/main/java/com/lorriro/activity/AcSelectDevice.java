/*
 * Lets the user pick device channels for preview from a two-level list. Groups are read from
 * ServiceCheckDevOnline.m_devGrpArray, and each online group gets one child per channel,
 * pre-checked when appMain.canvasChnInfoList already binds that serial and channel. In
 * single-select mode (intent extra "isSingleSelect"), tapping a channel binds it to the canvas
 * from "canvasID", stores it in the static devInfo and closes with result 85. Otherwise the start
 * button gathers the checked channels into the static devInfos and a fresh binding list, saves it
 * and closes with RESULT_OK. Expanding an offline group runs a background online check, and the
 * back image, back key and outside touches close with result 102.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.bean.CanvasChnInfo;
import com.bean.DevInfo;
import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.bean.CanvasBindDevInfo;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.MyExpandableListAdapter;
import com.lorriro.fragment.FgPreview;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;
import com.lorriro.service.ServiceCheckDevOnline;
import com.lorriro.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AcSelectDevice extends Activity implements View.OnClickListener
{
	public final String	Tag	= this.getClass().getSimpleName();
	/**
	 * Result code that onActivityResult accepts, alongside AcAdd.ADD_NEW_PLAY, as "save and play".
	 */
	public static final int	ADD_PLAY	= 0x222;
	private ExpandableListView						expandableListView;
	private MyExpandableListAdapter						adapter;

	/**
	 * Static, so it outlives this activity; a child click sets it to the chosen channel's own
	 * DevInfo copy.
	 */
	public static DevInfo							devInfo;
	/**
	 * The start button reallocates this at Constant.MAX_PREVIEW_NUM slots, filled in check order
	 * from slot 0; slots past the last checked channel stay null.
	 */
	public static DevInfo[]							devInfos;
	private Button									startButton;
	private View										backBtn, addBtn;
	public boolean									isPlaying	= false;
	private ArrayList<GroupBean>					groupData;
	private ArrayList<ArrayList<ChildBean>>			childData;
	/**
	 * Request code for AcAdd; onActivityResult ignores results that carry any other code.
	 */
	private int										requestCode	= 0x11;
	public FgPreview								fgPreview;
	private SQLiteDBHelper							dbHelper;
	boolean											isSingleSelect;
	/**
	 * Stays -1 when the caller passes no "canvasID" extra, and is then used as the canvas id in
	 * saveSingleChnBindInfo.
	 */
	int												singleCanvasID = -1;
	List<CanvasChnInfo>								m_canvasChnInfoList;
	private AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// appMain must be set before initListData, because isChecked reads
		// appMain.canvasChnInfoList while the children are built.
		appMain = (AppMain)getApplication();
		initUiView();
		initListData();

		// The adapter needs the lists from initListData and the isSingleSelect flag that
		// initUiView reads from the intent.
		initListViewAdapter();

		initClickListener();
	}

	@Override
	public void onClick(View paramView)
	{
		switch (paramView.getId())
		{
			case R.id.title_dev_add:
				Log.v("AcSelectDevice", "[onClick] title_dev_add!");
				Intent intent = new Intent(this, AcAdd.class);
				startActivityForResult(intent, requestCode);
				break;
			case R.id.title_left_image:
				// 102 is the close-without-selecting code, also used by onTouchEvent and
				// onBackPressed.
				setResult(102);
				finish();
				break;
		}
	}

	// 点击窗口外面，就销毁当前Activity
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 如果是表示在Activity之外按下了
		boolean result = false;
		// ACTION_OUTSIDE arrives only because initUiView set FLAG_WATCH_OUTSIDE_TOUCH on this
		// window.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
			Log.i("AcSelectDevice", "[onTouchEvent] touch ACTION_OUTSIDE");
			setResult(102);
			finish();
			result = true; // 表示已经处理过了
		}
		else
		{
			// 事件交给系统处理
			result = super.onTouchEvent(event);
		}
		return result;
	}

	// 按了BackKey ,也要销毁
	@Override
	public void onBackPressed()
	{
		Log.i("AcSelectDevice", "[onBackPressed] BackKeyDown!");
		setResult(102);
		finish();
		super.onBackPressed();
	}

	// Activity为下一个内部Action，返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RESULT_OK from AcAdd reloads the list. ADD_PLAY or ADD_NEW_PLAY closes with RESULT_OK only
		// when the static devInfos is already set.
		if (requestCode == this.requestCode && resultCode == RESULT_OK)
		{
			Log.d("AcSelectDevice", "[onActivityResult] save");
			// The device list may have changed in AcAdd, so children are rebuilt and pushed to the
			// existing adapter.
			initListData();
			adapter.setData(childData, groupData);
		}
		else if (requestCode == this.requestCode && (resultCode == ADD_PLAY || resultCode == AcAdd.ADD_NEW_PLAY))
		{
			Log.d("AcSelectDevice", "[onActivityResult] save and play");
			if (devInfos != null)
			{
				Log.d("AcSelectDevice", "[onActivityResult] save and play");
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化数据
	 **/
	private void initListData()
	{
		dbHelper = ServiceCheckDevOnline.dbHelper;
		// groupData is the same list object as the service field, so the setChecked and
		// setChildBeans calls below change the beans the service holds.
		groupData = ServiceCheckDevOnline.m_devGrpArray;

		childData = new ArrayList<ArrayList<ChildBean>>();
		// With no group array, childData stays empty and the adapter receives a null group list.
		if (groupData != null)
		{
			for (int i = 0; i < groupData.size(); i++)
			{
				ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();
				DevInfo devInfo = groupData.get(i).getDevInfo();
				boolean isOnline = groupData.get(i).isOnline();
				String devAddr = devInfo.getDevSerial();
				String devName = devInfo.getDevName();
				int chnNum = devInfo.getChannelNum();
				int protocal = devInfo.getProtocalType();
				// Offline devices get zero children, so their group expands to nothing until an
				// online check succeeds.
				if (!isOnline)
					chnNum = 0;
				LogOut.v("AcSelectDevice", "[initListData] " + devAddr + " Online=" + isOnline + " chnNum = " + chnNum + " protocal = " + protocal);
				//获取设备的通道情况
				for (int j = 0; j < chnNum; j++)
				{
					ChildBean childBean = new ChildBean(false, devName, j);
					// Each channel gets its own DevInfo built from the group's, so per-channel
					// fields set later do not touch the group's object.
					DevInfo tmpDevInfo = new DevInfo(devInfo, j);
					childBean.setDevInfo(tmpDevInfo);
					childBeans.add(childBean);
					childBean.setChecked(isChecked(tmpDevInfo, j));
				}

				// A group is checked only when every child is; for example 3 of 4 bound channels
				// gives false, while a group with no children stays true because the loop never
				// runs.
				boolean flag = true;
				for (int j = 0; j < childBeans.size(); j++)
				{
					if (!childBeans.get(j).isChecked())
						flag = false;
				}

				groupData.get(i).setChecked(flag);
				groupData.get(i).setChildBeans(childBeans);
				childData.add(childBeans);
			}
		}
	}

	private void initUiView()
	{
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window go to windows behind it instead of
		// being swallowed here.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.main);

		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
		singleCanvasID = getIntent().getIntExtra("canvasID", -1);
		LogOut.d(Tag, "[onCreate] isSingleSelect=" + isSingleSelect +" singleCanvasID="+singleCanvasID);

		backBtn = findViewById(R.id.title_left_image);
		addBtn = findViewById(R.id.title_dev_add);
		startButton = (Button)findViewById(R.id.startPreview);

		expandableListView = (ExpandableListView)findViewById(R.id.expandableListView1);

		addBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	private void initClickListener()
	{
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// Only offline groups trigger a check; online groups already have their channel
				// children.
				DevInfo devInfo = groupData.get(groupPosition).getDevInfo();
				if (!groupData.get(groupPosition).isOnline())
				{
					CheckSingleDevOnlineTask task = new CheckSingleDevOnlineTask(AcSelectDevice.this, devInfo);
					task.execute();
				}
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				devInfo = childData.get(groupPosition).get(childPosition).getDevInfo();
				// childPosition equals the channel index j used when the children were built, so
				// currentChannel matches the bound channel.
				devInfo.currentChannel = childPosition;
				LogOut.d("AcSelectDevice", "[expandableListView] click: chn=" + childPosition+" singleCanvasID="+singleCanvasID);
				saveSingleChnBindInfo(devInfo, childPosition, singleCanvasID);
				if (devInfo != null)
				{
					setResult(85);
					finish();
				}
				return false;
			}
		});

		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In single-select mode this button does nothing; selection happens through child
				// clicks instead.
				if (!isSingleSelect)
				{
					int index = 0;
					devInfos = new DevInfo[Constant.MAX_PREVIEW_NUM];

					List<CanvasChnInfo> canvasChnInfoList = new ArrayList<CanvasChnInfo>();

					LogOut.d(Tag, "[startButton] childData size=" + childData.size());
					for (int i = 0; i < childData.size(); i++)
					{
						ArrayList<ChildBean> childBeans = childData.get(i);
						for (int j = 0; j < childBeans.size(); j++)
						{
							ChildBean childBean = childBeans.get(j);
							if (childBean.isChecked())
							{
								// More checked channels than slots shows a toast and returns
								// without saving or finishing; the static devInfos keeps the slots
								// already filled.
								if (index >= Constant.MAX_PREVIEW_NUM)
								{
									LogOut.d(Tag, "[startButton] index=" + index + " childBeans.size = " + childBeans.size());
									Show.toast(AcSelectDevice.this, R.string.over_sixteen_chn);
									return;
								}
								// devInfos[index] is the child bean's own DevInfo object, so the
								// field writes below also change the bean; index doubles as the
								// canvas id, e.g. the first checked channel, group 0 channel 2,
								// goes to slot 0 and canvas 0.
								devInfos[index] = childBean.getDevInfo();
								devInfos[index].channelNum = childBeans.size();
								devInfos[index].currentChannel = j;
								LogOut.e(Tag, "[startButton] " + "protocalType =" + devInfos[index].protocalType + " devchn:" + j + " canvasId:" + index);
								
								addCanvasChnBindInfoToList(canvasChnInfoList, devInfos[index],j,index);
								index++;
							}
						}
					}
					LogOut.d("AcSelectDevice", "[startButton] index=" + index);
					
					// The new list replaces all earlier bindings, both on disk and in appMain.
					saveCanvasChnBindInfo(canvasChnInfoList);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	/**
	 * 初始化Adapter，并设置不显示每个Item的Checkbox
	 **/
	private void initListViewAdapter()
	{
		adapter = new MyExpandableListAdapter(this, groupData, childData);
		// Checkboxes appear only in multi-select mode, where the start button reads them.
		adapter.setShowCheck(!isSingleSelect);
		expandableListView.setAdapter(adapter);
	}

	/** 对于之前已经选中的，不允许去更改 **/
	public boolean isChecked(DevInfo devInfo, int index)
	{
		// Created here when missing so the loop below and later binding saves have a list to work
		// on.
		if(appMain.canvasChnInfoList == null)
		{
			LogOut.v(Tag, "appMain.canvasChnInfoList is null");
			appMain.canvasChnInfoList = new ArrayList<CanvasChnInfo>();
		}
		
		boolean flag = false;
		int size = appMain.canvasChnInfoList.size();
		for (int j = 0; j < size; j++)
		{
			CanvasChnInfo canvasInfo = appMain.canvasChnInfoList.get(j);
			// Matches on serial and channel only, so a channel bound to any canvas counts as
			// checked.
			if (index == canvasInfo.devChn && devInfo.devSerial.equals(canvasInfo.devAddr))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Inner class so onPostExecute can call the activity's initListData and adapter after a
	 * successful check.
	 */
	public class CheckSingleDevOnlineTask extends AsyncTask<Void, Void, Integer>
	{
		static private final String Tag = "CheckSingleDevOnlineTask";
		private Context mCxt;
		private DevInfo mDevInfo;
		private ShowProgress mProgDlg;
		private boolean bOnline = false;

		public CheckSingleDevOnlineTask(Context cxt, DevInfo devInfo)
		{
			mCxt = cxt;
			mDevInfo = devInfo;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			LogOut.d(Tag, "##### checkDevOnline::" + mDevInfo.getDevSerial());
			try
			{
				// Waits 500 ms before the check; an interrupt is only printed and the check still
				// runs.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// bOnline is written here on the worker thread and read in onPostExecute on the UI
			// thread, which AsyncTask makes visible without extra locking.
			if (ServiceCheckDevOnline.checkDevOnline(mDevInfo))
				bOnline = true;
			else
				bOnline = false;

			// The Integer result is unused; the outcome travels in bOnline.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			if (mProgDlg == null)
			{
				mProgDlg = new ShowProgress(mCxt);
				mProgDlg.setMessage(R.string.common_msg_get_cfg);
			}
			mProgDlg.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			mProgDlg.dismiss();
			if (!bOnline)
			{
				Show.toast(mCxt, R.string.dev_not_online);
			}
			else
			{
				// Rebuilds the whole list from the service's group array and gives it to the
				// adapter.
				initListData();
				adapter.setData(childData, groupData);
			}
			super.onPostExecute(result);
		}
	}
	//保存拖拽通道信息
	public void saveSingleChnBindInfo(DevInfo devInfo, int devChn, int canvasId)
	{
		CanvasChnInfo info = CanvasBindDevInfo.devInfoToCanvasInfo(devInfo, devChn, canvasId);
		for (int i = 0; i < appMain.canvasChnInfoList.size(); i++)
		{
			CanvasChnInfo canvasInfo = appMain.canvasChnInfoList.get(i);
			// An entry with the same canvas id, channel and device name already present means
			// nothing changes and nothing is saved.
			if (info.canvasId == canvasInfo.canvasId && info.devChn == canvasInfo.devChn && info.devName.equals(canvasInfo.devName))
			{
				return;
			}
		}
		// A canvas holds one binding, so the one it had before goes.
		for (int i = appMain.canvasChnInfoList.size() - 1; i >= 0; i--)
		{
			if (appMain.canvasChnInfoList.get(i).canvasId == info.canvasId)
				appMain.canvasChnInfoList.remove(i);
		}
		appMain.canvasChnInfoList.add(info);
		// The whole binding list is written to canvasBindInfoPath after each change.
		CanvasBindDevInfo.Save(appMain.canvasBindInfoPath, appMain.canvasChnInfoList);
	}
	//保存预览时绑定的信息
	public void addCanvasChnBindInfoToList(List<CanvasChnInfo> canvasChnInfoList, DevInfo devInfo, int devChn, int canvasId)
	{
		// canvasId here is the slot index from the start button, so bindings follow selection
		// order.
		CanvasChnInfo info = CanvasBindDevInfo.devInfoToCanvasInfo(devInfo,devChn,canvasId);
		canvasChnInfoList.add(info);
	}
	//保存拖拽通道列表
	public void saveCanvasChnBindInfo(List<CanvasChnInfo> canvasChnInfoList)
	{
		if(canvasChnInfoList != null)
		{
			CanvasBindDevInfo.Save(appMain.canvasBindInfoPath, canvasChnInfoList);

			if(appMain.canvasChnInfoList != null)
				appMain.canvasChnInfoList.clear();
			// appMain receives a copy, so later changes to the caller's list do not reach it.
			appMain.canvasChnInfoList = new ArrayList<CanvasChnInfo>(canvasChnInfoList);
		}
	}
}
