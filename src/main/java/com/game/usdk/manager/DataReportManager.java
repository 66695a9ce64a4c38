/*
 * Process-wide reporter: each report() merges the common GameUBaseParams fields, the caller's data
 * and an event name into one POST to the server's report path. A count of in-flight posts, guarded
 * by the instance lock, lets afterReports hold work until every outstanding post has ended,
 * whether it succeeded or failed. It also holds the channel configuration, which is swapped whole
 * and never left null, and supplies device identifiers for request parameters.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.branefen.baselibs.utils.DeviceInfoUitls;
import com.branefen.baselibs.utils.DeviceUUIDFactory;
import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUBaseParams;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据上报：渠道信息、设备标识，以及SDK唯一的上报通道
 */
public class DataReportManager {

    /**
     * Joined to GameUSDK's server URL by plain concatenation, so that URL needs its trailing
     * slash.
     */
    private static final String PATH_REPORT = "api/sdk/report";

    private static volatile DataReportManager INSTANCE;

    private static final Gson GSON = new Gson();

    private GameChannel gameChannel = new GameChannel();

    /** 尚未完成的上报数 */
    private int pendingReports;

    /**
     * Runnables waiting for pendingReports to reach zero, drained and cleared together under the
     * lock.
     */
    private final List<Runnable> afterReports = new ArrayList<>();

    private DataReportManager() {
    }

    public static DataReportManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DataReportManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataReportManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 对象的公开字段转成请求参数，空字段不发送
     */
    public static HashMap<String, String> toParams(Object bean) {
        // Gson skips null fields by default, so unset fields never become keys; a null bean, or
        // one that is not a JSON object, throws in getAsJsonObject.
        HashMap<String, String> params = new HashMap<>();
        JsonObject jsonObject = GSON.toJsonTree(bean).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            // Primitives become plain text (int 12 -> "12", true -> "true"); nested objects or
            // arrays are sent as JSON text such as {"a":1}.
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return params;
    }

    /**
     * 渠道及游戏配置，初始化时由服务器下发；下发前各字段为空串
     */
    public GameChannel getGameChannel() {
        return gameChannel;
    }

    public void setGameChannel(GameChannel gameChannel) {
        this.gameChannel = gameChannel == null ? new GameChannel() : gameChannel;
    }

    /**
     * 每次安装唯一的标识
     */
    public String getGUID() {
        return DeviceUUIDFactory.getInstance(GameUSDK.getInstance().getContext()).getDeviceUUID();
    }

    public String getDevicePlatform() {
        return DeviceInfoUitls.getDevicePlate();
    }

    /**
     * 本包不带OAID的厂商SDK，没有OAID时为空串
     */
    public String getOAID() {
        return "";
    }

    /**
     * 上报事件：公共参数 GameUBaseParams 加上事件数据
     */
    public void report(Context context, String event, Map<String, String> data) {
        // Base params go in first, caller data may overwrite any of them, and event is written
        // last so it always wins.
        HashMap<String, String> params = toParams(new GameUBaseParams(context));
        if (data != null) {
            params.putAll(data);
        }
        params.put("event", event);
        // Counted before the post starts, so an afterReports call made right after report()
        // already sees this post as pending.
        synchronized (this) {
            pendingReports++;
        }
        new HttpTask<>(context, false, false).post(GameUSDK.getInstance().getServerUrl() + PATH_REPORT, params, new GameSDKCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                // All three outcomes end in reportDone, so failed posts also release waiters;
                // nothing is retried.
                reportDone();
            }

            @Override
            public void onError(int code, String msg) {
                LoggerU.w("report " + event + " fail, code:" + code + ", msg:" + msg);
                reportDone();
            }

            @Override
            public void onNetError(String error) {
                LoggerU.w("report " + event + " fail: " + error);
                reportDone();
            }
        });
    }

    /**
     * 等进行中的上报都结束后执行
     */
    public void afterReports(Runnable runnable) {
        synchronized (this) {
            if (pendingReports > 0) {
                afterReports.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    private void reportDone() {
        List<Runnable> runnables;
        synchronized (this) {
            // Example: two posts pending, one runnable queued; the first completion leaves 1 and
            // returns, the second reaches 0 and runs it.
            pendingReports--;
            if (pendingReports > 0) {
                return;
            }
            // Copied and cleared under the lock, then run outside it, so a runnable that calls
            // report or afterReports does not alter the list being iterated.
            runnables = new ArrayList<>(afterReports);
            afterReports.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    /**
     * 渠道及游戏配置
     */
    public static class GameChannel {
        /**
         * Every field starts as an empty string, so toParams sends them as empty values instead of
         * omitting them.
         */
        public String c_game_id = "";
        public String fx_c_game_id = "";
        public String referer = "";
        public String referer_type = "";
        public String referer_param = "";
        public String ad_type = "";
        public String ad_param = "";
        public String pt_code = "";
        public String pt_type = "";
        public String bid = "";
        public String lid = "";
    }
}
