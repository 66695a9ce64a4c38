/*
 * Process-wide holder for the single FaceRecognitionCallback that the integrating app supplies.
 * Callers read it with getFaceRecognitionCallback and must handle null.
 */
package com.cynono.face.recognition.manager;

/**
 * 人脸识别管理类
 */
public class FaceRecognitionManager {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile FaceRecognitionManager instance;

    private FaceRecognitionCallback faceRecognitionCallback;

    private FaceRecognitionManager() {
    }

    public static FaceRecognitionManager getInstance() {
        if (instance == null) {
            synchronized (FaceRecognitionManager.class) {
                if (instance == null) {
                    instance = new FaceRecognitionManager();
                }
            }
        }
        return instance;
    }

    public void setFaceRecognitionCallback(FaceRecognitionCallback faceRecognitionCallback) {
        // A later call replaces the earlier callback, and null clears it.
        this.faceRecognitionCallback = faceRecognitionCallback;
    }

    /**
     * The callback last handed in, or null before any.
     */
    public FaceRecognitionCallback getFaceRecognitionCallback() {
        return faceRecognitionCallback;
    }
}
