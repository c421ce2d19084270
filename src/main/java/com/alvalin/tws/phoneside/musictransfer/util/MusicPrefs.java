/*
 * Static getters and setters over two SharedPreferences files. Most keys live in
 * "preferrence_music", opened through GlobalObj.g_appContext, which must hold a usable Context
 * before the first call. The last watch device id and the Wi-Fi transfer warning live in
 * "preferrence_sport", opened through a Context the caller passes. Each setter calls commit, so
 * the value is written before the method returns and commit's boolean result is dropped. A getter
 * returns a per-key default when the key was never written, and that default is what a fresh
 * install sees.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tws.framework.global.GlobalObj;

import tws.component.log.TwsLog;

/**
 * 保存和音乐同步相关的数据
 */
public class MusicPrefs {

    /**
     * Changing this name would open a new, empty file, and every getter would then return its
     * default.
     */
    private static final String MUSIC_PREF_NAME = "preferrence_music";
    private static final String SSID = "ssid";
    private static final String ADD_SSID = "add_ssid";
    private static final String LIST_SSID = "list_ssid";
    private static final String NEED_DELAY_GET_LOCAL_MUSIC = "need_delay_get_local_music";
    private static final String NEED_ADD_SHOW_LIST = "need_add_show_list";
    private static final String LIST_UPDATE_DELETE_MUSIC = "list_update_delete_music";
    private static final String NEED_RELEASE_LOCK = "need_release_lock";
    private static final String NEED_SHOW_WIFI_GUIDE = "need_show_wifi_guide";
    private static final String NEED_SHOW_NO_MUSIC_GUIDE = "need_show_no_music_guide";
    private static final String FIRST_MUSIC_GUIDE = "show_guide";
    private static final String SPACE = "space";
    private static final String SAVE_WIFI_PASSWORD = "save_wifi_password";
    private static final String SAVE_CONNECT_SUCCESS_SSID = "save_connect_success_ssid";
    private static final String SEND_FINISHED = "send_finished";
    private static final String GETTING_WATCH_MUSIC = "getting_watch_music";
    /**
     * Log tag for the methods below that print the value they store or read.
     */
    private static final String TAG = "BohaiMusicTransferActivity";
    
    /**
     * This is the same file name as SportPrefs.prefName, so keys written here share one namespace
     * with SportPrefs keys; equal key names would overwrite each other.
     */
    private static final String FITNESS_PREF_NAME = "preferrence_sport";
    private static final String WIFI_TRANSFER_WARN = "wifi_transfer_warn";
    private static final String LAST_WATCH_DEVICE_ID = "last_watch_device_id";

    /**
     * getSsid reads this back and returns the empty string when nothing was saved.
     */
    public static void saveSsid(String value){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putString(SSID, value);
        mEditor.commit();
    }
    
    /**
     * ADD_SSID is kept apart from SSID and LIST_SSID, so these three values never overwrite each
     * other; getAddSsid reads it.
     */
    public static void saveAddSsid(String value){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putString(ADD_SSID, value);
        mEditor.commit();
    }

    /**
     * Read back by getListSsid.
     */
    public static void saveListSsid(String value){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putString(LIST_SSID, value);
        mEditor.commit();
    }
    
    /**
     * Logs the value before committing it; isNeedDelayLoad reads it back.
     */
    public static void saveNeedDelayLoad(boolean needDelayLoad){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(NEED_DELAY_GET_LOCAL_MUSIC, needDelayLoad);
        TwsLog.d(TAG, "setNeedDelayLoad" + needDelayLoad);
        mEditor.commit();
    }
    
    /**
     * Defaults to true, so a delayed load is reported until saveNeedDelayLoad(false) has been
     * stored.
     */
    public static boolean isNeedDelayLoad(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	boolean result = mPref.getBoolean(NEED_DELAY_GET_LOCAL_MUSIC, true);
    	TwsLog.d(TAG, "isNeedDelayLoad " + result);
        return result;
    }
    
    /**
     * Read by isNeedAddShowList.
     */
    public static void saveNeedAddShowList(boolean needAddShowList){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(NEED_ADD_SHOW_LIST, needAddShowList);
        mEditor.commit();
    }
    
    /**
     * Defaults to true until saveNeedAddShowList(false) is stored.
     */
    public static boolean isNeedAddShowList(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	boolean result =  mPref.getBoolean(NEED_ADD_SHOW_LIST, true);
    	TwsLog.d(TAG, "needAddShowList " + result);
        return result;
    }
    
    /**
     * setPendingCancelDelete delegates here, and isListNeedDelete reads the same key.
     */
    public static void saveListNeedDelete(boolean needDelete){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(LIST_UPDATE_DELETE_MUSIC, needDelete);
        TwsLog.d(TAG, "setListNeedDelete  " + needDelete);
        mEditor.commit();
    }
    
    /**
     * Defaults to false, so nothing is marked for deletion on a fresh install.
     */
    public static boolean isListNeedDelete(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	boolean needDelete = mPref.getBoolean(LIST_UPDATE_DELETE_MUSIC, false);
        TwsLog.d(TAG, "isListNeedDelete needDelete " + needDelete);
        return needDelete;
    }
    
    /**
     * The argument is stored under NEED_RELEASE_LOCK. setReleaseLock calls this method, and
     * isReleaseLock reads the key.
     */
    public static void saveNeedReleaseLock(boolean isLock){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(NEED_RELEASE_LOCK, isLock);
        mEditor.commit();
    }
    
