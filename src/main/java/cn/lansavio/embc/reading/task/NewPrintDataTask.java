/*
 * Prints the bytes of a PrintBase on a bonded Bluetooth printer from a background thread, keeping
 * one connection in static fields that every instance of this class shares. doInBackground checks
 * the adapter, then either scans bonded devices and connects to the first matching one, or reuses
 * the stored connection after checking that a matching device is still bonded. It then writes
 * toPrintByte output through printData. onProgressUpdate shows each status text, and onPostExecute
 * maps the result code to a toast. On success it also notifies the optional callback and calls
 * close, so the next print reconnects.
 */
package cn.lansavio.embc.reading.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.print.PrintBase;
import cn.lansavio.embc.reading.utils.ToastUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙的建立、蓝牙连接打印机并且进行打印，需在子线程中进行
 *
 */

public class NewPrintDataTask extends AsyncTask<PrintBase, String, Integer> {

    private static final int RESULT_CONNECT_SUCCESS = 1;
    private static final int RESULT_CONNECT_FAILURE = 2;
    private static final int RESULT_NOT_FOUND = 3;
    private static final int RESULT_PRINT_SUCCESS = 4;
    private static final int RESULT_PRINT_FAILURE = 5;
    private static final int RESULT_BLUETOOTH_OFF = 6;

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when connecting to a printer.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //打开连接蓝牙打印机的uuid
    private static final String innerPrinterAddress = "00:11:22:33:44:55";
    private BluetoothAdapter bluetoothAdapter;
    private BaseActivity activity;

    /**
     * Shared by every instance and assigned only after connect and getOutputStream both succeed;
     * close resets them to null.
     */
    private static BluetoothDevice bluetoothDevice;
    private static BluetoothSocket bluetoothSocket;
    private static OutputStream outputStream;
    /**
     * Optional callback; when null, a successful print is reported only by the toast.
     */
    public BaseActivity.AsyncResponse asyncResponse;

    public NewPrintDataTask(BaseActivity activity) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.activity = activity;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Must be set before the task finishes to receive the success notice, since onPostExecute
     * reads the field at that point.
     */
    public void setOnAsyncResponse(BaseActivity.AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected Integer doInBackground(PrintBase... params) {
        // A missing print object is reported as a print failure, before the adapter is even
        // checked.
        if (params == null || params.length == 0 || params[0] == null)
            return RESULT_PRINT_FAILURE;
        if (!bluetoothAdapter.isEnabled()) {
            return RESULT_BLUETOOTH_OFF;
        }
        PrintBase printBase = params[0];
        // isPrintConnected also calls close when any of the three static fields is null, so a
        // partly stored connection is cleared before reconnecting.
        if (!isPrintConnected()) {
            Log.i("TAG","NewPrintDataTask-正在连接打印机");
            publishProgress("正在连接打印机");
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            int total = 0;
            int connectResult = RESULT_CONNECT_FAILURE;
            // Matching devices are tried in the order the bonded set returns them; the first one
            // that connects wins, and a failing one has its socket closed before the next is
            // tried.
            for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                //内置打印机或已配对的成像类蓝牙设备
                if (innerPrinterAddress.equals(bluetoothDevice.getAddress()) ||
                        BluetoothClass.Device.Major.IMAGING == bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {
                    total++;// Pairing or matching is successful
                    // This local socket shadows the static field, and the statics are assigned
                    // only after every step succeeds, so a failed attempt never leaves a half-set
                    // connection behind.
                    BluetoothSocket bluetoothSocket = null;
                    try {
                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);//创建蓝牙连接
                        bluetoothSocket.connect();//连接打印机
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        NewPrintDataTask.bluetoothDevice = bluetoothDevice;
                        NewPrintDataTask.bluetoothSocket = bluetoothSocket;
                        NewPrintDataTask.outputStream = outputStream;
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
            // For example, two matching devices that both fail give total 2 and
            // RESULT_CONNECT_FAILURE, while no matching device at all gives total 0 and
            // RESULT_NOT_FOUND.
            if (connectResult == RESULT_CONNECT_FAILURE && total == 0) {// No printer found
                connectResult = RESULT_NOT_FOUND;
            }
            if (connectResult == RESULT_CONNECT_FAILURE || connectResult == RESULT_NOT_FOUND) {
                return connectResult;
            }
        } else {
            // With a stored connection, nothing is reconnected; the code only checks that some
            // matching device is still bonded, and if none is, it drops the connection and reports
            // not found.
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            int total = 0;
            int connectResult = RESULT_CONNECT_FAILURE;
            for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                if (innerPrinterAddress.equals(bluetoothDevice.getAddress()) ||
                        BluetoothClass.Device.Major.IMAGING == bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {// Pairing or matching is successful
                    total++;
                }
            }
            if (total == 0) {// No printer matched
                close();
                connectResult = RESULT_NOT_FOUND;
                return connectResult;
            }
        }
        // Reached either after a new connection succeeds or when the stored connection is reused.
        publishProgress("正在打印...");
        // printing
        byte[] data = printBase.toPrintByte();
        // The bytes come from toPrintByte on the given object, and printData writes them to the
        // static stream.
        boolean isPrintSuccess = printData(data);
        if (isPrintSuccess) {
            return RESULT_PRINT_SUCCESS;
        } else {
            return RESULT_PRINT_FAILURE;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The first published string becomes the loading message, replacing the previous one.
        activity.showLoading(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        // RESULT_CONNECT_SUCCESS is never returned by doInBackground, so it has no case here.
        switch (result) {
            case RESULT_CONNECT_FAILURE:
                ToastUtils.show(activity, "打印机连接失败");
                break;
            case RESULT_NOT_FOUND:
                ToastUtils.show(activity, "没有配对打印机");
                break;
            // Only a successful print calls the callback, with true, before the toast; the
            // connection is then closed so the next task connects again.
            case RESULT_PRINT_SUCCESS:
                if (null != asyncResponse)
                    asyncResponse.onDataReceived(true);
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
     * Returns false for null or empty data without touching the stream. After writing and
     * flushing, it sleeps 2500 ms on the background thread before reporting success. Any exception
     * closes the shared connection and returns false.
     */
    private boolean printData(byte[] data) {
        try {
            if (data == null || data.length == 0) {
                return false;
            }
            //数据传输
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            Thread.sleep(2500);//等待打印的时间
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            close();//打印失败就关闭
            return false;
        }
    }

    /**
     * Public and static, so callers elsewhere can query the shared connection, but a partial state
     * is cleared as a side effect of asking.
     */
    public static boolean isPrintConnected() {
        if (bluetoothDevice == null || bluetoothSocket == null || outputStream == null) {
            close();
            return false;
        }
        return true;
    }

    /**
     * Clears all three static references so the next isPrintConnected returns false and a new
     * connection is made; only the output stream is closed here.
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
}
