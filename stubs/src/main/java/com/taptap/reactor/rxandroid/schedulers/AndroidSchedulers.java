/*
 * RxAndroid's main-thread scheduler, written for the relocated RxJava 1 (com.taptap.reactor):
 * work runs on Android's main looper.
 */
package com.taptap.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private AndroidSchedulers() {
    }

    /**
     * Always the same scheduler; RxAndroid's lets a plugin hook replace it.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
