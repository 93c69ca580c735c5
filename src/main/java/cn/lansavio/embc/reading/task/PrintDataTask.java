/*
 * Prints BasePrint beans on a bonded Bluetooth printer from a background thread, building the
 * print bytes itself according to the bean's subtype. The connection is held in static fields
 * shared across instances of this class but separate from NewPrintDataTask's. A Datong print for a
 * department code starting with "0011" is followed by a bitmap from the assets, packed one bit per
 * pixel by bitmapBytes, and then five blank units. A Pingxiang print is sent as converted text.
 * When no connection is stored it scans bonded devices and also records the connected device name
 * in StaticClass.BLPRINT_NAME. When a connection is stored it reuses it without checking bonded
 * devices again. onPostExecute shows a toast for the result and closes the connection after a
 * successful print.
 */
package cn.lansavio.embc.reading.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.BasePrint;
import cn.lansavio.embc.reading.beans.DatongPrint;
import cn.lansavio.embc.reading.beans.PingxiangPrint;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.print.BluetPrintData;
import cn.lansavio.embc.reading.print.StaticClass;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙的建立、蓝牙连接打印机并且进行打印，需在子线程中进行
 */

public class PrintDataTask extends AsyncTask<BasePrint, String, Integer> {

    private static final int RESULT_CONNECT_SUCCESS = 1;
    private static final int RESULT_CONNECT_FAILURE = 2;
    private static final int RESULT_NOT_FOUND = 3;
    private static final int RESULT_PRINT_SUCCESS = 4;
    private static final int RESULT_PRINT_FAILURE = 5;
    private static final int RESULT_BLUETOOTH_OFF = 6;

    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //打开连接蓝牙打印机的uuid
    private static final String innerPrinterAddress = "00:11:22:33:44:55";
    private BluetoothAdapter bluetoothAdapter;
    private BaseActivity activity;

    /**
     * Set in doInBackground on the background thread, then read by printData on the same thread.
     */
    private BasePrint print;
    private APP app;
    private User user;
    private PreferenceUtils preferenceUtils;

    private static BluetoothDevice bluetoothDevice;
    private static BluetoothSocket bluetoothSocket;
    private static OutputStream outputStream;


