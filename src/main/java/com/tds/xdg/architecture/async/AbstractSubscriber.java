/*
 * Bridges a Subscriber to a Callback: each value goes out as a result with no error, and a failure
 * goes out as a TDSGlobalError with no result.
 */
package com.tds.xdg.architecture.async;

import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.models.error.TDSGlobalError;

/**
 * Hands a stream's start, result and error to a Callback.
 */
public class AbstractSubscriber<T> extends Subscriber<T> {
    private final Callback<T> callback;

    public AbstractSubscriber(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        // Only a CallbackStub has onStart, so a plain Callback hears nothing when the stream
        // starts.
        if (callback instanceof CallbackStub) {
            ((CallbackStub<T>) callback).onStart();
        }
    }

    @Override
    public void onNext(T t) {
        callback.onCallback(t, null);
    }

    @Override
    public void onError(Throwable e) {
        // from keeps the backend's code and message when the failure carries them.
        callback.onCallback(null, TDSGlobalError.from(e));
    }

    @Override
    public void onCompleted() {
    }
}
