/*
 * Adds the channel passed as the Serializable extra "devinfo" to a favorites group chosen from a
 * list. Groups come from Utils.GetGroupList over the app's favorite list, and an empty favorite
 * list first gets a default level-0 group that is saved at once. Tapping a group makes the channel
 * a level-1 entry under that group's parentid, rejects it with a toast when the same parent, name
 * and channel already exist, and otherwise appends it, saves to favoriteXmlName and closes with
 * result 119. The same result 119 is set when closing through an outside touch or the back key.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DevInfo;
import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.helper.SaveRecord;
import com.lorriro.helper.Utils;

import java.util.List;

public class AcSelectFavorite extends Activity implements AdapterView.OnItemClickListener
{
	private List<DevInfo>	list;		// 字段类型是因为要和FavoriteList类型统一。
	private MyAdapter	adapter;
	private DevInfo info;
	private AppMain app;

	private ListView	lv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set up before setContentView so the window reports outside touches to onTouchEvent.
		setTouchOutsideAc();
		setContentView(R.layout.menu_second_favorite);
		app = (AppMain) getApplication();
		info = (DevInfo) getIntent().getSerializableExtra("devinfo");
		
		initView();
		initData();
	}

	public void initView()
	{
		lv = (ListView) findViewById(R.id.pre_favorite_list);
		lv.setOnItemClickListener(this);
		
	}

	public void initData()
	{
		list = Utils.GetGroupList(app.getFavoriteList());
		
		if(app.getFavoriteList()==null||app.getFavoriteList().size()==0)
		{
			System.out.println("AcSelectFavorite [initData] FavoriteList is NULL, 新建默认");
			// The default group uses its name as both devName and parentid; onItemClick later
			// copies that parentid into the channel.
			String groupName = getString(R.string.fav_defaultname);
			DevInfo info = new DevInfo();
			info.setLevel(0);
			info.setDevName(groupName);	
			info.setParentid(groupName);
			list.add(info);
			// The new group list becomes the app's favorite list and is written to disk right
			// away, so the default group persists even if the user cancels.
			app.setFavoriteList(list);
			SaveRecord.SaveFavorite(app.favoriteXmlName, app.getFavoriteList());
		}
		adapter = new MyAdapter(this, list);
		lv.setAdapter(adapter);
		
	}

	public void setTouchOutsideAc()
	{
		// FLAG_NOT_TOUCH_MODAL passes outside touches to the windows behind, and
		// FLAG_WATCH_OUTSIDE_TOUCH still delivers them here as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 如果是表示在Activity之外按下了
		boolean result = false;
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
			Log.i("AcSelectFavorite", "[onTouchEvent] touch ACTION_OUTSIDE");
			// 119 is the result code for every way this screen closes.
			setResult(119);
			finish();
			result = true; // 表示已经处理过了
		}
		else
		{
			// 事件交给系统处理
			result= super.onTouchEvent(event);
		}
		return result;
	}

	// 按了BackKey ,也要销毁
	@Override
	public void onBackPressed()
	{
		Log.i("AcSelectFavorite", "[onBackPressed] BackKeyDown!");
		setResult(119);
		finish();
		super.onBackPressed();
	}

	class MyAdapter extends BaseAdapter
	{
		private List<DevInfo>	list;
		private LayoutInflater	inflater;

		public MyAdapter(Context con, List<DevInfo> list)
		{
			this.list = list;
			inflater = LayoutInflater.from(con);
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the DevInfo; onItemClick reads the list by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// Icon and padding are set only when a row view is inflated; recycled views keep
				// them, so only the name below must be set each time.
				convertView = inflater.inflate(R.layout.acselectfavorite_item, parent, false);
				holder = new ViewHolder(convertView);
				holder.img.setImageResource(R.drawable.favorite_addcamera);
				holder.img.setPadding(0, 20, 40, 0);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// 复用的视图也要重新设置名称
			holder.tv.setText(list.get(position).getDevName());

			return convertView;
		}

		class ViewHolder
		{
			ImageView	img;
			TextView	tv;

			public ViewHolder(View convertview)
			{
				tv = (TextView) convertview.findViewById(R.id.helperItemTitle);
				img = (ImageView) convertview.findViewById(R.id.helperItemImage);
			}

			public ViewHolder()
			{

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 检查该通道是否已在收藏中
		info.setLevel(1);
		// The channel takes the tapped group's parentid, which links it to that group in the
		// favorite list.
		info.setParentid(list.get(position).getParentid());
		 
		  Log.i("AcSelectFavorite", "[onItemClick] listSize="+app.getFavoriteList().size());
	    for(int i=0; i<app.getFavoriteList().size(); i++)
	    {
	    	DevInfo devinfo = app.getFavoriteList().get(i);
	    	// Serial is not compared; for example, channel 2 of a device already saved under the
	    	// same group name and parent gives a toast and saves nothing.
	    	if(devinfo.parentid.equals(info.parentid)
	    			&& devinfo.devName.equals(info.devName) && devinfo.currentChannel == info.currentChannel  )
	    	{

				Toast.makeText(this, R.string.channelexisted, Toast.LENGTH_SHORT).show();
				return;
	    	}
	    }
    	List<DevInfo> mylist = app.getFavoriteList();
		// The entry goes straight into the app's list object, and then that whole list is saved.
		mylist.add(info);
		SaveRecord.SaveFavorite(app.favoriteXmlName, mylist);
		Log.i("AcSelectFavorite", "[onItemClick] finished");
		setResult(119);
		finish();      	
		
	}
}
