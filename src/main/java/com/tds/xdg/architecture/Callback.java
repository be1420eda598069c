/*
 * The one method receives either a result with a null error, or a null result with the error.
 */
package com.tds.xdg.architecture;

import com.tds.xdg.architecture.models.error.TDSGlobalError;

/**
 * Result of an SDK call: the result, or the error when it failed.
 */
public interface Callback<T> {
    void onCallback(T result, TDSGlobalError error);
}
