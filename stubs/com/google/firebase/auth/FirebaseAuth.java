/*
 * Stand-in for Firebase Auth (a Google sign-in service that can't be had here). Anonymous sign-in
 * returns a finished play-services Task that failed: there is no sign-in server.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.forException(new Exception("No sign-in server: Firebase Auth is a stand-in here"));
    }
}
