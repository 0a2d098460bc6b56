/*
 * Searches a remote device for recorded video files in a time range by handing the work to an
 * AllStreamParser built from connection settings. The constructor stores the context and parser
 * type, InitParam creates the parser, StartSearch or startSearch issues the search, and
 * GetNextVideoFile then returns results one at a time. StopSearch stops and discards the parser.
 * Every search and result call goes through the one StreamParser field, so InitParam must run
 * first.
 */
package com.Player.Core;

import android.content.Context;
import android.util.Log;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.stream.AllStreamParser;

public class SearchVideoFileCore {
	private final String Tag = "SearchVideoFileCore";
	public int checkconnection = 0;
	public Thread	dataRecivethread = null;
	public int CurChanelIndex = 0;
	private AllStreamParser StreamParser = null;
	public String Address = null;
	public int Port = 0;
	public String Username = null;
	public String Password = null;
	public int StreamParserType = 0;
    public String CompanyIdentity = "";
    public String imsi = "";
    public Context mContext;
	
	public SearchVideoFileCore(Context cxt, int ParseType){
		Log.d(Tag, "###### new SearchVideoFileCore");		
		mContext = cxt;
		StreamParserType = ParseType;
		CompanyIdentity = mContext.getPackageName();
	}
	
	public void InitParam(String adrress,int port,String usrname,String pswd,int chn,int parseType,int mediaStreamType){
		Address=adrress;
		Port=port;
		Username=usrname;
		Password=pswd;
		Address = Address.replaceAll("http://", "");
		CurChanelIndex=chn;
		StreamParserType = parseType;
		StreamParser= new AllStreamParser(Address, port, chn, usrname, pswd, parseType, mediaStreamType);
	}
	
	/**
	 * Maps the parser's result to three cases: a negative result becomes -1, zero returns 0 and a
	 * positive value passes through. Any exception thrown during the call, including one from a
	 * parser that was never created, also gives -1.
	 */
	public int StartSearch(Date_Time Starttime, Date_Time Endtime, int Channel, int RecordType){
		try {
			Log.d(Tag, "###### StartSearch ########" );
			int ret= StreamParser.SearchVideoFile(Starttime, Endtime, Channel, RecordType);
			if(ret<=0){					
				Log.e(Tag,"[StartSearch] SearchVideoFile failed");					
				if(ret <0)
					return -1;
				else
					return 0;					
			}					
			else{				
				return ret;
			}
		} catch (Exception e) {
			Log.e("SearchVideoFile","[StartSearch] SearchVideoFile failed");
			return -1;
		}
	}
	
	/*!
	 * \brief
	 * 开始远程搜索本地录像文件
	 * 
	 * \param star_time
	 * 开始搜索的时间
	 * 
	 * \param end_time
	 * 结束搜索的时间
	 * 
	 * \returns
	 * -1 -- 失败
	 * 
	 */
	public int startSearch(Date_Time star_time, Date_Time end_time)
	{	
	    int ret = 0;
	    try {
	        if(StreamParser == null)
	        {
	            Log.e("SearchVideoFileCore", "error! mStreamParser = null");
	            ret = -1;
	        }
	        else
	        {	
	        	// Searches the channel stored by InitParam with record type 3. Unlike StartSearch,
	        	// a zero result passes through without being logged.
	        	ret = StreamParser.SearchVideoFile(star_time, end_time, CurChanelIndex,3);
	            if(ret<0)
	            {
	            	ret = -1;
	            }
	        }
	    } catch (Exception e) {
	    	Log.e("SearchVideoFileCore", "error! an Exception occured!");
	    	ret = -1;
	    }
	    
	    return ret;
	}
	
	public TVideoFile GetNextVideoFile(){
		if(StreamParser!=null)
			return StreamParser.GetOneVideoFile();
		else
			return null;
	}
	
	/**
	 * Always returns 1. Afterwards GetNextVideoFile returns null until InitParam builds a new
	 * parser.
	 */
	public int StopSearch()
    {
        if (StreamParser != null)
        {
        	StreamParser.Stop();
        	StreamParser = null;
        }
        return 1;
    }
}
