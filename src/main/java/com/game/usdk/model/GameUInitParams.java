/*
 * Carries the parameters sent when the SDK initializes. User identity and device code are read by
 * the field initializers. Network, time, IP, package versions, game and platform ids, the install
 * channel and channel attribution are set in the constructor. cGameId and c_game_id receive the
 * same channel value under two names, and os is the text "1".
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.ChannelUtil;
import com.game.usdk.xutils.IpUtils;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

/**
 * 用于初始化SDK的参数
 */
public class GameUInitParams {
	public static int DEVICE_TYPE_IOS = 2;
	public static int DEVICE_TYPE_ANDROID = 1;
	public String cGameId;
	public String os = "" + 1;
	/**
	 * These fields are read from the current game user before the constructor body runs, and they
	 * keep those values afterwards.
	 */
	public String uid = GameUSDK.getInstance().getGameUser().getUid();
	public String puid = GameUSDK.getInstance().getGameUser().getPuid();
	public String token = GameUSDK.getInstance().getGameUser().getToken();
	public String deviceNum = UserInformation.getInstance().getData_device_code();
	public String network;
	public int deviceType = DEVICE_TYPE_ANDROID;
	public String timestamp;
	public String packageName;
	public String versionCode;
	public String versionName;
	public String gameId;
	public String pid;
	public String channel;
	public String sdkVersion;
	public String ip;
	public String c_game_id;
	public String referer;
	public String referParams;
	public String adParams;
	public String fx_c_game_id;

	public GameUInitParams(Context context) {
		network = NetworkUtil.getNetworkName(context);
		// Whole seconds as text; for example, 12345678 ms becomes "12345".
		timestamp = (new Date().getTime() / 1000) + "";
		ip = IpUtils.getIpAddressString();
		packageName = context.getPackageName();
		versionCode = LocalUtil.getPackageVersion(context);
		versionName = LocalUtil.getPackageVersionName(context);
		gameId = GameUSDK.getInstance().getAppId();
		pid = GameUSDK.getInstance().getPlatformId();
		// channel comes from ChannelUtil, not from the DataReportManager channel object used for
		// the fields below.
		channel = ChannelUtil.getChannel(context);
		sdkVersion = GameUSDK.SDK_VERSION;
		cGameId = DataReportManager.getInstance().getGameChannel().c_game_id;
		c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
		fx_c_game_id = DataReportManager.getInstance().getGameChannel().fx_c_game_id;
		referer = DataReportManager.getInstance().getGameChannel().referer;
		referParams = DataReportManager.getInstance().getGameChannel().referer_param;
		adParams = DataReportManager.getInstance().getGameChannel().ad_param;
	}
}
