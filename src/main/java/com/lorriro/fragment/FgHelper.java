/*
 * Builds the help screen: one row per title in help_listtitile_item, each with a next arrow.
 * Tapping a row opens AcHtmlHelper and passes the row position under intentName. The left title
 * button opens the sliding menu when setSm has supplied one.
 */
package com.lorriro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrirel.R;
import com.lorriro.activity.AcHtmlHelper;
import com.lorriro.adapter.HelperListAdapter;
import com.lorriro.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FgHelper extends Fragment {
    /**
     * Extra key for the tapped row's index, which AcHtmlHelper receives.
     */
    public static final String intentName = "htmlpage";

	private String[] helpertitle;
	private SlidingMenu sm ;
	/**
	 * Eight page names. Clicks on positions 0 to 7 start AcHtmlHelper; rows beyond them open
	 * nothing.
	 */
	public static String[] helperPageArr = new String[]{"Declare", "NewFeture", "LivePlay", "PlayBack", "DeviceManage","FileManage","Favorite", "About"};

	List<Map<String, Object>> list;
	private ListView lv;
	private ImageView title_left_image;
	private TextView title_center;
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.helper, container, false);
		
		helpertitle = getResources().getStringArray(R.array.help_listtitile_item);
		// getData must run first, because initData builds the adapter from list.
		getData();
		initData(view);
		// Reads index 2, so the title array needs at least three items or this line throws
		// ArrayIndexOutOfBoundsException.
		System.out.println("帮助取值"+helpertitle[2]);
		setListeners();
		return view;
	}
	private void setListeners() {	
		title_left_image.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if (sm != null) {
					sm.showMenu();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(position>=0&& position<helperPageArr.length){
					 Intent intent = new Intent(getActivity(),AcHtmlHelper.class);
					 intent.putExtra(intentName, position);
					 startActivity(intent);
				}
				
				
			}
		});
		
	}
	private void getData() {
		list=new ArrayList<Map<String, Object>>();
		for (int i = 0; i < helpertitle.length; i++) {
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("helperItemTitle", helpertitle[i]);
			map.put("helperItemImage", R.drawable.list_next );
			list.add(map);
		}	
	}
	private void initData(View view) {
		title_left_image=(ImageView)view.findViewById(R.id.title_left_image);
		lv = (ListView) view.findViewById(R.id.helper_list_lv);
		lv.setAdapter(new HelperListAdapter(getActivity().getBaseContext(), list));
		title_center=(TextView)view.findViewById(R.id.title_center);
		title_center.setText(R.string.main_category_help);
	}
	

}
