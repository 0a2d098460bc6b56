package com.stream;

import android.util.Log;

import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmFrame;
import com.Player.Source.TAlarmSetInfo;
import com.Player.Source.TDeviceInfor_HBGK;
import com.Player.Source.TDeviceInfor_SHTL;
import com.Player.Source.TDiscoveryDevInfo;
import com.Player.Source.TDvrInfoSetting;
import com.Player.Source.TGprsFrame_SHTL;
import com.Player.Source.TLAlarmInfo;
import com.Player.Source.TLHistoryGPSData_SHTL;
import com.Player.Source.TLWebAlarmInfo;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TNetEMailInfo;
import com.Player.Source.TNetworkParmInfo;
import com.Player.Source.TPushSyncResult;
import com.Player.Source.TSDCardStorageInfo;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TStorageSnapInfo;
import com.Player.Source.TStorageSnapItemInfo;
import com.Player.Source.TSystemTime;
import com.Player.Source.TVideoFile;
import com.Player.Source.TWifiParmInfo;
import com.bean.DevSystemInfo;
import com.bean.IPCEncodeInfo;
import com.bean.SceneModePlanInfo;
import com.bean.SceneModeState;

import java.nio.ByteBuffer;

public class AllStreamParser {
	//用于判断是否已经加载了stream动态库
		//is load stream dynamic library 
		public static boolean isloadAllStreamParser = false;
		/**
		 * Native handle for this instance; 0 means none was obtained. Only the two handle-creating
		 * constructors assign it, so an instance built with the no-argument constructor keeps 0
		 * for its whole life. Every instance wrapper passes this value unchanged, including when
		 * it is 0.
		 */
		private long allStreamParser = 0;
		public static final String TAG = "AllStreamParser";
		/**
		 * Lazily created holder for GetOneAlarm. Like the other temp* holders, it is created on
		 * first use, handed to native code on every later call, and set back to null by Stop so
		 * the next call makes a new one.
		 */
		public TAlarmFrame tempAlarmFrame = null;
		/**
		 * Unlike the other holders, GetOneVideoFile replaces this with a new object on every call
		 * instead of reusing it.
		 */
		public TVideoFile  tempVideoFile  = null;
		/**
		 * Video and audio use separate holders, so GetNextVideoFrame and GetNextAudioFrame never
		 * hand native code the same TSourceFrame.
		 */
		public TSourceFrame tempVideoSourceFrame = null;
		public TSourceFrame tempAudioSourceFrame = null;
		public TDvrInfoSetting  tempDvrInfoSetting  = null;
		/**
		 * DoPushEnable fills this holder and DoPushDisable fills tempPushSyncResult2, so an enable
		 * result and a disable result are kept in separate objects.
		 */
		public TPushSyncResult  tempPushSyncResult  = null;
		public TPushSyncResult  tempPushSyncResult2  = null;
		/**
		 * Shared by GetDefaultWifi and GetNextWifi: both pass this same object to native code.
		 */
		public TWifiParmInfo    tempWifiParmInfo    = null;
		public TNetworkParmInfo  tempNetworkParmInfo  = null;
		public TAlarmSetInfo    tempAlarmSetInfo    = null;
		public TNetEMailInfo 	tempNetEMailInfo 	= null;
		/**
		 * Holder for the snapshot schedule; the record schedule has its own holder below, although
		 * both have the same type.
		 */
		public TStorageSnapInfo 	tempStorageSnapInfo 	= null;
		public TStorageSnapInfo 	tempStorageSnapVideoInfo 	= null;
		public TSDCardStorageInfo     tempSDCardStorageInfo  =null;
		/**
		 * One cell holder reused by GetStorageSnapItem for every day and item index, which is why
		 * the schedule getters copy each cell out.
		 */
		public TStorageSnapItemInfo  tempStorageSnapItemInfo = null;
		public TMp4FileInfo tempMp4FileInfo = null;
		public TSystemTime tempSystemTime = null;
		/**
		 * Neither this holder nor tempTLWebAlarmInfo is cleared by Stop, so both keep their
		 * objects across stops.
		 */
		public TLAlarmInfo tempTLAlarmInfo = null;
		public TLWebAlarmInfo tempTLWebAlarmInfo = null;
		/**
		 * Returned as-is by GetSystermInfo. No code in this class fills it, and Stop does not
		 * clear it.
		 */
		public DevSystemInfo mDevSystermInfo = null;
		public TDiscoveryDevInfo mDiscoverDevice = null;
		static {
			// Runs once, when the class is initialized, so the library is requested before any
			// native method can be bound. The flag is set only after loadLibrary returns normally.
			try {
				if (!isloadAllStreamParser) {
					System.loadLibrary("AllStreamParser");
					Log.e("AllStreamParser", "Load Library lib" + "AllStreamParser"
							+ ".so");
 
					isloadAllStreamParser = true;
				} else {
					Log.e("AllStreamParser", "have load AllStreamParserlib");
				}
			} catch (UnsatisfiedLinkError ulink) {
				// The link error is logged and swallowed, so the class still initializes, the flag
				// stays false, and the first native call made later throws UnsatisfiedLinkError.
				Log.i("AllStreamParser", "LoadLibrary lib" + "AllStreamParser"
						+ ".so failed");
				ulink.printStackTrace();
			}
		}

		/**
		 * Takes a handle as its first argument, but both Java callers pass 0 rather than an
		 * instance handle.
		 */
		private native static void SetPackageName(long allstream,String url);

	/**
	 * Leaves the handle at 0, so isConnectServer returns false and handle-based calls pass 0. The
	 * static methods remain usable.
	 */
	public AllStreamParser()
		{
		}

		/**
		 * 申请流解析模块，使用完后，需要调用Cleanup释放
		 * @param StreamParserType 0：视频   1：中振 2 MP4文件 3 H264 4 AVI  5 视频03 6 LedScreen
		 */
	public AllStreamParser(int StreamParserType)
		{
				// Initialize returns the handle for the parser kind named by the type code above.
				// A 0 return leaves the instance without a handle.
				allStreamParser = Initialize(StreamParserType);
		}
		
		/**
		 * 构造一个流解析模块,使用完后，需要调用Cleanup释放
		 * @param usrrName     用户名
		 * @param pswd         密码
		 * @param protocal     协议类型：TCP=0，UDP=1,NAT_UDP=2,UDP_Multicast=3
		 * @param streamType	主码流，子码流，mp4码流
		 */
		 public AllStreamParser(String Url,int Port,int chnId,String usrrName,String pswd,int protocal,int streamType) 
		 {
			 // Connects in one step from address, port, channel, credentials, protocol and stream
			 // type, and stores the handle that native code returns.
			 allStreamParser = GetStreamParser(Url,Port ,chnId ,usrrName ,pswd,protocal,streamType);
			 // The cast keeps only the low 32 bits of the handle, so a handle of 0x1000000AB is
			 // logged as "ab".
			 Log.d("AllStreamParser", "AllStreamParser="+Url+":"+Port+" protocal="+protocal+" chnId="+chnId+" streamType="+streamType+" Parser="+Integer.toHexString((int)allStreamParser));
		 }
		 
