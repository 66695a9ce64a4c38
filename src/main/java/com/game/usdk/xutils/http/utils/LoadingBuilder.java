/*
 * Builds a platform ProgressDialog carrying the given message but does not show it; callers show
 * and dismiss it.
 */
package com.game.usdk.xutils.http.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingBuilder {

    public static Dialog createDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        return dialog;
    }
}
