/*
 * Builds AgreementView from a text attribute and checks that each bracketed agreement name becomes
 * one ClickableSpan reporting its flag through FaceRecognitionCallback.agreementClick, with quick
 * repeats of the same span dropped.
 */
package com.cynono.face.recognition.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;

import com.cynono.face.recognition.manager.FaceRecognitionCallback;
import com.cynono.face.recognition.manager.FaceRecognitionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AgreementViewTest {

    private static final String TEXT = "我已阅读并同意《用户协议》和《隐私政策》";

    @Test
    public void eachAgreementNameIsClickableAndRepeatsWithin600msAreDropped() throws Exception {
        Host.reset();
        List<Integer> flags = new ArrayList<>();
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(new FaceRecognitionCallback() {
            public void eventReport(int eventId, java.util.Map<String, String> data) {
            }

            public void dataReport(int code, String msg) {
            }

            public void serviceClick(android.app.Activity activity) {
            }

            public void agreementClick(int flag) {
                flags.add(flag);
            }
        });
        AgreementView view = new AgreementView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, TEXT).build());
        // LinkMovementMethod is what lets a TextView deliver taps to its ClickableSpans.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) view.getText();
        ClickableSpan protocol = span(text, "《用户协议》");
        ClickableSpan privacy = span(text, "《隐私政策》");
        TextPaint paint = new TextPaint();
        protocol.updateDrawState(paint);
        // The span sets the asserted link colour on the paint in updateDrawState.
        assertEquals(0xFF00BCD4, paint.getColor());

        protocol.onClick(view);
        protocol.onClick(view);
        privacy.onClick(view);
        Thread.sleep(650);
        protocol.onClick(view);
        // Trace: the first protocol click gives 0x2, the immediate second one is dropped, privacy
        // still gives 0x1 because the protocol click before it does not block it, and the protocol
        // click after 650 ms, past the 600 ms window, gives 0x2 again.
        assertEquals(List.of(0x2, 0x1, 0x2), flags);

        AgreementView protocolOnly = new AgreementView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "我已阅读并同意《用户协议》").build());
        Spanned partial = (Spanned) protocolOnly.getText();
        // Text holding only the protocol name gets exactly one span, so a missing name adds none.
        assertEquals(1, partial.getSpans(0, partial.length(), ClickableSpan.class).length);
    }

    private static ClickableSpan span(Spanned text, String name) {
        // The search range is the name's position in TEXT with brackets included; exactly one span
        // must cover it, starting and ending at the name's bounds.
        ClickableSpan[] spans = text.getSpans(TEXT.indexOf(name), TEXT.indexOf(name) + name.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(TEXT.indexOf(name), text.getSpanStart(spans[0]));
        assertEquals(TEXT.indexOf(name) + name.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }
}
