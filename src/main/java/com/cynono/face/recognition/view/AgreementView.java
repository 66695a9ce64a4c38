/*
 * A TextView that, once at construction, looks for the user-agreement and privacy-policy titles in
 * its own text and makes the last occurrence of each a cyan link with no underline. A tap on
 * either link passes a flag (0x2 for the user agreement, 0x1 for privacy) to agreementClick on the
 * FaceRecognitionManager callback. Taps that come within 600 ms of the previous tap on the same
 * link are skipped. Each link keeps its own pair of timestamps, so taps on one never suppress the
 * other.
 */
package com.cynono.face.recognition.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;

/**
 * 协议组件
 */
public class AgreementView extends TextView {

    /**
     * -- 用户协议
     */
    private static final int AGREEMENT_URL_FLAG_USER_PROTOCOL = 0x2;
    /**
     * -- 隐私协议
     */
    private static final int AGREEMENT_URL_FLAG_PRIVACY_POLICY = 0x1;

    /**
     * -- 隐私协议
     */
    private static final String AGREEMENT_NAME_PRIVACY_POLICY = "《隐私政策》";
    /**
     * -- 用户协议
     */
    private static final String AGREEMENT_NAME_USER_PROTOCOL = "《用户协议》";
    /**
     * 协议点击间隔
     */
    private static final long CLICK_INTERVAL = 600;
    /**
     * 隐私协议第一次点击时间
     */
    private long privacyFirstClickTime = 0;
    /**
     * 隐私协议第二次点击时间
     */
    private long privacySecondClickTime;
    /**
     * 用户协议第一次点击时间
     */
    private long protocolFirstClickTime = 0;
    /**
     * 用户协议第二次点击时间
     */
    private long protocolSecondClickTime;

    /**
     * Kept for the spans' updateDrawState, which looks up the link colour by name.
     */
    private Context context;

    public AgreementView(Context context) {
        this(context, null);
    }

    public AgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initView runs only here, so it sees only the text the superclass constructor read from
        // attrs; text set later with setText gets no links, and with the one-argument constructor
        // attrs is null, so no links are made.
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {

        // Empty text leaves nothing to link, so the view stays a plain TextView.
        if (TextUtils.isEmpty(this.getText().toString())) {
            return;
        }
        final String content = this.getText().toString();
        SpannableString spannableContent = new SpannableString(content);

        //用户协议
        ClickableSpan protocolClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                try {
                    // Example: taps at 1000, 1400 and 1900 ms fire only once, because the
                    // first-click time moves on every tap, ignored or not, and both gaps (400 and
                    // 500) are under 600; the first tap fires because the stored time starts at 0.
                    protocolSecondClickTime = System.currentTimeMillis();
                    if (protocolSecondClickTime - protocolFirstClickTime > CLICK_INTERVAL) {
                        if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().agreementClick(AGREEMENT_URL_FLAG_USER_PROTOCOL);
                        }

                    }
                    protocolFirstClickTime = protocolSecondClickTime;
                } catch (Exception e) {
                    // Any exception from the callback is printed and dropped rather than thrown
                    // out of the click.
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link colour and underline that super.updateDrawState
                // applied.
                ds.setColor(context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_face_recognition_color_cyan")));
                ds.setUnderlineText(false);
            }
        };
        //隐私政策
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                try {
                    privacySecondClickTime = System.currentTimeMillis();
                    if (privacySecondClickTime - privacyFirstClickTime > CLICK_INTERVAL) {
                        if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().agreementClick(AGREEMENT_URL_FLAG_PRIVACY_POLICY);
                        }

                    }
                    privacyFirstClickTime = privacySecondClickTime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_face_recognition_color_cyan")));
                ds.setUnderlineText(false);
            }
        };
        // A transparent highlight keeps the tapped link from showing a highlight background.
        this.setHighlightColor(Color.TRANSPARENT);
        // A name the text does not contain gets no span.
        //用户协议高亮处理
        if (content.contains(AGREEMENT_NAME_USER_PROTOCOL)) {
            // Because of lastIndexOf, a title that appears more than once is clickable only at its
            // last occurrence; the span covers the title including its brackets.
            spannableContent.setSpan(protocolClickSpan, content.lastIndexOf(AGREEMENT_NAME_USER_PROTOCOL), content.lastIndexOf(AGREEMENT_NAME_USER_PROTOCOL) + AGREEMENT_NAME_USER_PROTOCOL.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        //隐私政策高亮处理
        if (content.contains(AGREEMENT_NAME_PRIVACY_POLICY)) {
            spannableContent.setSpan(privacyClickSpan, content.lastIndexOf(AGREEMENT_NAME_PRIVACY_POLICY), content.lastIndexOf(AGREEMENT_NAME_PRIVACY_POLICY) + AGREEMENT_NAME_PRIVACY_POLICY.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        //设置内容
        this.setText(spannableContent);
        this.setLinksClickable(true);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links would be
        // drawn but would not respond.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
