/*
 * Entry point of the game SDK, reached through a lazily created singleton. onCreate reads the
 * manifest meta-data into mSettings, which every id and server URL getter reads, so it must run
 * before init, login and the other calls. init sets up HttpDns and the shared network client, then
 * chains two server requests: the channel config, then the SDK init, whose success saves escape
 * hosts, starts the play-time timer and reports initSuccess. Login, logout and pay answer through
 * their listeners, the activity lifecycle methods drive the duration timer, and reports go through
 * DataReportManager.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.branefen.baselibs.utils.GameDurationTimer;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUActivitiesParams;
import com.game.usdk.model.GameUBaseParams;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUInitParams;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUReqOfSdkConfig;
import com.game.usdk.model.GameURespOfInit;
import com.game.usdk.model.GameUser;
import com.game.usdk.model.UserInformation;
import com.game.usdk.plugin.share.SharePlugin;
import com.game.usdk.web.WebActivity;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.http.net.NetworkUtils;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.LocalUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import standin.Billing;

/**
 * 游戏SDK入口：初始化、登录、支付、上报、分享及生命周期。
 * 配置（app id、平台id、游戏id等）写在清单的 meta-data 中。
 */
public class GameUSDK {

    /**
     * Passed to HttpDns as the SDK version during init.
     */
    public static final String SDK_VERSION = "3.19.3";

    /** 网络不通、响应无法解析 */
    public static final int CODE_NET_ERROR = -1;
    /** 未登录 */
    public static final int CODE_NOT_LOGIN = 2;

    /** 订阅支付 */
    public static final int FEATURE_SUBSCRIPTION_PAY = 13;
    /** 管理订阅 */
    public static final int FEATURE_MANAGE_SUBSCRIPTIONS = 14;

    /**
     * Storage name and key under which onCreate keeps the first-launch timestamp.
     */
    public static final String DB_GAME = "db_usdk_game";
    public static final String KEY_FIRST_LAUNCH_TIME = "key_first_launch_time";

    /**
     * Each path is appended to getServerUrl, which ends with /, so no path starts with a slash.
     */
    private static final String PATH_SDK_CONFIG = "api/sdk/config";
    private static final String PATH_INIT = "api/sdk/init";
    private static final String PATH_GUEST_LOGIN = "api/user/guest_login";
    private static final String PATH_H5 = "h5/";

    /** 游戏时长上报间隔（分钟） */
    private static final int DURATION_REPORT_INTERVAL = 5;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile GameUSDK INSTANCE;

    /**
     * One Gson is reused for every response parse; Gson instances are thread safe.
     */
    private final Gson gson = new Gson();
    private final SharePlugin sharePlugin = new SharePlugin();

    /**
     * The last Activity given to onCreate or init. performFeature and openWebView use it, so one
     * of those calls must come first.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Starts as an empty Bundle, so the setting getters return "" before onCreate instead of
     * failing.
     */
    private Bundle mSettings = new Bundle();
    /**
     * Never null: logout and account switching replace it with a new GameUser. The code treats an
     * empty uid as not logged in.
     */
    private GameUser mGameUser = new GameUser();
    private GameUGameData mGameUGameData;
    private GameUSwitchAccountListener mSwitchAccountListener;
    /**
     * Created by the first successful init only; later inits just start it again.
     */
    private GameDurationTimer mDurationTimer;

    private GameUSDK() {
    }

