/*
 * Shows a short-duration Toast, passing the context and message straight to Toast.makeText.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {

    /**
     * 显示短时Toast，需在主线程调用
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
