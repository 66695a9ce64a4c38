/*
 * Shows the outcome of a face recognition attempt and passes the user's choice back to the
 * launching activity as an activity result. onCreate reads the result code and message from the
 * intent, binds the views, and then picks one of three layouts from the code: 1 shows success, 101
 * shows failure, and any other value shows the timeout/network layout. The buttons set result
 * 1001, 1002 or 1003 and finish, while the contact-service link calls the recognition callback and
 * leaves the page open. Each step sends an event through the callback that FaceRecognitionManager
 * holds, and none of these calls checks it for null, so that callback must be set before this page
 * starts.
 */
package com.cynono.face.recognition.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.galrotor.base.common.util.ResourceUtils;

/**
 * 人脸识别结果展示页面
 */
public class RecognitionResultActivity extends FragmentActivity {

    private final String TAG = RecognitionResultActivity.class.getSimpleName();

    private ImageView ivIcon;
    private TextView tvMessage;
    private LinearLayout llFailed;
    private Button btnRetry, btnBackGame, btnExitAccount;
    private TextView tvContactService;

    private int recognitionResultCode;
    private String recognitionResultMessage;

    /**
     * Back is swallowed, so the page can only be left through one of the buttons, and each of them
     * sets a result before finishing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the layout, strings and drawables
        // below, goes through the context that ResourceUtils builds from newBase.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout, like every view, string and drawable here, is found by name at runtime
        // through ResourceMan, so these names must match the resource files.
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_result"));
        // Order matters: initData fills the result fields, initView binds the views, and
        // refreshResult needs both.
        initData();
        initView();
        refreshResult();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //人脸识别结果页展示埋点
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18201, null);

        // Without an intent the code keeps its field default of 0 and the message stays null, so
        // refreshResult falls to the timeout/network layout with its default text.
        if (getIntent() != null) {
            // A missing code extra yields -1, which also lands in the timeout/network branch.
            recognitionResultCode = getIntent().getIntExtra("RECOGNITION_RESULT_KEY_CODE", -1);
            recognitionResultMessage = getIntent().getStringExtra("RECOGNITION_RESULT_KEY_MESSAGE");
        } else {//未传递人脸识别结果参数
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, "0");
        }
        Logger.i(TAG, "initData()," + "人脸识别结果初始化，recognitionResultCode=" + recognitionResultCode + ",recognitionResultMessage=" + recognitionResultMessage);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ivIcon = findViewById(ResourceMan.getResourceId(this, "iv_recognition_result_icon"));
        tvMessage = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_message"));
        llFailed = findViewById(ResourceMan.getResourceId(this, "ll_recognition_result_failed"));
        btnRetry = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_retry"));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重试按钮点击埋点
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18203, null);
                // Each button sets its own result code (1001 here, 1002 and 1003 below) so the
                // launching activity can tell which one closed the page.
                setResult(1001);
                finish();
            }
        });
        btnBackGame = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_back_game"));

        btnBackGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //回到游戏按钮点击埋点
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18202, null);
                setResult(1002);
                finish();
            }
        });
        btnExitAccount = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_exit_account"));
        btnExitAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出账号按钮点击埋点
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18204, null);
                setResult(1003);
                finish();
            }
        });
        tvContactService = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_contact_service"));
        tvContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //问题反馈按钮点击埋点
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18205, null);
                // Unlike the buttons, this does not call finish, so the result page stays open
                // after serviceClick returns.
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(RecognitionResultActivity.this);
            }
        });
    }

    /**
     * 人脸识别结果：失败
     */
    private void recognitionFail() {
        // An empty or null message from the intent is replaced by the default failure string, and
        // the field itself is overwritten, so later reads see the default as well.
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_failed")));
        tvMessage.setText(recognitionResultMessage);
        // Failure is the only state that shows llFailed and exit-account; retry and
        // contact-service stay available and back-to-game is hidden.
        llFailed.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.VISIBLE);
        tvContactService.setVisibility(View.VISIBLE);

    }

    /**
     * 人脸识别结果：超时或者网络
     */
    private void recognitionOther() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_network_certify_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_time_out")));
        tvMessage.setText(recognitionResultMessage);
        // The timeout/network state offers only retry and contact-service; the failure panel and
        // exit-account are hidden.
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.GONE);
        tvContactService.setVisibility(View.VISIBLE);
    }

    /**
     * 人脸识别结果：成功
     */
    private void recognitionSuccess() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_success"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_success")));
        tvMessage.setText(recognitionResultMessage);
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnBackGame.setVisibility(View.VISIBLE);
        btnExitAccount.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the link's space in the layout, and back-to-game is
        // left as the only action on success.
        tvContactService.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新结果界面
     */
    private void refreshResult() {
        // Example: code 1 shows success, 101 shows failure, and -1, 0 or any other value shows the
        // timeout/network view.
        if (1 == recognitionResultCode) {//识别成功
            recognitionSuccess();
        } else if (101 == recognitionResultCode) {//识别失败
            recognitionFail();
        } else {//其他状态统一按网络超时或者网络异常
            recognitionOther();
        }
    }
}
