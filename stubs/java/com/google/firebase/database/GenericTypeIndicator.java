/*
 * Stand-in for Firebase's GenericTypeIndicator, part of the Realtime Database stand-in in stubs/
 * (see README): names the type a snapshot's value is read as.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
