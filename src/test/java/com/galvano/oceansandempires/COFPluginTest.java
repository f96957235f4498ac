/*
 * Tests COFPlugin's encAES/decAES pair, and the response handler that turns server JSON answers
 * into GalvanoEvent callbacks.
 */
package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.galvano.android.http.OkHttpException;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class COFPluginTest {

    @Test
    public void encAESRoundTripsAndRefusesForeignText() throws Exception {
        // Mixes Hangul, markup characters and non-ASCII symbols to show that UTF-8 text survives
        // both directions.
        String text = "함대 도착 fleet <1> & ∥";
        String encoded = COFPlugin.encAES(text);
        assertNotEquals(text, encoded);
        assertEquals(text, COFPlugin.decAES(encoded));
        try {
            // Text that was never produced by encAES must throw; any exception type is accepted.
            COFPlugin.decAES("not our cipher text");
            fail("foreign text decoded");
        } catch (Exception expected) {
        }
    }

    @Test
    public void responseHandlerTurnsAnswersIntoEvents() throws Exception {
        final List<String> seen = new ArrayList<>();
        final GalvanoEvent success = new GalvanoEvent();
        final GalvanoEvent failure = new GalvanoEvent();
        GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject result) {
                assertSame(success, event);
                seen.add("ok " + result.optString("data"));
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage) {
                assertSame(failure, event);
                seen.add("failed " + errorCode + " " + errorMessage);
            }
        };
        COFPlugin.GalvanoNotificationResponseHandler2 handler =
                new COFPlugin.GalvanoNotificationResponseHandler2(new GalvanoEvent[]{success, failure}, receiver);

        // status 1 yields onSuccessEvent with the whole object, so data is read from it.
        handler.onComplete(new JSONObject("{\"status\":1,\"data\":\"x\"}"));
        // status 0 yields onFailedEvent, with errorCode as the code and errorType as the message.
        handler.onComplete(new JSONObject("{\"status\":0,\"error\":{\"errorCode\":42,\"errorType\":\"EXPIRED\"}}"));
        // A transport exception becomes a failure with code 0 and the exception's message.
        handler.onException(new OkHttpException("timeout"));

        assertEquals("[ok x, failed 42 EXPIRED, failed 0 timeout]", seen.toString());
    }
}
