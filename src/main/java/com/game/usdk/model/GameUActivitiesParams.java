/*
 * Collects the parameters for an activities request in public fields: user identity and device
 * code, then network, time, package versions, game and platform ids and channel attribution. Field
 * initializers run before the constructor body, so the user and device fields are read from the
 * SDK singletons first. Server and role fields start as empty strings. deviceType is fixed at
 * Android.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUActivitiesParams {

	 public static int DEVICE_TYPE_IOS = 2;
	    public static int DEVICE_TYPE_ANDROID = 1;
	    /**
	     * The expression ""+1 yields the text "1", the same number as DEVICE_TYPE_ANDROID but as a
	     * string.
	     */
	    public String os=""+1;
	    /**
	     * These user fields are read once when the object is built, so they hold the user values
	     * current at that moment and do not follow later changes.
	     */
	    public String uid= GameUSDK.getInstance().getGameUser().getUid();
	    public String puid= GameUSDK.getInstance().getGameUser().getPuid();
	    public String user_token= GameUSDK.getInstance().getGameUser().getToken();
	    public String login_account= GameUSDK.getInstance().getGameUser().getUname();
	    public String device_num=  UserInformation.getInstance().getData_device_code();
	    public String network;
	    public int deviceType = DEVICE_TYPE_ANDROID;
	    public String time_stamp;
	    public String package_name;
	    public String version_code;
	    public String version_name;
	    public String game_id;
	    public String pid;
	    public String sid;
	    public String sname;
	    public String role_id;
	    public String role_name;
	    public String sdk_version;
	    public String c_game_id;
	    public String refer;
		public String refer_params;
		public String ad_param;
		public String fx_c_game_id;
		public String ip;
	    public GameUActivitiesParams(Context context) {
			network = NetworkUtil.getNetworkName(context);
			// Milliseconds are divided by 1000 with integer division, giving whole seconds as
			// text; for example, 12345678 ms becomes "12345".
			time_stamp = (new Date().getTime() / 1000) + "";
			package_name = context.getPackageName();
			version_code = LocalUtil.getPackageVersion(context);
			version_name = LocalUtil.getPackageVersionName(context);
			game_id =GameUSDK.getInstance().getCynoNoId();
			pid = GameUSDK.getInstance().getPlatformId();
	        sid = "";
	        sname = "";
	        role_id = "";
	        role_name = "";
	        sdk_version = GameUSDK.SDK_VERSION;
	        // Every channel field calls getGameChannel() again, so all five values come from
	        // whatever channel object DataReportManager holds at this point.
	        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
	        fx_c_game_id=DataReportManager.getInstance().getGameChannel().fx_c_game_id;
			refer = DataReportManager.getInstance().getGameChannel().referer;
			refer_params = DataReportManager.getInstance().getGameChannel().referer_param;
			ad_param = DataReportManager.getInstance().getGameChannel().ad_param;
		}
}