    /**
     * The user and the preferences are read here once; printData later uses the department code
     * and the print type from them.
     */
    public PrintDataTask(BaseActivity activity) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.activity = activity;
        app = (APP) activity.getApplication();
        user = app.getCurrentUser();
        preferenceUtils = app.getPreferenceUtils();
    }

    @Override
    protected Integer doInBackground(BasePrint... params) {
        if (params == null || params.length == 0 || params[0] == null)
            return RESULT_PRINT_FAILURE;
        if (!bluetoothAdapter.isEnabled()) {
            return RESULT_BLUETOOTH_OFF;
        }
        print = params[0];
        // Logs the whole params array as JSON before any connection is attempted.
        Log.d("QYXDEBUG", new Gson().toJson(params));
        // Only a missing connection triggers the scan; a stored connection is used directly
        // without checking that the printer is still bonded.
        if (!isPrintConnected()) {
            publishProgress("正在连接打印机");
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            int total = 0;
            int connectResult = RESULT_CONNECT_FAILURE;
            for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                //内置打印机或已配对的成像类蓝牙设备
                if (innerPrinterAddress.equals(bluetoothDevice.getAddress()) ||
                        BluetoothClass.Device.Major.IMAGING == bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {
                    total++;// Pairing or matching is successful
                    // The local socket shadows the static one, and the statics are assigned only
                    // after connect and getOutputStream succeed, so a failed attempt leaves
                    // nothing stored.
                    BluetoothSocket bluetoothSocket = null;
                    try {
                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);//创建蓝牙连接
                        bluetoothSocket.connect();//连接打印机
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        // The device name is recorded only once the connection is fully made.
                        StaticClass.BLPRINT_NAME = bluetoothDevice.getName();
                        PrintDataTask.bluetoothDevice = bluetoothDevice;
                        PrintDataTask.bluetoothSocket = bluetoothSocket;
                        PrintDataTask.outputStream = outputStream;
                        connectResult = RESULT_CONNECT_SUCCESS;// Connection successful
                        break;//连接成功则退出
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The socket of the failed attempt is let go.
                        try {
                            if (bluetoothSocket != null) bluetoothSocket.close();
                        } catch (IOException closeFailed) {
                            closeFailed.printStackTrace();
                        }
                    }
                }
            }
            // For example, one matching device that fails to connect gives total 1 and
            // RESULT_CONNECT_FAILURE, while no matching device gives total 0 and RESULT_NOT_FOUND.
            if (connectResult == RESULT_CONNECT_FAILURE && total == 0) {// No printer found
                connectResult = RESULT_NOT_FOUND;
            }
            if (connectResult == RESULT_CONNECT_FAILURE || connectResult == RESULT_NOT_FOUND) {
                return connectResult;
            }
        }
        // Reached after a fresh connection succeeds or when a stored one exists.
        publishProgress("正在打印...");
        // printing
        boolean isPrintSuccess = printData(print);
        if (isPrintSuccess) {
            return RESULT_PRINT_SUCCESS;
        } else {
            return RESULT_PRINT_FAILURE;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The first published string is shown as the loading message.
        activity.showLoading(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        // Unlike NewPrintDataTask, no callback is notified on any result; RESULT_CONNECT_SUCCESS
        // is never returned, so it has no case.
        switch (result) {
            case RESULT_CONNECT_FAILURE:
                ToastUtils.show(activity, "打印机连接失败");
                break;
            case RESULT_NOT_FOUND:
                ToastUtils.show(activity, "没有配对打印机");
                break;
            // The connection is closed after each successful print, so the next task reconnects.
            case RESULT_PRINT_SUCCESS:
                ToastUtils.show(activity, "打印成功");
                close();
                break;
            case RESULT_PRINT_FAILURE:
                ToastUtils.show(activity, "打印失败");
                break;
            case RESULT_BLUETOOTH_OFF:
                ToastUtils.show(activity, "蓝牙未打开!");
                break;
        }
    }

    /**
     * sendData starts empty, so a BasePrint that is neither subtype writes zero bytes and still
     * returns true after the wait. Any exception closes the shared connection and returns false.
     */
    private boolean printData(BasePrint print) {
        try {
            byte[] sendData = new byte[0];
            if (print instanceof DatongPrint) {
                String dataStr = BluetPrintData.getPrintStringDatong((DatongPrint) print);
                byte[] bytes = BluetPrintData.toByteAll(dataStr, preferenceUtils.getPrintType());
                // A null department code would throw here and be caught by the outer catch as a
                // print failure.
                if (user.getDeptCode().startsWith("0011")) {
                    try {
                        Bitmap bitmap;
                        // The try-with-resources closes the asset stream. An IOException is caught
                        // by the inner catch, which leaves sendData empty, so nothing is printed
                        // yet the method still returns true.
                        try (InputStream code = activity.getAssets().open("shangrao_code.png")) {
                            bitmap = BitmapFactory.decodeStream(code);
                        }
                        // The image is scaled to 200 dots wide; if decoding yielded null,
                        // bitmapBytes returns null and byteMerger throws, ending in the outer
                        // catch as a failure.
                        byte[] code_byte = bitmapBytes(bitmap, 200);
                        byte[] bytes_step = byteMerger(bytes, code_byte);
                        // Five getWp units are converted with the same print type and appended
                        // after the image.
                        StringBuffer sb_blank = new StringBuffer();
                        sb_blank.append(BluetPrintData.getWp())
                                .append(BluetPrintData.getWp())
                                .append(BluetPrintData.getWp())
                                .append(BluetPrintData.getWp())
                                .append(BluetPrintData.getWp());
                        byte[] bytes_blank = BluetPrintData.toByteAll(sb_blank.toString(), preferenceUtils.getPrintType());
                        sendData = byteMerger(bytes_step, bytes_blank);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendData = bytes;
                }
            } else if (print instanceof PingxiangPrint) {
                String dataStr = BluetPrintData.getPrintStringPingxiang((PingxiangPrint) print);
                sendData = BluetPrintData.toByteAll(dataStr, preferenceUtils.getPrintType());
            }

            // Logs the final byte count, which is 0 when no bytes were built.
            Log.d("QYXDEBUG", "数据长度" + sendData.length);

            //数据传输
            outputStream.write(sendData, 0, sendData.length);
            outputStream.flush();
            // Waits 2500 ms on the background thread after flushing before the print counts as
            // done.
            Thread.sleep(2500);//等待打印的时间
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            close();//打印失败就关闭
            return false;
        }
    }

    /**
     * Public and static; asking also clears a partly stored connection through close.
     */
    public static boolean isPrintConnected() {
        if (bluetoothDevice == null || bluetoothSocket == null || outputStream == null) {
            close();
            return false;
        }
        return true;
    }

    /**
     * Resets all three static references so the next task reconnects; only the output stream is
     * closed here.
     */
    public static void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (null != bluetoothSocket) {
                bluetoothSocket = null;
            }
            if (null != bluetoothDevice) {
                bluetoothDevice = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Encodes the bitmap as one bit per pixel, 8 pixels per byte, with the leftmost pixel in the
     * high bit and 1 meaning dark. For example, 200x100 px gives widthBytes 25 and an array of
     * 25*100+8 = 2508 bytes.
     */
    public byte[] bitmapBytes(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }
        bitmap = resizeImage(bitmap, width);
        // Holds the eight bits of the current group of pixels, reused for every group.
        int[] p = new int[8];
        int k = 0;
        // resizeImage makes the width a multiple of 8, so this division is exact and each row
        // fills whole bytes.
        int widthBytes = bitmap.getWidth() / 8;
        int height = bitmap.getHeight();
        // Eight header bytes, then one byte per 8-pixel group in every row.
        byte[] cmd = new byte[widthBytes * height + 4 + 4];
        // Four fixed header bytes come first, followed by the width in bytes and the height.
        cmd[k++] = 0x1d;
        cmd[k++] = 0x76;
        cmd[k++] = 0x30;
        cmd[k++] = 0;
        // Width and height are each stored as a low byte then a high byte; for example, a height
        // of 300 becomes 44 then 1, and a width of 25 bytes becomes 25 then 0.
        cmd[k++] = (byte) (widthBytes % 256);
        cmd[k++] = (byte) (widthBytes / 256);
        cmd[k++] = (byte) (height % 256);
        cmd[k++] = (byte) (height / 256);
        for (int i = 0; i < bitmap.getHeight(); i++) {
            // Steps eight pixels at a time; j + s stays inside the row because the width is a
            // multiple of 8.
            for (int j = 0; j < bitmap.getWidth(); j += 8) {
                for (int s = 0; s < 8; s++) {
                    int pixel = bitmap.getPixel(j + s, i);
                    int gray = grayPixel(pixel);
                    // A gray value above 128 counts as light and gives bit 0; 128 or below counts
                    // as dark and gives bit 1.
                    if (gray > 128) {
                        p[s] = 0;
                    } else {
                        p[s] = 1;
                    }
                }
                int packed;
                // The first pixel goes to the high bit; for example, bits 1,0,1,0,0,0,0,1 give
                // 128+32+1 = 161, stored as the signed byte -95.
                packed = p[0] * 128 + p[1] * 64 + p[2] * 32 + p[3] * 16 + p[4] * 8 + p[5] * 4 + p[6] * 2 + p[7];
                cmd[k++] = (byte) packed;
            }
        }
        return cmd;
    }

    /**
     * For example, w 200 stays 200 and w 201 becomes 208. The height keeps the aspect ratio, so a
     * 400x300 bitmap scaled to 200 wide becomes 150 high. The product of height and width is taken
     * in int before the float cast.
     */
    private Bitmap resizeImage(Bitmap bitmap, int w) {
        int scaledWidth = 0;
        // 宽度向上取整为8的倍数
        scaledWidth = (w + 7) / 8 * 8;
        int h = (int) ((float) (bitmap.getHeight() * scaledWidth) / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, h, true);
    }

    /**
     * Weighted sum of red, green and blue with the alpha byte ignored; pure red 255 gives 76,
     * which counts as dark.
     */
    private int grayPixel(int pixel) {
        int dRed = (pixel & 0X00ff0000) >> 16; // 取得R分量
        int dGreen = (pixel & 0X0000ff00) >> 8;

        int dBlue = pixel & 0X000000ff;
        return (int) (dRed * 0.3f + dGreen * 0.59f + dBlue * 0.11f);
    }

    /**
     * Returns first followed by second; for example, lengths 10 and 5 give 15. Both arrays must be
     * non-null.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
