/*
 * Batches analytics reports per channel on one daemon thread and posts them as signed JSON to the
 * channel's server. add, flush, resendStored and the periodic tick all run as tasks on mExecutor,
 * so mBuffers, a plain HashMap, is touched only by that thread. A batch that can't be sent goes
 * into DBProcessor rows stamped with calibrated time; this happens when sending is off, no server
 * is known or the POST fails. resendStored later reads up to one batch of rows back, posts them
 * per channel and deletes them when the post succeeds.
 */
package e;

import android.os.SystemClock;

import com.belletec.eventAnalyzer.data.ConfigSettings;
import com.belletec.eventAnalyzer.data.IngestSignature;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.eventAnalyzer.implement.ICalibratedTime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import f.Logger;

/**
 * 发送线程：按渠道缓存上报，满一批（上报条数上限）、到上报间隔或 flush 时，签名后发到该渠道的服务器；
 * 发送失败或暂不可发的存入 DBProcessor，等待重发
 */
public class SendMessageWorker {
    public static final String PATH = "/v1/collect";
    /**
     * Used for both the connect and the read timeout, so one post can block the worker for about
     * 20 seconds before it gives up.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * volatile so getInstance on any thread sees the latest worker after construction.
     */
    private static volatile SendMessageWorker sInstance;