    /**
     * Defaults to false when the key was never written.
     */
    public static boolean isReleaseLock(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	boolean result = mPref.getBoolean(NEED_RELEASE_LOCK, false);
    	TwsLog.d(TAG, "isReleaseLock " + result);
    	return result;
    }
    
    /**
     * isNeedShowWifiGuide reads this key.
     */
    public static void saveShowWifiGuide(boolean show){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(NEED_SHOW_WIFI_GUIDE, show);
        mEditor.commit();
    }
    
    /**
     * Defaults to false, so the Wi-Fi guide is reported hidden until saveShowWifiGuide(true) runs.
     */
    public static boolean isNeedShowWifiGuide(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getBoolean(NEED_SHOW_WIFI_GUIDE, false);
    }
    
    /**
     * isNeedShowNoMusicGuide reads this key.
     */
    public static void saveNeedShowNoMusicGuide(boolean show){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(NEED_SHOW_NO_MUSIC_GUIDE, show);
        mEditor.commit();
    }
    
    /**
     * Defaults to false until saveNeedShowNoMusicGuide(true) is stored.
     */
    public static boolean isNeedShowNoMusicGuide(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getBoolean(NEED_SHOW_NO_MUSIC_GUIDE, false);
    }
    
    /**
     * Only ever writes false; no method here sets FIRST_MUSIC_GUIDE back to true.
     */
    public static void dismissGuide(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(FIRST_MUSIC_GUIDE, false);
        mEditor.commit();
    }
    
    /**
     * True while the key is absent, and false from the first dismissGuide call onward.
     */
    public static boolean isShowGuide(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getBoolean(FIRST_MUSIC_GUIDE, true);
    }
    
    /**
     * Stores a long that getSpace returns.
     */
    public static void saveSpace(long space){
        SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putLong(SPACE, space);
        mEditor.commit();
    }
    
    /**
     * Returns 0 when saveSpace has never run.
     */
    public static long getSpace(){
        SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
        return mPref.getLong(SPACE, 0);
    }
    
    /**
     * The three SSID getters each fall back to the empty string.
     */
    public static String getSsid(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getString(SSID, "");
    }
    
    public static String getAddSsid(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getString(ADD_SSID, "");
    }
    
    public static String getListSsid(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getString(LIST_SSID, "");
    }
    
    /**
     * Returns "" unless saveWifiPassword has written this key.
     */
    public static String getSavedWifiPassword(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getString(SAVE_WIFI_PASSWORD, "");
    }
    
    /**
     * Falls back to the empty string until saveConnectSuccessSsid has run.
     */
    public static String getSavedConnectSuccessSsid(){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
    	return mPref.getString(SAVE_CONNECT_SUCCESS_SSID, "");
    }

    /**
     * Uses a chained edit, put and commit, which has the same effect as the separate editor used
     * by the earlier setters.
     */
    public static void saveWifiPassword(String value){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
        mPref.edit().putString(SAVE_WIFI_PASSWORD, value).commit();
    }

    /**
     * getSavedConnectSuccessSsid reads this key.
     */
    public static void saveConnectSuccessSsid(String value){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
        mPref.edit().putString(SAVE_CONNECT_SUCCESS_SSID, value).commit();
    }

    /**
     * Writes the key of saveNeedReleaseLock.
     */
    public static void setReleaseLock(boolean isLock){
        saveNeedReleaseLock(isLock);
    }

    /**
     * A half-sent song may be left on the watch; writes the key of saveListNeedDelete.
     */
    public static void setPendingCancelDelete(boolean pending){
        saveListNeedDelete(pending);
    }

    /**
     * Stores the flag under SEND_FINISHED with a synchronous commit.
     */
    public static void setSendFinished(boolean finished){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
        mPref.edit().putBoolean(SEND_FINISHED, finished).commit();
    }

    /**
     * Stores the flag under GETTING_WATCH_MUSIC with a synchronous commit.
     */
    public static void setGettingWatchMusic(boolean getting){
    	SharedPreferences mPref = GlobalObj.g_appContext.getSharedPreferences(MUSIC_PREF_NAME, Context.MODE_PRIVATE);
        mPref.edit().putBoolean(GETTING_WATCH_MUSIC, getting).commit();
    }
    
	/**
	 * Uses the Context passed in rather than GlobalObj.g_appContext, and returns the empty string
	 * when no id was saved.
	 */
	public static String getLastWatchDeviceId(Context context) {
		SharedPreferences mPref = context.getSharedPreferences(FITNESS_PREF_NAME, Context.MODE_PRIVATE);
		return mPref.getString(LAST_WATCH_DEVICE_ID, "");
	}

	/**
	 * Writes to the sport file, the same one SportPrefs uses.
	 */
	public static void saveLastWatchDeviceId(Context context, String deviceId) {
		SharedPreferences mPref = context.getSharedPreferences(FITNESS_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putString(LAST_WATCH_DEVICE_ID, deviceId);
		mEditor.commit();
	}
    
	/**
	 * isWifiTransferWarn reads this back.
	 */
	public static void saveWifiTransferWarn(Context context, boolean wifiTransferWarn) {
		SharedPreferences mPref = context.getSharedPreferences(FITNESS_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putBoolean(WIFI_TRANSFER_WARN, wifiTransferWarn);
		mEditor.commit();
	}

	/**
	 * Defaults to false when the key was never written.
	 */
	public static boolean isWifiTransferWarn(Context context) {
		SharedPreferences mPref = context.getSharedPreferences(FITNESS_PREF_NAME, Context.MODE_PRIVATE);
		return mPref.getBoolean(WIFI_TRANSFER_WARN, false);
	}
}
