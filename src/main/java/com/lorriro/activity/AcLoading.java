/*
 * Splash screen that shows the logo and reads saved options, then waits DELAY_LOADING_TIME before
 * doing its setup. After the wait it sets up the static device database helper and group list in
 * ServiceCheckDevOnline. It then builds prevChnMap from channel ids saved in the "dev_chn_play"
 * preferences and starts the online-check thread. Finally it either opens AcMain at once or first
 * asks for the lock password in a dialog.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bean.DevInfo;
import com.stream.AllStreamParser;
import com.talrirel.R;
import com.lorriro.AcMain;
import com.lorriro.AppMain;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.Option;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.service.ServiceCheckDevOnline;
import com.lorriro.utils.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AcLoading extends Activity {
	private AppMain appMain;
	private ArrayList<GroupBean> groupData = null;
	private MyDialog dialog;
	private SharedPreferences m_sp = null;

	/**
	 * Static map from saved channel id to the device channel it names. It is replaced with a new
	 * map on each call to initDevPreviewChn.
	 */
	public static Map<Integer, ChildBean> prevChnMap = null;

	private Handler handler;

	/**
	 * Delay in milliseconds before setup and navigation run, i.e. three seconds of splash.
	 */
	private final int DELAY_LOADING_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		setContentView(R.layout.ac_logo);
		appMain = (AppMain) this.getApplication();
		// Options must be read here, because the delayed runnable checks isRememberPassword and
		// LockPassWord.
		appMain.optionInfo = Option.Read(this);

		this.handler = new Handler();
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AllStreamParser.setPkgName(getPackageName());
				// Both statics are created only when null, so a helper or group list already
				// present in ServiceCheckDevOnline is reused rather than reloaded.
				if (ServiceCheckDevOnline.dbHelper == null) {
					ServiceCheckDevOnline.dbHelper = new SQLiteDBHelper(
							AcLoading.this);
				}
				if (ServiceCheckDevOnline.m_devGrpArray == null) {
					ServiceCheckDevOnline.m_devGrpArray = SQLiteDBHelper
							.queryGroupBeans(ServiceCheckDevOnline.dbHelper);
				}

				initDevPreviewChn();
				// When isRememberPassword is false, no dialog is built and AcMain opens directly.
				if (!appMain.optionInfo.isRememberPassword) {
					startActivity(new Intent(AcLoading.this, AcMain.class));
					finish();
				} else {
					dialog = new MyDialog.Builder(AcLoading.this)
							.setMessage(
									getString(R.string.RC_account_enter_password))
							.setPositiveButton(R.string.positive,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface tdialog,
												int which) {
											// Only text equal to the stored LockPassWord closes
											// the dialog and opens AcMain; any other entry just
											// shows a toast.
											String pwd = dialog.getText();
											if (appMain.optionInfo.LockPassWord
													.equals(pwd)) {
												dialog.dismiss();
												startActivity(new Intent(
														AcLoading.this,
														AcMain.class));
												finish();
											} else {
												Show.toast(AcLoading.this,
														R.string.passworderro);
											}
										}
									})
							.setNegativeButton(R.string.negative,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancelling closes this screen and kills the app's
											// process.
											dialog.dismiss();
											finish();
											android.os.Process
													.killProcess(android.os.Process
															.myPid());
										}
									}).create();

				}
				// dialog stays null on the direct path, so it is shown only when the password
				// branch built it.
				if (dialog != null) {
					dialog.show();
				}
			}
		}, DELAY_LOADING_TIME);
	}

	private void initDevPreviewChn() {
		prevChnMap = new HashMap<Integer, ChildBean>();
		m_sp = getSharedPreferences("dev_chn_play", MODE_PRIVATE);

		// Repeats the lazy setup so this method also works when the group list was not loaded
		// beforehand.
		if (ServiceCheckDevOnline.m_devGrpArray == null) {
			LogOut.e("AcLoading", "[initDevPreviewChn] m_devGrpArray is null");
			if (ServiceCheckDevOnline.dbHelper == null) {
				ServiceCheckDevOnline.dbHelper = new SQLiteDBHelper(this);
			}
			if (ServiceCheckDevOnline.m_devGrpArray == null) {
				ServiceCheckDevOnline.m_devGrpArray = SQLiteDBHelper.queryGroupBeans(ServiceCheckDevOnline.dbHelper);
			}
		}

		groupData = ServiceCheckDevOnline.m_devGrpArray;
		for (int i = 0; i < groupData.size(); i++) {
			GroupBean curGroupBean = groupData.get(i);
			DevInfo devInfo = curGroupBean.getDevInfo();
			String devName = devInfo.getDevName();
			int chnNum = devInfo.getChannelNum();

			// Builds one child per channel index, 0 to chnNum-1. A device with 4 channels gives
			// children 0 to 3, and one with 0 channels gives none.
			for (int j = 0; j < chnNum; j++) {
				ChildBean childBean = new ChildBean(false, devName, j);
				DevInfo devInfo2 = new DevInfo(devInfo, j);
				childBean.setDevInfo(devInfo2);

				// Looks up the id saved under the child's name; -1 means no saved id, and that
				// child is skipped. Two children with the same id leave only the later one in the
				// map.
				int id = getDevChnId(childBean.getName());
				if (id >= 0) {
					LogOut.v("AcLoading", "[initDevPreviewChn] chname="
							+ childBean.getName() + " chid = " + id);
					prevChnMap.put(id, childBean);
				}
			}
		}

		// Start checking online status of all devices right after loading
		// process starts
		ServiceCheckDevOnline.startCheckDevOnlineThread();
	}

	/**
	 * Returns -1 when no id is stored under keyName.
	 */
	private int getDevChnId(String keyName) {
		return m_sp.getInt(keyName, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before its delay neither opens AcMain nor shows the password dialog.
		handler.removeCallbacksAndMessages(null);
	}
}
