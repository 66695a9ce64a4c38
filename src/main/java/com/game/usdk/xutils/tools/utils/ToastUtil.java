/*
 * Forwards the context and message to ToastUtils.showToast from the sqhttpdns component.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

import com.galrotor.component.sqhttpdns.utils.ToastUtils;

/**
 * 提示工具
 */
public class ToastUtil {

    public static void toast(Context context, String msg) {
        ToastUtils.showToast(context, msg);
    }
}
