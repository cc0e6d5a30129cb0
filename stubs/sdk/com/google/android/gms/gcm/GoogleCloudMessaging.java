// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served
// here). GCM cannot run here: register answers with a locally generated registration id, and
// nothing is sent anywhere.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** The action of the intents that carry GCM messages. */
    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private static final String MESSAGE_TYPE_EXTRA = "message_type";
    /** Type of a plain message, the default when the intent names none. */
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Returns the registration id, generated locally on the first registration and kept until
     * unregister.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
    }

    /**
     * The message type of a received GCM intent: its message_type extra, or "gcm" for a plain
     * message; null for an intent that is not a GCM message.
     */
    public String getMessageType(Intent intent) {
        if (!RECEIVE_ACTION.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra(MESSAGE_TYPE_EXTRA);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
