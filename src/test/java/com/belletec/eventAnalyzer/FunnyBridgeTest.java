/*
 * Drives FunnyBridge end to end against a local BackendServer: each test initializes a bridge on a
 * real Robolectric activity, reports events or mutations, then checks what the server ingests or
 * what stays in the local store. Reports are queued and sent in batches, so most tests call flush
 * and then await the expected count. In these tests the first two reports after initialize are the
 * device login event and a device setOnce mutation, which is why counts start at 3 and indices at
 * 2. ConfigSettings and the notification hook are static, so their state must be reset or cleared.
 */
package com.belletec.eventAnalyzer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belletec.eventAnalyzer.data.ConfigSettings;
import com.belletec.eventAnalyzer.db.DBProcessor;
import com.melvalia.FunActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FunnyBridgeTest {
    static final String KEY = "demo-access-key-id";
    static final String SECRET = "demo-access-key-secret";

    private BackendServer server;
    private ActivityController<FunActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.url() carries it to the bridge.
        server = new BackendServer().start(0);
        controller = Robolectric.buildActivity(FunActivity.class).setup();
        activity = controller.get();
        // Some tests change these static settings, so every test starts from a limit of 20, a 60 s
        // interval, status 1 and send type 1; with these, a few reports are not sent until a flush
        // or a stop.
        ConfigSettings.setReportSizeLimit(20);
        ConfigSettings.setReportInterval(60000);
        ConfigSettings.setSdkStatus(1);
        ConfigSettings.setSendType(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 50 ms up to 200 times, about 10 s, then asserts once more so a timeout fails the
     * test instead of passing quietly.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private FunnyBridge started(String secret) {
        FunnyBridge bridge = new FunnyBridge();
        // initialize returns 1 on success.
        assertEquals(1, bridge.initialize(activity, KEY, secret, server.url(), 200));
        return bridge;
    }

    private List<String> received(String field) {
        List<String> values = new ArrayList<>();
        for (JSONObject message : server.ingestEvents()) {
            JSONObject data = message.optJSONObject("data");
            // Falls back to #operate when the field is absent, so an event shows as "Event:name"
            // and a mutation as, for example, "DeviceMutation:setOnce".
            values.add(message.optString("type") + ":" + data.optString(field, data.optString("#operate")));
        }
        return values;
    }

    @Test
    public void initializeReportsLoginAndDeviceThenReplaysEarlierCalls() throws Exception {
        List<String> posted = new ArrayList<>();
        FunnyBridge.registerNotification((name, message) -> posted.add(name + " " + message));
        FunnyBridge bridge = new FunnyBridge();
        // These calls come before initialize; the bridge keeps them and replays them after its own
        // init reports.
        bridge.reportEvent("before_init", "{\"stage\":1}");
        bridge.reportCustom(2, 2, "{\"coins\":5}");
        // No BaseInfo exists until initialize has run.
        assertNull(bridge.getBaseInfo());
        List<String> finished = new ArrayList<>();
        bridge.initialize(activity, KEY, SECRET, server.url(), 200, (ok, msg) -> finished.add(ok + " " + msg));
        // Runs the queued main-thread work so the finish callback and the notification are
        // delivered before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true init sdk success"), finished);
        assertEquals(List.of("funnydb.init.complete {\"code\":0,\"message\":\"success\"}"), posted);
        // The hook is static; clearing it keeps later tests from posting into this list.
        FunnyBridge.registerNotification(null);

        bridge.flush();
        await(() -> server.ingestEvents().size() == 4);
        // The login and setOnce from init come first, then the replayed event, then
        // reportCustom(2, 2, ...) as a device add mutation.
        assertEquals(List.of("Event:#device_login", "DeviceMutation:setOnce", "Event:before_init", "DeviceMutation:add"),
                received("#event"));
        // The login carries the device id and hardware fields such as #ram_capacity, and the
        // setOnce mutation carries the screen width from BaseInfo.
        JSONObject login = server.ingestEvents().get(0).getJSONObject("data");
        assertEquals(bridge.getDeviceId(activity), login.getString("#device_id"));
        assertTrue(login.has("#ram_capacity"));
        JSONObject setOnce = server.ingestEvents().get(1).getJSONObject("data");
        assertEquals(bridge.getBaseInfo().screenWidth, setOnce.getJSONObject("properties").getInt("#screen_width"));
        assertEquals(1, server.ingestEvents().get(2).getJSONObject("data").getInt("stage"));
    }

    @Test
    public void firstStopAfterInitializeFlushesTheKeptReports() throws Exception {
        FunnyBridge bridge = started(SECRET);
        bridge.reportEvent("before_stop", "{}");
        // With a limit of 20 and a 60 s interval, nothing goes out on its own within 300 ms.
        Thread.sleep(300);
        assertTrue(server.ingestEvents().isEmpty());
        // Stopping the activity sends the three kept reports: login, setOnce and before_stop.
        controller.pause().stop();
        await(() -> server.ingestEvents().size() == 3);
        assertEquals("Event:before_stop", received("#event").get(2));
    }

    @Test
    public void eventsCarryPresetsEvenWithInvalidProperties() throws Exception {
        FunnyBridge bridge = started(SECRET);
        bridge.setChannel("store");
        bridge.setAccountId("acc-1");
        bridge.reportEvent("level_up", "{\"level\":3,\"#time\":5}");
        // Unparsable property text still produces the event with its presets.
        bridge.reportEvent("broken", "{not json");
        bridge.flush();
        await(() -> server.ingestEvents().size() == 4);
        // Index 2 is level_up, after login and setOnce; the caller's own #time of 5 is kept as
        // given.
        JSONObject levelUp = server.ingestEvents().get(2).getJSONObject("data");
        assertEquals(3, levelUp.getInt("level"));
        assertEquals("acc-1", levelUp.getString("#account_id"));
        assertEquals(5, levelUp.getLong("#time"));
        JSONObject broken = server.ingestEvents().get(3).getJSONObject("data");
        assertEquals("broken", broken.getString("#event"));
        assertEquals("store", broken.getString("#channel"));
        // The device login never carries the account.
        assertFalse(server.ingestEvents().get(0).getJSONObject("data").has("#account_id"));
    }

    @Test
    public void userMutationsWaitForTheUserId() throws Exception {
        // getInstance gives the shared bridge rather than a new one.
        FunnyBridge bridge = FunnyBridge.getInstance();
        bridge.initialize(activity, KEY, SECRET, server.url(), 200);
        // "unknown" counts as no user id, so the set mutation that follows is held back.
        bridge.setUserId("unknown");
        bridge.reportCustom(1, 1, "{\"vip\":true}");
        bridge.setUserId("u-42");
        bridge.reportCustom(1, 2, "{\"gems\":3}");
        // Text that is not JSON drops this mutation, so only two user mutations arrive.
        bridge.reportCustom(1, 3, "not json");
        bridge.flush();
        // Waits until a user mutation names u-42, then gives any extra sends 200 ms, so the count
        // of two below means something.
        await(() -> received("#identify").contains("UserMutation:u-42"));
        Thread.sleep(200);
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject m : server.ingestEvents()) {
            if (m.getString("type").equals("UserMutation")) users.add(m.getJSONObject("data"));
        }
        assertEquals(2, users.size());
        // The held set mutation goes out first, then the add, in call order.
        assertEquals("set", users.get(0).getString("#operate"));
        assertEquals("add", users.get(1).getString("#operate"));
        assertEquals(3, users.get(1).getJSONObject("properties").getInt("gems"));
    }

    @Test
    public void deviceIdIsKeptAndOnlySetBeforeInit() throws Exception {
        FunnyBridge bridge = new FunnyBridge();
        // The device id is not available before initialize.
        assertThrows(IllegalStateException.class, () -> bridge.getDeviceId(activity));
        bridge.setDeviceId(activity, "dev-1");
        // A second bridge's call does not replace dev-1, so the first id set wins across
        // instances.
        new FunnyBridge().setDeviceId(activity, "dev-2");
        FunnyBridge.setSdkVersion("1.2.3");
        // A blank type falls back to "Android", as the assert below shows.
        FunnyBridge.setPresetSdkType(" ");
        bridge.initialize(activity, KEY, SECRET, server.url(), 200);
        // Changed after initialize, so BaseInfo keeps 1.2.3.
        FunnyBridge.setSdkVersion("0.9.17");
        assertEquals("dev-1", bridge.getDeviceId(activity));
        assertEquals("dev-1", bridge.getBaseInfo().deviceId);
        assertEquals("1.2.3", bridge.getBaseInfo().sdkVersion);
        assertEquals("Android", bridge.getBaseInfo().sdkType);
        // Ignored after initialize; the id stays dev-1.
        bridge.setDeviceId(activity, "dev-3");
        assertEquals("dev-1", bridge.getDeviceId(activity));
        // The calibrated time must be within a minute of the device clock.
        assertTrue(Math.abs(bridge.getCurTimeInMills() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void mapInitializeAndSettingsRanges() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessKeyId", KEY);
        params.put("accessKeySecret", SECRET);
        params.put("endPoint", server.url());
        FunnyBridge bridge = new FunnyBridge();
        // The map form reads these three keys and also returns 1.
        assertEquals(1, bridge.initialize(activity, params, 1));

        // 0 is rejected and 500 is capped at 50; neither 999 nor 120000 moves the interval away
        // from 60000.
        bridge.setReportLimit(0);
        assertEquals(20, ConfigSettings.getReportSizeLimit());
        bridge.setReportLimit(500);
        assertEquals(50, ConfigSettings.getReportSizeLimit());
        bridge.setReportInterval(999);
        assertEquals(60000, ConfigSettings.getReportInterval());
        bridge.setReportInterval(120000);
        assertEquals(60000, ConfigSettings.getReportInterval());

        // Status 9 is ignored and status 3 makes the bridge drop reports, so "dropped" never
        // reaches the server.
        bridge.setSDKStatus(9);
        bridge.setSDKStatus(3);
        bridge.reportEvent("dropped", "{}");
        bridge.setSDKStatus(1);
        // Send type 7 is ignored; type 2 holds reports until flush even with a limit of 1, so the
        // server stays empty until then.
        bridge.setSDKSendType(7);
        bridge.setSDKSendType(2);
        bridge.setReportLimit(1);
        bridge.reportEvent("manual", "{}");
        Thread.sleep(300);
        assertTrue(server.ingestEvents().isEmpty());
        bridge.flush();
        // Three arrive, login, setOnce and manual, with dropped missing.
        await(() -> server.ingestEvents().size() == 3);
        assertEquals("Event:manual", received("#event").get(2));
    }

    @Test
    public void fullBatchesGoAtOnceTheRestOnFlush() throws Exception {
        FunnyBridge bridge = started(SECRET);
        bridge.flush();
        // The two init reports go out first so the counts below reflect only the new events.
        await(() -> server.ingestEvents().size() == 2);
        bridge.setReportLimit(2);
        // With a limit of 2, five events make two full batches sent at once, 2 + 4 = 6; the fifth
        // waits.
        for (int i = 0; i < 5; i++) {
            bridge.reportEvent("e" + i, "{}");
        }
        await(() -> server.ingestEvents().size() == 6);
        // The extra wait checks that the lone fifth event is not sent on its own.
        Thread.sleep(300);
        assertEquals(6, server.ingestEvents().size());
        bridge.flush();
        await(() -> server.ingestEvents().size() == 7);
    }

    @Test
    public void unsentReportsAreStoredAndRetried() throws Exception {
        int port = server.port();
        // The port is remembered and the server stopped, so every send to it fails.
        server.stop();
        FunnyBridge bridge = new FunnyBridge();
        bridge.initialize(activity, KEY, SECRET, "http://127.0.0.1:" + port, 300);
        bridge.reportEvent("offline", "{}");
        bridge.flush();
        // Failed sends are stored: login, setOnce and offline make three rows.
        await(() -> DBProcessor.getInstance().query(50).size() == 3);
        // Reopening on the same port lets the stored rows be retried without another flush; once
        // sent they are removed.
        server = new BackendServer().start(port);
        await(() -> server.ingestEvents().size() == 3);
        await(() -> DBProcessor.getInstance().query(50).isEmpty());
    }

    @Test
    public void refusedSignatureKeepsTheReports() throws Exception {
        // The server refuses reports signed with the wrong secret, so nothing is ingested and the
        // two init reports stay stored.
        FunnyBridge bridge = started("wrong-secret");
        bridge.flush();
        await(() -> DBProcessor.getInstance().query(50).size() == 2);
        assertTrue(server.ingestEvents().isEmpty());
    }

    @Test
    public void storeDropsReportsOlderThanTheCutoff() {
        DBProcessor db = DBProcessor.getInstance();
        db.init(activity);
        // insert takes a type, a time and the content; updateDBData(2000) removes rows older than
        // 2000, so the row at 1000 goes and the one at 5000 stays.
        db.insert(1, 1000, "{\"old\":true}");
        db.insert(1, 5000, "{\"new\":true}");
        db.updateDBData(2000);
        List<DBProcessor.Row> rows = db.query(10);
        assertEquals(1, rows.size());
        assertEquals("{\"new\":true}", rows.get(0).content);
    }

    @Test
    public void identifiersToastAndDebug() throws Exception {
        FunnyBridge bridge = started(SECRET);
        // Debug mode lets the identifier values appear in the log.
        bridge.enableDebug(true);
        bridge.setOAIDCerAssetName("missing.pem");
        // Certificate text overrides the asset name, so InitCert gets "CERT", 4 characters, and
        // missing.pem is never read.
        bridge.setOAIDCerInfo("CERT");
        // Kind 4 is the OAID, looked up on a background thread, hence the wait; kinds 2 and 3 log
        // the Android ID and the gaid.
        bridge.getUniqueIdentify(4);
        await(() -> ShadowLog.getLogsForTag("FunnyDB").stream().anyMatch(l -> l.msg.equals("oaid: ")));
        assertTrue(ShadowLog.getLogsForTag("OAID").stream().anyMatch(l -> l.msg.equals("InitCert: 4 characters")));
        bridge.getUniqueIdentify(2);
        bridge.getUniqueIdentify(3);
        assertTrue(ShadowLog.getLogsForTag("FunnyDB").stream().anyMatch(l -> l.msg.startsWith("android: ")));
        assertTrue(ShadowLog.getLogsForTag("FunnyDB").stream()
                .anyMatch(l -> l.msg.equals("gaid: 00000000-0000-0000-0000-000000000000")));
        // The toast is shown even with debug off.
        bridge.enableDebug(false);
        bridge.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
