package com.velnezo.newversion.util.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velnezo.newversion.app.util.LangUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Static readers for TelephonyManager, Build and Settings values. The TelephonyManager identifier
 * getters need READ_PHONE_STATE and throw SecurityException without it.
 */
public class DeviceUtil {

	/**
	 * 返回设备信息，HashMap格式
	 * @param context
	 * @return Map
	 */
	public static Map<String, Object> getDeviceInfo(Context context){
		//电话管理类
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// A HashMap, so iteration order is not the insertion order. Keys repeated below overwrite
		// earlier entries.
		Map<String, Object> deviceInfoMap = new HashMap<String, Object>();
		deviceInfoMap.put("DeviceId(IMEI)",				tm.getDeviceId());
		deviceInfoMap.put("DeviceSoftwareVersion",		tm.getDeviceSoftwareVersion());
		deviceInfoMap.put("Line1Number",				tm.getLine1Number());
		deviceInfoMap.put("NetworkCountryIso",			tm.getNetworkCountryIso());
		deviceInfoMap.put("NetworkOperator",			tm.getNetworkOperator());
		deviceInfoMap.put("NetworkOperatorName",		tm.getNetworkOperatorName());
		// NetworkType, PhoneType, SimState and TIME are stored as boxed numbers. The other values
		// are strings and may be null.
		deviceInfoMap.put("NetworkType",				tm.getNetworkType());
		deviceInfoMap.put("PhoneType",					tm.getPhoneType());
		deviceInfoMap.put("SimCountryIso",				tm.getSimCountryIso());
		deviceInfoMap.put("SimOperator",				tm.getSimOperator());
		deviceInfoMap.put("SimOperatorName",			tm.getSimOperatorName());
		deviceInfoMap.put("SimSerialNumber",			tm.getSimSerialNumber());
		deviceInfoMap.put("SimState",					tm.getSimState());
		deviceInfoMap.put("SubscriberId(IMSI)",			tm.getSubscriberId());
		deviceInfoMap.put("VoiceMailNumber",			tm.getVoiceMailNumber());
		deviceInfoMap.put("PRODUCT",					Build.PRODUCT);
		deviceInfoMap.put("BOARD",						Build.BOARD);
		deviceInfoMap.put("BOOTLOADER",					Build.BOOTLOADER);
		deviceInfoMap.put("BRAND",						Build.BRAND);
		deviceInfoMap.put("CPU_ABI",					Build.CPU_ABI);
		deviceInfoMap.put("CPU_ABI2",					Build.CPU_ABI2);
		deviceInfoMap.put("DEVICE",						Build.DEVICE);
		deviceInfoMap.put("DISPLAY",					Build.DISPLAY);
		deviceInfoMap.put("FINGERPRINT",				Build.FINGERPRINT);
		deviceInfoMap.put("HARDWARE",					Build.HARDWARE);
		deviceInfoMap.put("HOST",						Build.HOST);
		deviceInfoMap.put("ID",							Build.ID);
		deviceInfoMap.put("MANUFACTURER",				Build.MANUFACTURER);
		deviceInfoMap.put("MODEL",						Build.MODEL);
		deviceInfoMap.put("PRODUCT",					Build.PRODUCT);
		deviceInfoMap.put("RADIO",						Build.RADIO);
		deviceInfoMap.put("SERIAL",						Build.SERIAL);		
		deviceInfoMap.put("TAGS",						Build.TAGS);
		deviceInfoMap.put("TIME",						Build.TIME);
		deviceInfoMap.put("TYPE",						Build.TYPE);
		deviceInfoMap.put("USER",						Build.USER);
		
		return deviceInfoMap;
	}
	
	/**
	 * IMEI 当设备有蜂窝无线装置（手机）时为设备编号识别号；否则为空
	 * @param context
	 * @return String
	 */
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * 设备软件版本号，通常是IMEI和SV号；SV为软件版本号
	 * @param context
	 * @return String
	 */
	public static String getDeviceSoftwareVersion(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceSoftwareVersion();
	}
	
