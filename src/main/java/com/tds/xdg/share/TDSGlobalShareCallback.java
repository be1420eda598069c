/*
 * At most one of these is called for each ShareRequest.share call.
 */
package com.tds.xdg.share;

/**
 * The outcome of a share.
 */
public interface TDSGlobalShareCallback {
    void shareSuccess();

    void shareCancel();

    void shareFailed(String errorMsg);
}
