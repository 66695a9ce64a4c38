/*
 * Builds the request for channel and game config. It combines ids from GameUSDK, the Base64 device
 * info string, the GUID, the package name, version and signature hash, and an MD5 sign over a
 * fixed sequence of those fields plus SIGN_KEY. All the work happens in the constructor, and the
 * public fields hold the result.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DigestUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;

/**
 * 获取渠道及游戏配置的Bean类
 * sign = md5(appid+game_id+guid+fx_c_game_id+sub_game_id+pkg_name+pkg_hash+timestamp+SIGN_KEY)
 */
public class GameUReqOfSdkConfig {
   
	private static final int PT_TYPE_FX   = 2; // 分销渠道id
	private static final int PT_TYPE_ZY   = 1; // 自研渠道id
	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	
    public String appid; // 平台pid
    public int gid;
    /**平台分配的游戏id*/
    public int game_id;
    /**实际游戏id*/
    public int sq_game_id;
    /**子游戏id*/
    public String fx_c_game_id;
    /**子游戏id*/
    public String sub_game_id;
    public String device_info; // 设备信息
    public int pt_type;                
    public String guid;  
    public String pkg_name;
    public String pkg_version_name;
    public String pkg_hash; // 包签名MD5
    public String sdk_version;
    public String sign;
    public long timestamp;

	public GameUReqOfSdkConfig(Context context) {
		GameUSDK gameUSDK = GameUSDK.getInstance();
		this.appid = gameUSDK.getPlatformId();
		// parseInt throws NumberFormatException when an id is not a plain decimal integer, so
		// construction fails on such ids.
		this.gid = Integer.parseInt(gameUSDK.getAppId());
		this.game_id = Integer.parseInt(gameUSDK.getAppId());
		this.sq_game_id = Integer.parseInt(gameUSDK.getCynoNoId());
		this.fx_c_game_id = gameUSDK.getChildGameId();
		this.sub_game_id = gameUSDK.getChildGameId();
		
		// A full GameUDeviceInfo is built only to produce its encoded string; the map itself is
		// not kept.
		this.device_info = new GameUDeviceInfo(context).getDeviceInfo();
		// pt_type is always set to PT_TYPE_FX, which is 2.
		this.pt_type = PT_TYPE_FX;
		this.guid = DataReportManager.getInstance().getGUID();
		this.pkg_name = context.getPackageName();
    	this.pkg_version_name = DeviceInfo.getAppVersionName();
    	this.pkg_hash = CommonUtils.getApkSignatureMD5(context);
    	this.sdk_version = GameUSDK.SDK_VERSION;
    	// Whole seconds; this same value goes into the sign input below.
    	this.timestamp = System.currentTimeMillis() / 1000L;

    		// The fields are concatenated with no separator: the int game_id renders as decimal
    		// text and a null String as "null". For example, appid "7", game_id 100 and guid "g"
    		// start the input as "7100g". The order matches the class comment's formula, and any
    		// change to the order or to a field changes the sign. The hex digest is lowercased.
    		this.sign = DigestUtil.md5(appid + game_id
    				+ guid + fx_c_game_id + sub_game_id +
    				pkg_name + pkg_hash + timestamp + SIGN_KEY).toLowerCase();
	}    
	
	/**
	 * Lists every field except device_info.
	 */
	@Override
	public String toString() {
		return "GameUReqOfSdkConfig{" + "appid='" + appid + '\'' + ", gid=" + gid + ", game_id=" + game_id
				+ ", sq_game_id=" + sq_game_id + ", fx_c_game_id='" + fx_c_game_id + '\'' + ", sub_game_id='" + sub_game_id
				+ '\'' + ", pt_type=" + pt_type + ", guid='" + guid + '\'' + ", pkg_name='" + pkg_name + '\''
				+ ", pkg_version_name='" + pkg_version_name + '\'' + ", pkg_hash='" + pkg_hash + '\'' + ", sdk_version='"
				+ sdk_version + '\'' + ", timestamp=" + timestamp + ", sign='" + sign + '\'' + '}';
	}
}
