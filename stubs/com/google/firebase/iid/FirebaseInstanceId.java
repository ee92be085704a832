// Stand-in for Firebase's instance id, which needs a Firebase project's keys and Google's servers.
// It keeps the call form that SettingsFragment uses: k() is the instance, f() its id, one random id
// made once and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId k() {
        return INSTANCE;
    }

    public String f() {
        return id;
    }
}
