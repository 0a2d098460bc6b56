/*
 * Keeps an in-memory list of saved devices and marks each one online or offline by asking the
 * stream parser how many channels it reports. The list, the database helper and the start and stop
 * flags are static, so the service and any caller of the static helpers share the same state.
 * onCreate loads the list from SQLite, onStartCommand launches one poller that calls setDevNum
 * every 120 seconds, and onDestroy stops it. checkDevOnline and addDeviceToGrpArray read
 * m_devGrpArray directly, so they expect onCreate or updateDeviceData to have loaded it first.
 */
package com.lorriro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bean.DevInfo;
import com.stream.AllStreamParser;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.GroupBean;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.utils.Constant;

import java.util.ArrayList;

public class ServiceCheckDevOnline extends Service {
	public final static String TAG = "ServiceCheckDevOnline";
	private final int seconds = 120;		// 2 minutes

	private MyBinder binder = new MyBinder();
	Context m_cxt;
	/**
	 * Set while a poller has been launched, and cleared by onDestroy; because it is static, a
	 * second instance still sees it.
	 */
	private static boolean servCheckOnlinebstart = false;
	/**
	 * Despite its name, this is the stop request that the poller loop checks, not a started flag.
	 */
	private static boolean servCheckOnlineThreadbstart = false;
	/**
	 * Static, so the static helpers can use it without a service instance; whichever of onCreate
	 * or updateDeviceData runs first creates it.
	 */
	public static SQLiteDBHelper dbHelper= null;
	public static ArrayList<GroupBean> m_devGrpArray = null;
	/**
	 * In the shown code this is only ever replaced with an empty list, in updateDeviceData.
	 */
	public static ArrayList<ArrayList<ChildBean>> m_devChildArray = null;

	private Thread m_thread;

	public static boolean bUpdate = false;


	/**
	 * Carries no methods, so binding gives a client only a handle to the service.
	 */
	public class MyBinder extends Binder {}

