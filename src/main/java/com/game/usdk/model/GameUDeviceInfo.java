/*
 * Gathers device, package and SDK facts into an insertion-ordered map under short keys and packs
 * them into one Base64 string. The constructor puts every key in a fixed order. getDeviceInfo
 * walks the map in that same order, joins key=value pairs with "|" and encodes the result. The
 * install channel is read by reflection from an optional class, so construction completes whether
 * or not that class is on the classpath.
 */
package com.game.usdk.model;

import android.content.Context;
import android.util.Base64;

import com.branefen.baselibs.utils.DeviceUUIDFactory;
import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.ScreenUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 客户端设备信息
 * <br>字段描述：
 * <br>IC : 是否客户端
 * <br>DF : 设备平台
 * <br>OS : Android系统
 * <br>AT : 激活时间
 * <br>DC : 设备号
 * <br>PM : 设备型号
 * <br>PMN : 设备具体型号
 * <br>BW : 浏览器
 * <br>OAID : OAID
 * <br>AC : 激活码
 * <br>RL : 分辨率
 * <br>PN : 包名
 * <br>PV : 包版本
 * <br>SDKV : SDK版本
 * <br>IDFA : IDFA
 * <br>UEADID : uniqueID Android_设备号
 * <br>ADID : Android ID
 * <br>IMEI : android IMEI
 * <br>CHANNEL_ID : 装机渠道
 */
public class GameUDeviceInfo extends LinkedHashMap<String, Object> implements Serializable {

	public static final long serialVersionUID = 1L;
	
	/**是否客户端*/
	public static final String KEY_IS_CLIENT = "IC";
	/**设备平台*/
	public static final String KEY_DEVICEFORM = "DF";
	/**Android系统*/
	public static final String KEY_OS_VERSION = "OS";
	
	/**激活时间*/
	public static final String KEY_ACTIVATION_TIME = "AT";
	/**设备号*/
	public static final String KEY_DEVICE_CODE = "DC";
	/**设备型号*/
	public static final String KEY_PHONE_MODEL = "PM";
	/**设备具体型号*/
	public static final String KEY_PHONE_MODEL_NAME = "PMN";
	/**浏览器*/
	public static final String KEY_BROWSER = "BW";
	/**激活码*/
	public static final String KEY_ACTIVATION_CODE = "AC";
	/**分辨率*/
	public static final String KEY_RESOLUTION = "RL";
	/**包名*/
	public static final String KEY_PACKAGE_NAME = "PN";
	/**包版本*/
	public static final String KEY_PACKAGE_VERSION = "PV";
	/**SDK版本*/
	public static final String KEY_SDK_VERSION = "SDKV";
	/**IDFA*/
	public static final String KEY_IDFA = "IDFA";
	/**uniqueID Android_设备号*/
	public static final String KEY_UEANDROIDID = "UEADID";
	/**Android ID*/
	public static final String KEY_ANDROIDID = "ADID";
	/**android IMEI*/
	public static final String KEY_IMEI = "IMEI";
	/** OAID */
	public static final String KEY_OAID = "OAID";
	/** 装机渠道 */
	public static final String KEY_CHANNEL_ID = "CHANNEL_ID";
	/**
	 * 构造函数
	 * @param context
	 */
	public GameUDeviceInfo(Context context) {
		// The order of these put calls fixes the order of pairs in getDeviceInfo, because
		// LinkedHashMap iterates in insertion order; reordering these lines changes the encoded
		// string.
		put(KEY_IS_CLIENT, "1");
		put(KEY_DEVICEFORM, DataReportManager.getInstance().getDevicePlatform());
		put(KEY_OS_VERSION, UserInformation.getInstance().getData_os_version());
		
		put(KEY_ACTIVATION_TIME, DBUtil.getString(context, GameUSDK.DB_GAME, GameUSDK.KEY_FIRST_LAUNCH_TIME));
		put(KEY_DEVICE_CODE, UserInformation.getInstance().getData_device_code());
		put(KEY_PHONE_MODEL,  UserInformation.getInstance().getData_phone_model());
		put(KEY_PHONE_MODEL_NAME, UserInformation.getInstance().getData_phone_model_name());
		put(KEY_BROWSER,"" );
		put(KEY_ACTIVATION_CODE, DeviceUUIDFactory.getInstance(context).getDeviceUUID());
		// Pixel width and height are joined by "*"; for example, 1080 and 1920 give "1080*1920".
		put(KEY_RESOLUTION, ScreenUtil.getInstance(context).getPxWidth()+"*"+ScreenUtil.getInstance(context).getPxHeight());
		put(KEY_PACKAGE_NAME, context.getPackageName());
		put(KEY_PACKAGE_VERSION, UserInformation.getInstance().getData_package_version());
		put(KEY_SDK_VERSION, GameUSDK.SDK_VERSION);
		put(KEY_IDFA,"");
		put(KEY_UEANDROIDID, UserInformation.getInstance().getData_ueandroidid());
		put(KEY_ANDROIDID, UserInformation.getInstance().getData_androidid());
		put(KEY_IMEI, UserInformation.getInstance().getData_imei());
		put(KEY_OAID, DataReportManager.getInstance().getOAID());
		try {
			// 通过反射读取HumeSDK的装机渠道，SDK不存在时置空
			Class<?> humeSdkClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
			// getChannel is looked up with a single Context parameter and invoked with a null
			// receiver, which works only if it is a static method.
			Method getChannel = humeSdkClass.getMethod("getChannel", Context.class);
			// The cast fails if the result is not a String. A null result is stored as null, and
			// getDeviceInfo later writes it as empty text.
			String sChannel = (String) getChannel.invoke(null, context);
			put(KEY_CHANNEL_ID, sChannel);
		} catch (Throwable e) {
			LoggerU.w("KEY_CHANNEL_ID read exception, set NULL!");
			put(KEY_CHANNEL_ID, "");
		}
	}
	
	/**
	 * 返回设备信息
	 * @return 
	 */
	public String getDeviceInfo(){
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// A null value is written as empty text, so the pair reads "KEY=" rather than
			// "KEY=null". Every pair, including the last, is followed by "|".
			sb.append(key).append("=").append(value==null?"":value).append("|");
		}
		
		// Removes the trailing "|": pairs IC=1 and DF=2 give "IC=1|DF=2|", which becomes
		// "IC=1|DF=2". On an empty map, substring(0, -1) would throw, so this step relies on the
		// entries put by the constructor.
		String deviceInfoOrigin = sb.toString().substring(0, sb.toString().length() - 1);
        // Base64.DEFAULT is zero, so the flags reduce to NO_WRAP, which produces a single line
        // without line breaks. getBytes uses the platform default charset.
        return Base64.encodeToString(deviceInfoOrigin.getBytes(), Base64.NO_WRAP|Base64.DEFAULT);
	}
	
	
}
