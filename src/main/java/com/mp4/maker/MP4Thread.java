/*
 * Packs raw H.264 frames into an MP4 file in two passes. initMP4Writer resets state and opens an
 * empty temp file. writeQueue turns each frame's start codes into length prefixes, appends the
 * frame to that file and records its size and type in two parallel lists, keeping SPS and PPS
 * copies from key frames. WriteMP4 closes the temp stream, builds an MP4Chunk from the lists, then
 * writes the chunk head, the temp payload and the chunk tail. Because WriteMP4 closes the stream,
 * writeQueue needs a fresh initMP4Writer afterwards.
 */
package com.mp4.maker;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * mp4封装类,建议使用方法： initMP4Writer->writequeue(写数据)->WriteMP4(落盘)
 * 
 * 
 */
public class MP4Thread {

	public int width=352;
	public int height=288;
	public int FPS=5;

	/**
	 * Stays true until the first key frame is accepted, so writeQueue drops non-key frames that
	 * arrive before it.
	 */
	public boolean isFisrtRun = true;
	public MP4Chunk _mp4Chunk;

	/**
	 * Parallel lists: index i holds the byte length and the type (0 key, 1 other) of the i-th
	 * frame appended to the temp file.
	 */
	public List<Integer> FrameSizelist = new ArrayList<Integer>();
	public List<Integer> FrameTypelist = new ArrayList<Integer>();

	FileOutputStream	tempFileOutputStream;
	String tempFilePath;
	/**
	 * Static, so shared by every instance; when false, WriteMP4 passes DesInfo instead of SPS and
	 * PPS.
	 */
	public static boolean isH264 = true;
	byte[] SPS;
	byte[] PPS;
	byte[] DesInfo;

	/**
	 * 初始化MP4文件，设置分辨率帧率以及临时的未编辑的mp4文件路径，已存在的临时文件会被删除
	 * 
	 * @param width
	 * @param height
	 * @param FPS
	 * @param path
	 * @return
	 */
	public boolean initMP4Writer(int width,int height,int FPS,String path){
		// Returns false only if the temp file cannot be opened; the old temp file is deleted first
		// so the append-mode stream below starts empty, and a new recording starts with no sizes.
		boolean bsuccess = true;
		this.width=width;
		this.height=height;
		this.FPS=FPS;

		this.tempFilePath = path;
		File tempFile = new File(tempFilePath);
		isFisrtRun = true;
		FrameSizelist.clear();
		FrameTypelist.clear();
		if(tempFile.exists()){
			tempFile.delete();
		}

		try {
			if(tempFileOutputStream != null){
				tempFileOutputStream.close();
			}
			tempFileOutputStream = new FileOutputStream(tempFilePath,true);
		} catch (IOException e) {
			bsuccess = false;
			e.printStackTrace();
		}

		return bsuccess;
	}

	/**
	 * 设置视频宽高帧率
	 * 
	 * @param width
	 * @param height
	 * @param FPS
	 * @return
	 */
	public boolean SetMP4WHF(int width,int height,int FPS){
		this.width=width;
		this.height=height;
		this.FPS=FPS;

		return true;
	}

	/**
	 * 写裸数据帧到临时文件
	 * 
	 * @param mdata
	 *            h264裸数据
	 * @throws IOException
	 */
	public void writeQueue(byte[] mdata) throws IOException{
		SourceFrame tempsf = new SourceFrame();

		// The header byte is read at avpos+4, so a 4-byte start code is assumed; a frame with no
		// start code or nothing after it is skipped unrecorded.
		int avpos = OWSPUtil.getFirstNalu(mdata);
		if(avpos < 0 || avpos + 4 >= mdata.length){
			return;
		}
		// The low five bits are the H.264 nal_unit_type; IDR (5), SEI (6), SPS (7) or PPS (8)
		// first marks the frame as a key frame.
		int frametype = (mdata[avpos + 4]&0x1F);
		if(frametype==0x05||frametype==0x06||frametype==0x07||frametype==0x08){
			tempsf.type=0;
			tempsf.iData=getOneFrame(mdata,avpos, mdata.length);
			isFisrtRun = false;
		}
		else{
			if(isFisrtRun){
				return;//不足一帧不做处理
			}
			tempsf.type=1;
			tempsf.iData=getPFrame(mdata,mdata.length);
		}
		tempFileOutputStream.write(tempsf.iData);
		tempFileOutputStream.flush();
		FrameSizelist.add(tempsf.iData.length);
		FrameTypelist.add(tempsf.type);
	}

