/*
 * Stand-in for Google Play services' Task (not served by the registries), part of the Firebase
 * sign-in stand-in in stubs/ (see README): a task that is already complete when it is returned.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final Exception exception;

    /**
     * A task that failed with the exception, or succeeded where it is null.
     */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The task is complete, so the listener is called at once.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
