/*
 * Runs a form for adding a new device or editing a stored one; an Intent extra chooses the mode,
 * and in edit mode the fields are filled from other extras. The device address or SN can be typed
 * in, returned by the QR scanner activity, or picked from a LAN discovery list, which then
 * switches back to the form. Saving validates the fields, checks for duplicates in add mode, then
 * runs a background task that probes the device, writes it to the database and refreshes the
 * device data held by ServiceCheckDevOnline. The chosen connection mode is shared through the mode
 * label text, curConnectMode and the typeArr index, which the code treats as interchangeable.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDiscoveryDevInfo;
import com.bean.DevInfo;
import com.stream.AllStreamParser;
import com.utils.Constant;
import com.talrirel.R;
import com.lorriro.adapter.LanDevListAdapter;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;
import com.lorriro.service.ServiceCheckDevOnline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcAdd extends Activity implements View.OnClickListener{
	
	public final String Tag =  getClass().getSimpleName();
	
	public static final int ADD_NEW_PLAY = 120;
	public static final int MODIFY_PLAY = 121;

	static final int VIEW_MODE_ADD = 0;
	static final int VIEW_MODE_MODIFY = 1;
	/**
	 * Set by initView. It decides whether saving inserts or updates a row, and whether the
	 * duplicate check runs.
	 */
	private int curViewMode = VIEW_MODE_ADD;
	/**
	 * Database row id from the "db_id" extra, or 0 when the extra is absent. It is copied into
	 * DevInfo only in modify mode.
	 */
	private int modifyDbID = 0;
	
	public TextView dev_tv_sn;
	public TextView device_tv_title;
	public TextView device_tv_conn_mode;
	public EditText device_edit_name;
	public EditText device_edit_sn;
	public EditText device_edit_user_name;
	public EditText device_edit_password;
	public EditText device_edit_port;
	public TextView dev_tv_live_preview;
	public TextView dev_tv_playback;
	private ImageView img_QR_btn;
	public TableRow register_mode_row;
	public TableRow port_row;
	public TableRow device_scan_row;
	
	private ImageView  title_back;
	
	public SimpleAdapter adapter = null;

	/**
	 * Loaded in initView. A list index is used directly as a connection-mode constant, so entries
	 * 0 and 1 must line up with the values of CONNECT_P2P and CONNECT_IP_OR_DNS.
	 */
	String[] typeArr;
	int type = 0;
	/**
	 * Also used as the preselected item index in the connection-mode dialog.
	 */
	private int curConnectMode = Constant.CONNECT_P2P;
	
	public SQLiteDBHelper dbHelper;
	
	private ListView listViewLanScan;
	/**
	 * One row per discovered device, keyed "sn" and "ip". It is rebuilt after each scan, and
	 * setAddDevice reads it by list position.
	 */
	private List<Map<String, Object>> lanDevListdata;
	
	private LinearLayout BtnLayout_ADD_LAN;
	private LinearLayout lanScanlayout;
	private ScrollView ScrollLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		
		Intent intent = getIntent();
		// Reuses the service's static helper when one exists; otherwise creates one and publishes
		// it, so both use the same instance.
		dbHelper = ServiceCheckDevOnline.dbHelper;
		if(dbHelper == null){
			dbHelper = new SQLiteDBHelper(this);
			ServiceCheckDevOnline.dbHelper = dbHelper;
		}
		// No "StartActivityMode" extra means add mode. "Modify" is the only other value handled,
		// and any other value leaves initView uncalled, so the view fields stay null.
		String strMode = intent.getStringExtra("StartActivityMode");
		if(strMode == null){
			initView(VIEW_MODE_ADD);
			// Seeds the P2P layout and the default field values.
			setConnectMode(0);
		}else{
			LogOut.i("AcAdd", "[onCreate] start activity mode = "+strMode);
			if(strMode.equals("Modify")){
				initView(VIEW_MODE_MODIFY);
				// Must come after initView, because it reads typeArr and the view fields that
				// initView sets.
				initModifyView(intent);
			}
		}	
	}
		
	private void initView(int viewMode){	
			
		curViewMode = viewMode;
		// Must be loaded before setConnectMode or initModifyView index into it.
		typeArr = getResources().getStringArray(R.array.device_type);
		
		BtnLayout_ADD_LAN = (LinearLayout) findViewById(R.id.table_btn_layout);
		lanScanlayout = (LinearLayout)findViewById(R.id.lanScan_list_layout);
		ScrollLayout = (ScrollView)findViewById(R.id.manualAdd_layout);
		
		listViewLanScan =(ListView)findViewById(R.id.lanScan_listView);
		dev_tv_sn = (TextView) findViewById(R.id.tv_sn);
		device_tv_title = (TextView) findViewById(R.id.deviec_edit_title_center);
		
		device_tv_conn_mode = (TextView) findViewById(R.id.register_mode_text);
		device_edit_name = (EditText) findViewById(R.id.device_edit_name);
		device_edit_sn = (EditText) findViewById(R.id.device_edit_sn);
		device_edit_user_name = (EditText) findViewById(R.id.device_edit_user_name);
		
		device_edit_password = (EditText) findViewById(R.id.device_edit_password);
		device_edit_port = (EditText) findViewById(R.id.device_edit_port);
		dev_tv_live_preview = (TextView) findViewById(R.id.live_preview_text);
		dev_tv_playback = (TextView) findViewById(R.id.play_back_text);
		register_mode_row = (TableRow) findViewById(R.id.register_mode_row);
		port_row = (TableRow) findViewById(R.id.port_row);
		img_QR_btn = (ImageView) findViewById(R.id.QRScan_Btn);
		title_back = (ImageView) findViewById(R.id.device_edit_title_back);
		
		// The scan list starts hidden; lanSearchDevice shows it and manualAddDevice hides it
		// again.
		lanScanlayout.setVisibility(View.GONE);
		
		if(viewMode == VIEW_MODE_ADD){
			device_tv_title.setText(R.string.dev_add);
			BtnLayout_ADD_LAN.setVisibility(View.VISIBLE);
		}else if(viewMode == VIEW_MODE_MODIFY){
			device_tv_title.setText(R.string.modify);
			BtnLayout_ADD_LAN.setVisibility(View.GONE);
			img_QR_btn.setVisibility(View.GONE);			
		}
		
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initModifyView(Intent intent){
		String connMode = intent.getStringExtra("connMode");
		String devName = intent.getStringExtra("devName");
		String addrOrSN = intent.getStringExtra("addrOrSN");
		String usrName = intent.getStringExtra("usrName");
		String usrPswd = intent.getStringExtra("usrPswd");
		String port = intent.getStringExtra("port");
		String lvPreview = intent.getStringExtra("lvPreview");
		String playBack = intent.getStringExtra("playBack");
		// The "connMode" extra is required, since equals is called on it below.
		modifyDbID = intent.getIntExtra("db_id", 0);

		// setConnectMode resets the name, SN, user and password fields, so the extras are written
		// only after it runs.
		if(connMode.equals(typeArr[0])){
			setConnectMode(0);
		}else if(connMode.equals(typeArr[1])){
			setConnectMode(1);
		}
		
		// Rewritten even after a match. If connMode matches neither entry, the label keeps that
		// raw text, and saveDevInfo then falls back to CONNECT_P2P.
		device_tv_conn_mode.setText(connMode);
		device_edit_name.setText(devName);
		device_edit_sn.setText(addrOrSN);
		device_edit_user_name.setText(usrName);
		device_edit_password.setText(usrPswd);

		device_edit_port.setText(port);
		dev_tv_live_preview.setText(lvPreview);
		dev_tv_playback.setText(playBack);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one QRScanDevice uses. The scanner's text comes back under
		// "resultCodeServer" and replaces the SN field.
		if (Activity.RESULT_OK == resultCode && 0 == requestCode) {
			String retString = data.getStringExtra("resultCodeServer");
			
			device_edit_sn.setText(retString);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back :
			finish();
		break;
		// Both the save button and the start-preview button run the same save path.
		case R.id.title_save:
		case R.id.startPreview:
			saveDevInfo();
		break;
		case R.id.register_mode_row:
			onShowSelectConnectModeDlg();
		break;
		case R.id.manual_add_btn:			
			manualAddDevice();			
		break;
		case R.id.lan_scan_btn:
			lanSearchDevice();
		break;
		case R.id.QRScan_Btn:
			QRScanDevice();
			break;
		default:
		break;
		}
	}
	
	private void onShowSelectConnectModeDlg(){
		// The selected index is passed straight to setConnectMode as the mode. Picking the current
		// mode again still resets the fields.
		new AlertDialog.Builder(this).setTitle(R.string.dev_type).setSingleChoiceItems(typeArr, curConnectMode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//update text according to connection mode
				setConnectMode(which);
				dialog.dismiss();
			}
		}).show();
	}

	private void setConnectMode(int mode){
		if(mode == Constant.CONNECT_P2P){
			//hide port row
			dev_tv_sn.setText(getString(R.string.dev_sn));
			port_row.setVisibility(View.GONE);
			img_QR_btn.setVisibility(View.VISIBLE);
		}else if(mode == Constant.CONNECT_IP_OR_DNS){
			//show port row
			dev_tv_sn.setText(getString(R.string.dev_address));
			port_row.setVisibility(View.VISIBLE);
			img_QR_btn.setVisibility(View.GONE);
		}
		
		// Every mode change resets the name to "device", clears the SN and password, and sets the
		// user to "admin". The port field is left as it was.
		device_edit_name.setText("device");
		device_edit_sn.setText("");

		device_edit_user_name.setText("admin");
		device_edit_password.setText("");
		
		curConnectMode = mode;
		// saveDevInfo reads this label back to decide the saved connection mode.
		device_tv_conn_mode.setText(typeArr[mode]);
	}
	
	void saveDevInfo() {

		String dev_name = device_edit_name.getText().toString().trim();
		String dev_sn = device_edit_sn.getText().toString().trim();
		String dev_username = device_edit_user_name.getText().toString().trim();
		String dev_password = device_edit_password.getText().toString().trim();
		String dev_strport = device_edit_port.getText().toString().trim();
		// an empty port is reported by isValidate instead of failing here
		int dev_port = dev_strport.length() == 0 ? 0 : Integer.valueOf(dev_strport);
		// The mode is read back from the label text, not from curConnectMode, so the label must
		// hold exactly typeArr[0] or typeArr[1]. Any other text saves as CONNECT_P2P.
		String strConnectMode = device_tv_conn_mode.getText().toString().trim();
		
		int dev_connMode = Constant.CONNECT_P2P;
		// Preview is always saved as the sub stream and playback as the main stream; the live
		// preview and playback labels on the form are not read back.
		int dev_prevMode = Constant.SUB_STREAM_TYPE;
		int dev_playBackMode = Constant.MAIN_STREAM_TYPE;
		
		if (strConnectMode.equals(typeArr[0])) {
			dev_connMode = Constant.CONNECT_P2P;
		} else if (strConnectMode.equals(typeArr[1])) {
			dev_connMode = Constant.CONNECT_IP_OR_DNS;
		}
		
		DevInfo devInfo = new DevInfo();
		devInfo.setDevName(dev_name);
		devInfo.setDevSerial(dev_sn);
		devInfo.setPort(dev_port);
		devInfo.setDevUsername(dev_username);
		devInfo.setDevPassword(dev_password);
		devInfo.setDevType(dev_connMode);
		devInfo.setDevPreviewType(dev_prevMode);
		devInfo.setDevPlaybackType(dev_playBackMode);
		
		// In add mode devInfo.id keeps its default. In modify mode the stored row id lets
		// updateDevToDB target that row.
		if(curViewMode == VIEW_MODE_MODIFY)
			devInfo.id = modifyDbID;
		
		if(isValidate(devInfo)) {
			
			// In add mode, ERR_RENAME means the name already exists and ERR_RESN means the SN already
			// exists. They map to -1000 and -2000 in showErrorInfo. In modify mode this always returns 0,
			// so edits skip the duplicate check.
			int ret = isExistedDevInDB(devInfo.devName,devInfo.devSerial);
			if(ret == Constant.ERR_RENAME){
				showErrorInfo(-1000);
			}else if(ret == Constant.ERR_RESN){
				showErrorInfo(-2000);
			}else{	
				// The activity finishes only from this task's onPostExecute, after the database
				// write.
				new SaveDevInfoTask(devInfo).execute();
			}
						
		}
	}
	
	/**
	 * Probes the device off the UI thread, stores it and closes the activity. A progress dialog
	 * shows the whole time.
	 */
	class SaveDevInfoTask extends AsyncTask<Void, Void, Integer>{

		ShowProgress progressDlg = null;
				
		DevInfo devInfo;
		
		public SaveDevInfoTask(DevInfo devInfo){
			this.devInfo = devInfo;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			Log.v(Tag, "[SaveDevInfoThread] ##### save start");
			
			// Network probe run in the background. A result of 0 or less skips the channel query,
			// so channelNum keeps its DevInfo default.
			devInfo.protocalType = ServiceCheckDevOnline.getDevSupportProtocal(devInfo.devSerial, devInfo.port);
			if(devInfo.protocalType > 0)
				devInfo.channelNum =ServiceCheckDevOnline.getDevChnNum(devInfo.devSerial, devInfo.port, devInfo.devUsername, 
						devInfo.devPassword, devInfo.protocalType);		
							
			// The database write happens even when the protocol probe returned 0 or less.
			updateDevInfo();

			LogOut.v(Tag, "[SaveDevInfoThread] ##### dev_vhnNum = " + devInfo.channelNum+" protocalType = "+devInfo.protocalType);
			
			// The channel count is returned, but onPostExecute does not use the value.
			return devInfo.channelNum;
		}
		
		protected void onPreExecute() {
			if(progressDlg == null){
				progressDlg = new ShowProgress(AcAdd.this);
				progressDlg.setMessage(R.string.common_msg_get_cfg);
			}			
			progressDlg.show();
			super.onPreExecute();
		}
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// RESULT_OK is set whether or not the database write succeeded; a failure is only
			// logged in updateDevInfo.
			setResult(RESULT_OK);
			finish();

			progressDlg.dismiss();
						
		}	
		
		/**
		 * Runs on the background thread. It inserts or updates according to curViewMode, and only
		 * on success adds the device to the service's group array and refreshes the service's
		 * device data.
		 */
		private void updateDevInfo(){
			boolean flag = false;
			if (curViewMode == VIEW_MODE_ADD) {							
				LogOut.v(Tag, "[viewFinish] VIEW_MODE_ADD protocalType = "+devInfo.protocalType);
				flag = dbHelper.addNewDevToDB(devInfo);
			} else if (curViewMode == VIEW_MODE_MODIFY) {
				LogOut.v(Tag, "[viewFinish] VIEW_MODE_MODIFY protocalType = "+devInfo.protocalType);
				flag = dbHelper.updateDevToDB(devInfo);
			}
			if(!flag){
				LogOut.e(Tag, "error! update database error!");
			}else{
				ServiceCheckDevOnline.addDeviceToGrpArray(devInfo);
				ServiceCheckDevOnline.updateDeviceData(AcAdd.this, true);
			}
		}
	}
	
	
	
	/**
	 * Runs LAN discovery in the background, then fills the scan list.
	 */
	class LanScanDevThread extends AsyncTask<Void, Void, Integer>{
		TDiscoveryDevInfo[] devArray;
		PlayerCore playerCore;
		int streamParserType = Constant.STREAM_PRASER_TYPE;
		ShowProgress progressDlg;
	
		LanDevListAdapter  lanDevListAd = null;
		
		@Override
		protected Integer doInBackground(Void... params) {
			Log.i("Acadd","[LanScanDevThread] doInBackground");
			// Blocking discovery call. Its array is kept in a field for onPostExecute.
			devArray =  AllStreamParser.lanSearchDevice();
			return null;
		}
		
		protected void onPreExecute() {
			Log.i("Acadd","[LanScanDevThread] onPreExecute");
			// Created on the UI thread in onPreExecute, before the search runs.
			if(playerCore == null)
				playerCore = new PlayerCore(AcAdd.this, streamParserType);	
			
			if(progressDlg == null){
				progressDlg = new ShowProgress(AcAdd.this);
				progressDlg.setMessage(R.string.lan_scanning);
			}			
			progressDlg.show();
			
		    super.onPreExecute();
		}
		
		protected void onPostExecute(Integer result) {
			Log.i("Acadd","[LanScanDevThread] onPostExecute");
			
			// Only a null result shows the "no device" toast. An empty array takes the else branch
			// and shows an empty list.
			if(devArray == null){
				Toast.makeText(AcAdd.this, R.string.lan_scan_no_device, Toast.LENGTH_SHORT).show();
			}else{//update list view
				lanDevListdata = initLanDevListData(devArray);
				// The adapter field belongs to this task instance, and each scan starts a new
				// task, so every successful scan sets a new adapter and registers the item
				// listener again.
				if(lanDevListAd == null){
					lanDevListAd = new LanDevListAdapter(AcAdd.this, lanDevListdata);
					listViewLanScan.setAdapter(lanDevListAd);
					
					registerListViewItemClickListener();
				}
			}
			
			progressDlg.dismiss();
			
			super.onPostExecute(result);
		}	
	}
	
	private void lanSearchDevice(){		
		// The list view is shown even without Wi-Fi. In that case isWifiConnected shows a toast
		// and no scan starts.
		ScrollLayout.setVisibility(View.GONE);
		lanScanlayout.setVisibility(View.VISIBLE);
		if(isWifiConnected(this)){
			new LanScanDevThread().execute();
		}
		
	}
	
	private void manualAddDevice(){	
		Log.i("Acadd","[manualAddDevice]");
		
		// Clears focus and any earlier error marks before the form is shown. This also runs after
		// a scanned device is picked.
		device_edit_password.clearFocus();
		device_edit_name.clearFocus();
		device_edit_sn.clearFocus();
		
		device_edit_name.setError(null);
		device_edit_password.setError(null);
		device_edit_sn.setError(null);
		
		ScrollLayout.setVisibility(View.VISIBLE);
		lanScanlayout.setVisibility(View.GONE);
	}
	
	public static boolean isWifiConnected(Context context) {
	    // Checks only the Wi-Fi network. Other connected networks still count as disconnected
	    // here.
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiNet = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    if(!wifiNet.isConnected()){
	    	Toast.makeText(context, R.string.wifi_disconn, Toast.LENGTH_SHORT).show();
	    	return false;
	    }
	    
		return true;
	}

	private void QRScanDevice(){
		Intent it =new Intent(AcAdd.this, AcCode.class); 
		// Request code 0 is matched in onActivityResult to receive the scanned text.
		startActivityForResult(it, 0);
	}
	
	
	private List<Map<String, Object>> initLanDevListData(TDiscoveryDevInfo [] devArray) {  	
        if (devArray != null){  
        	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
        	Log.v("AcAdd", "[initLanDevListData] data.length=" + devArray.length);
        	
        	// This loop only logs each discovered device; the list is built in the next loop.
        	for(int i=0;i<devArray.length;i++){
    			Log.v("AcAdd", "---------------------------- dev="+i);
    			Log.v("AcAdd", "DevName:"+ devArray[i].name );
    			Log.v("AcAdd", "uid:"+ devArray[i].uid+ " ip:"+devArray[i].devAddr+" port:"+
			          devArray[i].port+" httpport:"+devArray[i].httpport);
    			Log.v("AcAdd", "Mac:"+ devArray[i].macAddr );
    			Log.v("AcAdd", "p2pType:" + devArray[i].p2pType);
    			Log.v("AcAdd", "protocol:" + devArray[i].protocol);
    		}
        	
        	// Rows follow devArray order, so a list position equals the array index. For example,
        	// row 2 holds devArray[2].uid under "sn".
        	for(int i=0;i<devArray.length;i++){    
            Map<String, Object> map = new HashMap<String, Object>();          
            map.put("sn", devArray[i].uid); //ID 
            map.put("ip", devArray[i].devAddr); //IP
            list.add(map);  
        	}
        	
        	
            return list;  
        } else {  
            return null;  
        }  
    }  
	
	/**
	 * Fills the form from a scanned row. CONNECT_P2P takes the "sn" value and CONNECT_IP_OR_DNS
	 * takes the "ip" value. Unlike setConnectMode, this leaves the password as it is and sets the
	 * port to 5800 in both modes.
	 */
	private void setAddDevice(int mode, int pos){
		
		if(mode == Constant.CONNECT_P2P){
			device_tv_conn_mode.setText(typeArr[mode]); //set p2p
			dev_tv_sn.setText(getString(R.string.dev_sn));	
			//get sn from lan search device list according to position
			String strUID = (String)lanDevListdata.get(pos).get("sn");
			device_edit_sn.setText(strUID);
			img_QR_btn.setVisibility(View.VISIBLE);
			port_row.setVisibility(View.GONE);
		}else if (mode == Constant.CONNECT_IP_OR_DNS){
			// ip
			device_tv_conn_mode.setText(typeArr[mode]);
			dev_tv_sn.setText(getString(R.string.dev_address));
			String strIP = (String)lanDevListdata.get(pos).get("ip");
			device_edit_sn.setText(strIP);
			img_QR_btn.setVisibility(View.GONE);
			port_row.setVisibility(View.VISIBLE);
		}
		
		// Updated so the validation message and the mode dialog's default follow the pick.
		curConnectMode = mode;
		device_edit_name.setText("device");
        device_edit_user_name.setText("admin");
        // Unlike setConnectMode, the port is filled in here, even for P2P, where the port row is
        // hidden.
        device_edit_port.setText("5800");
	}
	
	private void registerListViewItemClickListener(){
		listViewLanScan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The clicked position is kept in this field so the nested dialog callback can read it
			// after the click handler returns.
			int position = 0;
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				position = arg2;
				new AlertDialog.Builder(AcAdd.this).setTitle(R.string.dev_type)   
				.setSingleChoiceItems(typeArr, 0, new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
						setAddDevice(which,position);	
						// Switches from the scan list back to the filled-in form.
						manualAddDevice();
					}
	              })  
		         .show(); 
			}
		});
	}

	public int isExistedDevInDB(String strDevName, String strSN) {
		Log.i("AcAdd", "[isExistedDevInDB] DevName="+ strDevName + " SN=" + strSN);
		
		int ret = 0;
		if(curViewMode == VIEW_MODE_ADD){
			// Returns a code that saveDevInfo compares with ERR_RENAME and ERR_RESN; other values
			// let the save go ahead.
			ret = dbHelper.isExistedDev(strDevName, strSN);
		}else if(curViewMode == VIEW_MODE_MODIFY){
			ret = 0; 
		}	
	
		return ret;
	}
	
	/**
	 * Fields are checked in order and only the first failing one gets an error and focus. The port
	 * is required only in IP mode (CONNECT_IP_OR_DNS). An empty password is accepted.
	 */
	private boolean isValidate(DevInfo devInfo) {
		if (device_edit_name.getText().toString().trim().length() == 0) {
			device_edit_name.setError(getString(R.string.dev_msg_name_null));
			device_edit_name.requestFocus();
		} else if (device_edit_sn.getText().toString().trim().length() == 0) {
			// The message follows curConnectMode: P2P reports a missing SN, any other mode reports
			// a missing IP.
			int id = curConnectMode == Constant.CONNECT_P2P ? R.string.dev_msg_sn_null : R.string.dev_msg_ip_null;
			device_edit_sn.setError(getString(id));
			device_edit_sn.requestFocus();
		}  else if (devInfo.getDevType() == Constant.CONNECT_IP_OR_DNS
				&& device_edit_port.getText().toString().trim().length() == 0) {
			device_edit_port.setError(getString(R.string.dev_msg_port_null));
			device_edit_port.requestFocus();
		} else if (device_edit_user_name.getText().toString().trim().length() == 0) {		
			device_edit_user_name.setError(getString(R.string.dev_msg_username_null));
			device_edit_user_name.requestFocus();
		} else {
			return true;
		}
		return false;
	}
	
	public void showErrorInfo(int errNum)
	 {
		 LogOut.v("AcAdd", "[showErrorInfo] errNum = "+errNum);
		 // Positive codes show nothing. Any code of 0 or below not matched below falls through to
		 // the generic toast; for example, 0 shows remote_chn_open_failed.
		 if(errNum>0) return;
			if(-555==errNum)
			{
				device_edit_password.setError(getString(R.string.passworderro));
				device_edit_password.requestFocus();		
			}
			else if(-556==errNum)
			{
				Show.toast(this, R.string.common_msg_no_permission);
			}   
			else if(-1000 == errNum)
			{
				device_edit_name.setError(getString(R.string.devisexsited));
				device_edit_name.requestFocus();
			}
			else if(-2000 == errNum)
			{
				device_edit_sn.setError(getString(R.string.snexsited));
				device_edit_sn.requestFocus();
			}
			else{
				Show.toast(this,  R.string.remote_chn_open_failed);
			}
		}
	
	
}
