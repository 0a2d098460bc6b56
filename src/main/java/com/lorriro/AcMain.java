/*
 * Hosts the app's main screen: a sliding left menu of seven entries, each switching the content
 * area to one of the fragments created in initView. onCreate must run initLocalData,
 * initSlidingMenu and initView in that order, because the fragments need the sliding menu and the
 * first fragment switch colours the menu views. Menu clicks and play requests from the favorite
 * and list fragments go through switchFragment. That method hands live video and audio between the
 * preview and playback fragments and records the transition in the shared AppMain. Back opens an
 * exit dialog whose confirmation tears down the preview, saves options and kills the process.
 */
package com.lorriro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bean.DevInfo;
import com.stream.AllStreamParser;
import com.talrirel.R;
import com.lorriro.activity.AcAdd;
import com.lorriro.bean.Option;
import com.lorriro.fragment.FgFavorite;
import com.lorriro.fragment.FgHelper;
import com.lorriro.fragment.FgListManager;
import com.lorriro.fragment.FgLocalFile;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.fragment.FgLocalVideo;
import com.lorriro.fragment.FgPlayBack;
import com.lorriro.fragment.FgPreview;
import com.lorriro.fragment.FgSetting;
import com.lorriro.helper.AddToPlayListener;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.ReadRecord;
import com.lorriro.helper.ShowProgress;
import com.lorriro.helper.Utils;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import com.lorriro.slidingmenu.lib.app.SlidingFragmentActivity;