		/**
		 * 是流解析模块是否连接上服务器
		 * @return 流解析模块是否连接上服务器
		 */
		public boolean isConnectServer()
		{
			// Checks only that a handle exists; no native call is made. The connection state
			// itself comes from GetStatus or GetLoginStatus.
			if(allStreamParser != 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		 }
		
		/**
		 * 释放流解析模块
		 */
		public void Cleanup()
		{
			Destroy(allStreamParser);
		}
		
		/**
		 * 释放流解析模块服务器连接资源，并不销毁流解析模块
		 */
		 public  void ReleaseIdleClient()
		{
			// ReleaseClient takes no handle, so nothing identifying this instance is passed. What
			// gets released is decided entirely on the native side.
			ReleaseClient();
		}
		  
		  /**
		   * 播放实时视频，视频声音
		   * @return 播放流解析模块是否成功
		   */
		public int Play()
		{
		  // Resolves to the static native Play(long), not to this method. The same holds for most
		  // wrappers here: the leading long argument selects the native overload of the same name.
		  return Play(allStreamParser);
		}
		 
		/**
		 * 播放轨迹回放录像的到的录像文件
		 * @param myVideoFile 轨迹回放录像查询得到的录像文件
		 * @return 成功返回0，失败返回-1
		 */
		public int Play(TVideoFile myVideoFile)
		{
			// Maps the native result to this method's convention. A native return of 1 gives 0,
			// while 0 or any negative value gives -1.
			return PlayVideoFile(allStreamParser, myVideoFile)>0?0:-1;
		}
		
		public void Open485Comm()
		{
			 // Like the other serial-port wrappers, this returns nothing, so Java cannot see
			 // whether the native open succeeded.
			 Open485Comm(allStreamParser);
		}
		public void Close485Comm()
		{
			 Close485Comm(allStreamParser);
		}
		
		public void Open232Comm()
		{
			 Open232Comm(allStreamParser);
		}
		
		public void Close232Comm()
		{
			 Close232Comm(allStreamParser);
		}
		public void Set232Comm(int baudrate,int databit)
		{
			 // Baud rate and data bits are forwarded unchanged; Java performs no range check.
			 Set232Comm(allStreamParser,baudrate, databit);
		}
		public void Set485Comm(int baudrate,int databit)
		{
			 Set485Comm(allStreamParser,baudrate, databit);
		}
		public int Send232Data(ByteBuffer pInBuffer,int length)
		{
			// ByteBuffer.array() needs a writable heap buffer: a direct buffer throws
			// UnsupportedOperationException and a read-only one throws ReadOnlyBufferException.
			// The whole backing array is passed, ignoring position and arrayOffset, so length is
			// measured against the array itself.
			return Send232Data(allStreamParser,pInBuffer.array(),length);
			 
		}
		
		public int Send232DataEx(ByteBuffer pInBuffer,int length,ByteBuffer pOutBuffer)
		{
			// Only the input is turned into an array. The output buffer is passed as the
			// ByteBuffer object itself, so it does not need a backing array.
			return Send232DataEx(allStreamParser,pInBuffer.array(),length,pOutBuffer);
			 
		}
		public int Send485Data(ByteBuffer pInBuffer,int length)
		{
			// Same buffer rule as Send232Data: the input must be a writable heap buffer.
			return Send485Data(allStreamParser,pInBuffer.array(),length);
			 
		}
		
		public int SendPPTAudio(ByteBuffer pInBuffer,int length,int isEncode)
		{
			// The audio bytes follow the same array() rule, and isEncode is forwarded unchanged.
			return SendPPTAudio(allStreamParser,pInBuffer.array(),length,isEncode);
			 
		}
		public int StartPPtTalk()
		{
			// The talk session is driven by separate start and stop calls. GetPPTStatus reads its
			// state through another native call.
			return StartPPtTalk(allStreamParser);
		}
		public int StopPPtTalk()
		{
			return StopPPtTalk(allStreamParser);
			 
		}
		/**
		 * 跳转到指定时间播放
		 * @param seektime 跳转的目标时间
		 * @return 跳转是否成功
		 */
		public int Seek(Date_Time seektime)
		{
			// The target time object goes to native code as is.
			return Seek(allStreamParser,seektime);
		}
		/**
		 * 停止视频显示
		 */
		public synchronized void Stop()
		{
			// Dropping the holders before the native Stop means any Get* call after Stop allocates
			// a fresh holder instead of reusing one handed out earlier. Only Stop holds the
			// monitor; the getters are not synchronized. The alarm-history holders,
			// mDevSystermInfo and mDiscoverDevice are left untouched.
			tempAlarmFrame = null;
			tempVideoFile  = null;
			tempVideoSourceFrame= null;
			tempAudioSourceFrame = null;
			tempDvrInfoSetting  = null;
			tempPushSyncResult  = null;
			tempPushSyncResult2  = null;
			tempWifiParmInfo    = null;
			tempNetworkParmInfo  = null;
			tempAlarmSetInfo    = null;
			tempNetEMailInfo 	= null;
			tempStorageSnapInfo = null;
			tempStorageSnapVideoInfo =null;
			tempSDCardStorageInfo    =null;
			tempStorageSnapItemInfo  =null;
			tempMp4FileInfo = null;
			tempSystemTime = null;
			// Native Stop runs last, after the holders are dropped and still under the lock.
			Stop(allStreamParser);
		}

	public int  GetCheckParserID(String server,int port,String username,String password){
		// GetCheckParser is static and takes no handle, so the result depends only on the server
		// address, port and credentials passed here.
		return GetCheckParser(server,port,username,password);
	}
		
		/**
		 * 打开一个远程服务器的视频流地址
		 * @param serverip 远程服务器地址
		 * @param port     端口号
		 * @param username 用户名
		 * @param password 密码
		 * @param channelID 要打开的视频流的通道
		 * @param StreamType 查看主码流和副码流、mp4 码流 首码流0，子码流1，mp4码 流2
		 * @return 初始化是否成功
		 */
		public int Prepare(String serverip,int port,String username,String password,int channelID,int StreamType)
		{
			// Uses the handle created by a constructor. Preparev2 below differs only by the extra
			// mobile flag string.
			return Prepare(allStreamParser,serverip,port,username,password,channelID,StreamType);
		}
	/**
	 * 打开一个远程服务器的视频流地址
	 * @param serverip 远程服务器地址
	 * @param port     端口号
	 * @param username 用户名
	 * @param password 密码
	 * @param channelID 要打开的视频流的通道
	 * @param StreamType 查看主码流和副码流、mp4 码流 首码流0，子码流1，mp4码 流2
	 * @param tmpmobileflag 手机标识
	 * @return 初始化是否成功
	 */
	public int Prepare(String serverip,int port,String username,String password,int channelID,int StreamType,String tmpmobileflag)
	{
		// The mobile flag is forwarded unchanged as the last native argument.
		return Preparev2(allStreamParser,serverip,port,username,password,channelID,StreamType,tmpmobileflag);
	}
		
		/**
		 * 修改当前码流的工作模式主码流，子码流、mp4码流
		 * @param streamType 码流类型
		 */
		public int SetStreamType(int streamType)
		{
			// The new stream type is forwarded unchanged; its return value is the native result.
			return SetStreamType(allStreamParser,streamType);
		}
		
		/**
		 * 设置公司标识
		 * @param companyIdentity 公司标识
		 */
		public void SetCompanyIdentity(String companyIdentity)
		{
			// Returns nothing, so Java cannot see whether the identity was accepted.
			SetCompanyIdentity(allStreamParser,companyIdentity);
		}
		
		
		
		/**
		 * 获取流解析模块连接状态
		 * @return 流解析模块连接状态
		 * 0  正在连接
		 * 1  在线，正常
		 * 2 用户不存在
		 * 3 密码不正确
		 * 4 服务器拒绝服务
		 * 5 网络连接失败
		 * 6 不存在该通道
		 * 7    0x7    在线，无视频
		 * 8    0x8    没在线，该通道未接入设备
		 * 9    0x9   访问该通道被拒绝
		 * 10  0xa    用户无效，没有该权限
		 * 11  0xb    暂停播放
		 * 30  0x1e   轨迹回放录像查找，查询结束
		 * 00  0x00    初始化错误
		 * 268443649   流视频已经结束
		 */
		public int GetStatus()
		{
			// GetStatus and GetLoginStatus are separate native calls, even though the docs
			// describe the same codes for both.
			return GetStatus(allStreamParser);
		}
		/**
		 * 获取流解析模块连接状态,同上
		 * @return 流解析模块连接状态，同上
		 */
		public int GetLoginStatus()
		{
			return GetLoginStatus(allStreamParser);
		}
		
		public int GetPPTStatus()
		{
			// Reports the talk state started by StartPPtTalk.
			return GetPPTStatus(allStreamParser);
		}

		public int RebootDevice()
		{
			// The native result is returned unchanged.
			return RebootDevice(allStreamParser);
		}
		
		/**
		 * 获取缓存了但还没显示的视频帧个数
		 * @return 没有显示的视频帧的个数
		 */
		public int GetVideoFrameLeft()
		{
			// Counts only frames buffered on the native side; it reads nothing from the Java
			// holders.
			return GetVideoFrameLeft(allStreamParser);
		}
		/**
		 * 获取缓存了但还没显示的音频帧个数
		 * @return 没有显示的音频帧的个数
		 */
		public int GetAudioFrameLeft()
		{
			return GetAudioFrameLeft(allStreamParser);
		}
		
		/**
		 * 播放模块切换播放的远程通道
		 * @param destchannel 切换目标通道
		 * @return 切换成功?
		 */
		public int SwitchChannel(int destchannel)
		{
			// The destination channel goes to native code unchanged.
			return SwitchChannel(allStreamParser,destchannel);
		}
		/**
		 * 获取选中播放的通道的硬盘录像机配置
		 * @return 获取远程硬盘录像机配置成功?
		 * 获取成功后，调用GetOneDeviceSetting获取具体的
		 * 配置信息
		 */
		public int GetDeviceSetting()
		{
			return GetDeviceSetting(allStreamParser);
		}
	/**
	 * 获取选中播放的通道的硬盘录像机配置，Ex代表扩展，可指定通道和录像类型
	 * @return 获取远程硬盘录像机配置成功?
	 * 获取成功后，调用GetOneDeviceSetting获取具体的
	 * 配置信息
	 */
		public int GetDeviceSettingEx(int Channel, int RecordType)
		{
			// Same as GetDeviceSetting, with the channel and record type added as native
			// arguments. The result is read the same way, through GetOneDeviceSetting.
			return GetDeviceSettingEx(allStreamParser, Channel, RecordType);
		}
		/**
		 * 向硬盘录像机发送云台操作命令
		 * 云台操作参数，PtzCmd数据
		 * @param PtzCmd 云台控制命令
		 *  1 表示灯光开，0 灯光关
         	 *  2 表示 雨刷开 ，0 雨刷关
           	 *  3 放大(TELE)1:放大、0:停止放大
         	 *  4 放大(WIDE)1、缩小:0、停止缩小
           	 *  5 焦距远(NEAR)0、焦长远:1、停止焦距
         	 *  6 焦距近(FAR)0、焦距变小:1、停止焦距变小
         	 *  7 方向键上0，向上转
         	 *  8 方向键下0，向下转
         	 *  9 方向键左0，向左转
         	 *  10 方向键右0，向右转
         	 *  11 方向键右上0，向右上转
         	 *  12 方向键右下0，向右下转
         	 *  13 方向键左上0，向左上转
         	 *  14 方向键左下0，向左下转
         	 *  15 方向键停止0，停止采集
           * @param ChannelID 通道
           */
		public void SetPtzCmd(int PtzCmd,int PtzData,int ChannelID)
		{
			// PtzData is forwarded unchanged; its meaning depends on the command in the table
			// above. SetPtzCmdEx takes the same arguments but calls a different native entry.
			SetPtzCmd(allStreamParser, PtzCmd,PtzData,ChannelID);
		}
	/**
	 * 向硬盘录像机发送云台操作命令,用于32路设备
	 * 云台操作参数，PtzCmd数据
	 * @param PtzCmd 云台控制命令
	 *  1 表示灯光开，0 灯光关
	 *  2 表示 雨刷开 ，0 雨刷关
	 *  3 放大(TELE)1:放大、0:停止放大
	 *  4 放大(WIDE)1、缩小:0、停止缩小
	 *  5 焦距远(NEAR)0、焦长远:1、停止焦距
	 *  6 焦距近(FAR)0、焦距变小:1、停止焦距变小
	 *  7 方向键上0，向上转
	 *  8 方向键下0，向下转
	 *  9 方向键左0，向左转
	 *  10 方向键右0，向右转
	 *  11 方向键右上0，向右上转
	 *  12 方向键右下0，向右下转
	 *  13 方向键左上0，向左上转
	 *  14 方向键左下0，向左下转
	 *  15 方向键停止0，停止采集
	 * @param ChannelID 通道
	 */
		public void SetPtzCmdEx(int PtzCmd,int PtzData,int ChannelID)
		{
			SetPtzCmdEx(allStreamParser, PtzCmd,PtzData,ChannelID);
		}
		/**
		 * 设置该通道上连接的硬盘录像机配置信息
		 * @return 设置远程硬盘录像机配置成功?
		 */
		public int SetDeviceSetting(TDvrInfoSetting myDvrInfoSeting)
		{
			// The caller's object is sent as is; no Java holder is involved.
			return SetDeviceSetting(allStreamParser,myDvrInfoSeting);
		}

		/**
		 * 最近一次通过getDeviceSetting获取到的硬盘录像机配置
		 * 信息
		 * @return 硬盘录像机配置信息
		 */
		public TDvrInfoSetting GetOneDeviceSetting()
		{
			// Reuses one holder across calls until Stop clears it.
			if(tempDvrInfoSetting == null)
				{
					tempDvrInfoSetting = new TDvrInfoSetting();
				}
			return GetOneChanelInfo(allStreamParser, tempDvrInfoSetting);
		}
		
		/**
		 * 获取硬盘录像机子码流视频分辨率相应的码率
		 * @param Supportvidesize 视频分辨率
		 * @return 相应视频分辨率的码率字串
		 */
		public String GetSubSupportVideoBitrate(int Supportvidesize)
		{
			// The bitrate helpers pass no handle, only the size code. The sub-stream query maps to
			// GetLSupportVideoBitrate and the main-stream query to GetRSupportVideoBitrate.
			return GetLSupportVideoBitrate(Supportvidesize);
		}
		
		
		/**
		 * 获取硬盘录像机主码流视频分辨率相应的码率
		 * @param Supportvidesize 视频分辨率
		 * @return 相应视频分辨率的码率字串
		 */
		public String GetMainSupportVideoBitrate(int Supportvidesize)
		{
			return GetRSupportVideoBitrate(Supportvidesize);
		}
		
		
		/**
		 * 获取缓存的下一个视频帧，帧数据保存在传入的帧数据指针中
		 * @return 缓存的下一个视频帧
		 */
		public TSourceFrame GetNextVideoFrame(ByteBuffer pOutBuffer)
		{
			// Read once: the synchronized Stop may drop the holder on another thread.
			TSourceFrame frame = tempVideoSourceFrame;
			// If Stop has cleared the field, a new holder is created and stored. This call then
			// keeps using its local reference even if Stop runs again.
			if(frame == null)
			{
				frame = tempVideoSourceFrame = new TSourceFrame();
			}
			// pOutBuffer is passed as a ByteBuffer object, not through array() as the Send*
			// methods do.
			return GetOneFrame(allStreamParser,pOutBuffer, frame);
		}
		
		/**
		 * 获取缓存的下一个音频帧，帧数据保存在传入的帧数据指针中
		 * @return 缓存的下一个音频帧
		 */
		public TSourceFrame GetNextAudioFrame(ByteBuffer pOutBuffer)
		{
			// Read once: the synchronized Stop may drop the holder on another thread.
			TSourceFrame frame = tempAudioSourceFrame;
			// Same lazy holder rule as the video path, using the audio holder.
			if(frame == null)
			{
				frame = tempAudioSourceFrame = new TSourceFrame();
			}
			return GetOneAudioFrame(allStreamParser,pOutBuffer, frame);
		}
		
		/**
		 * 获取缓存的下一个报警信息
		 * @return 缓存的下一个报警信息
		 */
		public TAlarmFrame GetOneAlarm()
		{
			if(tempAlarmFrame == null)
			{
				tempAlarmFrame = new TAlarmFrame();
			}
			// Each call reuses the alarm holder until Stop drops it.
			return GetOneAlarm(allStreamParser,tempAlarmFrame);
		}
		
		/**
		 * 获取最近一次通过SearchVideoFile获取到的录像
		 * 信息。注意要循环调用这个函数
     * @return 获取一个最近待查询的录像文件列表的下一个
     */
		public TVideoFile GetOneVideoFile()
		{
			// Every loop iteration gives native code a new TVideoFile, so an object returned
			// earlier is never handed back to be refilled.
			tempVideoFile = new TVideoFile();
			return GetOneVideoFile(allStreamParser,tempVideoFile);
		}
	/**
	 * 按时间段查询录像文件
	 * FileType: -1所有录像,0定时录像1移动侦测录像2手动录像3视频丢失录像4遮挡录像
	 * 5手动录像和移动侦测混合6传感控制
	 */
		public int SearchVideoFile(Date_Time StartTime,Date_Time EndTime,int Channel,int FileType)
		{
			// The log line includes the raw handle value.
			Log.v(TAG, "#####SearchVideoFile: allStreamParser="+allStreamParser);
			return SearchVideoFile(allStreamParser,StartTime, EndTime,Channel,FileType);
		}
		/**
		 * 暂停当前的视频显示
		 * @return 暂停成功?
		 */
		public int Pause()
		{
			return Pause(allStreamParser);
		}
		
		/**
		 * 恢复之前暂停的视频显示
		 * @return 恢复之前暂停的视频显示
		 */
		public int Resume()
		{
			return Resume(allStreamParser);
		}
		 
		/**
		 * 客户端主动尝试和远程硬盘录像机建立PPPOE拨号连接
		 * @param PortParam 网络参数，wifi或有线
		 * @return 尝试网络连接成功
		 */
		public int SetNetPPPoE(int PortParam)
		{
			// The port parameter is forwarded unchanged.
			return SetNetPPPoE(allStreamParser,PortParam);
		}
		
		public int SynSysTime()
		{
			return SynSysTime(allStreamParser);
		}
		public int SynSysTimeEx(int nYear,int nMonth,int nDay,int nHour,int Minute,int Second)
		{
			// The date and time fields are forwarded without any Java-side range check, so a month
			// of 13 reaches native code as 13.
			return SynSysTimeEx(allStreamParser,nYear,nMonth,nDay,nHour,Minute,Second);
		}
		
	/**
	 * 获取历史GPS信息
	 * @param BusNo 车牌号字串
	 * @param Starttimeobj	开始时间
	 * @param Endtimeobj		结束时间
	 * @param pageNum 页码
	 * @param count 一页多少条记录
	 * @return  查看历史GPS信息成功
	 */
		public int GetGPSHistoryInfoCmd(String BusNo,Date_Time Starttimeobj,Date_Time Endtimeobj,int pageNum,int count,String MoveIp,int MovePort)
		{
			// The page number and page size go through unchanged. Here MoveIp and MovePort come
			// after them, unlike GetWebAlarmData, where they come before.
			return GetGPSHistoryInfoCmd(allStreamParser,BusNo,Starttimeobj,Endtimeobj,pageNum,count,MoveIp,MovePort);
		}
		public  TLAlarmInfo GetNextAlarmInfor(){

			if(tempTLAlarmInfo == null){
				tempTLAlarmInfo = new TLAlarmInfo();
			}
			// Reuses tempTLAlarmInfo, which Stop does not clear.
			return GetNextAlarmInfor(allStreamParser ,tempTLAlarmInfo );
		}
		
		/**
		 * 获取历史报警信息
		 * @param BusNo 车牌号字串
		 * @param Starttimeobj	开始时间
		 * @param Endtimeobj		结束时间
		 * @param alrameType 报警类型 -1为全部
		 * @param pageNum 页码
		 * @param ct 一页多少条记录
		 * @return  查看历史报警信息成功
		 */
		public int GetWebAlarmData(String BusNo,Date_Time Starttimeobj,Date_Time Endtimeobj,int alrameType,String MoveIp,int MovePort,int pageNum,int ct){
			// Argument order differs from GetGPSHistoryInfoCmd: alarm type, MoveIp and MovePort
			// come before pageNum and ct.
			return GetWebAlarmData(allStreamParser,BusNo,Starttimeobj,Endtimeobj,alrameType,MoveIp,MovePort,pageNum,ct);
		}
		
		/**
		 * 读取历史报警信息
		 * @return   历史报警信息
		 */
		public TLWebAlarmInfo GetNextWebAlarmInfor(){
			if(tempTLWebAlarmInfo == null){
				tempTLWebAlarmInfo = new TLWebAlarmInfo();
			}
			// Reuses tempTLWebAlarmInfo, which Stop does not clear.
			return GetNextWebAlarmInfor(allStreamParser ,tempTLWebAlarmInfo );
		}
		
		/**
		 * 获取硬盘录像机定时抓图配置信息
		 * @return  硬盘录像机定时抓图配置信息
		 */
		public TStorageSnapInfo GetStorSnapInfo(int channel)
		{
			if(tempStorageSnapInfo == null){

				tempStorageSnapInfo = new TStorageSnapInfo();
			}
			// Native code fills the schedule header into the reused holder. A null result means no
			// schedule is returned.
			TStorageSnapInfo m_StorageSnapInfo = GetStorSnapInfo(allStreamParser,channel, tempStorageSnapInfo);
			
			// A null result skips the cell copy and is returned to the caller unchanged.
			if(m_StorageSnapInfo != null){
				// Walks dayindex 0 to 6 and itemindex 0 to 3, which is 28 cells. The
				// m_StorageSnapItem array must therefore be at least 7 by 4, or an
				// ArrayIndexOutOfBoundsException stops the copy partway.
				for(int i=0;i<7;i++){
					for(int j=0;j<4;j++){
						// GetStorageSnapItem hands the same shared cell holder to native code
						// every time. Copying five fields into a new object per cell keeps the 28
						// cells distinct; storing the returned object directly could leave every
						// cell pointing at one object.
						TStorageSnapItemInfo m_StorageSnapItemInfo = GetStorageSnapItem(i,j );
						// The new cell object replaces whatever the native call left in that slot.
						m_StorageSnapInfo.m_StorageSnapItem[i][j] =new TStorageSnapItemInfo();
						m_StorageSnapInfo.m_StorageSnapItem[i][j].starttime =m_StorageSnapItemInfo.starttime ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].endtime =m_StorageSnapItemInfo.endtime ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].bnormal =m_StorageSnapItemInfo.bnormal ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].balarm =m_StorageSnapItemInfo.balarm ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].bdetech =m_StorageSnapItemInfo.bdetech ;
					}
				}
				return m_StorageSnapInfo;
			}
			else{
				return m_StorageSnapInfo;
			}
		}
		
		/**
		 * 设置硬盘录像机定时抓图配置信息
		 * @return 设置硬盘录像机定时抓图配置成功
		 */
		public int SetStorSnapInfo(int channel,TStorageSnapInfo TempStorageSnapInfo){
			// All 28 cells are staged through SetStorageSnapItem, which takes no parser handle,
			// before the handle-based SetStorSnapInfo sends the schedule. If the argument or its
			// array is null or smaller than 7 by 4, the loop throws before SetStorSnapInfo runs,
			// though earlier cells were already staged.
			for(int i=0;i<7;i++){
				for(int j=0;j<4;j++){
					SetStorageSnapItem(i,j ,TempStorageSnapInfo.m_StorageSnapItem [i][j] );
				}
			}
			// Sends the schedule only after every cell has been staged.
			return SetStorSnapInfo(allStreamParser,channel,TempStorageSnapInfo);
		}
		
		
		
		/**
		 * 获取硬盘录像机定时录像配置信息
		 * @return 配置信息列表
		 */
		public TStorageSnapInfo GetStorRecordInfo(int channel)
		{
			if(tempStorageSnapVideoInfo == null){

				tempStorageSnapVideoInfo = new TStorageSnapInfo();
			}
			// Same structure as GetStorSnapInfo, but with the record holder. It shares the single
			// cell holder and the cell natives with the snapshot path, so snapshot and record
			// reads on different threads go through one item holder.
			TStorageSnapInfo m_StorageSnapInfo = GetStorRecordInfo(allStreamParser,channel, tempStorageSnapVideoInfo);
			if(m_StorageSnapInfo != null){
				for(int i=0;i<7;i++){
					for(int j=0;j<4;j++){
						TStorageSnapItemInfo m_StorageSnapItemInfo = GetStorageSnapItem(i,j );
						m_StorageSnapInfo.m_StorageSnapItem[i][j] =new TStorageSnapItemInfo();
						m_StorageSnapInfo.m_StorageSnapItem[i][j].starttime =m_StorageSnapItemInfo.starttime ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].endtime =m_StorageSnapItemInfo.endtime ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].bnormal =m_StorageSnapItemInfo.bnormal ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].balarm =m_StorageSnapItemInfo.balarm ;
						m_StorageSnapInfo.m_StorageSnapItem[i][j].bdetech =m_StorageSnapItemInfo.bdetech ;
					}
				}
				return m_StorageSnapInfo;
			}
			else{
				return m_StorageSnapInfo;
			}
		}
		 
		/**
		 * 设置硬盘录像机定时录像配置信息
		 * @return 设置硬盘录像机定时录像配置成功
		 */
		public int SetStorRecordInfo(int channel,TStorageSnapInfo TempStorageSnapInfo){
			// Same staging order as SetStorSnapInfo: all 28 cells first, then the handle-based
			// send.
			for(int i=0;i<7;i++){
				for(int j=0;j<4;j++){
					SetStorageSnapItem(i,j ,TempStorageSnapInfo.m_StorageSnapItem [i][j] );
				}
			}
			return SetStorRecordInfo(allStreamParser,channel,TempStorageSnapInfo);
		}
		 
		
		public TStorageSnapItemInfo   GetStorageSnapItem(int dayindex, int itemindex){
			if(tempStorageSnapItemInfo == null){
				tempStorageSnapItemInfo = new TStorageSnapItemInfo();
			}
			// Only the two indexes and the shared holder reach native code; no handle is passed.
			return GetStorageSnapItem(dayindex,itemindex,tempStorageSnapItemInfo);
		}
		
		/**
		 * 获取报警服务器状态
		 * @return 报警服务器状态
		 */
		
		public int GetAlarmServerStatus(){
			return GetAlarmServerStatus(allStreamParser);
		}
		
		/**
		 * 获取报警输出状态
		 * @return 报警输出状态
		 */
		
		public int GetAlarmOutStatus(){
			return GetAlarmOutStatus(allStreamParser);
		}
		
		/**
		 * 获取报警输入状态
		 * @param pOutBuffer 接收报警输入状态的缓冲区
		 * @return 获取报警输入状态是否成功
		 */
		public int GetAlarmInputStatus(ByteBuffer pOutBuffer){
			// The output buffer is passed as the ByteBuffer object itself.
			return GetAlarmInputStatus(allStreamParser,pOutBuffer);
		}
		
		/**
		 * 设置报警服务器状态
		 * @param enable 1:打开  2：关闭
		 * @return 设置报警服务器是否成功
		 */
		
		public int SetAlarmServer(int enable){
			// The enable value reaches native code unchanged, with no Java-side check against the
			// documented codes.
			return SetAlarmServer(allStreamParser,enable);
		}
		
		/**
		 * 设置报警开关变量
		 * @param enable 1:打开  2：关闭
		 * @return 设置报警输出是否成功
		 */
		
		public int SetAlarmOut(int enable){
			return SetAlarmOut(allStreamParser,enable);
		}
		
		/**
		 * 设置报警输入
		 * @param enable 1:打开  2：关闭
		 * @return 设置报警输入是否成功
		 */
		
		public int SetAlarmInput(int channel,int enable){
			return SetAlarmInput(allStreamParser,channel,enable);
		}
		
		/**
		 * 获取当前WIFI设置信息
		 * @return WIFI设置信息
		 */
		
		public TWifiParmInfo GetDefaultWifi(){
			if(tempWifiParmInfo == null){
				tempWifiParmInfo		=	new	TWifiParmInfo();
			}
			// Shares tempWifiParmInfo with GetNextWifi, so both calls fill the same object.
			return GetDefaultWifi(allStreamParser,tempWifiParmInfo);
		}
		
		/**
		 * 设置当前WIFI
		 * @param TempWifiParmInfo 需要设置的WIFI设置信息
		 * @return 设置WIFI是否成功
		 */
		
		public   int SetDefaultWifi(TWifiParmInfo TempWifiParmInfo)
		{
			return SetDefaultWifi(allStreamParser,TempWifiParmInfo);
		}
		
		/**
		 * 搜索当前WIFI，若成功，可通过GetNextWifi获取搜索到的WIFI信息
		 * @return 搜索WIFI是否成功
		 */
		public  int GetSearchWifiList(){
			// After a successful search, GetNextWifi is the per-entry reader.
			return GetSearchWifiList(allStreamParser);
		}
		public  TWifiParmInfo GetNextWifi(){
			if(tempWifiParmInfo == null){
				tempWifiParmInfo		=	new	TWifiParmInfo();
			}
			// Each call hands the shared Wi-Fi holder back to native code for the next entry.
			return GetNextWifi(allStreamParser,tempWifiParmInfo);

		} 
		
		/**
		 * 获取当前网络设置信息
		 * @return 网络设置信息
		 */
		public   TNetworkParmInfo GetNetworkParmInfo(){
			if(tempNetworkParmInfo == null){
				tempNetworkParmInfo		=	new	TNetworkParmInfo();
			}
			// Reuses tempNetworkParmInfo until Stop clears it.
			return GetNetworkParmInfo(allStreamParser,tempNetworkParmInfo);

		}
		
		/**
		 * 设置当前网络设置信息
		 * @param TempNetworkParmInfo 需要设置的网络设置信息
		 * @return  设置网络信息是否成功
		 */
		
		public   int SetNetworkParmInfo(TNetworkParmInfo TempNetworkParmInfo){
			return SetNetworkParmInfo(allStreamParser,TempNetworkParmInfo);

		}
		
		/**
		 * 获取当前系统信息
		 * @return  系统信息
		 */
		
		public DevSystemInfo GetSystermInfo()
		{
			if(mDevSystermInfo == null){
				mDevSystermInfo = new DevSystemInfo();
			}
			// Makes no native call: it returns the lazily created object with whatever values it
			// already holds. getDevSystemInfo below is the method that queries a device, and it
			// fills a separate new object.
			return	mDevSystermInfo;
		}
		
		/**
		 * 恢复默认配置
		 * @return 默认值是否成功
		 */
		
		public int SetDefaultConfig(){
			// Forwards to the native DefaultConfig.
			return DefaultConfig(allStreamParser);
		}
		
		
		/**
		 * 获取流参数
		 * @param resolution 1：D1 2:Qvga 3：VGA 4：720p 5：1080p  6:UXGA
		 * @param fps　帧率
		 * @return  流参数字串
		 */
		
		public String GetStreamValue(int resolution, int fps, int iframegop, int videoporn)
		{
			// The GOP and the last argument are forwarded unchanged, and the returned string comes
			// straight from native code.
			return GetStreamValue(allStreamParser,resolution,fps,iframegop,videoporn);
		}
		
		/**
		 * 
		 * 修改报警联动信息
		 * @return  修改报警联动信息是否成功
		 */
		
		public int SetAlarmSetInfo(int motionchannel,int AlarmType,TAlarmSetInfo TempAlarmSetInfo){
			// The motion channel and alarm type select which linkage entry is written;
			// GetAlarmSetInfo reads with the same pair.
			return SetAlarmSetInfo(allStreamParser, motionchannel, AlarmType, TempAlarmSetInfo);
		}
		
		/**
		 * 获取报警联动信息
		 * @return  报警联动信息
		 */
		
		public TAlarmSetInfo GetAlarmSetInfo(int motionchannel,int AlarmType){
			
			if(tempAlarmSetInfo == null){
				tempAlarmSetInfo	=	new	TAlarmSetInfo();
			}
			// Reuses tempAlarmSetInfo whatever channel or type is asked for, so a second query
			// goes into the same object.
			return GetAlarmSetInfo(allStreamParser, motionchannel, AlarmType,tempAlarmSetInfo);
		}
		
		/**
		 * 设置邮件信息
		 * @return  设置邮件信息是否成功
		 */
		
		public  int SetNetEMailInfo(TNetEMailInfo TempNetEMailInfo){
			return SetNetEMailInfo(allStreamParser, TempNetEMailInfo);
		}
		
		/**
		 * 获取邮件信息
		 * @return  邮件信息
		 */
		
		public TNetEMailInfo GetNetEMailInfo(){
			if(tempNetEMailInfo == null){
				tempNetEMailInfo	=	new	TNetEMailInfo();
			}
			// Reuses tempNetEMailInfo until Stop clears it.
			return GetNetEMailInfo(allStreamParser, tempNetEMailInfo);
		}
		
		public TSDCardStorageInfo GetSDCardStorageInfo()
		{
			if(tempSDCardStorageInfo == null){
				tempSDCardStorageInfo	=	new	TSDCardStorageInfo();
			}
			// Reuses tempSDCardStorageInfo until Stop clears it.
			return GetSDCardStorageInfo(allStreamParser, tempSDCardStorageInfo);
		}
		
		public int SetSDCardStorageInfo(TSDCardStorageInfo TempStorageSnapInfo)
		{
			return SetSDCardStorageInfo(allStreamParser, TempStorageSnapInfo);
		}
		
		public int  GetAllChannelName(){
			// Only an int comes back from this call; no names are returned here.
			return GetAllChannelName(allStreamParser);
		}
	
		public TSystemTime GetSystemTimeInfo(){
			if(tempSystemTime == null){
				tempSystemTime	=	new	TSystemTime();
			}
			// Reuses tempSystemTime until Stop clears it.
			return GetSystemTimeInfo(allStreamParser, tempSystemTime);
		}
		public  int SetSystemTimeInfo(TSystemTime TempSystemTime){
			return SetSystemTimeInfo(allStreamParser, TempSystemTime);

		}
		
		public String GetAOneChannelName(int channel){
			// Only the channel index goes to native code; no handle is passed.
			return GetOneChannelName(channel);
		}
		
		public int ClearAllSDCard(){
				return ClearAllSDCard(allStreamParser) ;
		}
		
		public TPushSyncResult DoPushEnable(String u_name,String u_psw,String u_asid){
			if(tempPushSyncResult == null){
				tempPushSyncResult = new TPushSyncResult();
			}
			// The credentials and id strings are forwarded unchanged, and the result goes into
			// tempPushSyncResult.
			return DoPushEnable( allStreamParser,  u_name,  u_psw,  u_asid,tempPushSyncResult);
		}
		
		public    TPushSyncResult DoPushDisable(String u_name,String u_psw,String u_boxid,String u_asid)
		{
			if(tempPushSyncResult2 == null){
				tempPushSyncResult2 = new TPushSyncResult();
			}
			// Uses tempPushSyncResult2, so this result does not share an object with
			// DoPushEnable's.
			return DoPushDisable(allStreamParser,  u_name,  u_psw,  u_boxid, u_asid,tempPushSyncResult2);
		}
		
		public int OpenAudio(){
			return OpenAudio(allStreamParser);
		}
		
		public int CloseAudio(){
			return CloseAudio(allStreamParser);
		}
		
		public void SetPackageName(String pkgName)
		{
			// Passes 0 as the handle instead of allStreamParser, so the call does not depend on
			// this instance. setPkgName below is the static form of the same call.
			SetPackageName(0, pkgName);
		}
		
		public static void setPkgName(String pkgName){
			SetPackageName(0,pkgName);
		}
		
		public static int getSupportParserType(String devID,int devPort){
			// Static: only the device id string and port reach native code.
			return getSupportParser(devID,devPort);
			
		}
		
	/**
	 * 获取视频通道数
	 * @param Url 设备IP或地址
	 * @param Port 设备端口号
	 * @param usrrName 设备用户名
	 * @param pswd	设备密码
	 * @param protocal 协议
	 * @return -1: 失败 0:不支持 其它支持的返回通道数
	 */
		public static int getDevChnNum(String Url, int Port, String usrrName,
				String pswd, int protocal){
			
			// Static and independent of any instance: native code connects with the given address
			// and credentials.
			return GetDevChnNum( Url,  Port,  usrrName,
					 pswd,  protocal);
		}
		
		/**
		 * 获取当前月有视频数据的日期
		 * @param Url 视频服务器的IP地址
		 * @param Port 视频服务器的端口号
		 * @param usrName 视频服务器登录的用户名
		 * @param pswd 视频服务器登录的密码
		 * @param protocal 协议类型
		 * @param chn 要查询的视频通道
		 * @param year 要查询的年
		 * @param month 要查询的月
		 * @return >0 某月有视频数据的日期,例如0x02090A0B表示表示2号，9号，10号，11号都有视频录像数据
				=0 该月为无视频数据的月
				-1不支持该功能
		
		 */
		 public static int getVideoDayInMonth(String Url, int Port, String usrName,
					String pswd, int protocal, int chn, int year, int month){
			 // Static: year and month are forwarded without a range check.
			 return searchVideoDayInMonth( Url,  Port,  usrName,
						 pswd,  protocal,  chn, year,  month);
		 }
		 
		 
		 /**
		  * 获取设备视频预览图片
		  * @param Url 视频服务器的IP地址
		  * @param Port 视频服务器的端口号
		  * @param usrName 视频服务器登录的用户名
		  * @param pswd 视频服务器登录的密码
		  * @param protocal 协议类型
		  * @param chn 要查询的视频通道
		  * @param size 图片大小，0表示大图,1表示小图
		  * @param dirPath 保存图片地址，包括文件名，以JPG为后缀名
		  * @return 保存图片地址，包括文件名；失败为null
		  */
		 public static String receivePreviewPic(String Url, int Port, String usrName,
					String pswd, int protocal, int chn, int size, String dirPath){
			 // Static: native code is given the destination path, and its returned string is
			 // passed back unchanged.
			 return getPreviewPic( Url,  Port,  usrName,
						 pswd,  protocal,  chn,  size, dirPath);
		 }
		 
		 
		 /**
		  * 
		  * @param serverAddress
		  * @param serverPort
		  * @param username
		  * @param pwd
		  * @param listType 查询的设备列表 0，所有，1，在线，2，不在线
		  * @return
		  */
			public int GetCurDevList(String serverAddress,int serverPort,String username,String pwd,int listType)
			{
				// The list type selects which devices are listed, as the doc above gives.
				return GetCurDevList(allStreamParser,serverAddress, serverPort, username, pwd,listType);
			}
			
			public int AddDevToServer(TDeviceInfor_HBGK TempTDeviceInfor_HBGK,String serverAddress,int serverPort,int utf8orgbk)
			{
				// The device info object and the encoding flag are forwarded unchanged.
				return AddDevToServer(allStreamParser,TempTDeviceInfor_HBGK, serverAddress, serverPort, utf8orgbk);
			}
			
					
			public int GetVideoQuarity()
			{
				return GetVideoQuarity(allStreamParser);
			}
			
			public int SetVideoQuarity(int VideoQuarity)
			{
				// The quality value is forwarded without a check in Java.
				return SetVideoQuarity( allStreamParser, VideoQuarity);
			}
			public int SetGpsxyData(ByteBuffer pInBufferx,ByteBuffer pInBuffery)
			{
				// Both buffers go to native code as ByteBuffer objects, not arrays.
				return SetGpsxyData(allStreamParser, pInBufferx, pInBuffery);
			} 
			
			 public void CloseAlarm(boolean bclose){			
				    // The boolean is mapped to the native int: true sends 1 and false sends 0.
				    if(bclose)
				    	CloseAlarm(allStreamParser,1);	
				    else
				    	CloseAlarm(allStreamParser,0);	
				}
			 
			 public TMp4FileInfo GetMp4FileInfo(String Mp4FileName) {
				 if(tempMp4FileInfo == null)
					 	tempMp4FileInfo = new TMp4FileInfo();
				// Passes no handle, only the file name and the reused tempMp4FileInfo, which Stop
				// clears.
				return GetMp4FileInfo(tempMp4FileInfo, Mp4FileName);
			 }
			 
			 public int ControlMp4PlaySpeed(int Speed) {
					// The speed value is forwarded unchanged.
					return ControlMp4PlaySpeed(allStreamParser, Speed);
			 }

			 public int GetNatProxy() {
				return GetNatProxy(allStreamParser);
			}
			 public int GetNatNetworkStatus() {
					return GetNatNetworkStatus(allStreamParser);
			}
			 
			 public int PlayBackByTime(Date_Time Starttime, Date_Time Endtime) {
					// The start and end times go to native code as is.
					return PlayBackByTime(allStreamParser, Starttime, Endtime);
			 }
			 
			 public int SendCmdToGetKeyFrame() {
					return SendCmdToGetKeyFrame(allStreamParser);
			 }
			 
			 public static TDiscoveryDevInfo[] lanSearchDevice(){
				 // Static. The native array may be null and is returned unchanged, so callers must
				 // check for null.
				 TDiscoveryDevInfo[] devArray = LanScanDevice();
				 if(devArray == null)
					 devArray = null;
				 return devArray;
			 }
			 
			 /**
			 * 获取IPC编码的信息
			 * @param chn 要查询的视频通道
			 * @param protocal 协议类型
			 * @return 编码信息，失败为null
			  */
			 public static IPCEncodeInfo getDevChnEncodeInfo(String Url, int Port, String usrName,
						String pswd, int chn, int protocal) {
				 // A new info object is made per call and returned only when native code reports
				 // 0; any other result gives null.
				 IPCEncodeInfo ipcEncodeInfo = new IPCEncodeInfo();
				 // The public parameters put chn before protocal, but the native order is protocal
				 // then chn, so the call swaps them to match.
				 int result = getIpcInfo(Url, Port, usrName, pswd, protocal, chn, ipcEncodeInfo);
				 if(result != 0)
					 ipcEncodeInfo = null;
				 return ipcEncodeInfo;
			  }
			 
			public DevSystemInfo getDevSystemInfo(String Url, int Port, String usrName,
						String pswd, int protocal) {
					 // An instance method that uses no instance state: it fills a new object, not
					 // mDevSystermInfo, and returns null unless native code reports 0.
					 DevSystemInfo devSysInfo = new DevSystemInfo();
					 int result = getSystermInfo(Url, Port, usrName, pswd, protocal, devSysInfo);
					 if(result != 0)
						 devSysInfo = null;
					 return devSysInfo;
			 }
			 
			 public static SceneModePlanInfo[] getSCeneModePlans(String Url, int Port, String usrName,
			 		String pswd, int protocal){
				 // Static: the plan array comes straight from native code.
				 return getSCeneModePlan(Url, Port, usrName,
					 		pswd, protocal);
			 }
			 
			 public static int setSCeneModePlans(String Url, int Port, String usrName,
				 		String pswd, int protocal, SceneModePlanInfo[] SceneModeArray){
				 // The whole plan array is sent in one native call.
				 return setSCeneModePlan(Url, Port, usrName,
					 		pswd, protocal, SceneModeArray);
			 }
			 
			 public static SceneModeState[] getSCeneModeStates(String Url, int Port, String usrName,
				 		String pswd, int protocal){
					 // Static: the state array comes straight from native code.
					 return getSCeneModeState(Url, Port, usrName,
						 		pswd, protocal);
			 }
			 
			 public static int setSCeneModeStates(String Url, int Port, String usrName,
				 		String pswd, int protocal, SceneModeState sceneModeState,int sceneModeType){
				 // The single state and the type code are forwarded unchanged.
				 return setSCeneModeState(Url, Port, usrName,
					 		pswd, protocal, sceneModeState,sceneModeType);
			 }

		/**
		 * Native entry points bound from the library loaded in the static block. They are all
		 * private static, so instance state reaches them only through the explicit long argument.
		 * If loading failed, calling any of them throws UnsatisfiedLinkError.
		 */
		private native static int AddDevToServer(long parser,TDeviceInfor_HBGK devInfo,String serverAddress,int serverPort,int utf8orgbk);
		private native static int ClearAllSDCard(long parser);
		private native static void Close232Comm(long parser);
		private native static void Close485Comm(long parser);
		private native static void CloseAlarm(long parser,int close);
		private native static int CloseAudio(long parser);
		private native static int ControlMp4PlaySpeed(long parser,int speed);
		private native static int DefaultConfig(long parser);
		/**
		 * Receives the handle that Cleanup passes in.
		 */
		private native static void Destroy(long parser);
		private native static TPushSyncResult DoPushDisable(long parser,String name,String psw,String boxid,String asid,TPushSyncResult result);
		private native static TPushSyncResult DoPushEnable(long parser,String name,String psw,String asid,TPushSyncResult result);
		private native static int GetAlarmInputStatus(long parser,ByteBuffer outBuffer);
		private native static int GetAlarmOutStatus(long parser);
		private native static int GetAlarmServerStatus(long parser);
		private native static TAlarmSetInfo GetAlarmSetInfo(long parser,int motionChannel,int alarmType,TAlarmSetInfo info);
		private native static int GetAllChannelName(long parser);
		private native static int GetAudioFrameLeft(long parser);
		private native static int GetCheckParser(String server,int port,String username,String password);
		private native static int GetCurDevList(long parser,String serverAddress,int serverPort,String username,String pwd,int listType);
		private native static TWifiParmInfo GetDefaultWifi(long parser,TWifiParmInfo info);
		private native static int GetDevChnNum(String url,int port,String userName,String pswd,int protocal);
		private native static int GetDeviceSetting(long parser);
		private native static int GetDeviceSettingEx(long parser,int channel,int recordType);
		private native static int GetGPSHistoryInfoCmd(long parser,String busNo,Date_Time startTime,Date_Time endTime,int pageNum,int count,String moveIp,int movePort);
		private native static String GetLSupportVideoBitrate(int videoSize);
		private native static int GetLoginStatus(long parser);
		private native static TMp4FileInfo GetMp4FileInfo(TMp4FileInfo info,String fileName);
		private native static int GetNatNetworkStatus(long parser);
		private native static int GetNatProxy(long parser);
		private native static TNetEMailInfo GetNetEMailInfo(long parser,TNetEMailInfo info);
		private native static TNetworkParmInfo GetNetworkParmInfo(long parser,TNetworkParmInfo info);
		private native static TLAlarmInfo GetNextAlarmInfor(long parser,TLAlarmInfo info);
		private native static TDeviceInfor_SHTL GetNextDevOnlineInfo(long parser,TDeviceInfor_SHTL info);
		private native static TDeviceInfor_SHTL GetNextDevice(long parser,TDeviceInfor_SHTL info);
		private native static TGprsFrame_SHTL GetNextGpsInfo(long parser,TGprsFrame_SHTL info);
		private native static TLHistoryGPSData_SHTL GetNextHistoryGPS(long parser,TLHistoryGPSData_SHTL info);
		private native static TDeviceInfor_HBGK GetNextStreamDev(long parser,TDeviceInfor_HBGK info,int index);
		private native static TLWebAlarmInfo GetNextWebAlarmInfor(long parser,TLWebAlarmInfo info);
		private native static TWifiParmInfo GetNextWifi(long parser,TWifiParmInfo info);
		private native static TAlarmFrame GetOneAlarm(long parser,TAlarmFrame frame);
		private native static TSourceFrame GetOneAudioFrame(long parser,ByteBuffer outBuffer,TSourceFrame frame);
		private native static TDvrInfoSetting GetOneChanelInfo(long parser,TDvrInfoSetting setting);
		private native static String GetOneChannelName(int channel);
		private native static TSourceFrame GetOneFrame(long parser,ByteBuffer outBuffer,TSourceFrame frame);
		private native static TVideoFile GetOneVideoFile(long parser,TVideoFile videoFile);
		private native static int GetPPTStatus(long parser);
		private native static String GetRSupportVideoBitrate(int videoSize);
		private native static TSDCardStorageInfo GetSDCardStorageInfo(long parser,TSDCardStorageInfo info);
		private native static int GetSearchWifiList(long parser);
		private native static int GetStatus(long parser);
		private native static TStorageSnapInfo GetStorRecordInfo(long parser,int channel,TStorageSnapInfo info);
		private native static TStorageSnapInfo GetStorSnapInfo(long parser,int channel,TStorageSnapInfo info);
		/**
		 * These cell-level natives take no parser handle, only day and item indexes.
		 */
		private native static TStorageSnapItemInfo GetStorageSnapItem(int dayIndex,int itemIndex,TStorageSnapItemInfo item);
		/**
		 * Returns the handle the URL constructor stores; it reads 0 when no handle was obtained.
		 */
		private native static long GetStreamParser(String url,int port,int chnId,String userName,String pswd,int protocal,int streamType);
		private native static String GetStreamValue(long parser,int resolution,int fps,int iframeGop,int videoPorn);
		private native static TSystemTime GetSystemTimeInfo(long parser,TSystemTime time);
		private native static TDeviceInfor_HBGK GetVVGNChannelNum(long parser,String devId,TDeviceInfor_HBGK info,int index);
		private native static int GetVideoFrameLeft(long parser);
		private native static int GetVideoQuarity(long parser);
		private native static int GetWebAlarmData(long parser,String busNo,Date_Time startTime,Date_Time endTime,int alarmType,String moveIp,int movePort,int pageNum,int count);
		/**
		 * Returns the handle the type-code constructor stores.
		 */
		private native static long Initialize(int streamParserType);
		private native static TDiscoveryDevInfo[] LanScanDevice();
		private native static void Open232Comm(long parser);
		private native static void Open485Comm(long parser);
		private native static int OpenAudio(long parser);
		private native static int Pause(long parser);
		private native static int Play(long parser);
		private native static int PlayBackByTime(long parser,Date_Time startTime,Date_Time endTime);
		private native static int PlayVideoFile(long parser,TVideoFile videoFile);
		private native static int Prepare(long parser,String serverIp,int port,String username,String password,int channelId,int streamType);
		private native static int Preparev2(long parser,String serverIp,int port,String username,String password,int channelId,int streamType,String mobileFlag);
		private native static int RebootDevice(long parser);
		/**
		 * Takes no arguments at all, unlike the handle-based calls around it.
		 */
		private native static void ReleaseClient();
		private native static int Resume(long parser);
		private native static int SearchVideoFile(long parser,Date_Time startTime,Date_Time endTime,int channel,int fileType);
		private native static int Seek(long parser,Date_Time seekTime);
		private native static int Send232Data(long parser,byte[] data,int length);
		private native static int Send232DataEx(long parser,byte[] data,int length,ByteBuffer outBuffer);
		private native static int Send485Data(long parser,byte[] data,int length);
		private native static int SendCmdToGetKeyFrame(long parser);
		private native static int SendPPTAudio(long parser,byte[] data,int length,int isEncode);
		private native static void Set232Comm(long parser,int baudrate,int databit);
		private native static void Set485Comm(long parser,int baudrate,int databit);
		private native static int SetAlarmInput(long parser,int channel,int enable);
		private native static int SetAlarmOut(long parser,int enable);
		private native static int SetAlarmServer(long parser,int enable);
		private native static int SetAlarmSetInfo(long parser,int motionChannel,int alarmType,TAlarmSetInfo info);
		private native static void SetCompanyIdentity(long parser,String companyIdentity);
		private native static int SetDefaultWifi(long parser,TWifiParmInfo info);
		private native static int SetDeviceSetting(long parser,TDvrInfoSetting setting);
		private native static int SetGpsxyData(long parser,ByteBuffer bufferX,ByteBuffer bufferY);
		private native static int SetNetEMailInfo(long parser,TNetEMailInfo info);
		private native static int SetNetPPPoE(long parser,int portParam);
		private native static int SetNetworkParmInfo(long parser,TNetworkParmInfo info);
		private native static void SetPtzCmd(long parser,int ptzCmd,int ptzData,int channelId);
		private native static void SetPtzCmdEx(long parser,int ptzCmd,int ptzData,int channelId);
		private native static int SetSDCardStorageInfo(long parser,TSDCardStorageInfo info);
		private native static int SetStorRecordInfo(long parser,int channel,TStorageSnapInfo info);
		private native static int SetStorSnapInfo(long parser,int channel,TStorageSnapInfo info);
		/**
		 * The setter counterpart of GetStorageSnapItem: also handle-free, and called for each cell
		 * before the schedule setters.
		 */
		private native static int SetStorageSnapItem(int dayIndex,int itemIndex,TStorageSnapItemInfo item);
		private native static int SetStreamType(long parser,int streamType);
		private native static int SetSystemTimeInfo(long parser,TSystemTime time);
		private native static int SetVideoQuarity(long parser,int videoQuarity);
		private native static int StartPPtTalk(long parser);
		private native static void Stop(long parser);
		private native static int StopPPtTalk(long parser);
		private native static int SwitchChannel(long parser,int destChannel);
		private native static int SynSysTime(long parser);
		private native static int SynSysTimeEx(long parser,int year,int month,int day,int hour,int minute,int second);
		private native static int getIpcInfo(String url,int port,String userName,String pswd,int protocal,int chn,IPCEncodeInfo info);
		private native static String getPreviewPic(String url,int port,String userName,String pswd,int protocal,int chn,int size,String dirPath);
		private native static SceneModePlanInfo[] getSCeneModePlan(String url,int port,String userName,String pswd,int protocal);
		private native static SceneModeState[] getSCeneModeState(String url,int port,String userName,String pswd,int protocal);
		private native static int getSupportParser(String devId,int devPort);
		private native static int getSystermInfo(String url,int port,String userName,String pswd,int protocal,DevSystemInfo info);
		private native static int searchVideoDayInMonth(String url,int port,String userName,String pswd,int protocal,int chn,int year,int month);
		private native static int setSCeneModePlan(String url,int port,String userName,String pswd,int protocal,SceneModePlanInfo[] plans);
		private native static int setSCeneModeState(String url,int port,String userName,String pswd,int protocal,SceneModeState state,int sceneModeType);
}
