/*
 * A Callback with an extra onStart hook that does nothing unless overridden; AbstractSubscriber
 * calls it when a stream starts.
 */
package com.tds.xdg.architecture;

/**
 * A Callback that is also told when the work starts.
 */
public abstract class CallbackStub<T> implements Callback<T> {
    public void onStart() {
    }
}
