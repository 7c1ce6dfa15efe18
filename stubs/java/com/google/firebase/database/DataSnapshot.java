/*
 * Stand-in for Firebase's DataSnapshot, part of the Realtime Database stand-in in stubs/ (see
 * README): the value of one node of the JSON tree.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) value;
    }
}