    private final ICalibratedTime mCalibratedTime;
    /**
     * Kept by reference and read on every post, so changes the caller makes to this map apply to
     * later sends.
     */
    private final ConcurrentHashMap<Integer, IngestSignature> mSignatures;
    /**
     * Changed only inside mExecutor tasks, which is why a non-concurrent HashMap is enough.
     */
    private final Map<Integer, List<JSONObject>> mBuffers = new HashMap<>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FunnyDB-Send");
        thread.setDaemon(true);
        return thread;
    });

    public SendMessageWorker(ICalibratedTime calibratedTime, ConcurrentHashMap<Integer, IngestSignature> signatures) {
        mCalibratedTime = calibratedTime;
        mSignatures = signatures;
        // Each new worker replaces the static instance and starts its own thread and tick.
        sInstance = this;
        scheduleTick();
    }

    /** The worker the SDK created last, or null. */
    public static SendMessageWorker getInstance() {
        return sInstance;
    }

    /** Adds a report to its channel's batch; a full batch is sent at once when sending is automatic. */
    public void add(final JSONObject message, final int channelType) {
        // Runs on the worker thread, so callers never block on buffer access or the network.
        mExecutor.execute(() -> {
            List<JSONObject> buffer = mBuffers.get(channelType);
            if (buffer == null) {
                buffer = new ArrayList<>();
                mBuffers.put(channelType, buffer);
            }
            buffer.add(message);
            // With auto send off, batches only grow until flush. With a limit of 50, for example,
            // the 50th message triggers sendBuffer at once.
            if (ConfigSettings.isAutoSend() && buffer.size() >= ConfigSettings.getReportSizeLimit()) {
                sendBuffer(channelType);
            }
        });
    }

    /** Sends every channel's batch now. */
    public void flush() {
        // Sends all buffers whatever isAutoSend says; sendBuffer still checks canSend and stores
        // the batch when it is false.
        mExecutor.execute(this::sendAll);
    }

    /** Sends the stored reports, at most one batch, and deletes those that were sent. */
    public void resendStored() {
        mExecutor.execute(() -> {
            // When sending is not allowed nothing is read, so stored rows stay for a later call.
            if (!ConfigSettings.canSend()) {
                return;
            }
            DBProcessor db = DBProcessor.getInstance();
            Map<Integer, List<DBProcessor.Row>> byChannel = new HashMap<>();
            // Reads at most one report limit of rows across all channels, then groups them by
            // channel so each channel gets its own signed post.
            for (DBProcessor.Row row : db.query(ConfigSettings.getReportSizeLimit())) {
                List<DBProcessor.Row> rows = byChannel.get(row.channel);
                if (rows == null) {
                    rows = new ArrayList<>();
                    byChannel.put(row.channel, rows);
                }
                rows.add(row);
            }
            for (Map.Entry<Integer, List<DBProcessor.Row>> entry : byChannel.entrySet()) {
                List<JSONObject> messages = new ArrayList<>();
                for (DBProcessor.Row row : entry.getValue()) {
                    try {
                        messages.add(new JSONObject(row.content));
                    } catch (Exception e) {
                        Logger.e("stored report unreadable: " + e.getMessage());
                    }
                }
                // A group of only unreadable rows is deleted without posting; a failed post keeps
                // all of its rows for the next call.
                if (messages.isEmpty() || post(entry.getKey(), messages)) {
                    db.delete(entry.getValue());
                }
            }
        });
    }

    private void scheduleTick() {
        // Reschedules itself after each run instead of using a fixed rate, so the interval is read
        // again each time and a slow send pushes the next tick back.
        mExecutor.schedule(() -> {
            if (ConfigSettings.isAutoSend()) {
                sendAll();
            }
            scheduleTick();
        }, ConfigSettings.getReportInterval(), TimeUnit.MILLISECONDS);
    }

    private void sendAll() {
        // Iterates over a copy of the keys; emptied channel lists stay in the map.
        for (Integer channelType : new ArrayList<>(mBuffers.keySet())) {
            sendBuffer(channelType);
        }
    }

    // Runs on the worker's thread: sends the channel's batches, at most the report limit each.
    private void sendBuffer(int channelType) {
        List<JSONObject> buffer = mBuffers.get(channelType);
        // Drains the buffer in chunks. For example, 120 messages with a limit of 50 go as 50, 50
        // and 20, and each chunk is stored on its own if it fails.
        while (buffer != null && !buffer.isEmpty()) {
            int size = Math.min(buffer.size(), ConfigSettings.getReportSizeLimit());
            // Copied before clearing, because subList is a view that clear() would empty.
            List<JSONObject> batch = new ArrayList<>(buffer.subList(0, size));
            buffer.subList(0, size).clear();
            if (!ConfigSettings.canSend() || !post(channelType, batch)) {
                store(channelType, batch);
            }
        }
    }

    private void store(int channelType, List<JSONObject> batch) {
        // All messages of one batch share a single calibrated timestamp.
        double now = mCalibratedTime.get(SystemClock.elapsedRealtime()).getTime();
        for (JSONObject message : batch) {
            DBProcessor.getInstance().insert(channelType, now, message.toString());
        }
    }

    // Sends one batch, signed with the channel's key; true when the server took it.
    private boolean post(int channelType, List<JSONObject> batch) {
        IngestSignature signature = mSignatures.get(channelType);
        // A missing signature or server counts as a failure, so the caller stores the batch
        // instead of dropping it.
        if (signature == null || signature.server == null) {
            Logger.w("no server for channel " + channelType + ", reports kept");
            return false;
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("messages", new JSONArray(batch));
            String text = body.toString();
            // The timestamp and random nonce are sent as headers and also passed to sign along
            // with the exact body text, so the body must not change after signing.
            String timestamp = String.valueOf(mCalibratedTime.get(SystemClock.elapsedRealtime()).getTime());
            String nonce = UUID.randomUUID().toString();

            connection = (HttpURLConnection) new URL(signature.server + PATH).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Access-Key-Id", signature.accessKeyId);
            connection.setRequestProperty("X-Timestamp", timestamp);
            connection.setRequestProperty("X-Nonce", nonce);
            connection.setRequestProperty("X-Signature", signature.sign(timestamp, nonce, text));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // returns false and the batch is kept.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.w("send refused: HTTP " + code);
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                // The answer's content is read but ignored; only the status decides success.
                while (in.read() >= 0) {
                    // drain the answer
                }
            }
            Logger.d("sent " + batch.size() + " reports to channel " + channelType);
            return true;
        } catch (Exception e) {
            Logger.w("send failed: " + e);
            return false;
        } finally {
            // Runs on every exit path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
