/*
 * Stand-in for Firebase Auth (not served by the registries; no Firebase server can be had here),
 * see README: a plain sign-in service that signs in any non-empty email and password, with a uid
 * made from the email, and keeps the user for the process until sign-out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Locale;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * The uid is the email in lower case with every character other than a letter or digit
     * turned into '_': alice@example.com signs in as alice_example_com.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return new Task<>(new IllegalArgumentException("Given String is empty or null"));
        }
        String uid = email.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
        currentUser = new FirebaseUser(uid, email);
        return new Task<>(null);
    }
}
