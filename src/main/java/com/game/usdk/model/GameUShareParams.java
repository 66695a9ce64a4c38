/*
 * Assembles the fields for a share report. These are the user, package and device data, the game
 * and platform ids, the current server and role when game data exists, the share time in seconds
 * and channel attribution. share_way, ext, type and the two scene fields are not set by the
 * constructor, so they stay null until assigned.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUShareParams {

	public static final String SHARE_DATA_TYPE_APP = "app";
	public static final String SHARE_DATA_TYPE_LOCAL = "local";

	public String os;
	public String uid;
	public String login_account;
	public String puid;
	public String package_name;
	public String version_code;
	public String version_name;
	public String device_code;

	public String game_id;
	public String platform;
	public String game_server_id;
	public String game_server_name;
	public String game_role_id;
	public String game_role_name;

	public String share_way;
	public String share_timestamp;// 秒
	public String ext;

	public String sdk_version;

	public String type;

	public String scene_name;
	public String scene_type;
	
	public String c_game_id;
	public String refer;
	public String refer_params;

	public GameUShareParams(Context context) {
		// os here is "android", while the other parameter classes send "1".
		os = "android";
		uid = GameUSDK.getInstance().getGameUser().getUid();
		login_account = GameUSDK.getInstance().getGameUser().getUname();
		puid = GameUSDK.getInstance().getGameUser().getPuid();
		package_name = context.getPackageName();
		version_code = LocalUtil.getPackageVersion(context);
		version_name = LocalUtil.getPackageVersionName(context);
		device_code = UserInformation.getInstance().getData_device_code();

		// game_id is read from getCynoNoId, the same getter the activities parameters use for
		// their game_id.
		game_id = GameUSDK.getInstance().getCynoNoId();
		platform = GameUSDK.getInstance().getPlatformId();
		// Without game data, the four server and role fields stay null instead of empty.
		if (GameUSDK.getInstance().getGameUGameData() != null) {
			game_server_id = GameUSDK.getInstance().getGameUGameData().getZoneId();
			game_server_name = GameUSDK.getInstance().getGameUGameData().getZoneName();
			game_role_id = GameUSDK.getInstance().getGameUGameData().getRoleId();
			game_role_name = GameUSDK.getInstance().getGameUGameData().getRoleName();
		}

		// Whole seconds from integer division; for example, 12345678 ms becomes "12345".
		share_timestamp = (new Date().getTime() / 1000) + "";
		sdk_version = GameUSDK.SDK_VERSION;
		// Each channel field fetches the channel object again from DataReportManager.
		c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
		refer = DataReportManager.getInstance().getGameChannel().referer;
		refer_params = DataReportManager.getInstance().getGameChannel().referer_param;
	}
}
