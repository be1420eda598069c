package b;

import android.content.Context;

import f.k;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时重发 DBProcessor 中存下的上报
 */
public class a_2 {
    /** Used when no interval is given. */
    private static final long DEFAULT_RETRY_INTERVAL = 60000L;
    private static final a_2 sInstance = new a_2();

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FunnyDB-Retry");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> mTask;

    public static a_2 a() {
        return sInstance;
    }

    /** Starts, or restarts, the resending of stored reports every retryInterval milliseconds. */
    public synchronized void a(Context context, long retryInterval) {
        long interval = retryInterval > 0 ? retryInterval : DEFAULT_RETRY_INTERVAL;
        if (mTask != null) {
            mTask.cancel(false);
        }
        mTask = mExecutor.scheduleWithFixedDelay(() -> {
            e.a_2 worker = e.a_2.b();
            if (worker != null) {
                worker.c();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
        k.b("retry every " + interval + " ms");
    }
}
