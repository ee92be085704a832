// Stand-in for Firebase's instance id, which needs a Firebase project's keys and Google's servers.
// It keeps the calls that SettingsFragment makes: getInstance() and getId(), one random id made
// once and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * The real id survives restarts; this one changes each process.
     */
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
