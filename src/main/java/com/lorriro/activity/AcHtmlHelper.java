/*
 * Shows one help screen chosen by the int extra "htmlpage". For most codes it loads a bundled HTML
 * page into a WebView under a title; for About it shows the app's version name. onCreate runs four
 * steps in a fixed order: set the layout, set the title, wire the back button, then load the
 * content. The later steps look up views in the layout set by the first, so that step must come
 * first. Each HTML loader picks its asset folder from the default locale's "language-country"
 * string; only zh-CN and es-ES have their own folders, and all other locales get English.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.utils.LogOut;
import com.talrirel.R;

import java.util.Locale;

public class AcHtmlHelper extends Activity {

	private static final String Tag = "AcHtmlHelper";
	
	/**
	 * Page codes sent in the "htmlpage" extra. Each code is also an index into mIdHelpertitle, so
	 * these values must keep the same order as that array.
	 */
	private final int Declare 			= 0;
	private final int NewFeture 		= 1;
	private final int LivePlay 			= 2;
	private final int PlayBack 			= 3;
	private final int DeviceManage 		= 4;
	private final int FileManage 		= 5;
	private final int Favorite 			= 6;
	private final int About 			= 7;
	
	private Button mBtnBack = null;
	private TextView mTvTitle = null;  
	private TextView mTvVersion = null;
	private WebView mWebView = null;
	private int[] mIdHelpertitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the extra is missing, the page code is 0, which is the Declare page.
		int page = getIntent().getIntExtra("htmlpage", 0);
		LogOut.d(Tag, "###### AcHtmlHelper::onCreate page=" + page);	
		
		// Must run before the other init calls, because they use findViewById on the layout this
		// call sets.
		this.initViewContent(page);		
		this.initTitle(page);	
		this.initBtnBack(page);	
		this.initHtmlPage(page);
    }
	
	private void initBtnBack(int page){
		// The About layout uses its own back button id; every other page uses the shared layout's
		// title-bar button.
		if(page == About){
			this.mBtnBack = (Button)this.findViewById(R.id.btn_help_back);
		}else{
			this.mBtnBack = (Button)this.findViewById(R.id.helper_device_title_left_image);
		}
		this.mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
    /**
     * All page codes except About share the helper_devicemanage layout, and only About gets
     * ac_help_about. A code outside 0..7 matches no branch and sets no layout.
     */
    private void initViewContent(int page){
    	
    	if(page == this.Declare){   //declare
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.NewFeture){ //newfeature
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.LivePlay){  //livePlay
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.PlayBack){  //PlayBack
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.DeviceManage){  //DeviceManage
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.FileManage){	 //FileManage
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.Favorite){	 //Favorite
    		setContentView(R.layout.helper_devicemanage);
    		
    	}else if(page == this.About){	 //About
    		
    		setContentView(R.layout.ac_help_about);
    	}
    }
    
	private void initTitle(int page){
		
		// The page code is the array index. For example, page 3 (PlayBack) picks
		// main_category_playback, and page 7 picks help_title_about.
		this.mIdHelpertitle = new int[] {
			R.string.help_declare,
			R.string.help_new_function_about,
			R.string.main_category_preview,
			R.string.main_category_playback,   
			R.string.main_category_dev_manage,
			R.string.main_category_local_files,
			R.string.main_category_favorite,
			R.string.help_title_about
		};
		
		// Skipped for About because ac_help_about is set instead of the layout that holds
		// helper_device_title_center.
		if(page != About){
			this.mTvTitle = (TextView) this.findViewById(R.id.helper_device_title_center);
			this.mTvTitle.setText(this.mIdHelpertitle[page]);
		}
	}
	
	private void initHtmlPage(int page){
		// Only the shared layout holds the WebView, so About never sets mWebView. JavaScript is
		// turned off and zoom is allowed for the static help pages.
		if(page != About){
			this.mWebView = (WebView) this.findViewById(R.id.helper_device_webView);
			this.mWebView.getSettings().setJavaScriptEnabled(false);
			this.mWebView.getSettings().setSupportZoom(true);	
		}
		
    	// Same page-to-method mapping as initViewContent. Each show method except showAboutPage
    	// assumes mWebView was set just above.
    	if(page == Declare){   //declare
    		showDeclarePage();
    		
    	}else if(page == NewFeture){ //newfeature
    		showNewFeaturePage();
    		
    	}else if(page == LivePlay){  //livePlay
    		showLivePlayPage();
    		
    	}else if(page == PlayBack){  //PlayBack
    		showPlayBackPage();
    		
    	}else if(page == DeviceManage){  //DeviceManage
    		showDevManagePage();
    		
    	}else if(page == FileManage){	 //FileManage
    		showLocalFilePage();
    		
    	}else if(page == Favorite){	 //Favorite
    		showFavoritePage();
    		
    	}else if(page == About){	 //About
    		showAboutPage();
    	}
	}
	
	/**
	 * Tries zh-CN, then es-ES, then falls back to English. A zh_TW locale yields "zh-TW", which
	 * matches neither, so it gets html-en. The other page loaders below use the same three-way
	 * rule.
	 */
	private void showNewFeaturePage(){
		if(getLocalLanguage().equals("zh-CN")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Newfeature.html");
			
		}else if(getLocalLanguage().equals("es-ES")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Newfeature.html");
			
		}else { 
			this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Newfeature.html");
		}
	}
	
	private void showDeclarePage(){
		if(getLocalLanguage().equals("zh-CN")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Declare.html");
			
		}else if(getLocalLanguage().equals("es-ES")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Declare.html");
			
		}else { 
			this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Declare.html");
		}	
	}
	
	/**
	 * Fills the About layout's version text view; no WebView is used here.
	 */
	private void showAboutPage(){
		this.mTvVersion = (TextView) this.findViewById(R.id.tv_version);
		this.mTvVersion.setText(getVersionName());	
	}
	
	private void showDevManagePage(){
		if(getLocalLanguage().equals("zh-CN")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Device.html");
			
		}else if(getLocalLanguage().equals("es-ES")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Device.html");
			
		}else { 
			this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Device.html");
		}	
	}

	private void showFavoritePage(){
		if(getLocalLanguage().equals("zh-CN")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Fav.html");
			
		}else if(getLocalLanguage().equals("es-ES")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Fav.html");
			
		}else { 
			this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Fav.html");
		}
	}
	
	private void showLocalFilePage(){
		if(getLocalLanguage().equals("zh-CN")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Files.html");
			
		}else if(getLocalLanguage().equals("es-ES")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Files.html");
			
		}else { 
			this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Files.html");
		}
	}
	
	private void showPlayBackPage(){
		if(getLocalLanguage().equals("zh-CN")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Playback.html");
			
		}else if(getLocalLanguage().equals("es-ES")){ 
			this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Playback.html");
			
		}else { 
			this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Playback.html");
		}
	}

    private void showLivePlayPage(){
    	if(getLocalLanguage().equals("zh-CN")){ 
    		this.mWebView.loadUrl("file:///android_asset/help/html-zh/help_Preview.html");
    		
    	}else if(getLocalLanguage().equals("es-ES")){ 
    		this.mWebView.loadUrl("file:///android_asset/help/html-es/help_Preview.html");
    		
    	}else { 
    		this.mWebView.loadUrl("file:///android_asset/help/html-en/help_Preview.html");
    	}
    }
    
	/**
	 * Builds the label by joining the help_version_code string with versionName, read from
	 * PackageManager for this app's own package name.
	 */
	private String getVersionName(){
		// packagemanager，get it for packageinfo
		PackageManager packageManager = getPackageManager();
        // getPackageName():you current classPackageName
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return  getString(R.string.help_version_code) + packInfo.versionName;
	}
	
	
    /**
     * Joins language and country with a dash. A Spanish-Spain locale gives "es-ES"; a locale with
     * an empty country gives "es-", which none of the loaders match, so it falls back to English.
     */
    private String getLocalLanguage(){
        Locale l = Locale.getDefault();  
        return String.format("%s-%s", l.getLanguage(), l.getCountry());
    }
	
}
