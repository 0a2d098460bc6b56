/*
 * Shows favorites as a two-level list: group rows (level 0) and entries tied to a group by a
 * shared parentid. The field list holds whatever the ListView currently shows. currentlevel
 * records whether that is the group list or one group's children. Every edit (add, rename, delete)
 * changes the app's favorite list, saves it with SaveRecord.SaveFavorite, rebuilds list and posts
 * REFRESH. MyHandler then pushes list into the adapter and sets the title bar for the current
 * level. Tapping an entry row hands that entry to AddToPlayListener, if one is set.
 */
package com.lorriro.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DevInfo;
import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.adapter.FavoriteAdapter;
import com.lorriro.helper.AddToPlayListener;
import com.lorriro.helper.SaveRecord;
import com.lorriro.helper.Show;
import com.lorriro.helper.Utils;
import com.lorriro.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;
import java.util.List;

public class FgFavorite extends Fragment implements OnClickListener {

	/**
	 * Rows on screen: group rows at currentlevel 0, otherwise one group's children. Navigation and
	 * edits reassign it before posting REFRESH, so the adapter only sees the change in
	 * handleMessage.
	 */
	public List<DevInfo> list;
	private FavoriteAdapter adapter;
	private ListView lv;
	private AppMain app;
	private SlidingMenu sm;
	private View view;
	public ImageView title_right_image;
	private final int REFRESH = 1;
	public MyHandler handler = new MyHandler();
	Context con;
	FgPreview fgPreview;
	Dialog builder;
	private EditText etGroupName;
	/**
	 * Name of the row last long-pressed. The group menu's rename and delete, and the rename
	 * dialog, find their group by this name.
	 */
	String tempName = "";
	/**
	 * Set to 0 on the group list and raised by opening a group. The back button lowers it. Any
	 * non-zero value makes the handler show the back icon and hide the add-group button.
	 */
	public int currentlevel = 0;
	private TextView title_center;
	private ImageView showmenu;
	
	AddToPlayListener AddToPlayListener;
	
	public AddToPlayListener getAddToPlayListener() {
		return AddToPlayListener;
	}

