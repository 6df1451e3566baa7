// Stand-in for Play Services' SmsRetrieverClient: starting the consent flow succeeds at once.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        // Succeeds at once without listening for any SMS.
        return Tasks.forResult(null);
    }
}
