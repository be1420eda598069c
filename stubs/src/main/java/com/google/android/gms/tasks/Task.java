/*
 * Stand-in for Google Play services' Task (Google sign-in can't be had here): an already finished
 * task with its result or its exception.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isCanceled() {
        return false;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * A failure throws IllegalStateException here, while Play services throws
     * RuntimeExecutionException wrapping the exception.
     */
    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