@SuppressLint("NewApi")
public class AcMain extends SlidingFragmentActivity implements
        ViewPager.OnPageChangeListener {
    private static final String TAG = "AcMain";
    private Fragment currentFg = null;
    /**
     * Audio state of the selected preview canvas, saved when leaving the preview and written back
     * when returning to it.
     */
    private boolean previewAudioOpen = false;
    // slidingmenu
    private SlidingMenu sm;
    /**
     * Static reference to the running activity, assigned at the start of onCreate.
     */
    public static Context mContext;
    private int screenWidth;
    //all fragment
    public FgLocalFile fgLocalFile;//local file
    public FgFavorite fgFavorite;//favorite
    public FgListManager fgListManagerNew;
    public FgPlayBack fgPlayBack;//playback
    public FgSetting fgSetting;//local setting
    public FgLocalPhoto fgLocalPhoto;//local photo
    public FgLocalVideo fgLocalVideo;//local video
    public FgHelper fgHelper;//help information
    public FgPreview fgPreview;//realtime preview
    //local data
    private AppMain appMain;

    /**
     * Message code that onResume posts to the handler.
     */
    protected static final int REFRESH = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        appMain = (AppMain) mContext.getApplicationContext();
        // appMain must be assigned before this call, and initSlidingMenu must run before initView:
        // the fragments receive sm, and the first fragmentTransaction colours leftMenus, which
        // initMenu fills.
        initLocalData();
        initSlidingMenu();
        initView();
        // The flag is looked up by name at runtime; if the platform lacks the field the exception
        // is swallowed and the window keeps its current flags.
        try {
            getWindow().addFlags(
                    WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null)
            );
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
            Log.w("addFlags", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
    }

    // toggle the lock pattern autolock system setting
    public void setLockPatternEnabled(boolean on) {
        // Writes 1 or 0 under this key in the system settings table.
        setBoolean("lock_pattern_autolock", on);
    }

    private void setBoolean(String systemSettingKey, boolean enabled) {
        android.provider.Settings.System.putInt(this.getContentResolver(), systemSettingKey, enabled ? 1 : 0);
    }

    @Override
    protected void onResume() {
        // The message is queued on the main looper, so handleMessage sees it only after onResume
        // has returned.
        handler.sendEmptyMessage(REFRESH);
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    }


    /**
     * Runs on the main thread; the REFRESH case and all other codes fall through without action.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case REFRESH:
                    break;
                default:
                    break;
            }
        }
    };

    // initialize all fragment
    private void initView() {
        fgLocalFile = new FgLocalFile();
        fgLocalFile.setSm(sm);
        fgListManagerNew = new FgListManager();
        fgListManagerNew.setSm(sm);
        fgPlayBack = new FgPlayBack();
        fgPlayBack.setSm(sm);
        fgSetting = new FgSetting();
        fgSetting.setSm(sm);
        fgHelper = new FgHelper();
        fgHelper.setSm(sm);
        fgPreview = new FgPreview();
        fgPreview.setSm(sm);
        fgFavorite = new FgFavorite();
        fgFavorite.setSm(sm);

        // One listener instance serves both the favorite and list-manager fragments, so play
        // requests from either end up in the preview.
        PlayFromOtherFragment pff = new PlayFromOtherFragment();
        fgFavorite.setAddToPlayListener(pff);
        fgListManagerNew.setAddToPlayListener(pff);

        // The preview is attached with replace, so later switchFragment calls find it already
        // added and only show or hide it.
        fragmentTransaction(fgPreview, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    //set menu background color,keep the screen from sleep
    public void setMenuBkgColorAndScreenAttr(Fragment fg, int menuIndex) {
        int color = R.color.transparent;
        int color_select = R.color.main_category_textview_selected;
        int color_unselect = R.color.transparent;
        int flagKeepScreenON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Exactly one entry, the one at menuIndex, gets the selected colour and all others are
        // transparent; an index outside 0 to 6 leaves every entry transparent.
        for (int i = 0; i < leftMenus.length; i++) {
            if (i == menuIndex) {
                color = color_select;
            } else {
                color = color_unselect;
            }
            leftMenus[i].setBackgroundColor((getResources().getColor(color)));
        }

        // Only the preview and playback fragments keep the screen awake; this runs after
        // switchFragment's flag changes, so any other destination ends with the flag cleared.
        if (currentFg.equals(fgPreview) || currentFg.equals(fgPlayBack)) {
            getWindow().addFlags(flagKeepScreenON);

        } else {
            getWindow().clearFlags(flagKeepScreenON);
        }

    }

    // fragment replace
    public void fragmentTransaction(Fragment fg, int index) {
        Log.i(TAG, "[fragmentTransaction] Switch Fragment");
        // currentFg has to be updated first, because setMenuBkgColorAndScreenAttr reads it to
        // decide the keep-screen-on flag.
        currentFg = fg;
        setMenuBkgColorAndScreenAttr(currentFg, index);
        showContent(); // the sliding menu switches to content from menu
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_layout, fg);
        transaction.commit();
    }

    public void switchFragment(Fragment from, Fragment to, int toindex) {
        // Indexes 0 and 1 are preview and playback: these follow the sensor orientation, while
        // every other menu entry is locked to portrait.
        if (toindex == 0 || toindex == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        showContent(); // the sliding menu switches to content from menu
        // Orientation and window flags are already applied above, so a null target or a click on
        // the current entry still changes them before returning.
        if (from == null || to == null || from.equals(to)) {
            return;
        }

        // Leaving the preview turns off audio on the selected canvas and keeps its state.
        if (from.equals(fgPreview)) {
            // The audio state is read and muted on whichever canvas is selected at the moment of
            // leaving.
            int index = fgPreview.getSelectCanvasIndex();
            previewAudioOpen = fgPreview.canvas[index].isAudioOpen();
            fgPreview.canvas[index].setAudioOpen(false);
        }

        // Restore the audio state
        if (to.equals(fgPreview)) {
            // The restored value goes to the canvas selected now, which may differ from the one
            // whose state was saved.
            int index = fgPreview.getSelectCanvasIndex();
            boolean bAudio = previewAudioOpen;
            fgPreview.canvas[index].setAudioOpen(bAudio);
        }

        //in this case, it will leave fgPreview
        if (to.equals(fgPlayBack)) {
            // Going to playback stops the live preview, so both fragments are not streaming at
            // once.
            fgPreview.stopPreview();
        }

        //Come from playback.
        if (from.equals(fgPlayBack)) {
            // Playback is stopped before the preview restarts with the devices kept in
            // AppMain.mPrevDevInfos.
            fgPlayBack.stopPlayBack();
            fgPreview.startPreview(appMain.mPrevDevInfos);
        }


        currentFg = to;
        setMenuBkgColorAndScreenAttr(currentFg, toindex);

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // Records the last transition in the application object so other code can see where the
        // user came from and went to.
        appMain.mfromFg = from;
        appMain.mtoFg = to;

        // A fragment is added only on its first visit; later visits reuse the hidden instance, so
        // each fragment keeps its state while hidden.
        if (!to.isAdded()) // for first add
        {
            transaction.hide(from).add(R.id.main_layout, to).commit();
        } else {
            transaction.hide(from).show(to).commit();
        }

    }

    @SuppressWarnings("static-access")
    private void initMenu(View view) {
        Log.i(TAG, "[initMenu]");
        // leftMenus[i] is bound to leftMenusId[i], so the array order fixes which index each menu
        // entry highlights.
        for (int i = 0; i < leftMenusId.length; i++) {
            leftMenus[i] = view.findViewById(leftMenusId[i]);
            leftMenus[i].setOnClickListener(new MainMenuClickListener());
        }
        appMain = (AppMain) getApplicationContext();
    }

    private class MainMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = 0;
            Fragment fg = null;
            int idClick = v.getId();
            Log.i(TAG, "MainMenuClickListener:: idClick=0x" + Integer.toHexString(idClick));
            // Each case pairs a fragment with its position in leftMenusId; an unknown id leaves fg
            // null and index 0, so switchFragment only adjusts the window and returns.
            switch (idClick) {

                case R.id.title1:
                    fg = fgPreview;
                    index = 0;
                    break;
                case R.id.title2:
                    fg = fgPlayBack;
                    index = 1;
                    break;
                case R.id.title3:
                    fg = fgListManagerNew;
                    index = 2;
                    break;
                case R.id.title4:
                    fg = fgLocalFile;
                    index = 3;
                    break;
                case R.id.title5:
                    fg = fgFavorite;
                    index = 4;
                    break;
                case R.id.title6:
                    fg = fgSetting;
                    index = 5;
                    break;
                case R.id.title7:
                    fg = fgHelper;
                    index = 6;
                    break;
                default:
                    break;
            }

            switchFragment(currentFg, fg, index);
        }
    }

    /**
     * The order here must match the indexes chosen in MainMenuClickListener, since the same index
     * selects the highlighted entry.
     */
    private int[] leftMenusId = {
            R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5,
            R.id.title6, R.id.title7
    };

    /**
     * Sized from leftMenusId when the object is built, before onCreate, so initMenu can fill it.
     */
    public View[] leftMenus = new View[leftMenusId.length];

    private void initSlidingMenu() {
        Log.i(TAG, "[initSlidingMenu]");
        sm = getSlidingMenu();
        // The content layout is set before the menu view is inflated and installed behind it.
        setContentView(R.layout.ac_main);
        View view = getLayoutInflater().inflate(
                R.layout.menu_left, null);
        initMenu(view);
        setBehindContentView(view);
        sm.setMode(SlidingMenu.LEFT);
        sm.setFadeDegree(0.05f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        WindowManager wManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wManager.getDefaultDisplay().getWidth();

        // The menu takes half of the shorter screen side: on a 1920 by 1080 landscape display,
        // 1080 is smaller, giving a 540 pixel menu.
        float tempH = wManager.getDefaultDisplay().getHeight();
        if (tempH < screenWidth) {
            sm.setBehindWidth((int) (tempH * 0.5));
        } else {
            sm.setBehindWidth((int) (screenWidth * 0.5));
        }
        // The edge margin is a tenth of the width read at startup, for example 192 pixels on a
        // 1920 pixel wide display.
        sm.setTouchmodeMarginThreshold((int) (screenWidth * 0.1));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class PlayFromOtherFragment implements AddToPlayListener {
        public void addToPlay(DevInfo dev) {
            // Always switches from the favorite fragment to the preview at menu index 0, then
            // plays on the preview's current canvas and keeps a deep copy of the device there.
            switchFragment(fgFavorite, fgPreview, 0);
            fgPreview.startCanvasPlay(fgPreview.index, dev);
            fgPreview.devInfos[fgPreview.index] = dev.DeepCopy(dev);
        }

        @Override
        public void addToPlay(DevInfo[] devs) {
            // Devices are assigned to canvases by array position, starting at canvas 0.
            switchFragment(fgFavorite, fgPreview, 0);
            previewDev(devs);
        }

        // plays devices in order, stopping at the first empty entry
        public void previewDev(DevInfo[] devInfos) {
            // For example, an array of A, B, null, C starts canvases 0 and 1 only; C is never
            // reached.
            for (int i = 0; i < devInfos.length && devInfos[i] != null; i++) {
                if (devInfos[i] != null) {
                    fgPreview.startCanvasPlay(i, devInfos[i]);
                } else {
                    fgPreview.devInfos[i] = devInfos[i].DeepCopy(devInfos[i]);
                }
            }
        }

        @Override
        public void addToPlay(DevInfo[] devInfo, int mode) {
            // Only adding or modifying a playable entry switches from the list manager to the
            // preview; other modes are ignored.
            if (mode == AcAdd.ADD_NEW_PLAY
                    || mode == AcAdd.MODIFY_PLAY) {
                switchFragment(fgListManagerNew, fgPreview, 0);
                previewDev(devInfo);
            }
        }
    }

    // init local database
    private void initLocalData() {
        // Replaces the empty list that AppMain.onCreate created with the favorites read from the
        // XML file.
        appMain.setFavoriteList(ReadRecord.Read(appMain.favoriteXmlName));
    }

    /**
     * The exit sequence runs entirely in the main-thread callbacks; doInBackground does no work
     * between them.
     */
    class ReleaseThread extends AsyncTask<Void, Void, Void> {
        ShowProgress showProgress;

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress = new ShowProgress(AcMain.this);
            showProgress.setMessage(R.string.stop);
            // The preview is destroyed while the progress message is on screen, before the
            // activity finishes.
            fgPreview.destroy();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            showProgress.dismiss();
            // Options must be saved before the process is killed below, or they are lost.
            if (appMain.optionInfo != null) {
                Option.Save(appMain.optionInfo, AcMain.this);
            }
            AcMain.this.finish();
            // Killing the process ends the app outright, so the calls after it have no lasting
            // effect.
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onStop() {
        LogOut.v(TAG, "###### [onStop]");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogOut.v(TAG, "###### [onDestroy]");
        // Requests the release and completes destruction without holding the main thread.
        new AllStreamParser().ReleaseIdleClient();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; every other key gets the default handling.
        boolean returnVal = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentFg.equals(fgFavorite)) {
                    // inside a favorite group: go back to the group list
                    if (fgFavorite.currentlevel == 1) {
                        // Leaving a favorite group rebuilds the group list from the stored
                        // favorites and posts message 1 to the fragment's handler to redraw.
                        fgFavorite.currentlevel--;
                        fgFavorite.list = Utils.GetGroupList(appMain.getFavoriteList());
                        fgFavorite.handler.sendEmptyMessage(1);
                    } else {
                        ExitDialog();
                    }
                } else {
                    Log.i(TAG, "[onKeyDown] ExitDialog");
                    ExitDialog();
                }
                break;
            default:
                returnVal = super.onKeyDown(keyCode, event);
                break;
        }
        return returnVal;
    }

    protected void ExitDialog() {
        // Confirming starts ReleaseThread; the cancel button has no listener, so it only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ExitMessage));
        builder.setTitle(getResources().getString(R.string.message));
        builder.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ReleaseThread().execute();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancle),
                null);
        builder.create().show();
    }


}
