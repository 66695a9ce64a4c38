/*
 * Runs one share: the options' content config fills an ACTION_SEND intent, the system chooser is
 * shown, and the callback hears the outcome. After success, a share event is reported with
 * platform, scene name and content type from the options. Success means the chooser was launched,
 * not that the user finished sharing.
 */
package com.game.usdk.plugin.share;

import android.app.Activity;
import android.content.Intent;

import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUShareParams;
import com.game.usdk.plugin.share.config.BaseShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * 分享：交给系统分享面板（ACTION_SEND），成功后上报分享记录
 */
public class SharePlugin {

    public static final int CODE_NO_CONFIG = 1;
    public static final int CODE_SHARE_ERROR = 2;

    private static final String SHARE_WAY_SYSTEM = "system";

    public void share(Activity activity, ShareOptions options, IShareCallback callback) {
        BaseShareConfig config = options.getShareConfig();
        // Fails at once with CODE_NO_CONFIG; no intent is built and nothing is reported.
        if (config == null) {
            callback.shareFail(CODE_NO_CONFIG, "不支持的分享类型:" + options.getType());
            return;
        }
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            config.fillIntent(activity, send);
            activity.startActivity(Intent.createChooser(send, null));
        } catch (Exception e) {
            LoggerU.w("share fail: " + e.getMessage());
            callback.shareFail(CODE_SHARE_ERROR, "分享失败:" + e.getMessage());
            return;
        }
        callback.shareSuccess();

        GameUShareParams params = new GameUShareParams(activity);
        params.share_way = SHARE_WAY_SYSTEM;
        params.type = GameUShareParams.SHARE_DATA_TYPE_LOCAL;
        params.scene_name = options.getSceneFlag();
        params.scene_type = String.valueOf(options.getScene());
        params.ext = String.valueOf(options.getType());
        DataReportManager.getInstance().report(activity, "share", DataReportManager.toParams(params));
    }
}
