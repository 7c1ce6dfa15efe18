/*
 * Stand-in for Google Play services' OnCompleteListener, part of the Firebase sign-in stand-in in
 * stubs/ (see README).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
