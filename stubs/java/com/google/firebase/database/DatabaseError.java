/*
 * Stand-in for Firebase's DatabaseError, part of the Realtime Database stand-in in stubs/ (see
 * README).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
