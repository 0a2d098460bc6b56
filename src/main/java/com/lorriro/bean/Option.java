/*
 * Save writes every OptionInfo field under a fixed key and commits synchronously, returning
 * whether the write succeeded. Read builds a fresh OptionInfo and fills each field from the same
 * key. When a key is absent it falls back to its own default. Those defaults, not the OptionInfo
 * constructor's, decide first-run values, and some differ. A locale check sets only the IsAllAuto
 * default.
 */
package com.lorriro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Stores OptionInfo in the private SharedPreferences file "LorriRoOption"; each key must match
 * between Save and Read or stored values are lost.
 */
public class Option
{
	public static boolean Save(OptionInfo info, Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("LorriRoOption", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("UserName", info.userName);
		editor.putString("Password", info.password);
		editor.putString("YDTName", info.YDTName);
		editor.putString("YDTaddress", info.YDTaddress);
		editor.putString("YDTport", info.YDTport);
		editor.putString("YDTMName", info.YDTMName);
		editor.putString("YDTPassword", info.YDTPassword);
		editor.putString("YDTMPassword", info.YDTMPassword);
		editor.putBoolean("isRememberPassword", info.isRememberPassword);
		editor.putInt("total", info.playViewTotal);
		editor.putBoolean("IsAuto", info.IsAuto);
		editor.putBoolean("IsAllAuto", info.IsAllAuto);
		editor.putBoolean("IsAudio", info.IsAudio);
		editor.putBoolean("IsAlarm", info.IsAlarm);
		editor.putInt("AlarmType", info.AlarmType);
		editor.putBoolean("IsScreenScale", info.IsScreenScale);
		editor.putBoolean("IsRealTime", info.IsRealTime);
		editor.putBoolean("IsMainEcode", info.IsMainEcode);
		editor.putInt("PtzLen", info.PtzLen);
		editor.putInt("RealTimePlayBack", info.RealTimePlayBack);
		// CaptureMode is static on OptionInfo, so the value stored is the shared one, not one tied
		// to info.
		editor.putInt("CaptureMode", OptionInfo.CaptureMode);
		editor.putString("LockPassWord", info.LockPassWord);
		editor.putBoolean("isPass", info.isPwd);
		// commit writes synchronously and returns false when the write fails, which Save passes
		// on.
		return editor.commit();
	}

	public static OptionInfo Read(Context context)
	{
		OptionInfo info = new OptionInfo();
		SharedPreferences pref = context.getSharedPreferences("LorriRoOption", context.MODE_PRIVATE);
		info.userName = pref.getString("UserName", "");
		info.password = pref.getString("Password", "");	
		info.YDTName = pref.getString("YDTName", "");
		info.YDTport = pref.getString("YDTport", "");
		info.YDTMName = pref.getString("YDTMName", "");
		info.YDTaddress = pref.getString("YDTaddress", "");
		info.YDTPassword = pref.getString("YDTPassword", "");
		info.YDTMPassword = pref.getString("YDTMPassword", "");
		info.isRememberPassword = pref.getBoolean("isRememberPassword", false);
		// Defaults here can differ from the constructor's: playViewTotal is 4 here but 0 there,
		// and IsScreenScale is false here but true there.
		info.playViewTotal = pref.getInt("total", 4);
		info.IsAuto = pref.getBoolean("IsAuto", true);
		// With nothing stored, IsAllAuto is false under zh-CN or zh-TW locales and true otherwise.
		info.IsAllAuto = pref.getBoolean("IsAllAuto", !isZn());
		info.IsAudio = pref.getBoolean("IsAudio", true);
		info.IsAlarm = pref.getBoolean("IsAlarm", true);
		info.AlarmType = pref.getInt("AlarmType", 1);
		info.IsScreenScale = pref.getBoolean("IsScreenScale", false);
		info.IsRealTime = pref.getBoolean("IsRealTime", false);
		info.IsMainEcode = pref.getBoolean("IsMainEcode", false);
		info.PtzLen = pref.getInt("PtzLen", 5);
		info.RealTimePlayBack = pref.getInt("RealTimePlayBack", 15);
		// Assigns the static field through the instance, so reading changes the value shared by
		// every OptionInfo.
		info.CaptureMode = pref.getInt("CaptureMode", 1);
		info.LockPassWord = pref.getString("LockPassWord", "");
		info.isPwd = pref.getBoolean("isPass", false);
		return info;
	}

	/**
	 * Joins the default locale's language and country, so Chinese in China gives "zh-CN" and
	 * returns true. Only the two exact pairs match; "zh-HK" or an empty country ("zh-") returns
	 * false.
	 */
	private static boolean isZn()
	{
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String language_country = String.format("%s-%s", language, country);

		return "zh-CN".equals(language_country) || "zh-TW".equals(language_country);
	}
}
