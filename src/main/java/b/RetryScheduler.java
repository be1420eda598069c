/*
 * Resends stored reports on a timer. start schedules a repeating task on one daemon thread, and
 * each run asks the SendMessageWorker instance, when one exists, to resend what is stored. Calling
 * start again replaces the running schedule rather than adding a second one.
 */
package b;

import android.content.Context;

import e.SendMessageWorker;

import f.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时重发 DBProcessor 中存下的上报
 */
public class RetryScheduler {
    /** Used when no interval is given. */
    private static final long DEFAULT_RETRY_INTERVAL = 60000L;
    private static final RetryScheduler sInstance = new RetryScheduler();

    /**
     * With a single thread, two resend runs never overlap, and as a daemon thread it does not keep
     * the process alive.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FunnyDB-Retry");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> mTask;

    public static RetryScheduler getInstance() {
        return sInstance;
    }

    /** Starts, or restarts, the resending of stored reports every retryInterval milliseconds. */
    public synchronized void start(Context context, long retryInterval) {
        // Zero or a negative value falls back to the default, so start(ctx, 0) resends every 60000
        // ms.
        long interval = retryInterval > 0 ? retryInterval : DEFAULT_RETRY_INTERVAL;
        if (mTask != null) {
            // cancel(false) lets a resend that is already running finish, then drops the old
            // schedule so only the new interval remains.
            mTask.cancel(false);
        }
        // The fixed delay counts from the end of one run, and the first run comes one interval
        // after start rather than at once.
        mTask = mExecutor.scheduleWithFixedDelay(() -> {
            SendMessageWorker worker = SendMessageWorker.getInstance();
            // getInstance may give null before the worker exists; that round is then skipped, and
            // the next one still runs.
            if (worker != null) {
                worker.resendStored();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
        Logger.d("retry every " + interval + " ms");
    }
}
