/*
 * Looks up the channel id in the app's manifest meta-data.
 */
package com.game.usdk.xutils;

import android.content.Context;

import com.game.usdk.xutils.tools.utils.LocalUtil;

/**
 * 渠道工具：渠道号写在清单的 meta-data usdk_channel 中
 */
public class ChannelUtil {

    public static final String KEY_CHANNEL = "usdk_channel";

    public static String getChannel(Context context) {
        Object channel = LocalUtil.getMetaData(context).get(KEY_CHANNEL);
        // Any value is turned into text, so numeric meta-data 1001 yields "1001"; absent gives an
        // empty string.
        return channel == null ? "" : String.valueOf(channel);
    }
}
