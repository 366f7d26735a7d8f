/*
 * Holds app-wide constants and mutable static state shared by every class. It covers message
 * codes, preference keys, the field names and key used by AppEncryptUtil, storage paths, location
 * and order filters, and screen metrics. The non-final public fields are plain statics with no
 * synchronization, and any class may overwrite them. Their defaults apply until one does.
 */
package com.velnezo.newversion.android.config;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;

/**
 * 应用程序类：用于保存程序的全局变量
 * 
 */

public class AppConfig {
	
	/**
	 * All ten message codes in this block differ from one another, so a handler can switch on them
	 * without two cases colliding.
	 */
	public static final int EXECUTE_LOADING            = 0x4000;
	public static final int EXECUTE_SUCCESS            = 0x5000;
	public static final int EXECUTE_FAILED             = 0x6000;
	
	public static final int NONE_LOGIN                 = 0x10000; 
	public static final int SHARE_SUCCESS              = 0x1000;
	public static final int SHARE_CANCEL               = 0x2000;
	public static final int SHARE_ERROR                = 0x3000;
	
	public static final int LOAD_DATA_SUCCESS          = 0x7000;
	public static final int LOAD_DATA_ERROR            = 0x8000;
	public static final int SET_DATA                   = 0x9000;
	
	
	/**
	 * 3 * 60 * 1000 = 180000, which is three minutes if read as milliseconds.
	 */
	public static final int NET_REQUEST_TIME               = 3 * 60 * 1000;
	
	public static final String WEB_URL_KEY             = "web_url";
	public static final String WEB_URL_TITLE           = "web_url_title";
	public static final String WEB_URL_TITLE_BAR_SHOW_FLAG  = "web_url_title_bar_show_flag";

	/**
	 * Login data and the cookie store are null until assigned, so readers must handle null.
	 */
	public static JSONObject LOGINED_DATA;
	
	public static CookieStore COOKIE_STORE;
	
	public static final String SHARED_PREFERENCE_NAME = "velnezo_agent_prefs";
	public static final String SHARED_PREFERENCES_LOGIN_KEY = "SHARED_PREFERENCES_LOGIN";
	public static final String SHARED_PREFERENCES_RSA_KEY = "SHARED_PREFERENCES_RSA";
	public static final String SHARED_PREFERENCES_DEVICE_KEY = "SHARED_PREFERENCES_DEVICE";
	public static final String SHARED_PREFERENCES_VISIT_KEY = "SHARED_PREFERENCES_VISIT_KEYS";
	
	
	/**
	 * KEY_RSA_PUBLIC and KEY_TRANSFER_DATA hold the same value, "data", so using both in one map
	 * would overwrite one entry.
	 */
	public static final String KEY_RSA_PUBLIC  = "data";
	public static final String KEY_TRANSFER_DATA   = "data";
	
	/**
	 * This field is not final. AppEncryptUtil reads it at every fixed-key DES call and uses its
	 * UTF-8 bytes as the key, so reassigning it changes the key for all later calls.
	 */
	public static String DES_PUBLIC_KEY = "CHANGEME";
	
	/**
	 * AppEncryptUtil uses these two strings as the JSON field names of its check-code scheme.
	 * Encoder and decoder must see the same values, and since the fields are not final,
	 * reassigning them changes both the output and the check.
	 */
	public static String KEY_SOURCE_DATA = "SOURCE_DATA_KEY"; //原始数据的key值
	public static String KEY_TRANSFER_VALIDATE_DATA = "DATA_TRANSFER_VALIDATE_KEY"; //校验key值
	public static String KEY_LOGIN_ID = "LOGIN_ID";
	
	public static final String CHARSET_UTF_8 = "UTF-8";
	public static final String KEY_RSA_PRIVATE  = "RSA_PRIVATE_KEY";
	public static final String KEY_DEVICE_OS_TYPE = "DEVICE_OS_TYPE";
	public static final String KEY_APP_VERSION_NAME = "APP_VERSION_NAME";
	public static final String KEY_DEVICE_PID = "DEVICE_PID";
	public static final String KEY_DEVICE_INFO = "DEVICE_INFO";
	public static String KEY_TRANSFER_DES_PRIVATE_DATA = "DATA_TRANSFER_DES_PRIVATE_KEY";
	
	public static final String ROOT_PATH = "/";
	
	/**
	 * The selected province and city fields stay empty until a selection is stored.
	 */
	public static String SELECT_PROVINCE_NAME = "";	
	public static String SELECT_PROVINCE_CODE = "";	
	public static String SELECT_CITY_NAME = "";		
	public static String SELECT_CITY_CODE = "";
	
	/**
	 * 用于记录电费充值的公司
	 */
	public static List<String> ELECTRIC_RECHARGE_COMPANY = new ArrayList<String>();
	/**
	 * Company name, id, choice index and flags are shared process-wide and start at "" or 0.
	 */
	public static String ELECTRIC_RECHARGE_COMPANY_NAME = "";
	public static String ELECTRIC_RECHARGE_COMPANY_NAME_ID = "";
	public static int ELECTRIC_RECHARGE_COMPANY_CHOOSE = 0;
	public static List<String> ELECTRIC_RECHARGE_COMPANY_ID = new ArrayList<String>();
	public static int ELECTRIC_RECHARGE_COMPANY_FLAG = 0;
	public static int ORDER_UPDA_FLAG = 0;
	
	/**
	 * The order filter fields default to empty strings, which callers can treat as unset.
	 */
	public static String ORDER_START_TIME = "";
	public static String ORDER_END_TIME = "";
	public static String ORDER_PHONE_NUMBER = "";
	public static String ORDER_STATUS = "";
	public static String ORDER_FIX_PHONE_CARRIER = "";
	
	/**
	 * 应用程序名称
	 */
	public static String APP_NAME = "";
	
	/**
	 * SD卡地址-SD:/
	 */
	public final static String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();// Sd卡路径
	/**
	 * 应用程序缓存地址-SD:/velnezo/agent/
	 */
	public final static String BASE_PATH = SD_PATH + "/velnezo/agent/";

	/**
	 * 图片缓存地址-SD:/velnezo/agent/cache/images/
	 */
	public final static String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
	
	/**
	 * The share-image path is built at class load from SD_PATH through BASE_PATH, so it follows
	 * the external storage directory reported when the class is loaded.
	 */
	public static final String SHARE_FILE= BASE_PATH + "QrShareImage.png";

	public static String IMEI = "";

	public static String TEL = "";
	
	
	/**
	 * The screen size and density fields hold fixed defaults until code stores measured values.
	 */
	public static int SCREEN_HEIGHT = 800;
	
	public static int SCREEN_WIDTH = 480;
	
	public static float SCREEN_DENSITY = 1.5F;
	
}
