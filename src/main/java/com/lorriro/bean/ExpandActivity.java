/*
 * Shows a two-level expandable list of devices and their channels, built from fixed sample data,
 * with at most one group open at a time. initData must run before the adapter is built, because
 * the adapter is given groupData and childData. Each GroupBean holds the same ChildBean list that
 * childData stores, so a change to a child shows through both.
 */
package com.lorriro.bean;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrirel.R;

import java.util.ArrayList;

public class ExpandActivity  extends Activity implements View.OnClickListener {

	private ExpandableListView expandableListView;
	private ArrayList<GroupBean> groupData;            // 一级列表的数据
	private ArrayList<ArrayList<ChildBean>> childData; // 二级列表的数据
	private LinearLayout see_parent;
	private ImageView title_dev_add;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.main);
		
		initData(); // 测试数据
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		title_dev_add = (ImageView) findViewById(R.id.title_dev_add);
		final MyExpandableListAdapter Adapter = new MyExpandableListAdapter(ExpandActivity.this, groupData, childData);
		
		// 展开一个分组时折叠其他分组
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {

				// Every other group is collapsed on each expansion: with two groups, expanding
				// group 1 collapses group 0.
				for(int i = 0; i  < Adapter.getGroupCount(); i++){  
					if(groupPosition != i ){  
						expandableListView.collapseGroup(i);  
					}   
				} 
			}
		});		
		
	   expandableListView.setAdapter(Adapter);
		title_dev_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

	}
	private void initData() {
		// dev_name needs at least as many entries as channel has rows, since the outer loop
		// indexes both with i.
		String[] dev_name = {"Demo", "蓝天"};
		String[][] channel = {{ "通道一", "通道二", "通道三","通道四" }, { "通道五", "通道六", "通道七", "通道八"}};		
	        			
		childData = new ArrayList<ArrayList<ChildBean>>();
		groupData = new ArrayList<GroupBean>();		
		for (int i = 0;i < channel.length ;i++) {			
			ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();
			for (int j = 0 ; j < channel[i].length ;j++) {
				// Passing j makes the index restart at 0 in each group, so the first entry of the
				// second group gets channel 0 and the name suffix " 1".
				ChildBean childBean = new ChildBean(false, channel[i][j], j);
				childBeans.add(childBean);
			}
			childData.add(childBeans);	
			GroupBean groupBean = new GroupBean();
			groupBean.setTitle(dev_name[i]);
			groupBean.setChildBeans(childBeans);
			groupData.add(groupBean);
		}
		}

		@Override
	    public void onClick(View view) {
		  }


 }
