/*
 * Drives the SmsCode plugin end to end through Launch and compares its replies, cut to short
 * strings, with the expected ones. Most tests play a whole script, so the activity is destroyed at
 * the end. The rest call launch and step directly and leave the activity running.
 */
package eu.oblerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.MessageHandler;
import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test starts with no replies and call IDs
     * from 1.
     */
    private final Launch launch = new Launch();

    /** Plays the steps as the start does; each reply comes back as "ID,METHOD,OUTCOME" without quotes. */
    private List<String> play(String... steps) throws Exception {
        launch.play(new BufferedReader(new StringReader(String.join("\n", steps))));
        return launch.replies.stream()
                .map(js -> js.replace("\"", "").replaceAll(".*callbackId:|pluginId:SmsCode,methodName:|\\}\\)$", ""))
                .toList();
    }

    /**
     * For example, rejected(1, "stopped") gives "1,start,success:false,error:{message:stopped}".
     */
    private static String rejected(int id, String message) {
        return id + ",start,success:false,error:{message:" + message + "}";
    }

    @Test
    public void launchRunsTheBridgeWithSmsCode() {
        launch.launch();
        assertNotNull(launch.app.get().getBridge().getPlugin("SmsCode"));
        assertTrue(shadowOf(launch.webView()).getJavascriptInterface("androidBridge") instanceof MessageHandler);
    }

    @Test
    public void startResolvesTheCodeOfAnAllowedSms() throws Exception {
        // The code is the six digits taken from the allowed message.
        assertEquals(List.of("1,start,success:true,data:{code:482913}"), play("start", "sms Your code is 482913", "allow"));
    }

    @Test
    public void stopRejectsThePendingStartAndResolves() throws Exception {
        // The pending start is rejected before stop resolves.
        assertEquals(List.of(rejected(1, "stopped"), "2,stop,success:true"), play("start", "stop"));
    }

    @Test
    public void closingTheAppRejectsThePendingStart() throws Exception {
        // Only the destroy at the end of play settles this start.
        assertEquals(List.of(rejected(1, "destroyed")), play("start"));
    }

    @Test
    public void aSecondStartRejectsTheFirstAndGetsTheCode() throws Exception {
        assertEquals(List.of(rejected(1, "restarted"), "2,start,success:true,data:{code:123456}"),
                play("start", "start", "sms 123456", "allow"));
    }

    @Test
    public void startIsRejectedWhenDeniedTimedOutOrWithoutASixDigitCode() throws Exception {
        // Each start is a new call, so the IDs run 1 to 3; "1234567" has seven digits, so it gives
        // no code.
        assertEquals(List.of(rejected(1, "denied"), rejected(2, "timeout"), rejected(3, "no code in message")),
                play("start", "sms 123456", "deny", "start", "timeout", "start", "sms Ref 1234567", "allow"));
    }

    @Test
    public void aBroadcastWithoutSendPermissionIsNotHandled() throws Exception {
        launch.launch();
        launch.step("start");
        // Sent without SEND_PERMISSION, unlike Launch.broadcast.
        launch.app.get().sendBroadcast(launch.retrieved(CommonStatusCodes.SUCCESS));
        launch.idle();
        // Had the broadcast opened the consent dialog, allowing would settle start.
        launch.step("allow");
        // No destroy is played here, so the start stays pending and sends nothing.
        assertEquals(List.of(), launch.replies);
    }
}
