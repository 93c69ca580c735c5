/*
 * Sends Print objects to a bonded Bluetooth printer over an RFCOMM socket and keeps the connection
 * in static fields, so later tasks reuse it. doInBackground connects first when isPrintConnected
 * reports no usable connection. It then writes each Print's bytes and returns a result code.
 * Progress strings go through publishProgress to the activity's loading view, and onPostExecute
 * turns the code into a toast. The static close and isPrintConnected share that state with every
 * instance.
 */
package cn.lansavio.embc.reading.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Print;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class PrintTask extends AsyncTask<Print, String, Integer> {

    /**
     * Service UUID given to createRfcommSocketToServiceRecord for each connection attempt.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Only bonded devices whose address equals this exact string are tried; every other bonded
     * device is skipped.
     */
    private static final String innerPrinterAddress = "00:11:22:33:44:55";

    /**
     * Shared by all PrintTask instances, so a stream opened by one task is reused by the next;
     * isPrintConnected treats the connection as usable only when all three are non-null.
     */
    private static OutputStream outputStream;
    private static BluetoothDevice bluetoothDevice;
    private static BluetoothSocket bluetoothSocket;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private BaseActivity activity;

    private APP app;
    private User user;
    private PreferenceUtils preferenceUtils;

    /**
     * Codes returned from doInBackground and switched on in onPostExecute.
     */
    private static final int RESULT_CONNECT_SUCCESS = 1;
    private static final int RESULT_CONNECT_FAILURE = 2;
    private static final int RESULT_NOT_FOUND = 3;
    private static final int RESULT_PRINT_SUCCESS = 4;
    private static final int RESULT_PRINT_FAILURE = 5;

    /**
     * The activity's application must be APP, or the cast throws ClassCastException; the activity
     * also receives the progress and result UI.
     */
    public PrintTask(BaseActivity activity) {
        this.activity = activity;
        this.app = (APP) activity.getApplication();
        this.user = app.getCurrentUser();
        this.preferenceUtils= app.getPreferenceUtils();
    }

    @Override
    protected Integer doInBackground(Print... prints) {

        if (!isPrintConnected()) {
            Log.i("TAG", "PrintTask-" + "正在连接打印机");
            publishProgress("正在连接打印机");
            // bondedNum counts bonded devices with the printer address, which lets the code report
            // "not paired" apart from "paired but could not connect".
            int bondedNum=0;
            int connectResult=RESULT_CONNECT_FAILURE;
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice mBondedDevice : bondedDevices) {
                if (!innerPrinterAddress.equals(mBondedDevice.getAddress())) {
                    continue;
                }
                bondedNum++;
                BluetoothSocket mBluetoothSocket = null;
                try
                {
                    mBluetoothSocket = mBondedDevice.createRfcommSocketToServiceRecord(uuid);
                    mBluetoothSocket.connect();
                    OutputStream mOutputStream = mBluetoothSocket.getOutputStream();
                    // The static fields are set only after connect and getOutputStream both
                    // succeeded, so a half-opened connection is never recorded.
                    bluetoothDevice = mBondedDevice;
                    bluetoothSocket = mBluetoothSocket;
                    outputStream = mOutputStream;
                    connectResult= RESULT_CONNECT_SUCCESS;
                    // The first device that connects ends the search.
                    break;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The socket of the failed attempt is let go.
                    try {
                        if (mBluetoothSocket != null) mBluetoothSocket.close();
                    } catch (IOException closeFailed) {
                        closeFailed.printStackTrace();
                    }
                }
            }
            // Example: no bonded device with the address leaves bondedNum 0 and gives
            // RESULT_NOT_FOUND; one matching device whose connect throws gives bondedNum 1 and
            // RESULT_CONNECT_FAILURE.
            if (connectResult == RESULT_CONNECT_FAILURE) {
                if (bondedNum == 0) {
                    return RESULT_NOT_FOUND;
                } else {
                    return RESULT_CONNECT_FAILURE;
                }
            }
        }

        publishProgress("正在打印...");

        // Stays false when no Print is passed, so an empty call reports RESULT_PRINT_FAILURE;
        // otherwise it is true only if every write finished without an exception.
        boolean isPrintSuccess=false;
        for(Print print:prints){
            try {
                isPrintSuccess = printData(print);
            }
            catch (Exception e){
                e.printStackTrace();
                isPrintSuccess=false;
                // Clearing the static state on a write error makes the next task connect again
                // instead of reusing this stream.
                close();
                break;
            }
        }

        if(isPrintSuccess){
            return RESULT_PRINT_SUCCESS;
        }else{
            return RESULT_PRINT_FAILURE;
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread; values[0] is the single string given to each publishProgress
        // call.
        activity.showLoading(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The loading view shown by the progress updates is removed before any toast appears.
        activity.dismissLoading();
        switch (result){
            case RESULT_NOT_FOUND:
                ToastUtils.show(activity,"没有配对打印机");
                break;
            case RESULT_CONNECT_FAILURE:
                ToastUtils.show(activity,"打印机连接失败");
                break;
            case RESULT_CONNECT_SUCCESS:
                break;
            case RESULT_PRINT_SUCCESS:
                ToastUtils.show(activity,"打印成功");
                break;
            case RESULT_PRINT_FAILURE:
                ToastUtils.show(activity,"打印失败");
                break;
            default:break;
        }
    }

    private boolean printData(Print print) throws IOException, InterruptedException {

        // The whole byte array is written and flushed in one call; any IOException reaches the
        // loop in doInBackground, which stops printing.
        byte[] sendData = print.toByte();
        outputStream.write(sendData, 0, sendData.length);
        outputStream.flush();

        return true;
    }


    /**
     * Any missing piece makes it call close, which resets partial state before it returns false.
     */
    public static boolean isPrintConnected(){
        if(bluetoothDevice!=null&&bluetoothSocket!=null&&outputStream!=null){
            return true;
        }else{
            close();
            return false;
        }
    }

    /**
     * Closes the stream and drops the socket and device references, so isPrintConnected returns
     * false afterwards.
     */
    public static void close(){
        try {
            if(outputStream != null){
                outputStream.close();
                outputStream = null;
            }
            if(bluetoothSocket != null){
                bluetoothSocket = null;
            }
            if(bluetoothDevice != null){
                bluetoothDevice = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
