/*
 * Launches RecognitionResultActivity with a result code and message and checks the icon, text and
 * button visibility for success, a 101 failure and any other code, plus what each button reports
 * and returns. The stub FaceRecognitionCallback records event ids and the activity passed to
 * serviceClick in one list, so order across both kinds is checked.
 */
package com.cynono.face.recognition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynono.face.recognition.manager.FaceRecognitionCallback;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.renvetro.kzysqh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class RecognitionResultActivityTest {

    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(new FaceRecognitionCallback() {
            public void eventReport(int eventId, Map<String, String> data) {
                events.add(eventId);
            }

            public void dataReport(int code, String msg) {
            }

            public void serviceClick(Activity activity) {
                events.add(activity);
            }

            public void agreementClick(int flag) {
            }
        });
    }

    /**
     * Visibility arguments follow the ids order: retry, back to game, failed layout, contact
     * service.
     */
    private RecognitionResultActivity start(int code, String message, int icon, String text, int... visibility) {
        events.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionResultActivity.class)
                .putExtra("RECOGNITION_RESULT_KEY_CODE", code).putExtra("RECOGNITION_RESULT_KEY_MESSAGE", message);
        RecognitionResultActivity activity = Robolectric.buildActivity(RecognitionResultActivity.class, intent).setup().get();
        // Creation must report exactly event 18201; events is cleared first so each launch starts
        // empty.
        assertEquals(List.of(18201), events);
        ImageView iv = activity.findViewById(R.id.iv_recognition_result_icon);
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(text, ((TextView) activity.findViewById(R.id.tv_recognition_result_message)).getText().toString());
        int[] ids = {R.id.btn_recognition_result_retry, R.id.btn_recognition_result_back_game,
                R.id.ll_recognition_result_failed, R.id.tv_recognition_result_contact_service};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(visibility[i], activity.findViewById(ids[i]).getVisibility());
        }
        return activity;
    }

    private void click(Activity activity, int id, int event, int result) {
        activity.findViewById(id).performClick();
        assertEquals(event, events.get(events.size() - 1));
        // The shadow's result code is whatever the activity set before finishing.
        assertEquals(result, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultCodeSetsScreenAndEachButtonReportsAndAnswers() {
        // The activity is expected to ignore a 1.5 system font scale and run with 1.
        RuntimeEnvironment.setFontScale(1.5f);
        // Code 1 shows the fixed success text even with a null message, and only the back-to-game
        // button.
        RecognitionResultActivity ok = start(1, null, R.drawable.sq_h5_sdk_icon_recognition_success, "人脸识别成功",
                View.GONE, View.VISIBLE, View.GONE, View.INVISIBLE);
        assertEquals(1f, ok.getResources().getConfiguration().fontScale, 0f);
        click(ok, R.id.btn_recognition_result_back_game, 18202, 1002);

        // Code 101 shows the message as given, with retry, the failed layout and the contact link.
        RecognitionResultActivity fail = start(101, "活体检测未通过", R.drawable.sq_h5_sdk_icon_recognition_failed,
                "活体检测未通过", View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
        click(fail, R.id.btn_recognition_result_exit_account, 18204, 1003);

        // Any other code, here 7 with an empty message, falls back to the timeout icon and fixed
        // network-error text.
        RecognitionResultActivity other = start(7, "", R.drawable.sq_h5_sdk_icon_recognition_time_out,
                "网络异常或认证超时，请重试", View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
        other.findViewById(R.id.tv_recognition_result_contact_service).performClick();
        // Contact service reports 18205 and hands the activity itself to serviceClick, leaving the
        // screen open.
        assertEquals(List.of(18201, 18205, other), events);
        assertFalse(other.isFinishing());
        // Retry reports 18203 and answers 1001.
        click(other, R.id.btn_recognition_result_retry, 18203, 1001);
    }
}
