/*
 * An error with a numeric code that can travel through a stream. from turns any failure into one
 * of these, so callers always get a code.
 */
package com.tds.xdg.architecture.models.error;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taptap.skynet.retrofit2.adapter.rxjava.HttpException;

/**
 * An SDK error: a code and a message. A backend error keeps the code and message of its answer.
 */
public class TDSGlobalError extends RuntimeException {
    /**
     * A code of -1 marks an error that has no code of its own.
     */
    private final int code;

    public TDSGlobalError() {
        this(-1, "unknown error");
    }

    public TDSGlobalError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error a failed stream ends with: as it is, the backend's answer, or code -1. */
    public static TDSGlobalError from(Throwable throwable) {
        if (throwable instanceof TDSGlobalError) {
            // An error that was already converted, for example by loginWithThirdToken, passes
            // through unchanged.
            return (TDSGlobalError) throwable;
        }
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            try {
                // The error body is read as {"code":..., "msg":...}; if it is empty, is not JSON
                // or lacks either key, the HTTP status and message are used instead, for example
                // 500.
                JsonObject body = JsonParser.parseString(http.response().errorBody().string()).getAsJsonObject();
                return new TDSGlobalError(body.get("code").getAsInt(), body.get("msg").getAsString());
            } catch (Exception e) {
                return new TDSGlobalError(http.code(), http.message());
            }
        }
        // String.valueOf turns a null message into the text "null".
        return new TDSGlobalError(-1, String.valueOf(throwable.getMessage()));
    }
}
