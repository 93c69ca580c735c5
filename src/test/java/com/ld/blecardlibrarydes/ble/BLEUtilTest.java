/*
 * Drives BLEUtil against StandInCollector on Robolectric's main looper. connect calls ConnectDev
 * and advances the looper clock so that the collector's advertisements and GATT callbacks run.
 * read passes the requests and the protocol settings to addReadRequest, and waitFor keeps idling
 * the looper in real time while the read works off the test thread. Both callback objects append
 * to one events list, so each test asserts the exact order of connection and read events.
 */
package com.ld.blecardlibrarydes.ble;

import com.ld.blecardlibrarydes.read.OnReadCompleteListener;
import com.ld.blecardlibrarydes.read.ReadItem.KPRead;
import com.ld.blecardlibrarydes.read.ReadItem.WX34Read;
import com.ld.blecardlibrarydes.read.ReadRequest;
import com.ld.blecardlibrarydes.read.protocol.DataModel;
import com.ld.blecardlibrarydes.read.protocol.Protocol;
import com.ld.blecardlibrarydes.settings.KPProtocolSettings;
import com.ld.blecardlibrarydes.settings.MeshKPProtocolSettings;
import com.ld.blecardlibrarydes.settings.WX34ProtocolSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import standin.collector.StandInCollector;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collector read job with no screen: BLEUtil finds and connects the stand-in collector, and
 * ReadRequests go through ReadTask and ReadClient to it and back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEUtilTest {
    private final List<String> events = new ArrayList<>();

    private final OnConnectDevice connection = new OnConnectDevice() {
        public void onConnecting() { events.add("connecting"); }
        public void onConnected() { events.add("connected"); }
        public void onDisconnected() { events.add("disconnected"); }
        public void onOutOfTime() { events.add("out of time"); }
    };

    /**
     * Read progress goes into the same list as connection events, so assertions also check that
     * reads come after "connected".
     */
    private final OnReadCompleteListener listener = new OnReadCompleteListener() {
        public void onReadStart(ReadRequest request) { events.add("start " + request.getMeterCode()); }

        public void onReadFinish(ReadRequest request, Protocol protocol, Object o, int index) {
            DataModel model = (DataModel) o;
            // A failed read arrives with a null protocol and a null model, giving "0 99999999
            // null"; a KP reading has no money, giving "23456 null".
            events.add(index + " " + request.getMeterCode() + " " + protocol + (model == null ? "" : " " + model.getCurAcculumatedVolumn() + " " + model.getRemainingAmount()));
        }

        public void onReadComplete() { events.add("complete"); }
    };

    /**
     * Idling one second of looper time runs about ten of the collector's 100 ms advertisements and
     * the posted connection, so the BLEUtil is connected on return.
     */
    private BLEUtil connect() {
        BLEUtil bleUtil = new BLEUtil(RuntimeEnvironment.getApplication());
        bleUtil.ConnectDev(connection);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return bleUtil;
    }

    /** Reads with WX34 1 try, KP 2 tries and MESH 1 try, each on one channel and waiting 1 s. */
    private void read(BLEUtil bleUtil, ReadRequest... requests) {
        bleUtil.addReadRequest(new ArrayList<>(Arrays.asList(requests)), new WX34ProtocolSettings(true, 1, 1),
                new KPProtocolSettings(true, 2, 1, "495", ""), new MeshKPProtocolSettings(true, 1, 1, "495", ""), listener);
    }

    private static ReadRequest meter(String code, Protocol protocol) {
        return new ReadRequest(code, protocol, "1", "0", "No. " + code, "1", "1");
    }

    private void waitFor(long millis, String event) throws InterruptedException {
        // The loop runs on wall-clock time because the read thread really sleeps; each 20 ms pass
        // delivers what it posted to the main looper. It returns early once the event appears,
        // otherwise silently at the limit, leaving the assertions to fail.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !events.contains(event); Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void readsMetersOfEachProtocolThroughTheCollector() throws Exception {
        StandInCollector.install(true);
        // The BLEUtil of an earlier MainActivity (log out, log in) has read and been destroyed.
        BLEUtil earlier = connect();
        read(earlier, meter("12345678", Protocol.KP_READ));
        waitFor(5000, "complete");
        // The second BLEUtil below must still find and connect the collector after this one is
        // torn down.
        earlier.Destroy();
        events.clear();

        BLEUtil bleUtil = connect();
        // The index in each finish event follows this list's order, 0 to 2, one meter per
        // protocol.
        read(bleUtil, meter("12345678", Protocol.KP_READ), meter("00000888", Protocol.MESH_KP_READ), meter("34000001", Protocol.WX34_READ));
        waitFor(5000, "complete");
        // The WX34 amounts come back padded to six integer digits, while the MESH ones do not.
        assertEquals(Arrays.asList("connecting", "connected",
                "start 12345678", "0 12345678 KP_READ 23456 null",
                "start 00000888", "1 00000888 MESH_KP_READ 1234.50 100.00",
                "start 34000001", "2 34000001 WX34_READ 005678.90 000088.00", "complete"), events);
    }

    @Test
    public void anItemIsSentInItsOwnProtocolWhenAnotherWasMadeAfterIt() throws Exception {
        StandInCollector.install(true);
        // client.send blocks until the reply arrives, and the reply is delivered through the main
        // looper. send therefore runs on its own thread while this thread keeps idling the looper.
        ReadClient client = ReadClient.getInstance(connect());
        KPRead kp = new KPRead("12345678", 1, "495");
        // A WX34 item is created after the KP one; the KP item must still be sent as KP.
        new WX34Read("34000001", 1);
        FutureTask<DataModel> sent = new FutureTask<>(() -> client.send(kp));
        new Thread(sent).start();
        while (!sent.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The collector answers 12345678 only in KP, so any reading here shows the frame went out
        // in KP form.
        assertEquals("23456", sent.get().getCurAcculumatedVolumn());
    }

    @Test
    public void meterTheCollectorDoesNotHoldEndsWithoutReadingAfterTheRetries() throws Exception {
        StandInCollector collector = StandInCollector.install(true);
        read(connect(), meter("99999999", Protocol.KP_READ));
        // The longer wait covers every retry of every protocol before "complete".
        waitFor(8000, "complete");
        assertEquals(Arrays.asList("connecting", "connected", "start 99999999", "0 99999999 null", "complete"), events);
        // KP twice, then WX34 and MESH once each.
        assertEquals(4, collector.received.size());
    }

    @Test
    public void stopReadEndsTheRead() throws Exception {
        StandInCollector collector = StandInCollector.install(true);
        BLEUtil bleUtil = connect();
        read(bleUtil, meter("99999999", Protocol.KP_READ), meter("12345678", Protocol.KP_READ));
        // stopRead is called while the first meter, which never answers, is still being read.
        waitFor(1000, "start 99999999");
        bleUtil.stopRead();
        // No "no more" event exists, so this always waits the full 2.5 s to show that nothing
        // further is reported.
        waitFor(2500, "no more");
        assertEquals(Arrays.asList("connecting", "connected", "start 99999999"), events);
        // Only the first KP try reached the collector, so there was neither a retry nor a second
        // meter.
        assertEquals(1, collector.received.size());
    }

    @Test
    public void withNoCollectorConnectDevReportsOutOfTime() {
        // Bluetooth is on, but nothing advertises, so the scan finds no device.
        StandInCollector.install(false);
        BLEUtil bleUtil = new BLEUtil(RuntimeEnvironment.getApplication());
        bleUtil.ConnectDev(connection);
        // Exactly CONNECT_TIME_OUT of looper time passes, and the only callback is the timeout,
        // without even "connecting".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(BLEUtil.CONNECT_TIME_OUT));
        assertEquals(Arrays.asList("out of time"), events);
    }
}
