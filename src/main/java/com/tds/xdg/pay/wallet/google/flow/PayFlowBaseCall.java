/*
 * One daemon thread, shared by all subclasses, runs every billing callback in order. Because it is
 * a daemon, it does not keep the process alive.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.taptap.reactor.schedulers.Scheduler;
import com.taptap.reactor.schedulers.Schedulers;

import java.util.concurrent.Executors;

/**
 * Base of the billing calls: their results are handed on one at a time, in order, on one thread.
 */
public abstract class PayFlowBaseCall<T> {
    protected static final Scheduler realCallsingleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PayFlow");
        thread.setDaemon(true);
        return thread;
    }));
}
