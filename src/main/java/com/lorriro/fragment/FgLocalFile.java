/*
 * Hosts the local photo and video pages as child fragments under one title bar, putting one into
 * localfile_fragment_content through the child fragment manager when a tab is tapped. The root
 * view and both child fragments are created once and reused. currentFragment remembers the page
 * shown, so a rebuilt view restores it. Showing this fragment again after it was hidden always
 * returns to the photo tab.
 */
package com.lorriro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrirel.R;
import com.lorriro.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;

public class FgLocalFile extends Fragment {
	public FgLocalPhoto localGridPhotoFragment;
	public FgLocalVideo localGridVideoFragment;
	public View rootView;	
	public Button back,localfile_manage;
	private Button videoTag, photoTag;

	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * The page last passed to showFragment; it stays null until the first view is built, when the
	 * photo tab is chosen.
	 */
	private Fragment	currentFragment = null;
	// 要求只能加载一个fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views, listeners and child fragments are set up only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.localfile_grid, container,
					false);
			back = (Button) rootView.findViewById(R.id.localfile_title_back);
			videoTag = (Button) rootView.findViewById(R.id.localfile_tag_video);
			photoTag = (Button) rootView.findViewById(R.id.localfile_tag_photo);
			localfile_manage = (Button) rootView.findViewById(R.id.localfile_manage);
			if (localGridPhotoFragment == null)
				localGridPhotoFragment = new FgLocalPhoto();
			if (localGridVideoFragment == null)
				localGridVideoFragment = new FgLocalVideo();

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sm != null) {
						sm.showMenu();
					}
				}
			});
			videoTag.setOnClickListener(onClickListener);

			photoTag.setOnClickListener(onClickListener);
		}
		// 每次加载时从旧父视图中移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can be in only one parent, so the reused root is detached from its old container
		// first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (currentFragment == null) {
			videoTag.setSelected(false);
			photoTag.setSelected(true);
			showFragment(localGridPhotoFragment);
		} else {
			showFragment(currentFragment);
		}
		return rootView;
	}

	/*
	 * 通过反射清空子fragmentmanager，重新附加时会重新创建
	 */
	@Override
	public void onDetach() {
		// If the support Fragment's private mChildFragmentManager field can't be found or set, the
		// exception is rethrown unchecked and detaching fails.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("FgLocalFile", "[onHiddenChanged] hidden=" + hidden);
		if (hidden == false) {
			// Coming back into view resets the tabs to photo. If FgLocalPhoto.isSnap is set, the
			// photo list is reloaded on a new thread; isSnap itself is not cleared here.
			videoTag.setSelected(false);
			photoTag.setSelected(true);
			if (FgLocalPhoto.isSnap) {
				localGridPhotoFragment.new LoadDataThread().start();
			}
			showFragment(localGridPhotoFragment);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (videoTag == v) {
				showFragment(localGridVideoFragment);
				videoTag.setSelected(true);
				photoTag.setSelected(false);
			} else if (photoTag == v) {
				showFragment(localGridPhotoFragment);
				videoTag.setSelected(false);
				photoTag.setSelected(true);
			}
		}
	};

	private void showFragment(Fragment localFragment) {
		currentFragment = localFragment;
		// The manage button goes back to its normal background on every switch.
		rootView.findViewById(R.id.localfile_manage).setBackgroundResource(R.drawable.localfile_manage_btn);
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes whatever page is in the container before adding the new one; commit
		// schedules the change rather than running it at once.
		transaction.replace(R.id.localfile_fragment_content, localFragment);
		transaction.commit();
	}

}
