/*
 * ConnectDev clears the old state, arms the timeout and scans. The first matching advertisement is
 * handled on the main thread, where the scan stops and connectGatt starts. The GATT callbacks then
 * discover services, turn notifications on, and mark the link connected only after the descriptor
 * write succeeds, which also cancels the timeout. sendData, called from the read thread, waits for
 * each chunk's write callback through writeLatch. Replies flow back through
 * onCharacteristicChanged to ReadClient, and read progress reaches the app through ReadHandler.
 */
package com.ld.blecardlibrarydes.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ld.blecardlibrarydes.read.OnReadCompleteListener;
import com.ld.blecardlibrarydes.read.ReadRequest;
import com.ld.blecardlibrarydes.read.protocol.Protocol;
import com.ld.blecardlibrarydes.settings.KPProtocolSettings;
import com.ld.blecardlibrarydes.settings.MeshKPProtocolSettings;
import com.ld.blecardlibrarydes.settings.WX34ProtocolSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BLE GATT client of the meter collector (采集器): finds it by its advertised name, connects,
 * enables notifications on its serial characteristic, writes request frames to it in chunks and
 * hands every notification to ReadClient. Connection events and read progress reach the app on the
 * main thread.
 */
public class BLEUtil {
    /** Advertised name of the collector. */
    public static final String DEVICE_NAME = "CJQ";
    /** The collector's serial service and its one characteristic (written to and notifying). */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** Client Characteristic Configuration descriptor, written to turn notifications on. */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Time to find and connect the collector before onOutOfTime, in ms. */
    public static final int CONNECT_TIME_OUT = 10000;
    /** Bytes per write: the ATT payload of the default 23-byte MTU. */
    public static final int CHUNK_SIZE = 20;
    /**
     * This is how long sendData waits for one chunk's write callback before dropping the rest of
     * the frame.
     */
    private static final int WRITE_TIME_OUT = 1000;
    /**
     * This value matches no BluetoothProfile state, so report falls through to onOutOfTime.
     */
    private static final int OUT_OF_TIME = -1;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * This main-thread handler runs the timeout, the connect step after a scan match and every
     * listener call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConnectDevice onConnectDevice;
    /**
     * These fields are volatile because the GATT callbacks, the main thread and the ReadTask
     * thread all read or write them.
     */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic characteristic;
    private volatile boolean connected;
    /**
     * The flag is true from a successful startLeScan until the first stop. It keeps stopLeScan
     * from running twice and lets only the first matching advertisement connect.
     */
    private boolean scanning;
    /**
     * sendData replaces this latch for each chunk, and onCharacteristicWrite counts it down.
     */
    private volatile CountDownLatch writeLatch;
    /**
     * The last started task is kept here so stopRead can cancel it.
     */
    private ReadTask readTask;

