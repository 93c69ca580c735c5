// Stand-in for the BLE meter collector (采集器) and the meters in its radio reach, a device that
// cannot be had here. It lives on Robolectric's Bluetooth shadows: it advertises under BLEUtil's
// device name, accepts the GATT connection, offers the service and characteristic BLEUtil looks
// for, and answers each KP, MESH or WX34 read request written to it with the reply frame computed
// from the meter code in the request and the readings it holds. A meter it does not hold, or one
// asked in another protocol than its own, does not answer.
package standin.collector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ld.blecardlibrarydes.ble.BLEUtil;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class StandInCollector {
    public static final String ADDRESS = "00:11:22:33:44:66";
    /** Time between two advertisements, in ms. */
    public static final int ADVERTISING_INTERVAL = 100;
    private static final int STATUS = 0x03;  // valve open, optical reading
    private static final int VOLTAGE = 0x64;
    private static final int SIGNAL = 0x5A;

    /** Every request frame written to it, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** Last 8 digits of a meter's code -> its protocol (KP, MESH or WX34), volume and money left. */
    private final Map<String, String[]> meters = new HashMap<>();

    /**
     * Switches the phone's Bluetooth on and returns the collector holding its default meters; it is
     * in range (advertising on the main looper) only when present.
     */
    public static StandInCollector install(boolean present) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        StandInCollector collector = new StandInCollector();
        collector.hold("12345678", "KP", "23456", "0");
        collector.hold("00000888", "MESH", "1234.50", "100.00");
        collector.hold("34000001", "WX34", "5678.90", "88.00");
        if (present) collector.advertise(adapter, adapter.getRemoteDevice(ADDRESS));
        return collector;
    }

    public void hold(String meterCode, String protocol, String volume, String money) {
        meters.put(meterCode, new String[]{protocol, volume, money});
    }

    private void advertise(final BluetoothAdapter adapter, final BluetoothDevice device) {
        shadowOf(device).setName(BLEUtil.DEVICE_NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = BLEUtil.DEVICE_NAME.getBytes();
        int service = (int) (BLEUtil.SERVICE_UUID.getMostSignificantBits() >>> 32);
        // Flags (LE only), complete local name, complete list of 16-bit service UUIDs.
        final byte[] advertisement = join(bytes(2, 0x01, 0x06, name.length + 1, 0x09), name, bytes(3, 0x03, service, service >> 8));
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, advertisement);
                }
                main.postDelayed(this, ADVERTISING_INTERVAL);
            }
        });
    }

    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic port = new BluetoothGattCharacteristic(BLEUtil.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        port.addDescriptor(new BluetoothGattDescriptor(BLEUtil.CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(BLEUtil.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(port);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(port);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** One connection: passes the shadow's events on to the phone's callback and answers what it writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private boolean notifying;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic port, int status) {
            byte[] chunk = port.getValue();
            phone.onCharacteristicWrite(gatt, port, status);
            request.write(chunk, 0, chunk.length);
            byte[] frame = request.toByteArray();
            int length = frameLength(frame);
            if (length < 0 || frame.length >= length) request.reset();
            if (length < 0 || frame.length < length) return;
            received.add(frame);
            byte[] reply = reply(frame);
            for (int i = 0; reply != null && notifying && i < reply.length; i += BLEUtil.CHUNK_SIZE) {
                byte[] part = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + BLEUtil.CHUNK_SIZE));
                port.setValue(part);
                phone.onCharacteristicChanged(gatt, port, part);
            }
        }
    }

    /** Whole length of the frame the buffer starts with, MAX_VALUE while its length is not in yet, -1 for no frame. */
    private static int frameLength(byte[] f) {
        if (f.length < 4 || f[0] != (byte) 0xFE) return -1;
        // FE 22: radio-link frame, its whole length in BCD, low byte first.
        if (f[1] == 0x22) return Integer.parseInt(String.format("%02x%02x", f[3], f[2]));
        // FE 69: 15-byte radio head, then 68 .. 68 ctrl, data length (LE) at 24, data, CS, 16, check byte.
        if (f[1] == 0x69) return f.length < 26 ? Integer.MAX_VALUE : 29 + (f[24] & 0xFF) + ((f[25] & 0xFF) << 8);
        return -1;
    }

    private byte[] reply(byte[] f) {
        boolean wx34 = f[1] == 0x69;
        String protocol = wx34 ? "WX34" : f[8] == 0x11 ? "KP" : f[8] == 0x13 ? "MESH" : "";
        String[] meter = wx34 ? meters.get(String.format("%02x%02x%02x%02x", f[19], f[18], f[17], f[16]))
                : meters.get(String.format("%02x%02x%02x%02x", f[9], f[10], f[11], f[12]));
        if (meter == null || !meter[0].equals(protocol)) return null;
        byte[] volume = bcd(meter[1]);
        byte[] money = bcd(meter[2]);
        if (protocol.equals("KP")) {
            // Echoed byte, meter, reading (3 BCD, low first), unused, status, voltage.
            return link(join(bytes(f[4]), Arrays.copyOfRange(f, 9, 13), Arrays.copyOfRange(volume, 1, 4), bytes(0, STATUS, VOLTAGE)));
        }
        if (protocol.equals("MESH")) {
            // Price frame: 68, its length (18) high first, 00 00, command 0D, money, reading, status, voltage, sum, 16.
            byte[] price = join(bytes(0x68, 0, 18, 0, 0, 0x0D), money, volume, bytes(STATUS, VOLTAGE));
            return link(join(Arrays.copyOfRange(f, 8, 13), price, bytes(sum(price, price.length), 0x16, SIGNAL)));
        }
        // WX34: data echoes the request's time, type, frame type and sequence, then volume, money,
        // no frozen volume and time, status.
        byte[] data = join(Arrays.copyOfRange(f, 26, 36), volume, money, bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0));
        byte[] inner = join(bytes(0x68), Arrays.copyOfRange(f, 16, 22), bytes(0x68, f[23] | 0x80, data.length, 0), data);
        byte[] frame = join(Arrays.copyOfRange(f, 0, 15), inner, bytes(sum(inner, inner.length), 0x16));
        return join(frame, bytes(sum(frame, frame.length)));
    }

    /** Radio-link reply: FE A2, whole length in BCD low byte first, body, CRC-16/MODBUS low byte first. */
    private static byte[] link(byte[] body) {
        int n = body.length + 6;
        byte[] f = join(bytes(0xFE, 0xA2, Integer.parseInt(String.valueOf(n), 16), 0), body, new byte[2]);
        int crc = 0xFFFF;
        for (int i = 0; i < n - 2; i++) {
            crc ^= f[i] & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        f[n - 2] = (byte) crc;
        f[n - 1] = (byte) (crc >> 8);
        return f;
    }

    /** "1234.50" -> 50 34 12 00: hundredths, then the integer part in BCD, low byte first. */
    private static byte[] bcd(String amount) {
        String d = String.format("%08d", Math.round(Double.parseDouble(amount) * 100));
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) b[i] = (byte) Integer.parseInt(d.substring(6 - 2 * i, 8 - 2 * i), 16);
        return b;
    }

    private static int sum(byte[] b, int length) {
        int s = 0;
        for (int i = 0; i < length; i++) s += b[i];
        return s;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
