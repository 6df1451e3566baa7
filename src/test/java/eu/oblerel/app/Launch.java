/*
 * Plays a script of steps against MainActivity under Robolectric, acting both as the web page
 * calling the SmsCode plugin and as Play Services. play() must come first, or launch() when steps
 * are driven directly, because every step reads the activity from app. Each step ends by calling
 * idle(), which drains the main looper and records each new reply script in replies.
 * MainActivityTest reads that shared list, so a Launch instance should play only one script.
 */
package eu.oblerel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The start: launches MainActivity under Robolectric and plays the web app (start, stop) and the phone's
 * Play Services (sms TEXT, timeout, allow, deny), a step a line from standard input. Each reply that the
 * bridge sends to the web view is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Grows in arrival order and is never cleared, so it holds every reply of one instance's
     * script.
     */
    final List<String> replies = new ArrayList<>();
    ActivityController<MainActivity> app;
    /**
     * Pre-incremented before each call, so the first call sends "1", the second "2", matching the
     * IDs the tests expect.
     */
    private int callbackId;
    /**
     * Text of the latest sms step, handed back as the message when allow answers the consent
     * dialog.
     */
    private String sms = "";
    /**
     * The last script seen, so that a script still reported after later tasks that evaluate
     * nothing is not counted twice.
     */
    private String lastJs;

    /**
     * Runs itself through JUnit so that Robolectric's runner builds the Android environment, then
     * exits 0 only if the test passed.
     */
    public static void main(String[] args) {
        var result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        play(new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Launches the app, plays each step, then destroys the activity as when the app closes. */
    void play(BufferedReader in) throws Exception {
        launch();
        // Reads until the end of input.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            step(line.trim());
        }
        // Goes through the lifecycle in order, then idles so that replies sent while the activity
        // is destroyed are still printed.
        app.pause().stop().destroy();
        idle();
    }

    void launch() {
        // Gives the WebView shadow a current package before setup() builds the activity and its
        // bridge.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "124.0.6367.82";
        ShadowWebView.setCurrentWebViewPackage(webView);
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    void step(String line) throws InterruptedException {
        // Only the first word picks the action; unknown words and blank lines match no case and do
        // nothing.
        String word = line.split(" ")[0];
        switch (word) {
            case "start", "stop" -> call(word);
            case "sms" -> {
                // Drops "sms" from the trimmed line, so "sms Your code is 482913" stores "Your
                // code is 482913".
                sms = line.substring(3).trim();
                broadcast(retrieved(CommonStatusCodes.SUCCESS));
            }
            case "timeout" -> broadcast(retrieved(CommonStatusCodes.TIMEOUT));
            case "allow" -> answer(Activity.RESULT_OK);
            case "deny" -> answer(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Posts the message the web side would send, e.g.
     * {"callbackId":"1","pluginId":"SmsCode","methodName":"start",...} for the first start.
     */
    private void call(String method) throws InterruptedException {
        ((MessageHandler) shadowOf(webView()).getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\""
                + ++callbackId + "\",\"pluginId\":\"SmsCode\",\"methodName\":\"" + method
                + "\",\"options\":{},\"type\":\"message\"}");
        // Plugin methods run on the bridge's own thread; this task queues behind them.
        CountDownLatch done = new CountDownLatch(1);
        app.get().getBridge().execute(done::countDown);
        done.await();
        // The plugin's replies reach the web view through main-thread tasks, which this idle runs
        // and records.
        idle();
    }

    Intent retrieved(int status) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(status));
        // A consent intent is added only on SUCCESS, so a TIMEOUT broadcast carries just its
        // status.
        return status == CommonStatusCodes.SUCCESS ? intent.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent()) : intent;
    }

    private void broadcast(Intent intent) {
        // Sent with SEND_PERMISSION; MainActivityTest shows that a broadcast sent without it is
        // not handled.
        app.get().sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
        idle();
    }

    private void answer(int resultCode) {
        var activity = shadowOf(app.get());
        // Takes the next activity started for result, the consent dialog; it is null when none was
        // started, e.g. allow with no sms step before it.
        var dialog = activity.getNextStartedActivityForResult();
        if (dialog != null) {
            // OK returns the stored sms text as the message; cancel returns no data.
            activity.receiveResult(dialog.intent, resultCode,
                    resultCode == Activity.RESULT_OK ? new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms) : null);
            idle();
        }
    }

    WebView webView() {
        return app.get().getBridge().getWebView();
    }

    /** Runs the main looper a task at a time, so that every reply to the web view is seen. */
    void idle() {
        var main = shadowOf(Looper.getMainLooper());
        // One task at a time, because the shadow keeps only the last evaluated script; two replies
        // in one drain would otherwise lose the first.
        while (!main.isIdle()) {
            main.runOneTask();
            String js = shadowOf(webView()).getLastEvaluatedJavascript();
            if (js != null && !js.equals(lastJs) && js.startsWith("window.Capacitor.fromNative(")) {
                System.out.println(js);
                replies.add(js);
            }
            // Updated for every script, even those that are not replies.
            lastJs = js;
        }
    }
}
