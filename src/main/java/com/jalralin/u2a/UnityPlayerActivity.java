/*
 * Hosts a UnityPlayer: onCreate creates it with this activity, makes it the whole content view and
 * requests focus so it receives input.
 */
package com.jalralin.u2a;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Unity 的宿主 Activity：创建播放器并显示
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
