/*
 * Holds a method name and its arguments so a call can be replayed later; toString gives, for
 * example, "track[a, 1]" for logs.
 */
package com.belletec.eventAnalyzer.model;

import java.util.Arrays;

/**
 * 初始化前调用的方法及其参数，初始化后按顺序重放
 */
public class CacheMethod {
    public final String method;
    public final Object[] params;

    public CacheMethod(String method, Object[] params) {
        this.method = method;
        this.params = params;
    }

    @Override
    public String toString() {
        return method + Arrays.toString(params);
    }
}
