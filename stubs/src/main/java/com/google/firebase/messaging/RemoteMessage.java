// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
// which no registry reachable from this build serves. As in Firebase, a message is built from
// its fields: "from" is the sender, every other entry is the message data.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> fields) {
        data = new HashMap<>(fields);
        from = data.remove("from");
    }

    /** @return the sender of the message. */
    public String getFrom() {
        return from;
    }

    /** @return the data payload of the message. */
    public Map<String, String> getData() {
        return data;
    }
}