	/**
	 * 	返回设备的手机号，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getLine1Number(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	/**
	 * 返回当前网络国家的ISO国名代码，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getNetworkCountryIso(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();
	}
	
	/**
	 * 返回当前注册网络运营商号码的MCC / MNC，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getNetworkOperator(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
	}
	
	/**
	 * 返回当前注册网络运营商的名称，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getNetworkOperatorName(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	/**
	 * 返回当前设备连接网络的类型
	 * @param context
	 * @return 
	 * 		返回值           包名
	 * NETWORK_TYPE_1xRTT    = 7
	 * NETWORK_TYPE_CDMA     = 4	// Services: CDMA1xRTT and EVDO release 0 
	 * NETWORK_TYPE_EDGE     = 2
	 * NETWORK_TYPE_EVDO_0   = 5	// Services: CDMA1xRTT and EVDO release 0 
	 * NETWORK_TYPE_EVDO_A   = 6	// Services: CDMA1xRTT and EVDO release A 
	 * NETWORK_TYPE_GPRS     = 1
	 * NETWORK_TYPE_HSDPA    = 8
	 * NETWORK_TYPE_HSPA     = 10
	 * NETWORK_TYPE_HSUPA    = 9
	 * NETWORK_TYPE_UMTS     = 3
	 * NETWORK_TYPE_UNKNOWN  = 0
	 * 
	 */
	public static int getNetworkType(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkType();
	}
	
	/**
	 * 设备手机的当前类型，如GSM手机的类型、CDMA手机的类型
	 * 返回值 包名
	 * PHONE_TYPE_CDMA     
	 * PHONE_TYPE_GSM      
	 * PHONE_TYPE_NONE     
	 * PHONE_TYPE_SIP      
	 * @param context
	 * @return
	 */
	public static int getPhoneType(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType();
	}
	
	/**
	 * 返回SIM卡的国家ISO国名代码，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getSimCountryIso(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}
	
	/**
	 * 返回SIM卡的移动国家与移动网络编号（mobile country code 移动国家代码，mobile network code 移动网络编号）在SIM卡运营商的名称，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getSimOperator(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}
	
	/**
	 * 返回SIM卡中运营商名称，空为未知或无效
	 * @param context
	 * @return String
	 */
	public static String getSimOperatorName(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}
	
	/**
	 * 返回SIM卡串号/唯一编号，SN
	 * @param context
	 * @return String
	 */
	public static String getSimSerialNumber(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}
	
	/**
	 * SIM卡的状态
	 * 取值	对应常数名称
	 * 0	SIM_STATE_UNKNOWN  
	 * 1	SIM_STATE_ABSENT 
	 * 2	SIM_STATE_PIN_REQUIRED  
	 * 3	SIM_STATE_PUK_REQUIRED  
	 * 4	SIM_STATE_NETWORK_LOCKED 
	 * 5	SIM_STATE_READY  
	 * @param context
	 * @return int
	 */
	public static int getSimState(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState();
	}
	