	public void setAddToPlayListener(AddToPlayListener addToPlayListener) {
		AddToPlayListener = addToPlayListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		con=this.getActivity();
		
		// The inflated view is kept across calls so its state survives. It may still be attached
		// to the old container, so it is detached below before being returned; Android throws if a
		// view that already has a parent is added again.
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		getData(view);
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// The page opens again on the group list, with its title bar.
			currentlevel = 0;
			loadFavoriteList();
			handler.sendEmptyMessage(REFRESH);
		}
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.favorite, container, false);
		app = (AppMain) getActivity().getApplication();
		lv = (ListView) view.findViewById(R.id.helper_list_lv);
		title_center = (TextView) view.findViewById(R.id.title_center);
		title_center.setText(R.string.main_category_favorite);

		title_right_image = (ImageView) view
				.findViewById(R.id.title_right_image);
		showmenu = (ImageView) view.findViewById(R.id.title_left_image);

		Drawable btnDrawable = this
				.getResources()
				.getDrawable(
						R.drawable.fav_title_favorite_addgroup_selector);
		title_right_image.setBackgroundDrawable(btnDrawable);
		title_right_image.setVisibility(View.VISIBLE);
		setListeners();
		onClick(view);
	}

	private void getData(View view) {		
		// Group rows come first. initFavoriteList may then seed a default group, and only after
		// that is the adapter built on the final list.
		list = Utils.GetGroupList(app.getFavoriteList());
		initFavoriteList();
		adapter = new FavoriteAdapter(getActivity(), list);
		lv.setAdapter(adapter);
	}

	private void initFavoriteList() {
		con=this.getActivity();
		// With no favorites stored (null or empty), a default group named from fav_defaultname is
		// created. It becomes the app's favorite list and is saved at once, so the screen never
		// starts empty.
		if (app.getFavoriteList() == null || app.getFavoriteList().size() == 0) {
			String groupName = con
					.getString(R.string.fav_defaultname);

			DevInfo info = new DevInfo();
			info.setLevel(0);
			info.setDevName(groupName);
			// parentid is what children are matched on. Rename changes only devName, so a group's
			// children stay linked to it after renaming.
			info.setParentid(groupName);
			list.add(info);

			app.setFavoriteList(list);
			SaveRecord.SaveFavorite(app.favoriteXmlName,
					app.getFavoriteList());
		}
	}

	/**
	 * Same steps as getData; onHiddenChanged calls it to rebuild the group list each time the
	 * fragment is shown again.
	 */
	private void loadFavoriteList() {
		list = Utils.GetGroupList(app.getFavoriteList());
		initFavoriteList();
		adapter = new FavoriteAdapter(getActivity(), list);
		lv.setAdapter(adapter);
	}

	private void setListeners() {		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A group row opens its children: list becomes GetChildList on the group's
				// parentid and currentlevel rises. An empty group still raises the level and
				// refreshes, adding only a no_channel toast, so the back button behaves the same
				// either way.
				if (list.get(position).level == 0) {				
					String name = list.get(position).getDevName();
					// 显示下级类别的设备
					list = Utils.GetChildList(app
							.getFavoriteList(), list.get(position).parentid);
					if (list.size() != 0) {
						// Set here because the handler leaves the title alone when currentlevel is
						// non-zero.
						title_center.setText(name);
						
						handler.sendEmptyMessage(REFRESH);						
						currentlevel++;
					} else {
						Toast.makeText(getActivity().getBaseContext(),
								R.string.no_channel, Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(REFRESH);
						currentlevel++;
					}
				} else {
					// Entry rows are played rather than opened. If no listener was set, the tap
					// does nothing.
					DevInfo info = list.get(position);
					if(AddToPlayListener != null){
						AddToPlayListener.addToPlay(info);
					}					
					
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// 如果是组 显示修改、删除等功能
				tempName = list.get(position).getDevName();
				// Group rows get the rename/delete sheet. Entry rows get a delete confirmation.
				if (list.get(position).level == 0) {
					showGroupMenu();
				} else {
					new AlertDialog.Builder(con)
							.setMessage(R.string.common_msg_del_confirm)
							.setPositiveButton(R.string.positive,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// Removes the first stored entry equal to the pressed
											// row. list is still the old child list while the new
											// one is built below, so list.get(position) still
											// reads the pressed row.
											for (int i = 0; i < app
													.getFavoriteList().size(); i++) {
												DevInfo info = app
														.getFavoriteList()
														.get(i);
												if (list.get(position).equals(
														info)) {
													app.getFavoriteList().remove(
															info);													
													break;
												}
											}

											list = Utils.GetChildList(app
													.getFavoriteList(),
													list.get(position).parentid);
											SaveRecord.SaveFavorite(
													app.favoriteXmlName,
													app.getFavoriteList());
											dialog.dismiss();

											handler.sendEmptyMessage(REFRESH);

										}
									}).setNegativeButton(R.string.negative, null)
							.show();
				}
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});
		title_right_image.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Opens the name dialog in add mode, with an empty field.
				showEdit(false);
			}
		});
		showmenu.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// At a child level, one step back rebuilds the group list. At the top level, the
				// button opens the sliding menu instead, when one was set.
				if (currentlevel > 0) {
					currentlevel--;
					list = Utils.GetGroupList(app.getFavoriteList());
					handler.sendEmptyMessage(REFRESH);
				} else {
					if (sm != null) {
						sm.showMenu();
					}
				}
			}
		});
	}



	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}


	/**
	 * The sheet is built once and reused. Its three buttons route to this fragment's onClick, and
	 * a tap on pop_layout shows the fav_prompt toast.
	 */
	void showGroupMenu() {
		if (builder == null) {
			builder = new Dialog(getActivity(),R.style.MMTheme_DataSheet);
			
		    LayoutInflater inflater = LayoutInflater.from(con); 
		    View view = inflater.inflate(R.layout.fav_alert_dialog,null);      
		    view.findViewById(R.id.btn_fav_rename).setOnClickListener(this);
		    view.findViewById(R.id.btn_fav_delete).setOnClickListener(this);
		    view.findViewById(R.id.btn_fav_cancel).setOnClickListener(this);
		    view.findViewById(R.id.pop_layout).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Toast.makeText(getActivity(), getString(R.string.fav_prompt), Toast.LENGTH_SHORT).show();				}});
		    builder.setContentView(view);
		   
		}
		builder.show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_fav_rename:
			// Opens the name dialog prefilled with tempName, then closes the sheet.
			showEdit(true);
			builder.dismiss(); 
			break;  
		case R.id.btn_fav_delete:
			// The sheet is dismissed at once, below, while the confirmation stays up. Dismissing
			// it again on confirm does no harm.
			new AlertDialog.Builder(con) 
            .setMessage(con.getString(R.string.common_msg_del_confirm))
            .setPositiveButton(R.string.positive,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {
                            for (int i = 0; i < app
                                    .getFavoriteList().size(); i++) {
                                DevInfo info = app
                                        .getFavoriteList()
                                        .get(i);

                                // Groups (level 0) are matched by name. The group entry is removed
                                // first, then every entry whose parentid matches it. The break ends
                                // the outer loop, so removing items does not shift indices under it.
                                if (info.level == 0 && tempName.equals(info
                                        .getDevName())) {
                                    app.getFavoriteList().remove(
                                            info);
                                    // Children are collected after the group is removed, using the
                                    // group's parentid. That is its first name even if it was
                                    // renamed later.
                                    List<DevInfo> childlist = Utils
                                            .GetChildList(app
                                                            .getFavoriteList(),
                                                    info.parentid);
                                    for (int j = 0; j < childlist
                                            .size(); j++) {
                                        app.getFavoriteList()
                                                .remove(
                                                        childlist
                                                                .get(j));
                                    }
                                    break;
                                }
                            }

                            // After a group is deleted the screen goes back to the group list.
                            list = Utils
                                    .GetGroupList(app
                                            .getFavoriteList());
                            SaveRecord.SaveFavorite(
                                    app.favoriteXmlName,
                                    app.getFavoriteList());

                            builder.dismiss();
                            dialog.dismiss();
                            handler.sendEmptyMessage(REFRESH);
                        }
                    })
            .setNegativeButton(R.string.negative, null)
            .show();
			builder.dismiss(); 
			break;  
		case R.id.btn_fav_cancel:
			builder.dismiss(); 
			
			break; 
		}
	}


	void showEdit(final boolean isEdit) {
		// isEdit true renames the group named tempName; false creates a new group. A fresh field
		// is made per call, capped at 20 characters.
		etGroupName = new EditText(getActivity());
		etGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		if (isEdit) {
			etGroupName.setText(tempName);
		}
		Dialog nDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.common_name_input)
				.setIcon(android.R.drawable.btn_star).setView(etGroupName)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String groupName = etGroupName.getText()
										.toString().trim();

								// A name is rejected if it matches a shown row's devName or any
								// group's parentid. This check runs before the empty-name check.
								boolean isExsit = false;
								List<DevInfo> listTemp = Utils
										.GetGroupList(app.getFavoriteList());

								for (int i = 0; i < listTemp.size(); i++) {
									// A renamed group keeps its old name as parentid, so that
									// name stays taken too.
									if (groupName.equals(list.get(i).devName)
											|| groupName.equals(listTemp.get(i).parentid)) {
										isExsit = true;
									}
								}

								if (isExsit) {
									Show.toast(con, R.string.common_name_exist);
									try {
										// The superclass of the AlertDialog is Dialog, which
										// declares mShowing. With it false, the automatic dismiss
										// after the button click finds the dialog not showing, so
										// the dialog stays open for another try. If reflection
										// throws, the trace is printed and the dialog simply
										// closes.
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，表示对话框已关闭
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else if (groupName.equals("")) {
									Toast.makeText(getActivity(),
											R.string.fav_name_null,
											Toast.LENGTH_SHORT).show();
									
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，表示对话框已关闭
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}								
								} else {
									if (isEdit) {	
										
										// Only the first level-0 entry named tempName is renamed.
										// Its parentid is kept, so its children follow it.
										for (int i = 0; i < app
												.getFavoriteList().size(); i++) {
											DevInfo item = app
													.getFavoriteList()
													.get(i);
											if (item.level == 0 && tempName.equals(item
													.getDevName())) {
												item.setDevName(groupName);												
												break;
											}
										}
										
										list = Utils.GetGroupList(app
												.getFavoriteList());
										SaveRecord.SaveFavorite(
												app.favoriteXmlName,
												app.getFavoriteList());
										dialog.dismiss();

										handler.sendEmptyMessage(REFRESH);
									} else {
										// The new group is added to the app's favorite list and
										// saved, and list is rebuilt as the group list. parentid
										// equals the name, for example "Home"/"Home".
										list = app.getFavoriteList();
										etGroupName.setText("");
										
										DevInfo info = new DevInfo();
										info.setLevel(0);
										info.setDevName(groupName);
										info.setParentid(groupName);
										list.add(info);
										
										app.setFavoriteList(list);
										list = Utils.GetGroupList(app
												.getFavoriteList());
										SaveRecord.SaveFavorite(
												app.favoriteXmlName,
												app.getFavoriteList());
										
										adapter.notifyDataSetChanged();
										handler.sendEmptyMessage(REFRESH);

									}
									// mShowing is restored to true on success because an earlier
									// rejected attempt may have left it false. Without this, the
									// dialog would not close.
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为true，使对话框可以正常关闭
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						})
				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel restores mShowing as well, so cancelling after a rejected
								// name still closes the dialog.
								try {
									Field field = dialog
											.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以正常关闭
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create();
		nDialog.show();
	}
	
	/**
	 * An inner class that reads the fragment's fields directly. REFRESH copies list into the
	 * adapter, then switches the title bar: back icon and no add button below the top level; at
	 * level 0, the favorites title, menu icon and add button.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				adapter.refresh(list);
				if (currentlevel != 0) {
					title_right_image.setVisibility(View.GONE);
					showmenu.setBackgroundResource(R.drawable.title_btn_back);
				} else {
					title_right_image.setVisibility(View.VISIBLE);
					title_center.setText(R.string.main_category_favorite);
					showmenu.setBackgroundResource(R.drawable.title_menu_btn);
				}
				break;
			}
		}
	}

}
