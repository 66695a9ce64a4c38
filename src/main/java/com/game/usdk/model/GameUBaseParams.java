/*
 * Builds the common parameter set for report requests. Device model and OS version come from
 * UserInformation and Build in the field initializers. The constructor then fills in network type,
 * time, IP, package data, the game and platform ids, the device GUID and platform, and the channel
 * attribution values held by DataReportManager. Most fields with an initializer of "" are
 * overwritten in the constructor, so those initializers only show what a field holds before its
 * assignment runs. deviceType is fixed at Android.
 */
package com.game.usdk.model;

import android.content.Context;
import android.os.Build;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.IpUtils;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUBaseParams {
    public static int DEVICE_TYPE_IOS = 2;
    public static int DEVICE_TYPE_ANDROID = 1;
    public String phone_model=UserInformation.getInstance().getData_phone_model();// 手机型号
    public String phone_model_name=UserInformation.getInstance().getData_phone_model_name();  // 型号名称
    /**
     * SDK_INT is the numeric API level converted to text, while RELEASE is the user-visible
     * version string.
     */
    public String os_sdk_code = Build.VERSION.SDK_INT+"";// 操作系统SDK版本号
    public String os_version = Build.VERSION.RELEASE;// 操作系统版本号
    public String nettype;// 网络类型
    public String pt_code = "";// 平台号
    public String referer = "";
    public String referer_type = "";
    public String referer_param = "";
    public String ad_type = "";
    public String ad_param = "";
    public String bid = "";
    public String lid = "";
    public String app_param = "";
    public String timestamp;// 时间戳（秒）
    public String ip;// IP地址
    public String browser = "";
    public String pkgName;// 包名
    public String pkgVersionCode;// 包版本号
    public String pkgVersionName;// 包版本名
    public String gid;// 游戏id
    public String game_id;
    public String sq_game_id;
    public String c_game_id = "";
    public String sub_game_id = "";// 子游戏id
    public String fx_c_game_id;
    public String pid;// 平台id
    public String pt_type = "2";
    public String sdkVersion;// sdk版本号
    public String guid;
    public String dev=  UserInformation.getInstance().getData_device_code();
    public String device_plate;// 设备平台
    public int deviceType = DEVICE_TYPE_ANDROID;

    public GameUBaseParams(Context context) {
        nettype = NetworkUtil.getNetworkName(context);
        // Whole seconds, from integer division of milliseconds; for example, 12345678 ms gives
        // "12345".
        timestamp = (new Date().getTime() / 1000) + "";
        ip= IpUtils.getIpAddressString();
        pkgName = context.getPackageName();
        pkgVersionCode = LocalUtil.getPackageVersion(context);
        pkgVersionName = LocalUtil.getPackageVersionName(context);
        // gid and game_id both come from getAppId, so they always hold the same value; sq_game_id
        // comes from a different getter.
        gid = GameUSDK.getInstance().getAppId();
        game_id = GameUSDK.getInstance().getAppId();
        sq_game_id = GameUSDK.getInstance().getCynoNoId();
        pid = GameUSDK.getInstance().getPlatformId();
        sdkVersion = GameUSDK.SDK_VERSION;
        guid = DataReportManager.getInstance().getGUID();
        device_plate = DataReportManager.getInstance().getDevicePlatform();

        // Each of these lines fetches the channel object again and copies one field from it.
        // pt_type below is also replaced, so its "2" initializer does not survive construction.
        pt_code = DataReportManager.getInstance().getGameChannel().pt_code;
        referer = DataReportManager.getInstance().getGameChannel().referer;
        referer_type = DataReportManager.getInstance().getGameChannel().referer_type;
        referer_param = DataReportManager.getInstance().getGameChannel().referer_param;
        ad_type = DataReportManager.getInstance().getGameChannel().ad_type;
        ad_param = DataReportManager.getInstance().getGameChannel().ad_param;
        bid = DataReportManager.getInstance().getGameChannel().bid;
        lid = DataReportManager.getInstance().getGameChannel().lid;
        // app_param and browser are fixed constants here rather than values taken from the
        // channel.
        app_param = "jhsdk";
        browser = "";
        pt_type = DataReportManager.getInstance().getGameChannel().pt_type;

        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        // sub_game_id gets the channel's c_game_id, so these two fields carry the same value.
        sub_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        fx_c_game_id = DataReportManager.getInstance().getGameChannel().fx_c_game_id;
    }
}
