package com.cynono.face.recognition.manager;

import android.app.Activity;

import java.util.Map;

/**
 * 人脸识别模块回调，由接入方实现
 */
public interface FaceRecognitionCallback {

    /**
     * 埋点上报
     */
    void eventReport(int eventId, Map<String, String> data);

    /**
     * 数据上报
     */
    void dataReport(int code, String msg);

    /**
     * 联系客服点击
     */
    void serviceClick(Activity activity);

    /**
     * 协议点击，flag：0x1 隐私政策，0x2 用户协议
     */
    void agreementClick(int flag);
}
