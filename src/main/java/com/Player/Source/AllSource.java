/*
 * Supplies media and device control to a PlayerCore by wrapping one AllStreamParser that it
 * creates, drives and discards. InitParam copies the address, credentials, channel and stream type
 * from the PlayerCore and builds a parser. PlayBackByTime and RebootDevice can instead rebuild one
 * through Prepare, using the stored fields. Most other methods forward to the parser when it
 * exists and otherwise return 0, -1 or null, or do nothing. The frame getters fill reused
 * ByteBuffers and copy each frame into its own array, while Stop and StopandRelease wait on the
 * source-thread flag, tear the parser down and drop those buffers.
 */
package com.Player.Source;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.AllStreamParser;
import com.utils.Constant;
import com.utils.LogOut;
import com.utils.UtilityCommon;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

public class AllSource implements SourceInterface {
	private static final String Tag = "AllSource";
	public PlayerCore myPlayerCore;
	/**
	 * Reset to 0 by each non-empty video or audio frame and by both stop methods.
	 */
	public int checkconnection = 0;
	public int ChanelToalNum = 0;
	/**
	 * Starts at STATUS_ConnectingServer and changes only through SetSourceState.
	 */
	private int CurStatu = Constant.STATUS_ConnectingServer;
	private boolean ThreadisTrue = false;
	/**
	 * Reused video buffer, allocated at 350 KB (358400 bytes) on first use. Both stop methods
	 * clear it, so the next read allocates a new one.
	 */
	public ByteBuffer pInBuffer264 = null;
	/**
	 * Reused audio buffer, allocated at 20 KB (20480 bytes) on first use and cleared the same way.
	 */
	public ByteBuffer pInBufferAudio = null;
	private AllStreamParser StreamParser = null;
	public int CurChanelIndex = 0;
	
	public String  imsi = null;
	
	public String Address = null;
	public int Port = 0;
	public String Username = null;
	public String Password = null;
	public int MediaStreamType = Constant.SUB_STREAM_TYPE;
	
	public int StreamParserType = 0;
	String PackageName = null;

	/**
	 * Starts true, so Stop leaves its wait loop at once unless another thread has set it false.
	 */
	public boolean SourceThreadisExit = true;
	/**
	 * Last speed passed to ControlMp4PlaySpeed, stored even when no parser exists.
	 */
	public int Mp4PlaySpeed = 100;

	public AllSource(int ParseType) {
		StreamParserType = ParseType;
	}

	
	// Splits "host[:port][/resource]"
	protected static class URLParser{
		
		boolean lock = false;
		
		String addr,res;
		int port;
		/**
		 * Cuts at the first ':' and the first '/'. For example, "host:8080/live" gives addr
		 * "host", port 8080 and res "/live", while "host/live" gives port 80, and input with
		 * neither character gives res "/". A port that is not a number makes Integer.parseInt
		 * throw NumberFormatException.
		 */
		public URLParser(String url){
			int index_mao = url.indexOf(':');
			int index_xie = url.indexOf('/');
			if(index_mao==-1){// no port given, use 80
				port=80;
				if(index_xie==-1){
					res="/";
					addr=url;
				}
				else{
					res=url.substring(index_xie);
					addr=url.substring(0, index_xie);
				}
			}else{
				addr=url.substring(0, index_mao);			
				if(index_xie==-1){
					port=Integer.parseInt(url.substring(index_mao+1));
					res="/";
				}
				else{
					port=Integer.parseInt(url.substring(index_mao+1, index_xie));
					res=url.substring(index_xie);
				}
			}
		}
		
		public String getAddress(){
			return addr;
		}
		public String getResource(){
			return res;
		}
		public int getPort(){
			return port;
		}
	};
	
	@Override
	public boolean InitParam(PlayerCore obj) {
		myPlayerCore = obj;
	
		imsi = "00000";
		PackageName = myPlayerCore.mContext.getPackageName();
		Address = myPlayerCore.mAddress;
		Port = myPlayerCore.mPort;
		Username = myPlayerCore.mUsrName;
		Password = myPlayerCore.mPswd;
		StreamParserType = myPlayerCore.mStreamParserType;
		CurChanelIndex = myPlayerCore.mCurChn;
		MediaStreamType = myPlayerCore.mStreamType;
		StreamParser= new AllStreamParser(Address, Port, CurChanelIndex, Username, Password,StreamParserType,MediaStreamType);

		return StreamParser.isConnectServer();
	}

	@Override
	public AllStreamParser getStreamParser() {
		// Returns null unless a parser exists and is connected.
		return StreamParser != null && StreamParser.isConnectServer() ? StreamParser : null;
	}

