/*
 * Stand-in for Firebase's ValueEventListener, part of the Realtime Database stand-in in stubs/
 * (see README).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
