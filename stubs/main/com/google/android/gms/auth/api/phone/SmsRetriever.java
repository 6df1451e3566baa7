// Stand-in for Play Services' SmsRetriever, whose client needs the phone's Play Services app.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    private static final String PREFIX = "com.google.android.gms.auth.api.phone.";
    public static final String SMS_RETRIEVED_ACTION = PREFIX + "SMS_RETRIEVED";
    public static final String EXTRA_STATUS = PREFIX + "EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = PREFIX + "EXTRA_SMS_MESSAGE";
    public static final String EXTRA_CONSENT_INTENT = PREFIX + "EXTRA_CONSENT_INTENT";
    public static final String SEND_PERMISSION = PREFIX + "permission.SEND";

    private SmsRetriever() {
    }

    /**
     * Ignores the context; the real client calls the Play Services app.
     */
    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