	/**
	 * 对h264数据进行封装，写入mp4文件，临时文件tempFileOutputStream关闭并删除
	 * 
	 * @param filePath
	 *            输出文件路径
	 * @return
	 */
	public boolean WriteMP4(String filePath){
		DataOutputStream	out = null;
		FileInputStream 	tempInput = null;
		try {
			tempFileOutputStream.close();
			boolean bSuccess=false;
			File openFile = new File(tempFilePath);
			if(openFile.exists()){
				out =new DataOutputStream(new FileOutputStream(filePath));
				tempInput = new FileInputStream(openFile);
				// Capacity grows 8 bytes per frame over a 10240 base, e.g. 100 frames give 11040.
				_mp4Chunk = new MP4Chunk(FrameSizelist.size(),10240+FrameSizelist.size()*8);
				_mp4Chunk.initWriter(FPS,width, height);
				if(isH264){
					_mp4Chunk.setSPSandPPS(SPS,PPS);
				}
				else{
					_mp4Chunk.setDesInfo(DesInfo);
				}

				// Read before any writeChunk call, so it splits the buffer: bytes before lastindex
				// go ahead of the temp file's frame data, and bytes added by writeChunk and
				// endWrite go after it.
				int lastindex = getMP4FileSize();
				for( int	i = 0;i<FrameSizelist.size();i++){
					_mp4Chunk.writeChunk(FrameTypelist.get(i), FrameSizelist.get(i));
				}
				_mp4Chunk.endWrite(lastindex);
				out.write(getMP4File(),0,lastindex);
				out.flush();

				int iread = -1;
				byte[] buff = new byte[1024*1024];
				while ((iread = tempInput.read(buff))!=-1) {
					out.write(buff, 0, iread);
					out.flush();
				}
				tempInput.close();
				openFile.delete();
				out.write(getMP4File(), lastindex, getMP4FileSize()-lastindex);
				out.flush();
				out.close();
				bSuccess = true;

			}
			else{
				bSuccess=false;
			}
			return bSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(out != null){
					out.close();
				}
				if(tempInput != null){
					tempInput.close();
				}
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}

	}
	
	// 返回内存中MP4缓存区数
		public byte[] getMP4File() {
			return _mp4Chunk.getChunkBuf();
		}

		// 返回内存中MP4缓存区长度
		public int getMP4FileSize() {
			return _mp4Chunk.getChunkSize();
		}
		
		public int getMP4FrameSize(){
			return FrameSizelist.size();
		}