    public BLEUtil(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null when no BluetoothManager is available. ConnectDev then never
        // scans, and only the timeout fires.
        adapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * Scans for the collector and connects to it, reporting onConnecting when it is found and
     * onConnected once notifications are on; onOutOfTime when that takes over CONNECT_TIME_OUT.
     */
    public void ConnectDev(OnConnectDevice onConnectDevice) {
        this.onConnectDevice = onConnectDevice;
        // The old timer, scan and connection are cleared first, so a repeated call starts fresh
        // and an earlier timeout cannot fire during the new attempt.
        handler.removeCallbacks(outOfTime);
        stopScan();
        closeGatt();
        handler.postDelayed(outOfTime, CONNECT_TIME_OUT);
        // If the scan cannot start, scanning stays false and the pending timeout still reports
        // onOutOfTime after CONNECT_TIME_OUT.
        scanning = adapter != null && adapter.startLeScan(scanCallback);
    }

    public boolean isBleConnected() {
        return connected;
    }

    public void addReadRequest(ArrayList<ReadRequest> readRequests, WX34ProtocolSettings wx34ProtocolSettings, KPProtocolSettings kpProtocolSettings, MeshKPProtocolSettings meshKPProtocolSettings, OnReadCompleteListener onReadCompleteListener) {
        // Each call builds a new ReadTask over the shared ReadClient and overwrites readTask, so
        // stopRead cancels only the latest task.
        readTask = new ReadTask(ReadClient.getInstance(this), new ReadHandler(onReadCompleteListener), this);
        readTask.updateSettings(wx34ProtocolSettings, kpProtocolSettings, meshKPProtocolSettings);
        readTask.execute(readRequests.toArray(new ReadRequest[0]));
    }

    public void addCalibrationRequest(ArrayList<ReadRequest> readRequests, WX34ProtocolSettings wx34ProtocolSettings, KPProtocolSettings kpProtocolSettings, MeshKPProtocolSettings meshKPProtocolSettings, OnReadCompleteListener onReadCompleteListener) {
        // This works like addReadRequest, except the task is primed with calibrationTimeSetting
        // instead of updateSettings.
        readTask = new ReadTask(ReadClient.getInstance(this), new ReadHandler(onReadCompleteListener), this);
        readTask.calibrationTimeSetting(wx34ProtocolSettings, kpProtocolSettings, meshKPProtocolSettings);
        readTask.execute(readRequests.toArray(new ReadRequest[0]));
    }

    /** Cancels the running read; the request being sent stops waiting for its reply. */
    public void stopRead() {
        if (readTask != null) readTask.cancel(true);
    }

    /**
     * Writes a frame to the collector in CHUNK_SIZE pieces, each after the last one was
     * acknowledged. Called on the ReadTask's thread.
     */
    public void sendData(byte[] data) {
        // The volatile fields are copied to locals so that a closeGatt on another thread cannot
        // null them during the loop.
        BluetoothGatt gatt = this.gatt;
        BluetoothGattCharacteristic characteristic = this.characteristic;
        if (gatt == null || characteristic == null) return;
        try {
            // A 45-byte frame goes out as bytes 0–19, 20–39 and 40–44.
            for (int i = 0; i < data.length; i += CHUNK_SIZE) {
                // A new latch is set before each write, so a callback that arrives at once counts
                // down this chunk's latch.
                writeLatch = new CountDownLatch(1);
                characteristic.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK_SIZE)));
                // The rest of the frame is abandoned when the write is refused or no callback
                // arrives within WRITE_TIME_OUT.
                if (!gatt.writeCharacteristic(characteristic) || !writeLatch.await(WRITE_TIME_OUT, TimeUnit.MILLISECONDS)) return;
            }
        } catch (InterruptedException e) {
            // This keeps the interrupt set by a cancel visible to the calling thread.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The listener is dropped before the disconnect, so no late event reaches the app.
     */
    public void Destroy() {
        stopRead();
        onConnectDevice = null;
        handler.removeCallbacks(outOfTime);
        stopScan();
        // The disconnect comes before closeGatt nulls the field, so the later disconnect callback
        // no longer matches gatt and reports nothing.
        if (gatt != null) gatt.disconnect();
        closeGatt();
    }

    private void stopScan() {
        // Checking the flag means stopLeScan runs only after a started scan, which also covers a
        // null adapter.
        if (scanning) adapter.stopLeScan(scanCallback);
        scanning = false;
    }

    private void closeGatt() {
        // connected and the characteristic are cleared first, so isBleConnected and sendData stop
        // using the old link.
        connected = false;
        characteristic = null;
        if (gatt != null) gatt.close();
        gatt = null;
    }

    /** Hands a connection event (a BluetoothProfile state or OUT_OF_TIME) to the app on the main thread. */
    private void report(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, so events posted before Destroy are
                // dropped once Destroy has cleared it.
                OnConnectDevice listener = onConnectDevice;
                if (listener == null) return;
                if (event == BluetoothProfile.STATE_CONNECTING) listener.onConnecting();
                else if (event == BluetoothProfile.STATE_CONNECTED) listener.onConnected();
                else if (event == BluetoothProfile.STATE_DISCONNECTED) listener.onDisconnected();
                else listener.onOutOfTime();
            }
        });
    }

    /**
     * This fires CONNECT_TIME_OUT after ConnectDev unless onDescriptorWrite removes it. It also
     * ends a link that reached connectGatt but never got notifications on.
     */
    private final Runnable outOfTime = new Runnable() {
        @Override
        public void run() {
            stopScan();
            closeGatt();
            report(OUT_OF_TIME);
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with another name or no name are skipped, and the connect step is posted to
            // the main thread, where scanning is changed.
            if (!DEVICE_NAME.equals(device.getName())) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Several matches can queue up before the scan stops, and only the first one
                    // finds scanning true and connects.
                    if (!scanning) return;
                    scanning = false;
                    adapter.stopLeScan(scanCallback);
                    report(BluetoothProfile.STATE_CONNECTING);
                    gatt = device.connectGatt(context, false, gattCallback);
                }
            });
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Setup begins with service discovery, and nothing is reported as connected until
            // notifications are enabled.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == BLEUtil.this.gatt) {
                closeGatt();
                report(BluetoothProfile.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic found = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            // When the service, the characteristic or the notification setting is missing, setup
            // stops with no report, and the timeout later gives onOutOfTime.
            if (found == null || !gatt.setCharacteristicNotification(found, true)) return;
            BluetoothGattDescriptor ccc = found.getDescriptor(CCC_UUID);
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The characteristic is stored before the descriptor write, but connected stays false
            // until that write succeeds.
            characteristic = found;
            gatt.writeDescriptor(ccc);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write leaves the timeout armed, so onOutOfTime follows.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt != BLEUtil.this.gatt) return;
            handler.removeCallbacks(outOfTime);
            connected = true;
            report(BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // This counts down the latch that sendData set last, whatever the write status.
            CountDownLatch latch = writeLatch;
            if (latch != null) latch.countDown();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification's bytes go from the GATT callback straight to the shared
            // ReadClient.
            ReadClient.getInstance(BLEUtil.this).receiveData(characteristic.getValue());
        }
    };

    /** Turns ReadTask's messages 101 (start), 103 (one request done) and 104 (all done) into listener calls. */
    private static class ReadHandler extends Handler {
        private final OnReadCompleteListener listener;

        ReadHandler(OnReadCompleteListener listener) {
            // The handler is bound to the main looper, so ReadTask can post from its worker thread
            // while the listener runs on the UI thread.
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 101) {
                listener.onReadStart((ReadRequest) msg.obj);
            } else if (msg.what == 103) {
                Bundle bundle = msg.getData();
                // Message 103 carries the request, its protocol, the decoded data and the queue
                // size in the Bundle under these keys.
                listener.onReadFinish((ReadRequest) bundle.getSerializable("ReadRequest"), (Protocol) bundle.getSerializable("Protocol"), bundle.getSerializable("DataModel"), bundle.getInt("QueueSize"));
            } else if (msg.what == 104) {
                listener.onReadComplete();
            }
        }
    }
}
