/*
 * Full-screen viewer that pages through the photo list FgLocalPhoto holds in a static field,
 * starting at the "position" extra. Each photo is decoded with Utility.getBitmap, scaled to the
 * screen width and kept in map. Posting MESSAGE makes the handler show it, bind a new Imagesee to
 * the view and update the "n/total" counter. A static drawable set before launch is shown instead
 * of loading a file. Previous and next wrap around the list, and delete asks for confirmation,
 * then removes the file and the list entry.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.Utility;
import com.talrirel.R;
import com.lorriro.adapter.Imagesee;
import com.lorriro.bean.MediaListItem;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.utils.LocalFile;

import java.util.List;

public class ImageViewerActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private ImageView img;
	/**
	 * This is the same list object as FgLocalPhoto.data, so removals made here also change that
	 * fragment's list.
	 */
	private List<MediaListItem> data;
	private int position;
	private TextView pageNumber;
	private Button back, last, next, save, delete;
	private static int MESSAGE = 0x0;
	private Imagesee deal;

	/**
	 * If a caller sets this through setDrawable before starting the activity, onCreate shows it
	 * and skips decoding; onDestroy clears it for the next launch.
	 */
	private static Drawable drawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.localfile_photo_see);
		data = FgLocalPhoto.data;
		position = this.getIntent().getIntExtra("position", 0);
		img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(this);
		pageNumber = (TextView) findViewById(R.id.number_photos);
		back = (Button) findViewById(R.id.local_photo_title_left_image);
		last = (Button) findViewById(R.id.last_photo);
		next = (Button) findViewById(R.id.next_photo);
		save = (Button) findViewById(R.id.save);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// screenWidth is a float, so the height ratio keeps its fraction: at width 1080, a 540x720
		// bitmap scales to 1080/540*720 = 1440 pixels high.
		screenWidth = dm.widthPixels;

		toast = Toast.makeText(this, getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);

		if (getDrawable() != null) {
			img.setImageDrawable(getDrawable());
		} else {
			// The first image is decoded on a worker thread, which hands it over through map and a
			// message, because views may only be touched on the main thread.
			new Thread() {

				@Override
				public void run() {
					map = Utility.getBitmap(data.get(position).fileName);
					map = Bitmap.createScaledBitmap(map, (int) screenWidth,
							(int) (screenWidth / map.getWidth() * map
									.getHeight()), false);
					Log.i("map", map.getWidth() + ";" + map.getHeight());
					try {
						Thread.sleep(500);
						handler.sendEmptyMessage(MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}.start();
		}

	}

	private float screenWidth;
	private Bitmap map;
	private Toast toast;
	/**
	 * The handler is built during activity construction on the main thread, so handleMessage runs
	 * there and may update the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE) {
				img.setImageBitmap(map);
				deal = Imagesee.getdeal(img);
				pageNumber.setText((position + 1) + "/" + data.size());
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Until an image is shown, a touch only shows the wait toast, cancelling the shown
		// instance first so repeated taps do not pile up.
		if (img.getDrawable() == null && event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if(null != toast) {
				toast.cancel();
			}
			toast.show();
			
		} else if (img.getDrawable() != null && v.getId() == R.id.img) {
			deal.set(v, event);
		}
		// Returning true consumes every event, so the view keeps receiving the rest of each
		// gesture after ACTION_DOWN.
		return true;
	}

	public static Drawable getDrawable() {
		return drawable;
	}

	public static void setDrawable(Drawable drawable) {
		ImageViewerActivity.drawable = drawable;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		setDrawable(null);
		if (deal != null) {
			deal.stop();
		}
		// The bitmap is detached from the view before it is recycled, so the view never holds a
		// recycled bitmap.
		img.setImageDrawable(null);
		if (map != null) {
			map.recycle();
		}
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_photo_title_left_image:
			this.finish();
			break;
		case R.id.save:
			Log.i("save_photo", data.get(position).getFileName());
			Toast.makeText(this, data.get(position).getFileName(),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.last_photo:
			// 上一页
			Log.i("last_photo", "last_photo");
			lastPhoto();
			break;
		case R.id.next_photo:
			// 下一页
			nextPhoto();
			Log.i("next_photo", "next_photo");
			break;
		case R.id.delete:
			// 删除
			deletePhtos();
			break;
		}
	}

	public void save() {

	}

	/**
	 * Steps back with wraparound: with 5 photos, position 0 goes to 4. Decoding runs synchronously
	 * on the main thread.
	 */
	public void lastPhoto() {
		if (position != 0) {
			position--;
		} else {
			position = data.size() - 1;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) (screenWidth / map.getWidth() * map.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
	}

	/**
	 * Steps forward with wraparound: with 5 photos, position 4 goes to 0.
	 */
	public void nextPhoto() {
		if (position != data.size() - 1) {
			position++;
		} else {
			position = 0;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) (screenWidth / map.getWidth() * map.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
	}

	public void deletePhtos() {
		if(data.size() > 0){
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.delete))
					.setMessage(data.get(position).getFileName())
					.setPositiveButton(getResources().getString(R.string.positive),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The list changes only when LocalFile.deleteFile returns
									// true; otherwise the dialog just closes.
									if (LocalFile.deleteFile(data.get(position)
											.getFileName())) {
										FgLocalPhoto.isSnap = true;
										if(data.size() == 1) {
											Toast.makeText(ImageViewerActivity.this, R.string.none_files, Toast.LENGTH_SHORT).show();
											data.remove(position);
											map = null;
											finish();
										} else {
											data.remove(position);
											
											// After removal, the next entry slides into the
											// deleted index. At index 0, the same index now shows
											// that next photo; otherwise position steps back one.
											// For example, deleting index 2 of 3 shows former
											// index 1.
											if (position == 0) {
												map = Utility.getBitmap(data.get(
														position).fileName);
												map = Bitmap
														.createScaledBitmap(
																map,
																(int) screenWidth,
																(int) (screenWidth
																		/ map.getWidth() * map
																			.getHeight()),
																false);
											} else {
												position--;
												map = Utility.getBitmap(data.get(
														position).fileName);
												map = Bitmap
														.createScaledBitmap(
																map,
																(int) screenWidth,
																(int) (screenWidth
																		/ map.getWidth() * map
																			.getHeight()),
																false);
											}
										}
										
										handler.sendEmptyMessage(MESSAGE);
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.negative), null).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