	/**
	 * 返回手机唯一编号，IMSI
	 * @param context
	 * @return
	 */
	public static String getSubscriberId(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	/**
	 * 返回语音邮件号码
	 * @param context
	 * @return
	 */
	public static String getVoiceMailNumber(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getVoiceMailNumber();
	}	
	
	
	
	/**
	 * 手机唯一标识，就是android的id，已过时，存在不准确问题，一些设备返回的ANDROID_ID 是相同的。
	 * @param context
	 * @return String
	 */
	@Deprecated
	public static String getAndroidId(Context context){
		// Reads ANDROID_ID through Settings.System, while getDeviceUUID reads it through
		// Settings.Secure.
		return Settings.System.getString(context.getContentResolver(),Settings.System.ANDROID_ID);
	}
	
	
	
	/**
	 * 自定义获取设备ID
	 * 优先级：
	 * 1.WIFI MAC 地址
	 * 2.IMEI（imei）
	 * 3.序列号（sn）
	 * 4.id：随机码 （若前面的都取不到时，则随机生成一个，并存在本地）
	 * 若高级方案取出为空，则降级处理
	 * @return String
	 */
	public static String getDeviceIdByCustom(Context context){
		// The result always starts with "ANDROID_", then a source tag and its value, for example
		// "ANDROID_WIFI_" plus the MAC or "ANDROID_IMEI_" plus the IMEI.
		StringBuilder deviceId = new StringBuilder();
		// 渠道标志
		deviceId.append("ANDROID_");
		// block 1:  wifi
		try{
			//wifi mac地址
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			// The first non-blank source wins, and the later sources are not queried. The fixed
			// 02:00:00:00:00:00 that the platform returns in place of the real MAC counts as blank.
			if(LangUtil.isNotBlank(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)){
				deviceId.append("WIFI_"); 
				deviceId.append( wifiMac );
				return deviceId.toString();
			}	
			//IMEI（imei）
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if(LangUtil.isNotBlank(imei)){
				deviceId.append("IMEI_");
				deviceId.append( imei );
				return deviceId.toString();
			}

			//序列号（sn）
			String sn = tm.getSimSerialNumber();
			if(LangUtil.isNotBlank(sn)){
				deviceId.append("SN_");
				deviceId.append( sn );
				return deviceId.toString();
			}

			//如果上面都没有， 则生成一个id：随机码
			String uuid = getUUID(context);
			if(LangUtil.isNotBlank(uuid)){
				deviceId.append("RANDOMID_");
				deviceId.append( uuid );
				return deviceId.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			deviceId.append("RANDOMID_")
			.append(getUUID(context));
		}
		// Reached only when the stored random id is blank too, that is when getUUID returned null.
		// The result is then "ANDROID_" alone.
		return deviceId.toString();
	}	
	
	
	
	/**
	 * 由IMEI、SIM卡序列号与Android id组合生成设备UUID
	 * 需要权限：android.permission.READ_PHONE_STATE
	 * @return uuid
	 */
	public static String getDeviceUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
        // String.valueOf turns a null result into "null", so a missing IMEI or SIM serial still
        // hashes.
        tmDevice = String.valueOf(tm.getDeviceId());
        tmSerial =String.valueOf(tm.getSimSerialNumber());
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Built from hashes, not random: the same three inputs always give the same UUID. The high
        // 64 bits come from androidId, the low 64 from the device hash shifted up 32 bits ORed
        // with the serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode()<<32) | tmSerial.hashCode());
        String uuid = deviceUuid.toString();
        return uuid;
	}
	
	
	
	
	/**
	 * 利用sharedPreferences获取设备UUID
	 * 第1步：随机生生成Android UUID
	 * 使用Java中的UUID类
	 * 存储：通过Preference将Android UUID存储到sharedpreference中（本地）
	 * 提取：读取保存过的Android UUID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context){
		// Returns a stored random id, generating and saving it on first use. Later calls return
		// the same value until the app's preferences are cleared.
		String uuid = null;
		
		//从SharedPreferences中获取设备id
		SharedPreferences mShare = context.getSharedPreferences("DEVICE_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		if(mShare != null){
			uuid = mShare.getString("DEVICE_UUID", "");
		}
		
		//读取sharedpreference中UUID，若存在UUID则返回
		if(mShare == null || LangUtil.isNotBlank(uuid)){
			return uuid;
		}
		
		//若无，则生成一个UUID，并保存到SharedPreferences.
		uuid = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = mShare.edit();
		editor.putString("DEVICE_UUID", uuid);
		// commit writes synchronously, so the id is stored before it is returned.
		editor.commit();
		
		return uuid;
	}
	
	
	
}