    public static GameUSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (GameUSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GameUSDK();
                }
            }
        }
        return INSTANCE;
    }

    private String getSetting(String key) {
        Object value = mSettings.get(key);
        // Meta-data values can be numbers or booleans, so String.valueOf turns them into text. A
        // missing key gives "".
        return value == null ? "" : String.valueOf(value);
    }

    public String getAppId() {
        return getSetting("usdk_app_id");
    }

    public String getPlatformId() {
        return getSetting("usdk_platform_id");
    }

    public String getCynoNoId() {
        return getSetting("usdk_game_id");
    }

    public String getChildGameId() {
        return getSetting("usdk_child_game_id");
    }

    public String getClientId() {
        return getSetting("usdk_client_id");
    }

    /**
     * 服务器地址，以 / 结尾
     */
    public String getServerUrl() {
        return getSetting("usdk_server_url");
    }

    public Context getContext() {
        return mContext;
    }

    public GameUser getGameUser() {
        return mGameUser;
    }

    public GameUGameData getGameUGameData() {
        return mGameUGameData;
    }

    public SharePlugin getSharePlugin() {
        return sharePlugin;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        mSwitchAccountListener = listener;
    }

    public void onCreate(Activity activity, Bundle bundle) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        // From here on, the setting getters read whatever LocalUtil.getMetaData returned for this
        // activity.
        mSettings = LocalUtil.getMetaData(activity);
        // DeviceInfo getters that need a context return "" until this call.
        DeviceInfo.init(mContext);
        // 激活时间只在第一次启动时记录
        if (TextUtils.isEmpty(DBUtil.getString(mContext, DB_GAME, KEY_FIRST_LAUNCH_TIME))) {
            // Stores seconds since the epoch as text. Because of the empty check above, the value
            // is written only while none is stored.
            DBUtil.putString(mContext, DB_GAME, KEY_FIRST_LAUNCH_TIME, String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    /**
     * 初始化：HttpDns、网络客户端，再依次请求渠道配置和SDK初始化
     */
    public void init(final Activity activity, final GameUInitListener listener) {
        mActivity = activity;
        final Context context = activity.getApplicationContext();
        // 先在主线程建好网络客户端（回调投递到主线程），HttpDns 的质量上报会用到它
        NetworkUtils.getInstance().init(SQHttpDns.getInstance().initOkHttpClient());
        // Every id passed here comes from the manifest settings, so if onCreate has not run, empty
        // strings are sent.
        SQHttpDns.getInstance().init(context, getChildGameId(), getCynoNoId(), getChildGameId(), getPlatformId(),
                UserInformation.getInstance().getData_device_code(), SDK_VERSION, LocalUtil.getPackageVersion(context),
                (moduleId, eventId, data) -> {
                    // The event data is copied, so module_id and event_id can be added without
                    // touching the map HttpDns passed in.
                    Map<String, String> report = new HashMap<>(data);
                    report.put("module_id", moduleId);
                    report.put("event_id", eventId);
                    DataReportManager.getInstance().report(context, "quality", report);
                });

        // First step of the chain. The channel config is stored before requestInit runs, and a
        // failure here ends init without the second request.
        new HttpTask<>(activity).post(getServerUrl() + PATH_SDK_CONFIG, DataReportManager.toParams(new GameUReqOfSdkConfig(context)), new RequestCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                // gson.fromJson returns null for an empty data string, and that null is what gets
                // stored as the channel.
                DataReportManager.getInstance().setGameChannel(gson.fromJson(data, DataReportManager.GameChannel.class));
                requestInit(activity, listener);
            }

            @Override
            void fail(int code, String msg) {
                listener.initFail(code, msg);
            }
        });
    }

    private void requestInit(final Activity activity, final GameUInitListener listener) {
        new HttpTask<>(activity).post(getServerUrl() + PATH_INIT, DataReportManager.toParams(new GameUInitParams(activity)), new RequestCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                GameURespOfInit respOfInit = gson.fromJson(data, GameURespOfInit.class);
                // Escape hosts are saved only when the response carries a domain config.
                if (respOfInit != null && respOfInit.getDomainConfig() != null) {
                    SQHttpDns.getInstance().saveEscapeHostList(respOfInit.getDomainConfig().domain);
                }
                // The timer is started before initSuccess, so play time counts from a successful
                // init.
                startDurationTimer(activity.getApplicationContext());
                listener.initSuccess();
            }

            @Override
            void fail(int code, String msg) {
                listener.initFail(code, msg);
            }
        });
    }

    private void startDurationTimer(final Context context) {
        // The timer is created and registered only once, so repeated init calls add no duplicate
        // timers; start is still called every time.
        if (mDurationTimer == null) {
            // The timer receives the five-minute interval. Each time it fires, the callback sends
            // minute, duration and a 1 or 0 foreground flag as a duration report.
            mDurationTimer = new GameDurationTimer(DURATION_REPORT_INTERVAL, (minute, duration, foreground) -> {
                Map<String, String> data = new HashMap<>();
                data.put("minute", String.valueOf(minute));
                data.put("duration", String.valueOf(duration));
                data.put("foreground", foreground ? "1" : "0");
                DataReportManager.getInstance().report(context, "duration", data);
            });
            GameDurationTimer.addTimer(mDurationTimer);
        }
        GameDurationTimer.start();
    }

    /**
     * 登录：以本设备的游客账号登录；已登录时先登出当前账号（切换账号）
     */
    public void login(Activity activity, final GameULoginListener listener) {
        // A non-empty uid means an account is logged in. It is dropped, and the switch listener
        // hears logoutSuccess before the new guest login is sent.
        if (!TextUtils.isEmpty(mGameUser.getUid())) {
            mGameUser = new GameUser();
            if (mSwitchAccountListener != null) {
                mSwitchAccountListener.logoutSuccess();
            }
        }
        HashMap<String, String> params = DataReportManager.toParams(new GameUBaseParams(activity));
        // The manifest client_id is added on top of the base params.
        params.put("client_id", getClientId());
        new HttpTask<>(activity).post(getServerUrl() + PATH_GUEST_LOGIN, params, new RequestCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                GameUser user = gson.fromJson(data, GameUser.class);
                // A success reply without a uid is treated as a failure with CODE_NET_ERROR, and
                // mGameUser is left unchanged.
                if (user == null || TextUtils.isEmpty(user.getUid())) {
                    listener.loginFail(CODE_NET_ERROR, "登录数据为空");
                    return;
                }
                mGameUser = user;
                listener.loginSuccess(user);
            }

            @Override
            void fail(int code, String msg) {
                listener.loginFail(code, msg);
            }
        });
    }

    public void logout(Activity activity, GameULogoutListener listener) {
        // Logging out while not logged in fails with CODE_NOT_LOGIN. A logout only clears local
        // state and sends no request.
        if (TextUtils.isEmpty(mGameUser.getUid())) {
            listener.logoutFail(CODE_NOT_LOGIN, "未登录");
            return;
        }
        mGameUser = new GameUser();
        listener.logoutSuccess();
    }

    /**
     * 退出：停止游戏时长计时（发出最后一次时长上报），上报结束后回调
     */
    public void exit(Activity activity, GameUExitListener listener) {
        // exitSuccess is passed as a method reference, so DataReportManager calls the listener
        // later rather than this method calling it directly.
        GameDurationTimer.stop();
        DataReportManager.getInstance().afterReports(listener::exitSuccess);
    }

    public void reportData(GameUGameData gameUGameData) {
        // The data is kept for getGameUGameData and then sent as a role report.
        mGameUGameData = gameUGameData;
        DataReportManager.getInstance().report(mContext, "role", DataReportManager.toParams(gameUGameData));
    }

    public void reportScene(String sceneInfo) {
        Map<String, String> data = new HashMap<>();
        data.put("scene_info", sceneInfo);
        DataReportManager.getInstance().report(mContext, "scene", data);
    }

    public void pay(Activity activity, GameUOrder order, final GameUPayListener listener) {
        // The purchase result arrives later through the callback. paid chooses between paySuccess
        // and payFail, and payFail carries Billing's code and message.
        Billing.launchPurchase(activity, order.getProductId(), order.getCpOrderId(), order.getRealPayMoney(), order.isSubscription(),
                (paid, code, msg) -> {
                    if (paid) {
                        listener.paySuccess();
                    } else {
                        listener.payFail(code, msg);
                    }
                });
    }

    public boolean isFeatureSupported(int feature) {
        // Both subscription features rely on the same Billing check; any other feature number is
        // reported as unsupported.
        if (feature == FEATURE_SUBSCRIPTION_PAY || feature == FEATURE_MANAGE_SUBSCRIPTIONS) {
            return Billing.isSubscriptionSupported();
        }
        return false;
    }

    public void manageAllSubscriptions(Activity activity) {
        Billing.manageSubscriptions(activity);
    }

    public void performFeature(int feature) {
        if (feature == FEATURE_MANAGE_SUBSCRIPTIONS) {
            manageAllSubscriptions(mActivity);
        } else {
            // Unknown feature numbers are only logged.
            LoggerU.w("performFeature() unknown feature: " + feature);
        }
    }

    /**
     * 打开活动页面：服务器上该场景的页面，带上 GameUActivitiesParams 作为参数
     */
    public void openWebView(String scene) {
        // Uri.encode escapes the scene, so characters such as / or ? stay inside one path segment.
        // With a server URL ending in /, the page is server/h5/scene.
        Uri.Builder builder = Uri.parse(getServerUrl() + PATH_H5 + Uri.encode(scene)).buildUpon();
        // Each parameter is appended as a query pair, and the builder encodes it.
        for (Map.Entry<String, String> entry : DataReportManager.toParams(new GameUActivitiesParams(mActivity)).entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, builder.build().toString());
        mActivity.startActivity(intent);
    }

    /**
     * This and the next two methods return their argument unchanged, so the host keeps using its
     * own assets, resources and class loader.
     */
    public AssetManager getAssets(AssetManager assetManager) {
        return assetManager;
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    /**
     * These lifecycle and hook methods have empty bodies, so calling them has no effect.
     */
    public void beforeStartActivity(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStart() {
        // onStart and onStop switch the timer on and off, and onResume and onPause tell it about
        // foreground changes. The host must forward these calls for the timer to see them.
        GameDurationTimer.enable(true);
    }

    public void onResume() {
        GameDurationTimer.onActivityResume();
    }

    public void onPause() {
        GameDurationTimer.onActivityPause();
    }

    public void onStop() {
        GameDurationTimer.enable(false);
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 接口失败与网络失败走同一个失败回调
     */
    private abstract static class RequestCallback implements GameSDKCallback {

        /**
         * Subclasses implement only fail. onError and onNetError both route to it, and onSuccess
         * still comes from GameSDKCallback.
         */
        abstract void fail(int code, String msg);

        @Override
        public void onError(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onNetError(String error) {
            // Network errors carry no code, so CODE_NET_ERROR is used and the error text becomes
            // the message.
            fail(CODE_NET_ERROR, error);
        }
    }
}
