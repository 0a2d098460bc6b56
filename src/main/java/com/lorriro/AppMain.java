/*
 * Holds the state that lives for the whole process and is shared by the activity and fragments.
 * That state is the favorite list, options, canvas-to-device bindings, preview devices and the
 * last fragment transition. onCreate builds the storage paths under the package's data directory
 * and loads options and canvas bindings. The favorite list stays empty until AcMain replaces it.
 */
package com.lorriro;

import android.app.Application;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;

import com.bean.CanvasChnInfo;
import com.bean.DevInfo;
import com.stream.AllStreamParser;
import com.lorriro.bean.CanvasBindDevInfo;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.helper.LogOut;
import com.lorriro.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {

    public static final String Tag = "AppMain";
    private List<DevInfo> favoriteList;

    /**
     * Holds the bare file name until onCreate prefixes it with the data directory path.
     */
    public String favoriteXmlName = "favorite.xml";
    public List<CanvasChnInfo> canvasChnInfoList;
    public String canvasBindInfoPath;


    public OptionInfo optionInfo;

    public DevInfo[] mPrevDevInfos = null;
    public Fragment mfromFg = null;
    public Fragment mtoFg = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        favoriteList = new ArrayList<DevInfo>();
        // The doubled slashes resolve as single separators, so the file sits directly in the
        // package's data directory.
        favoriteXmlName = "//data//data//" + this.getPackageName() + "//" + favoriteXmlName;
        optionInfo = Option.Read(getApplicationContext());

        LogOut.v(Tag, "[onCreate] favoritePath: " + favoriteXmlName);

        canvasBindInfoPath = "//data//data//" + this.getPackageName() + "//CanvasBindDevInfo.xml";
        LogOut.v(Tag, "[onCreate] canvasBindInfoPath: " + canvasBindInfoPath);

        canvasChnInfoList = CanvasBindDevInfo.Read(canvasBindInfoPath);

        // One slot per preview canvas; the entries stay null until devices are stored.
        mPrevDevInfos = new DevInfo[Constant.MAX_PREVIEW_NUM];
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        releaseClient();
        LogOut.v(Tag, "###### [onTerminate]");
    }

    /**
     * Synchronized on the application instance, so concurrent calls release clients one at a time.
     */
    public synchronized void releaseClient() {
        new AllStreamParser().ReleaseIdleClient();
    }

    public List<DevInfo> getFavoriteList() {
        return favoriteList;
    }

    public void setFavoriteList(List<DevInfo> favoriteList) {
        this.favoriteList = favoriteList;
    }


}
