/*
 * Immutable share request built through Builder; build() copies the builder's current values, so
 * one builder can yield several options. Content type and its config are set in a single call,
 * which keeps them paired. Fields never set stay 0 or null, and a null config makes SharePlugin
 * fail with CODE_NO_CONFIG.
 */
package com.game.usdk.plugin.share.config;

/**
 * 分享参数：scene 为分享平台，type 为内容类型（1 文字，2 图片，3 链接），sceneFlag 为游戏内场景名
 */
public class ShareOptions {

    private final int model;
    private final int scene;
    private final int type;
    private final BaseShareConfig shareConfig;
    private final String sceneFlag;

    private ShareOptions(Builder builder) {
        model = builder.model;
        scene = builder.scene;
        type = builder.type;
        shareConfig = builder.shareConfig;
        sceneFlag = builder.sceneFlag;
    }

    /**
     * Sent as scene_type text in the share report.
     */
    public int getScene() {
        return scene;
    }

    public int getType() {
        return type;
    }

    public BaseShareConfig getShareConfig() {
        return shareConfig;
    }

    /**
     * Free text sent as scene_name in the share report.
     */
    public String getSceneFlag() {
        return sceneFlag;
    }

    public static class Builder {
        private int model;
        private int scene;
        private int type;
        private BaseShareConfig shareConfig;
        private String sceneFlag;

        public Builder model(int model) {
            this.model = model;
            return this;
        }

        public Builder scene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder type(int type, BaseShareConfig shareConfig) {
            this.type = type;
            this.shareConfig = shareConfig;
            return this;
        }

        public Builder sceneFlag(String sceneFlag) {
            this.sceneFlag = sceneFlag;
            return this;
        }

        public ShareOptions build() {
            return new ShareOptions(this);
        }
    }
}
