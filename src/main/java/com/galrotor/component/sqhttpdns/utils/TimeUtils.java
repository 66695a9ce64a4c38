package com.galrotor.component.sqhttpdns.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 毫秒时间戳转换为 yyyy-MM-dd HH:mm:ss 格式的本地时间字符串
     */
    public static String timeStampToDate(long timeStamp) {
        // SimpleDateFormat is not thread safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(timeStamp));
    }
}
