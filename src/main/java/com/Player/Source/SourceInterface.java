/*
 * Declares the calls on a connection to one device channel: login, live and recorded play, frame
 * pulls, audio and talk, pan-tilt, seek and stop, plus serial ports, LAN discovery and playback by
 * time. PlayerCore uses the first group.
 */
package com.Player.Source;

import com.Player.Core.PlayerCore;
import com.stream.AllStreamParser;
import com.utils.UtilityCommon;

import java.nio.ByteBuffer;

/**
 * A source of frames for PlayerCore: a connection to one channel of a device.
 */
public interface SourceInterface {
	/**
	 * PlayerCore passes itself, and its connect reads the result as whether the device answered.
	 */
	boolean InitParam(PlayerCore obj);
	AllStreamParser getStreamParser();
	/**
	 * PlayerCore calls this overload for a recording and the no-argument one for live play, each
	 * after SetCurChanel.
	 */
	boolean Play(TVideoFile myVideoFile);
	boolean Play();
	/**
	 * PlayerCore's talk loop passes the filled byte count of each microphone read, with isEncode
	 * 1.
	 */
	int SendPPTAudio(ByteBuffer pInBuffer, int length, int isEncode);
	int StartPPtTalk();
	int StopPPtTalk();
	void SetPtz(int PtzCmd, int PtzData);
	void SetPtzEx(int PtzCmd, int PtzData);
	void SetPtzEx(int PtzCmd, int PtzData, int ChanelIndex);
	void Stop();
	void StopandRelease();
	TAlarmFrame GetNextAlarm();
	void SetDvrInfo(String tempAdrress, int tempPort, String tempUsername, String tempPassword, int tmpMediaStreamType);
	void SetCurChanel(int tempCurChanelIndex);
	int GetSourceState();
	int GetSourceLoginState();
	void SetSourceState(int tempStatu);
	/**
	 * PlayerCore treats null as no frame yet and then checks GetSourceState.
	 */
	TSourceFrame GetNextVideoFrame();
	void Pause();
	void SetRecordFileName(String RecordFileName);
	void Resume();
	int Seek(UtilityCommon.Owsp_DATE startdate, UtilityCommon.Owsp_TIME startime, int offset);
	int SwitchChannel(int destchannel);
	int GetVideoFrameLeft();
	int GetAudioFrameLeft();
	TSourceFrame GetNextAudioFrame();
	int GetSourcePPTState();
	void Close232Comm();
	void Close485Comm();
	void Open232Comm();
	void Open485Comm();
	int Send232Data(ByteBuffer pInBuffer, int length);
	int Send485Data(ByteBuffer pInBuffer, int length);
	void Set232Comm(int baudrate, int databit);
	void Set485Comm(int baudrate, int databit);
	int Send232DataEx(ByteBuffer pInBuffer, int length, ByteBuffer pOutBuffer);
	int CloseAudio();
	int OpenAudio();
	int SetNetPPPoE(int PortParam);
	int GetVideoQuarity();
	int SetVideoQuarity(int VideoQuarity);
	int ControlMp4PlaySpeed(int Speed);
	TMp4FileInfo GetMp4FileInfo(String Mp4FileName);
	int GetNatNetworkStatus();
	int GetNatProxy();
	int PlayBackByTime(Date_Time Starttime, Date_Time Endtime, int chn);
	int SendCmdToGetKeyFrame();
	TDiscoveryDevInfo[] lanScanDevice();
	int SetStreamType(int streamType);
}