	@Override
	public void onCreate() {
		super.onCreate();
		LogOut.v(TAG, "[onCreate] ServiceCheckDevOnline is Created!");
		m_cxt = this;
		// Runs before onStartCommand can start the poller, so the parser has the package name
		// before setDevNum first calls it.
		AllStreamParser.setPkgName(m_cxt.getPackageName());
		if( dbHelper == null )
			dbHelper= new SQLiteDBHelper(this);
		// The static list can outlive a destroyed instance, so a restart keeps the list that
		// updateDeviceData or an earlier onCreate loaded.
		if( m_devGrpArray == null ) {
			m_devGrpArray = SQLiteDBHelper.queryGroupBeans(dbHelper);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		servCheckOnlineThreadbstart = true;
		servCheckOnlinebstart = false;
		// Wakes the poller from its sleep so that it ends before a later start resets the flag.
		if( m_thread != null )
			m_thread.interrupt();
		
		LogOut.i(TAG, "[onDestroy] ServiceCheckDevOnline is destroyed!");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		LogOut.v(TAG, "[onBind] ServiceCheckDevOnline is onBind!");
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		LogOut.v(TAG, "[onUnbind] ServiceCheckDevOnline is onUnbind!");
		return super.onUnbind(intent);
	}
	
	
    public int onStartCommand(Intent intent, int flags, int startId) {
    	int ret = -1;
		LogOut.i(TAG, "[onStartCommand] ServiceCheckDevOnline is onStartCommand!");
		// Only a start that finds servCheckOnlinebstart false spawns a poller; it sets that flag
		// before the thread runs and clears the stop flag that an earlier onDestroy left.
		if( servCheckOnlinebstart ) {
			LogOut.v(TAG, "[onStartCommand] service has been started!");
			ret = super.onStartCommand(intent, flags, startId);
		} else {
			servCheckOnlinebstart = true;
			servCheckOnlineThreadbstart = false;
			m_thread = new Thread(new Runnable() {
				public void run(){
					servCheckOnlinebstart = true;
					// The loop ends once onDestroy sets servCheckOnlineThreadbstart and
					// interrupts the sleep.
					while( !servCheckOnlineThreadbstart ) {
						try{
							LogOut.e(TAG, "############ start check device online ######");
							setDevNum();
							// The sleep follows the pass, so the first check runs at once when the
							// poller starts.
							Thread.sleep(seconds * 1000);		// 2 minutes
						}catch(InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
					LogOut.v(TAG, "[onStartCommand] servCheckOnlineThread stop");					
				}
			});
			m_thread.start();
			ret = super.onStartCommand(intent, flags, startId);
		}
    	return ret;
	}

    /**
     * For each device, this resolves a parser type, asks for the channel count and stores the
     * result on the shared beans. If the device reports 4 channels, it is marked online with
     * channelNum 4 and the protocol is saved. If it reports 0 or fewer, it is marked offline and
     * channelNum is set to 0, while the stored protocol is left unchanged.
     */
    public static void setDevNum() {
        // One pass works on the list it started with, even when updateDeviceData replaces it.
        ArrayList<GroupBean> devGrpArray = m_devGrpArray;
        if( devGrpArray != null ) {
        	LogOut.d(TAG, "m_devGrpArray.size()=" + devGrpArray.size());
        	for(int i = 0; i < devGrpArray.size(); i++) {
        		DevInfo devi = devGrpArray.get(i).getDevInfo();
        		int protal = AllStreamParser.getSupportParserType(devi.getDevSerial(), devi.getPort());
        		// A probe result of 0 or below falls back to STREAM_THIS_LINK_PARSER_TYPE instead
        		// of skipping the device.
        		if( protal <= 0 ) {
        			LogOut.e(TAG, devi.getDevSerial() + "::get StreamParser failed! set it default: " + "STREAM_THIS_LINK_PARSER_TYPE");
        			protal = Constant.STREAM_THIS_LINK_PARSER_TYPE;
        		}
                // The serial is what is passed as the host address to getDevChnNum.
                String devAddr = devi.getDevSerial();
                String usrname = devi.getDevUsername();
                String pswd = devi.getDevPassword();
                int port = devi.getPort();
               	int chnNum = getDevChnNum(devAddr, port, usrname, pswd, protal);
               	devGrpArray.get(i).setOnline(chnNum > 0);
        		if( chnNum > 0 ) {
        			devGrpArray.get(i).setOnline(true);
        			devi.setChannelNum(chnNum);
        			devi.setProtocalType(protal);
        		} else {
	        			devGrpArray.get(i).setOnline(false);
	        			devi.setChannelNum(0);
        		}
        	}//for(int i = 0; i < devGrpArray.size(); i++) 
        } //if( devGrpArray != null )
	}

	// 发送获取设备状态的命令
    public static boolean checkDevOnline(DevInfo devinfo0) {
    	// Runs the same probe as setDevNum, but only for the first group whose devSerial equals
    	// the argument's. It returns true only when that device reports at least one channel, and
    	// false when it is offline or when no group matches.
    	boolean bGet = false;
    	ArrayList<GroupBean> devGrpArray = m_devGrpArray;
    	
    	for(int i = 0; i < devGrpArray.size(); i++) {
    		DevInfo devi = devGrpArray.get(i).getDevInfo();
    		if( !devi.devSerial.equals(devinfo0.devSerial) )
    			continue;
    		
    		int protal = AllStreamParser.getSupportParserType(devi.getDevSerial(), devi.getPort());
    		if( protal <= 0 ) {
    			LogOut.e(TAG, "get StreamParser failed! set it default: " + "STREAM_THIS_LINK_PARSER_TYPE");
    			protal = Constant.STREAM_THIS_LINK_PARSER_TYPE;
    		}
            String devAddr = devi.getDevSerial();
            String usrname = devi.getDevUsername();
            String pswd = devi.getDevPassword();
            int port = devi.getPort();
           	int chnNum = getDevChnNum(devAddr, port, usrname, pswd, protal);
            LogOut.d(TAG, "devAddr: " + devAddr + " chnNum=" + chnNum);
           	if( chnNum > 0 ) {
    			devGrpArray.get(i).setOnline(true);
    			devi.setChannelNum(chnNum);
    			devi.setProtocalType(protal);
    			bGet = true;
    		} else {
    			devGrpArray.get(i).setOnline(false);
    			devi.setChannelNum(0);    			
    		}
           	
        	// Stops at the first match, so any later group with the same serial is left unchanged.
        	break;
    	}//for(int i = 0; i < devGrpArray.size(); i++) 
    	return bGet;
    }
    
    /**
     * Appends only to the in-memory list; the device counts as online only when it already carries
     * a protocol type greater than 0.
     */
    public static void addDeviceToGrpArray(DevInfo devinfo) {
		GroupBean gb = new GroupBean();
		gb.setDevInfo(devinfo);
		if( devinfo.getProtocalType() > 0 )
			gb.setOnline(true);
		m_devGrpArray.add(gb);
	}

	/**
	 * Reloads the groups from SQLite and then carries over the online flag and channel count from
	 * the previous list, matched by devSerial. Protocol types are not carried over. If device A
	 * was online with 8 channels, the reloaded A is set online with 8; any device that was offline
	 * keeps whatever the database gave it.
	 */
	public static void updateDeviceData(Context cxt, boolean bGetStatus) {
		if( dbHelper == null )
		    dbHelper= new SQLiteDBHelper(cxt);

		// The copy is taken before m_devGrpArray is reassigned, so the old online states survive
		// the reload; before the first load there is none.
		ArrayList<GroupBean> lastDevGrpArray = m_devGrpArray == null ? null : new ArrayList<GroupBean>(m_devGrpArray);
		m_devGrpArray = SQLiteDBHelper.queryGroupBeans(dbHelper);
		m_devChildArray = new ArrayList<ArrayList<ChildBean>>();
		if( lastDevGrpArray != null ) {
			for(int i = 0; i < lastDevGrpArray.size(); i++) {
				for(int j = 0; j < m_devGrpArray.size(); j++) {
					DevInfo lastdi = lastDevGrpArray.get(i).getDevInfo();
					DevInfo ndi = m_devGrpArray.get(j).getDevInfo();
					// The nested loops compare every old entry with every new one, so each
					// reloaded duplicate of a serial receives the state.
					if( ndi.devSerial.equals(lastdi.devSerial) ) {
						if( lastDevGrpArray.get(i).isOnline() ) {
							m_devGrpArray.get(j).setOnline(true);
							int chNum =lastDevGrpArray.get(i).getDevInfo().getChannelNum();
							m_devGrpArray.get(j).getDevInfo().setChannelNum(chNum);
						}
					}
				}
			}
		}
	}
	
    /**
     * 返回设备通道数量
     */
    public static int getDevChnNum(String ipHost, int port, String usr,
            String pwd, int protocal) {
        // The log shows "***" in place of the password; callers treat any result above 0 as
        // online.
        LogOut.v(TAG, "getDevChnNum::" + ipHost + ":" + port + " "
        		+ usr + " ***" + "  protocal=" + protocal);
        return AllStreamParser.getDevChnNum(ipHost, port, usr, pwd, protocal);
    }
    
    public static int getDevSupportProtocal(String ipHost, int port) {
        // A null host returns -1 without probing; any other host returns the parser's answer
        // unchanged.
        int res = -1;
        if( ipHost == null )
        	return res;
        res = AllStreamParser.getSupportParserType(ipHost, port);
        return res;
    }
    
	/**
	 * Starts a separate poller that runs setDevNum every 40 seconds and ignores the service flags.
	 * The local variable hides the field, so the interrupt in onDestroy does not reach this
	 * thread.
	 */
	public static void startCheckDevOnlineThread() {
		// 发送获取设备状态的命令
		Thread m_thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						LogOut.d(TAG, "##### servCheckOnlineThread start ######");
			            setDevNum();
						Thread.sleep(40000); // 40 seconds
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogOut.d(TAG, "##### servCheckOnlineThread stop ######");
				}
			}

		});

		m_thread.start();

	}

}