	@Override
	public synchronized boolean Play(TVideoFile myVideoFile) {
		boolean planplay = false;
		try {
			if (StreamParser == null) {
				SetSourceState(3);
				LogOut.e("AllSource", "error! Play failed ,StreamParser = null");
			} else {
				if(StreamParser.Play(myVideoFile)>=0){
					planplay = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return planplay;
	}

	@Override
	public synchronized boolean Play() {
		boolean planplay = false;
		try {
			if (StreamParser == null) {
				SetSourceState(3);				
				LogOut.e("AllSource", "error! Play failed ,StreamParser = null");
			} else {
				int ret = StreamParser.Play();
				if (ret <= 0) {
					LogOut.e("AllSource", "error! Play failed ,ret=" + ret);
				} else {
					LogOut.d("AllSource", "AllSource::Play() success!");
					planplay = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return planplay;
	}

	@Override
	public int SendPPTAudio(ByteBuffer pInBuffer, int length, int isEncode) {
		int ret = 0;
		try {
			if (StreamParser != null) {
				ret = StreamParser.SendPPTAudio(pInBuffer, length, isEncode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * With a parser, reboots through it directly. Otherwise it creates a parser of
	 * StreamParserType, prepares it with the stored address, credentials, channel and stream type,
	 * and reboots only if Prepare returned more than 0. The new parser then stays in the field.
	 * Returns -1 when Prepare fails or an exception occurs before a reboot result is set.
	 */
	public int RebootDevice() {
		int redvalue = -1;
		try {
			if(StreamParser!=null){
				redvalue = StreamParser.RebootDevice();
			}else{
				StreamParser= new AllStreamParser(StreamParserType);
				if(StreamParser==null){
					SetSourceState(3);	
					return redvalue;
				}				
				Log.d("TCP", "Prepare......");				
	            // myPlayerCore is set by InitParam, so this path needs InitParam to have run
	            // first. Otherwise the exception is caught and -1 is returned.
	            StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
				int ret = StreamParser.Prepare(Address, Port, Username, Password,CurChanelIndex, MediaStreamType, imsi);
				if (ret <= 0) {
					Log.d("TCP", "Prepare failed......" + ret);
				}else{
					redvalue = StreamParser.RebootDevice();
					if(redvalue <=0 ){
						Log.d("TCP", "RebootDevice fail!!!!" +redvalue);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return redvalue;
	}		
	@Override
	public int StartPPtTalk() {
		int ret = 0;
		try {
			if (StreamParser != null) {
				ret = StreamParser.StartPPtTalk();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int StopPPtTalk() {
		int ret = 0;
		try {
			if (StreamParser != null) {
				ret = StreamParser.StopPPtTalk();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void SetPtz(int PtzCmd, int PtzData) {
		try {
			if (StreamParser != null) {
				// Uses the channel stored by InitParam or SetCurChanel, whereas the three-argument
				// SetPtzEx takes the channel from the caller.
				StreamParser.SetPtzCmd(PtzCmd, PtzData, CurChanelIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SetPtzEx(int PtzCmd, int PtzData) {
		try {
			if (StreamParser != null) {
				StreamParser.SetPtzCmdEx(PtzCmd, PtzData, CurChanelIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SetPtzEx(int PtzCmd, int PtzData, int ChanelIndex) {
		try {
			if (StreamParser != null) {
				StreamParser.SetPtzCmdEx(PtzCmd, PtzData, ChanelIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void Stop() {
		try {
			checkconnection = 0;
			ThreadisTrue = false;
			while (!SourceThreadisExit) {
				Thread.sleep(30);
			}		
			if (StreamParser != null) {
				LogOut.d("AllSource", "###### AllSource Stop");
				StreamParser.Stop();
				StreamParser.Cleanup();
				StreamParser = null;
			}
			SetSourceState(2);
			pInBuffer264 = null;
			pInBufferAudio = null;
			checkconnection = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void StopandRelease() {
		try {
			checkconnection = 0;
			ThreadisTrue = false;
			while (!SourceThreadisExit) {
				Thread.sleep(30);
			}

			if (StreamParser != null) {
				StreamParser.Stop();
				StreamParser.Cleanup();
				// Same teardown as Stop, with ReleaseIdleClient called after Cleanup and before
				// the field is cleared.
				StreamParser.ReleaseIdleClient();
				StreamParser = null;
			}
			SetSourceState(2);
			pInBuffer264 = null;
			pInBufferAudio = null;
			checkconnection = 0;
			Log.i(Tag, "[Play] ------- Play stop and release -------");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public TAlarmFrame GetNextAlarm() {
		return StreamParser != null ? StreamParser.GetOneAlarm() : null;
	}

	@Override
	public void SetDvrInfo(String tempAdrress, int tempPort,
			String tempUsername, String tempPassword,int tmpMediaStreamType) {
		Address = tempAdrress;
		Port = tempPort;
		Username = tempUsername;
		Password = tempPassword;
		MediaStreamType = tmpMediaStreamType;
		Address = Address.replaceAll("http://", "");

		Log.i(Tag, "[SetDvrInfo] DVR info: addr=" + Address + ",Port=" + Port
				+ ",usrname=" + Username + ",MediaStreamType="+MediaStreamType + ",imsi="+ imsi);

	}

	@Override
	public void SetCurChanel(int tempCurChanelIndex) {
		// Affects later two-argument PTZ calls and the Prepare in RebootDevice. PlayBackByTime
		// uses its own Channel argument instead.
		CurChanelIndex = tempCurChanelIndex;
	}

	@Override
	public int GetSourceState() {
		// A stored state of STATUS_Exception_ERROR takes priority over the parser's status.
		// Otherwise a live parser's status wins, and CurStatu is used only when no parser exists.
		if(CurStatu == Constant.STATUS_Exception_ERROR)
			return CurStatu;
		else
			return (StreamParser != null) ? StreamParser.GetStatus()
				: CurStatu;
	}

	@Override
	public int GetSourceLoginState() {		
		if (StreamParser != null) {
			return StreamParser.GetLoginStatus();
		} else
			return 3;
	}

	@Override
	public void SetSourceState(int tempStatu) {
		// Only this method writes CurStatu. Play, RebootDevice and PlayBackByTime use 3 for a
		// missing parser, both stop methods use 2, and GetSourceLoginState also returns 3 when
		// there is no parser.
		CurStatu = tempStatu;
	}

	@Override
	public TSourceFrame GetNextVideoFrame() {		
		TSourceFrame mFrame = null;
		// Read once: Stop on another thread may drop the parser; with none there is no frame.
		AllStreamParser parser = StreamParser;
		if (parser == null) {
			return null;
		}
		if (pInBuffer264 != null) {
			// Rewinds the buffer before the parser writes, so each frame starts at index 0.
			pInBuffer264.position(0);			
		} else {
			pInBuffer264 = ByteBuffer.allocate(350 * 1024);
		}
		mFrame = parser.GetNextVideoFrame(pInBuffer264);
				
		// A zero length means no frame. checkconnection is reset only when data arrived.
		if (mFrame.iLen==0) {
			mFrame = null;
		} else {
			checkconnection = 0;
			if (pInBuffer264 != null) {
				pInBuffer264.position(0);
				if(pInBuffer264 != null){					
					// Copies the bytes into a new array because the shared buffer is overwritten
					// by the next call. A 1000-byte frame yields a 1000-byte iData read from
					// positions 0 to 999.
					mFrame.iData = new byte[mFrame.iLen];					
					pInBuffer264.get(mFrame.iData, 0, mFrame.iLen);
				}
				else{
					mFrame = null;
				}
			} else {
				mFrame = null;
			}
		}
		
		return mFrame;
	}	

	@Override
	public void Pause() {
		if (StreamParser != null) {
			StreamParser.Pause();
		}
	}

	@Override
	public void SetRecordFileName(String RecordFileName) {
	}

	@Override
	public void Resume() {
		if (StreamParser != null) {
			StreamParser.Resume();
		}
	}

	@Override
	public int Seek(UtilityCommon.Owsp_DATE startdate, UtilityCommon.Owsp_TIME startime, int offset) {
		// The offset is added to the date and time together, so 23:59:00 with offset 120 gives
		// 00:01:00 of the next day.
		// A zone without daylight saving, so only the offset moves the clock.
		Calendar seekAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the milliseconds and all other fields, so only the given date and time
		// count. Owsp_DATE months start at 1 and Calendar months at 0, hence the -1 here and the
		// +1 when reading back.
		seekAt.clear();
		seekAt.set(startdate.m_year, startdate.m_month - 1, startdate.m_day, startime.m_hour, startime.m_minute,
				startime.m_second);
		seekAt.add(Calendar.SECOND, offset);
		
		Date_Time seektime = new Date_Time();
		seektime.year = (short) seekAt.get(Calendar.YEAR);
		seektime.month = (short) (seekAt.get(Calendar.MONTH) + 1);
		seektime.day = (byte) seekAt.get(Calendar.DAY_OF_MONTH);
		seektime.hour = (byte) seekAt.get(Calendar.HOUR_OF_DAY);
		seektime.minute = (byte) seekAt.get(Calendar.MINUTE);
		seektime.second = (byte) seekAt.get(Calendar.SECOND);
		seektime.minsecond = 0;
		
		LogOut.v(Tag, "[Seek] seek time:" +
				seektime.year + "-" + 
				seektime.month + "-" + 
				seektime.day + " " +
				seektime.hour + ":" + 
				seektime.minute + ":" + 
				seektime.second);
		
		// Returns 0 when there is no parser.
		return (StreamParser != null) ? StreamParser.Seek(seektime) : 0;
	}

	@Override
	public int SwitchChannel(int destchannel) {
		return (StreamParser != null) ? StreamParser.SwitchChannel(destchannel) : 0;
	}

	@Override
	public int GetVideoFrameLeft() {
		return (StreamParser != null) ? StreamParser.GetVideoFrameLeft() : 0;
	}

	@Override
	public int GetAudioFrameLeft() {
		return (StreamParser != null) ? StreamParser.GetAudioFrameLeft() : 0;
	}

	@Override
	public TSourceFrame GetNextAudioFrame() {
		// The whole read is inside try, so any exception, including one from a missing parser,
		// returns null.
		try {
			TSourceFrame mFrame = null;
			if (pInBufferAudio != null) {
				pInBufferAudio.position(0);							
			} else {
				// 20480 bytes, twice the 10240-byte limit below, so a frame of encode type 0x0a
				// can exceed that limit and still be copied.
				pInBufferAudio = ByteBuffer.allocate(20 * 1024);
			}
			mFrame = StreamParser.GetNextAudioFrame(pInBufferAudio);
			if (mFrame.iLen==0) {
				mFrame = null;
			} else {
				checkconnection = 0;
				if (pInBufferAudio != null) {
					pInBufferAudio.position(0);

					if (pInBufferAudio != null) {
						// oversized frames are only accepted for encode type 0x0a
						if(mFrame.iLen > 10240 && mFrame.EncodeType != 0x0a)
						{
							// The rejected frame is dropped.
							Log.e("GetNextAudioFrame", "Error AudioFrame:" + mFrame.iLen);	
							mFrame = null;
						}
						else
						{
							mFrame.iData = new byte[mFrame.iLen];						
							pInBufferAudio.get(mFrame.iData, 0, mFrame.iLen);
						}
					} else {
						mFrame = null;
					}
				} else {
					mFrame = null;
				}
			}
			return mFrame;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	
	}

	@Override
	public int GetSourcePPTState() {
		int ret = 0;
		if (StreamParser != null) {
			ret = StreamParser.GetPPTStatus();
		}
		return ret;
	}

	@Override
	public void Close232Comm() {
		if (StreamParser != null) {
			StreamParser.Close232Comm();
		}
	}

	@Override
	public void Close485Comm() {
		if (StreamParser != null) {
			StreamParser.Close485Comm();
		}
	}

	@Override
	public void Open232Comm() {
		if (StreamParser != null) {
			StreamParser.Open232Comm();
		}
	}

	@Override
	public void Open485Comm() {
		if (StreamParser != null) {
			StreamParser.Open485Comm();
		}
	}

	@Override
	public int Send232Data(ByteBuffer R232Data, int length) {
		int ret = 0;
		if (StreamParser != null) {
			ret = StreamParser.Send232Data(R232Data, length);
		}
		return ret;
	}

	@Override
	public int Send485Data(ByteBuffer R485Data, int length) {
		int ret = 0;
		if (StreamParser != null) {
			ret = StreamParser.Send485Data(R485Data, length);
		}
		return ret;
	}

	@Override
	public void Set232Comm(int baudrate, int databit) {
		if (StreamParser != null) {
			StreamParser.Set232Comm(baudrate, databit);
		}
	}

	@Override
	public void Set485Comm(int baudrate, int databit) {
		if (StreamParser != null) {
			StreamParser.Set485Comm(baudrate, databit);
		}
	}

	@Override
	public int Send232DataEx(ByteBuffer R232Data, int length, ByteBuffer RBackData) {
		int ret = 0;
		if (StreamParser != null) {
			ret = StreamParser.Send232DataEx(R232Data, length, RBackData);
		}
		return ret;
	}

	@Override
	public int CloseAudio() {
		int ret = 0;
		try {
			if (StreamParser != null) {
				ret = StreamParser.CloseAudio();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int OpenAudio() {
		int ret = 0;
		try {
			if (StreamParser != null) {
				ret = StreamParser.OpenAudio();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int SetNetPPPoE(int PortParam) {
		int ret = 0;
		if (StreamParser != null) {
			ret = StreamParser.SetNetPPPoE(PortParam);
		}
		return ret;
	}

	public int SynSysTime() {
		int ret = 0;

		if (StreamParser != null) {
			ret = StreamParser.SynSysTime();
		}

		return ret;
	}

	public int SynSysTimeEx(int nYear,int nMonth,int nDay,int nHour, int Minute,int Second){
		int ret = 0;

		if (StreamParser != null) {
			ret = StreamParser.SynSysTimeEx(nYear,nMonth,nDay,nHour,Minute,Second);
		}

		return ret;
	}

	@Override
	public int GetVideoQuarity() {
		int ret = 0;

		if (StreamParser != null) {
			ret = StreamParser.GetVideoQuarity();
		}

		return ret;
	}

	@Override
	public int SetVideoQuarity(int VideoQuarity) {
		int ret = 0;

		if (StreamParser != null) {
			ret = StreamParser.SetVideoQuarity(VideoQuarity);
		}

		return ret;
	}

	@Override
	public int ControlMp4PlaySpeed(int Speed) {
		int ret = 0;
		Mp4PlaySpeed = Speed;
		if (StreamParser != null) {
			ret = StreamParser.ControlMp4PlaySpeed(Speed);
		}

		return ret;
	}

	@Override
	public TMp4FileInfo GetMp4FileInfo(String Mp4FileName) {

		TMp4FileInfo ret = null;

		if (StreamParser != null) {
			ret = StreamParser.GetMp4FileInfo(Mp4FileName);
		}

		return ret;
	}
	
	@Override
	public int GetNatNetworkStatus() {
		// Here -1 rather than 0 signals that no parser exists; GetNatProxy does the same.
		int ret = -1;
		if (StreamParser != null) {
			ret = StreamParser.GetNatNetworkStatus();
		}
		return ret;
	}

	@Override
	public int GetNatProxy() {
		int ret = -1;
		if (StreamParser != null) {
			ret = StreamParser.GetNatProxy();
		}
		return ret;
	}
	
	@Override
	public int PlayBackByTime(Date_Time Starttime, Date_Time Endtime, int Channel){
		try {			
			// Stop tears down the current parser, so a new one is normally built from
			// StreamParserType below. The 200 ms pause follows that teardown.
			Stop();				
			Thread.sleep(200);				

			if (StreamParser == null) {
				StreamParser = new AllStreamParser(StreamParserType);
			}
			 			
			if (StreamParser == null) {
				SetSourceState(3);
				return 0;
			}
			Log.d("TCP", "play PlayBackByTime connecting......");			
            // myPlayerCore and PackageName are both set by InitParam, so this path needs InitParam
            // to have run. If it has not, the exception path returns 0.
            StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
            if (PackageName != null)
				StreamParser.SetPackageName(PackageName);
			Log.e("imsi", "imsi is " + imsi);
			// A Prepare result of 0 or less returns 0 without a playback request; otherwise the
			// request is sent and 1 is returned unless an exception occurs.
			int ret = StreamParser.Prepare(Address, Port, Username, Password,Channel, MediaStreamType, imsi);
            Log.d("TCP","Prepare result is:!!!!"+ret);
            if (ret <= 0) {
				return 0;
            }
            // A fixed one-second pause separates a successful Prepare from the playback request.
            Thread.sleep(1000);
            StreamParser.PlayBackByTime(Starttime, Endtime);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
	
	@Override
	public int SendCmdToGetKeyFrame(){
		return (StreamParser != null) ? StreamParser
				.SendCmdToGetKeyFrame() : 0;
	}
	
	@Override
	public TDiscoveryDevInfo[] lanScanDevice()
	{
		Log.i("AllSource","[lanScanDevice]");
		TDiscoveryDevInfo[] devList = null;		
		// The device scan is a static call, but it runs only while a parser exists. Otherwise the
		// result is null.
		devList = StreamParser != null ? AllStreamParser.lanSearchDevice() : null;		
		return devList;
	}

	public void lanSearchDevice()
	{
		if( StreamParser != null ){
			// Same scan, with the returned list discarded.
			AllStreamParser.lanSearchDevice();
		}
	}

	@Override
	public int SetStreamType(int streamType) {
		if (StreamParser != null)
			StreamParser.SetStreamType(streamType);
		// Always returns 0, whether or not a parser exists.
		return 0;
	}
}