	/**
	 * Walks consecutive NAL units from index, overwriting each 4-byte start code in place with
	 * OWSPUtil.LittleEdition of its length and copying SPS and PPS. It stops at any other type or
	 * a length running past the array. The caller's array is returned itself when index is 0,
	 * otherwise copied from index.
	 */
	public byte[] getOneFrame( byte[]frameSource,int index,int ilen ){
		int iInc = index;
		int nlen = 0;
		while(iInc+4<ilen){
			int naluhead = (frameSource[iInc+4]&0x1F);
			if(naluhead==0x06){
				nlen = OWSPUtil.getNalLen(frameSource, iInc+4);
				if(!isNalInBounds(frameSource, iInc+4, nlen)){
					break;
				}
				byte[] cc = OWSPUtil.LittleEdition(nlen);
				for( int	i = 0;i<4;i++){
					frameSource[iInc+i] = cc[i];
				}
				iInc+=(nlen+4);
			}
			else if(naluhead==0x07){
				byte[] mdata ;
				nlen = OWSPUtil.getNalLen(frameSource, iInc+4);
				if(!isNalInBounds(frameSource, iInc+4, nlen)){
					break;
				}
				mdata = new byte[nlen];
				System.arraycopy(frameSource, iInc+4, mdata, 0, nlen);
				SPS = mdata;
				byte[] cc = OWSPUtil.LittleEdition(nlen);
				for( int	i = 0;i<4;i++){
					frameSource[iInc+i] = cc[i];
				}
				iInc+=(nlen+4);
			}
			else if(naluhead==0x08){
				byte[] mdata ;
				nlen = OWSPUtil.getNalLen(frameSource, iInc+4);
				if(!isNalInBounds(frameSource, iInc+4, nlen)){
					break;
				}
				mdata = new byte[nlen];
				System.arraycopy(frameSource, iInc+4, mdata, 0, nlen);
				PPS = mdata;
				byte[] cc = OWSPUtil.LittleEdition(nlen);
				for( int	i = 0;i<4;i++){
					frameSource[iInc+i] = cc[i];
				}
				iInc+=(nlen+4);
			}
			else if(naluhead==0x05){
				nlen = OWSPUtil.getNalLen(frameSource, iInc+4);
				if(!isNalInBounds(frameSource, iInc+4, nlen)){
					break;
				}
				byte[] cc = OWSPUtil.LittleEdition(nlen);
				for( int	i = 0;i<4;i++){
					frameSource[iInc+i] = cc[i];
				}
				iInc+=(nlen+4);
			}
			else if(naluhead==0x01){
				nlen = OWSPUtil.getNalLen(frameSource, iInc+4);
				if(!isNalInBounds(frameSource, iInc+4, nlen)){
					break;
				}
				byte[] cc = OWSPUtil.LittleEdition(nlen);
				for( int	i = 0;i<4;i++){
					frameSource[iInc+i] = cc[i];
				}
				iInc+=(nlen+4);
			}
			else{
				break;
			}
		}

		byte[] mdata;
		if(index>0){
			mdata = new byte[ilen-index];
			System.arraycopy(frameSource, index, mdata, 0, mdata.length);
		}
		else {
			mdata = frameSource;
		} 
		return mdata;
	}

	/**
	 * Written as start <= length - len so start + len cannot overflow; a 100-byte array with start
	 * 4 accepts len 96 and rejects 97.
	 */
	private static boolean isNalInBounds(byte[] src, int start, int len){
		return len >= 0 && start >= 0 && start <= src.length - len;
	}

	/**
	 * Scans byte by byte for 00 00 00 01 and, on each hit, writes the previous unit's length over
	 * its start code. For 24 bytes with start codes at 0 and 14, the hit at 14 writes 10 at offset
	 * 0 and the tail step writes 24-14-4 = 6 at 14.
	 */
	public byte[] getPFrame( byte[]frameSource,int ilen ){

		int index = OWSPUtil.getFirstNalu(frameSource);
		int	iInc = index;
		
		int nInc = iInc;
		int	lastInc = 0;
		while(nInc+4<=ilen){
			if( frameSource[nInc] != 00 || frameSource[nInc+1] != 00 || frameSource[nInc+2] != 00 || frameSource[nInc+3] != 01 ){
				nInc++;
				continue;
			}
			
			// The start code at offset 0 has no earlier unit to close, so it is only skipped.
			if(nInc>0){
				int	 nLen = nInc-lastInc-4;
				byte[] cc = OWSPUtil.LittleEdition(nLen);
				for( int	i = 0;i<4;i++){
					frameSource[lastInc+i] = cc[i];
				}
				lastInc = nInc;
			}
			nInc+=4;
		}

		int	 nLen = ilen-lastInc-4;
		byte[] cc = OWSPUtil.LittleEdition(nLen);
		for( int	i = 0;i<4;i++){
			frameSource[lastInc+i] = cc[i];
		}

		byte[] mdata;
		if(iInc>0){
			mdata = new byte[ilen-iInc];
			System.arraycopy(frameSource, iInc, mdata, 0, mdata.length);
		}
		else {
			mdata = frameSource;
		} 
		return mdata;
	}

}
