// Stand-in for the paired Bluetooth receipt printer (58 mm, ESC/POS over the serial port profile), a
// device that cannot be had here. It lives on Robolectric's Bluetooth shadows: install(true) switches
// the adapter on and pairs an imaging-class device at the address that the print tasks look for,
// whose RFCOMM socket writes into this printer; it keeps every byte it is sent and prints it as text:
// GBK characters, a line per line feed, commands carried out, a raster image as "[image WxH]".
package standin.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class StandInPrinter extends PipedOutputStream {
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * Switches Bluetooth on and pairs the printer, or with paired false pairs no device at all.
     * @return the printer, or null when none is paired
     */
    public static StandInPrinter install(boolean paired) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        if (!paired) {
            shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
            return null;
        }
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("BT-58 Printer");
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.IMAGING));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        StandInPrinter printer = new StandInPrinter();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        Shadow.<ShadowBluetoothSocket>extract(socket).setOutputStream(printer);
        return printer;
    }

    @Override
    public synchronized void write(int b) {
        received.write(b);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        received.write(b, off, len);
    }

    @Override
    public void flush() {
    }

    /** The app closes its stream after each slip; the printer stays on for the next one. */
    @Override
    public void close() {
    }

    /** The bytes sent since the last take. */
    public synchronized byte[] take() {
        byte[] bytes = received.toByteArray();
        received.reset();
        return bytes;
    }

    /** What the bytes sent since the last take print. */
    public String takeSlip() {
        byte[] b = take();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0x1B) {
                i += b[i + 1] == '@' ? 1 : 2; // ESC @ initialises; ESC a n, ESC E n, ESC J n set or feed
            } else if (b[i] == 0x1D && b[i + 1] == 'v') { // GS v 0 m xL xH yL yH, then the raster
                int widthBytes = (b[i + 4] & 0xFF) + (b[i + 5] & 0xFF) * 256;
                int height = (b[i + 6] & 0xFF) + (b[i + 7] & 0xFF) * 256;
                byte[] image = ("[image " + widthBytes * 8 + "x" + height + "]").getBytes(GBK);
                text.write(image, 0, image.length);
                i += 7 + widthBytes * height;
            } else if (b[i] == 0x1D) {
                i += 2; // GS ! n
            } else {
                text.write(b[i]);
            }
        }
        return new String(text.toByteArray(), GBK);
    }
}
