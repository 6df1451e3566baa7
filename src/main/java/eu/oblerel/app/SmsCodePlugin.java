package eu.oblerel.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Native bridge for the phone-login verification code.
 *
 * <p>Uses the Google Play Services SMS User Consent API, so no SMS permission is
 * needed: {@link #start} registers a receiver for {@code SMS_RETRIEVED} and starts
 * the consent flow. When an SMS arrives, the system consent dialog is shown, and
 * if the user allows it the 6-digit code is pulled out of the message and resolved.
 */
@CapacitorPlugin(name = "SmsCode")
public class SmsCodePlugin extends Plugin {
    // A 6-digit code bounded by a non-digit on each side, so substrings of longer
    // numbers are never picked up as it.
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    /**
     * Only one call is pending at a time; a newer start() rejects the older one.
     */
    private BroadcastReceiver receiver;
    private PluginCall pending;

    @PluginMethod
    public void start(PluginCall call) {
        // This must run before pending is assigned, or the new call would be rejected.
        cancelPending("restarted");
        pending = call;
        registerReceiver();
        // If the consent flow cannot be started, the pending call is rejected.
        SmsRetriever.getClient(getContext())
                .startSmsUserConsent(null)
                .addOnFailureListener(
                        error -> fail("SMS User Consent unavailable: " + error.getMessage()));
    }

    @PluginMethod
    public void stop(PluginCall call) {
        cancelPending("stopped");
        call.resolve();
    }

    @ActivityCallback
    private void consentResult(PluginCall call, ActivityResult result) {
        // The consent dialog was answered. Pull the code out of the message;
        // on deny/cancel just reject the call.
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            fail("denied");
            return;
        }

        String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A missing message body is matched as empty, so it ends as "no code in message".
        Matcher match = CODE.matcher(message == null ? "" : message);
        if (!match.find()) {
            fail("no code in message");
            return;
        }

        JSObject out = new JSObject();
        out.put("code", match.group(1));
        // If pending was cleared while the dialog was open, the call saved for this callback is
        // resolved instead.
        PluginCall target = pending != null ? pending : call;
        pending = null;
        unregisterReceiver();
        target.resolve(out);
    }

    @Override
    protected void handleOnDestroy() {
        // Without this, a call still waiting would never settle once the plugin is gone.
        cancelPending("destroyed");
    }

    private void registerReceiver() {
        // Keeps a single registration, so each broadcast is handled once.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    return;
                }
                Bundle extras = intent.getExtras();
                Status status = extras == null ? null : statusOf(extras);
                if (status == null) {
                    return;
                }
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    Intent consent = consentIntent(extras);
                    // The dialog result is bound to the pending call, so the flow cannot go on
                    // without one.
                    if (consent != null && pending != null) {
                        // Shows the system consent dialog; the answer lands in consentResult().
                        startActivityForResult(pending, consent, "consentResult");
                        return;
                    }
                    fail("unavailable");
                    return;
                }
                // Timed out or failed: reject the pending call.
                fail(status.getStatusCode() == CommonStatusCodes.TIMEOUT ? "timeout" : "unavailable");
            }
        };

        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Exported so Play Services can deliver the broadcast; SEND_PERMISSION limits senders to
        // holders of that permission.
        ContextCompat.registerReceiver(
                getContext(), receiver, filter,
                SmsRetriever.SEND_PERMISSION, null,
                ContextCompat.RECEIVER_EXPORTED);
    }

    private static Status statusOf(Bundle extras) {
        // The typed getParcelable overload exists only from API 33; older releases use the untyped
        // one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? extras.getParcelable(SmsRetriever.EXTRA_STATUS, Status.class)
                : extras.getParcelable(SmsRetriever.EXTRA_STATUS);
    }

    private static Intent consentIntent(Bundle extras) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, Intent.class)
                : extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
    }

    private void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        // Unregistering throws if the receiver is already gone; ignoring that keeps cleanup
        // repeatable.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiver = null;
    }

    private void cancelPending(String reason) {
        unregisterReceiver();
        if (pending != null) {
            PluginCall call = pending;
            pending = null;
            call.reject(reason);
        }
    }

    /**
     * Every failure drops the receiver and rejects the pending call; with no call pending, only
     * the receiver goes.
     */
    private void fail(String reason) {
        cancelPending(reason);
    }
}
