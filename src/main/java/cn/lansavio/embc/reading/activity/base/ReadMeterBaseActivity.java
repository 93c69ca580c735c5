/*
 * Opens the meter-reading dialogs, sizes each to 95% of the screen width, and keeps the latest
 * instance of each reading dialog in a field. Picture results that arrive in onActivityResult are
 * routed by request code to the matching dialog's updateResult, but only while that dialog is
 * showing. onCreate must run first, because it loads the application, the preference helper and
 * the current user that the show and check methods rely on. Reading checks pick one of two rule
 * sets by whether the user's department code starts with "0351". onDestroy dismisses any reading
 * dialog still on screen.
 */
package cn.lansavio.embc.reading.activity.base;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.lansavio.embc.reading.activity.read.EstimateReadMeterDialog;
import cn.lansavio.embc.reading.activity.read.ExceptionHintDialog;
import cn.lansavio.embc.reading.activity.read.ExceptionMetersListDialog;
import cn.lansavio.embc.reading.activity.read.HtMultiReadDialog;
import cn.lansavio.embc.reading.activity.read.ICReadMeterDialog;
import cn.lansavio.embc.reading.activity.read.ManualReadMeterDialog;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerActivity;
import cn.lansavio.embc.reading.activity.read.SelfReadICMeterDialog;
import cn.lansavio.embc.reading.activity.read.SelfReadMeterDialog;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.EcbConfigData;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.ld.blecardlibrarydes.read.ReadRequest;

import java.util.ArrayList;

import org.devio.takephoto.model.TImage;

public class ReadMeterBaseActivity extends BaseActivity {
    /**
     * Loaded in onCreate from the application; checkLessOrMore reads its usage warning threshold
     * from here.
     */
    private PreferenceUtils preferenceUtils;
    /**
     * Read once in onCreate and may be null; in that case the department checks use an empty code
     * and take the non-"0351" path.
     */
    private User user;
    /**
     * The application object, cast in onCreate; it supplies both fields above.
     */
    private APP app;

    /**
     * Request code for a manual-read capture; onActivityResult takes no action for it, nor for
     * REQUEST_ENABLE_BT_PRINT or RESULT_SELECT_READ_DEVICE.
     */
    public static final int REQUEST_MANUAL_READ_CAPTURE = 4;
    /**
     * Passed by openBluetooth when asking the system to turn Bluetooth on.
     */
    public static final int REQUEST_ENABLE_BT_PRINT = 2;
    public static final int RESULT_SELECT_READ_DEVICE = 3;
    /**
     * Picture request codes form four families: manual, IC, self-read and self-read IC.
     * onActivityResult picks the target dialog by family and hands the exact code on to that
     * dialog's updateResult.
     */
    public static final int MANUAL_READ_TAKE_PICTURE = 66;
    public static final int MANUAL_READ_TAKE_PICTURE2 = 68;
    public static final int MANUAL_READ_TAKE_PICTURE3 = 681;
    public static final int MANUAL_READ_TAKE_PICTURE4 = 682;
    public static final int IC_READ_TAKE_PICTURE = 67;
    public static final int IC_READ_TAKE_PICTURE2 = 69;
    public static final int IC_READ_TAKE_PICTURE3 = 70;
    public static final int SELF_READ_TAKE_PICTURE = 71;
    public static final int SELF_READ_TAKE_PICTURE2 = 72;
    public static final int SELF_IC_READ_TAKE_PICTURE = 73;
    public static final int SELF_IC_READ_TAKE_PICTURE2 = 74;
    public static final int SELF_IC_READ_TAKE_PICTURE3 = 75;

    /**
     * Each field holds the most recently shown dialog of its kind. A new show call replaces it,
     * and the update methods only reach that instance.
     */
    private ManualReadMeterDialog manualReadMeterDialog;
    private ICReadMeterDialog icReadMeterDialog;
    private EstimateReadMeterDialog estimateReadMeterDialog;
    private SelfReadMeterDialog selfReadMeterDialog;
    private SelfReadICMeterDialog selfReadICMeterDialog;
    private HtMultiReadDialog htMultiReadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be an APP, or this cast throws.
        app = (APP) getApplication();
        preferenceUtils = app.getPreferenceUtils();
        user = app.getCurrentUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult-" + resultCode + "/" + requestCode);
        // Cancelled or failed results are dropped before any request code is looked at, so no
        // dialog receives images from an aborted pick.
        if (resultCode != Activity.RESULT_OK){
         return;
        }
        // The Bluetooth-enable, device-select and manual capture codes fall through with no
        // action; only the picture families below are dispatched.
        if (requestCode != REQUEST_ENABLE_BT_PRINT && requestCode != RESULT_SELECT_READ_DEVICE && requestCode != REQUEST_MANUAL_READ_CAPTURE) {
            if (requestCode == MANUAL_READ_TAKE_PICTURE || requestCode == MANUAL_READ_TAKE_PICTURE2||requestCode == MANUAL_READ_TAKE_PICTURE3||requestCode == MANUAL_READ_TAKE_PICTURE4) {
                // The picker returns its selection as a serializable list under the "images"
                // extra; this cast assumes that list holds TImage entries.
                ArrayList<TImage> images = (ArrayList<TImage>) data.getSerializableExtra("images");
                updateManualDialog(requestCode,images);
            } else if (requestCode == IC_READ_TAKE_PICTURE || requestCode == IC_READ_TAKE_PICTURE2||requestCode == IC_READ_TAKE_PICTURE3){
                ArrayList<TImage> images = (ArrayList<TImage>) data.getSerializableExtra("images");
                updateICReadDialog(requestCode,images);
            } else if (requestCode == SELF_READ_TAKE_PICTURE || requestCode == SELF_READ_TAKE_PICTURE2){
                ArrayList<TImage> images = (ArrayList<TImage>) data.getSerializableExtra("images");
                updateSelfDialog(requestCode,images);
            } else if (requestCode == SELF_IC_READ_TAKE_PICTURE || requestCode == SELF_IC_READ_TAKE_PICTURE2|| requestCode == SELF_IC_READ_TAKE_PICTURE3){
                ArrayList<TImage> images = (ArrayList<TImage>) data.getSerializableExtra("images");
                updateSelfICReadDialog(requestCode,images);
            }

        }
    }


    /**
     * Does nothing for departments whose code starts with "0351". showExceptionHintDialog is the
     * opposite: it shows only for those departments.
     */
    public void showExceptionMetersListDialog(ReadMeterBaseActivity activity, ArrayList<String> exceptionMetersList, ArrayList<String> warningMetersList) {
        String deptCode="";
        if(user!=null){
            deptCode=user.getDeptCode();
        }
        // A null department code from the user counts as not matching, so the dialog is shown.
        if (deptCode != null && deptCode.startsWith("0351")){
            return;
        }
        ExceptionMetersListDialog exceptionMetersListDialog = new ExceptionMetersListDialog(activity, exceptionMetersList, warningMetersList);
        // If the activity is finishing, show is skipped, but the window setup below still runs.
        if (!activity.isFinishing())
            exceptionMetersListDialog.show();
        Window dialogWindow = exceptionMetersListDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Truncating cast: a 1080 px wide display gives 1026, and a 720 px display gives 684.
        p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的95%
        dialogWindow.setAttributes(p);
    }

    /**
     * Shows the hint only when the department code starts with "0351" and the message is
     * non-empty; in every other case the method is a no-op.
     */
    public void showExceptionHintDialog(ReadMeterBaseActivity activity, String message) {
        String deptCode="";
        if(user!=null){
            deptCode=user.getDeptCode();
        }
        if (deptCode != null && deptCode.startsWith("0351")){
            // TextUtils.isEmpty treats null and "" alike, so neither one opens a dialog.
            if (!TextUtils.isEmpty(message)) {
                ExceptionHintDialog exceptionHintDialog = new ExceptionHintDialog(activity, message);
                if (!activity.isFinishing())
                    exceptionHintDialog.show();
                Window dialogWindow = exceptionHintDialog.getWindow();
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
                p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的95%

                dialogWindow.setAttributes(p);
            }
        }
    }

    /**
     * Builds the multi-read dialog from the card library's ReadRequest list and the unit name. It
     * is kept in htMultiReadDialog so that onDestroy can dismiss it.
     */
    public void showReadDialog(ReadMeterBaseActivity activity, ArrayList<ReadRequest> readRequests, String unitName){
        htMultiReadDialog= new HtMultiReadDialog(activity, readRequests, unitName);
        if (!activity.isFinishing())
            htMultiReadDialog.show();
        Window dialogWindow = htMultiReadDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的95%
        dialogWindow.setAttributes(p);
    }

    /**
     * Opens the pager activity, passing the query pieces and the starting position as extras under
     * keys equal to the parameter names.
     */
    public void goMeterInfoActivity(String selection, String[] selectionArgs, int position, String sortOrderStr){
        Intent intent = new Intent(this, ReadMeterPagerActivity.class);
        intent.putExtra("selection", selection);
        intent.putExtra("selectionArgs", selectionArgs);
        intent.putExtra("position", position);
        intent.putExtra("sortOrderStr", sortOrderStr);
        startActivity(intent);
    }
    /**
     * Self-read dialog with two picture paths; picture results for it come back through
     * updateSelfDialog under the SELF_READ codes.
     */
    public void showSelfReadMeterDialog(ReadMeterBaseActivity activity, String taskId, String pointId, String recordId, String lastReading, String curReadingStr,String meterCode, String address, String picPath,String picPath2,String gasRemind) {
        selfReadMeterDialog = new SelfReadMeterDialog(activity, taskId, pointId, recordId, lastReading, curReadingStr,meterCode, address, picPath,picPath2,gasRemind);
        if (!activity.isFinishing())
            selfReadMeterDialog.show();
        Window dialogWindow = selfReadMeterDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的95%
        dialogWindow.setAttributes(p);
    }

    /**
     * The constructor takes arguments in a different order from this method: lastReadDegreeStr and
     * curReadingStr come before meterCode, and remainedGas and cumulativeGas come after address.
     * Keep both lists aligned when adding parameters.
     */
    public void showSelfReadICMeterDialog(ReadMeterBaseActivity activity, String taskId, String pointId, String recordId, String remainedGas,String cumulativeGas,String meterCode, String address, String lastReadDegreeStr,String curReadingStr,String lastBuyGasStr,String lastBuyTimeStr,String meterType,String picPath,String picPath2,String picPath3,String gasRemind) {
        selfReadICMeterDialog = new SelfReadICMeterDialog(activity, taskId, pointId, recordId, lastReadDegreeStr, curReadingStr,meterCode, address, remainedGas,cumulativeGas,lastBuyGasStr,lastBuyTimeStr,meterType,picPath,picPath2,picPath3,gasRemind);
        if (!activity.isFinishing())
            selfReadICMeterDialog.show();
        Window dialogWindow = selfReadICMeterDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的95%
        dialogWindow.setAttributes(p);
    }

    /**
     * The estimate dialog takes no picture paths, and no update method forwards results to it.
     */
    public void showEstimateReadMeterDialog(ReadMeterBaseActivity activity, String taskId, String pointId, String recordId, String lastReadDegreeStr, String meterCode, String address, String unitReadTypeStr) {
        estimateReadMeterDialog = new EstimateReadMeterDialog(activity, taskId, pointId, recordId, lastReadDegreeStr, meterCode, address, unitReadTypeStr);
        if (!activity.isFinishing())
            estimateReadMeterDialog.show();
        Window dialogWindow = estimateReadMeterDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95);    //宽度为屏幕的95%
        dialogWindow.setAttributes(p);
    }
    /**
     * Overload for results that carry only the request code; like the image overload, it reaches
     * the dialog only while it is showing.
     */
    public void updateManualDialog(int requestCode) {
        if (manualReadMeterDialog != null && manualReadMeterDialog.isShowing()) {
            manualReadMeterDialog.updateResult(requestCode);
        }
    }
    public void updateManualDialog(int requestCode, ArrayList<TImage> images) {
        if (manualReadMeterDialog != null && manualReadMeterDialog.isShowing()) {
            manualReadMeterDialog.updateResult(requestCode,images);
        }
    }
    /**
     * Receives the SELF_READ picture codes from onActivityResult.
     */
    public void updateSelfDialog(int requestCode, ArrayList<TImage> images) {
        if (selfReadMeterDialog != null && selfReadMeterDialog.isShowing()) {
            selfReadMeterDialog.updateResult(requestCode,images);
        }
    }




    /**
     * Shows the manual dialog pinned to the top of the screen, then toggles the soft keyboard
     * after a short delay. Picture results for it arrive through updateManualDialog.
     */
    public void showManualDialog(ReadMeterBaseActivity activity, String taskId, String pointId, String recordId, String lastReadDegreeStr, String curReadingStr, String meterCode, String address, String picPath, String picPath2, String picPath3, String picPath4, String controllerReading, String lastReadNum,String outNumberCode ,String gasRemind) {
        manualReadMeterDialog = new ManualReadMeterDialog(activity, taskId, pointId, recordId, lastReadDegreeStr, curReadingStr, meterCode, address, picPath, picPath2, picPath3,picPath4, controllerReading, lastReadNum,outNumberCode,gasRemind);
        if (!activity.isFinishing())
            manualReadMeterDialog.show();
        Window dialogWindow = manualReadMeterDialog.getWindow();
        // This is the only dialog here whose window gravity is changed; the others keep their
        // default placement.
        dialogWindow.setGravity(Gravity.TOP);

        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95
        dialogWindow.setAttributes(p);

        // A short-lived background thread sleeps 200 ms and then posts back with runOnUiThread.
        // This keeps the sleep off the UI thread, and the toggle runs after this method has
        // finished setting up the window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(200L); // 在子线程中先暂停200毫秒
                // toggleSoftInput flips the keyboard. With show flags 0 it opens a hidden
                // keyboard; with HIDE_NOT_ALWAYS it hides a visible one unless that keyboard was
                // forced open.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }
        }).start();
    }

    /**
     * Passes the IC dialog three photo URLs, purchase history, a control flag and volumes. Picture
     * results for it come back through updateICReadDialog under the IC_READ codes.
     */
    public void showICReadDialog(ReadMeterBaseActivity activity, String taskId, String pointId, String recordId, String remainedGas, String cumulativeGas,String meterCode, String address, String lastphotoUrl, String photoUrl, String bottomphotoUrl, String curReadingStr, String lastBuyGasStr, String lastBuyTimeStr, String isControlledStr,String icMeterType,String lastVolume,String flowVolume,String gasRemind) {
        icReadMeterDialog = new ICReadMeterDialog(activity, taskId, pointId, recordId, remainedGas, cumulativeGas,meterCode, address, lastphotoUrl, photoUrl, bottomphotoUrl, curReadingStr, lastBuyGasStr, lastBuyTimeStr, isControlledStr,icMeterType,lastVolume,flowVolume,gasRemind);
        if (!activity.isFinishing())
            icReadMeterDialog.show();
        Window dialogWindow = icReadMeterDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95
        dialogWindow.setAttributes(p);
    }

    /**
     * Forwards to the self-read IC dialog, and only while it is showing.
     */
    public void updateSelfICReadDialog(int requestCode, ArrayList<TImage> images) {
        if (selfReadICMeterDialog != null && selfReadICMeterDialog.isShowing()) {
            selfReadICMeterDialog.updateResult(requestCode,images);
        }
    }

    /**
     * Overload for results without images, forwarded only while the IC dialog is showing.
     */
    public void updateICReadDialog(int requestCode) {
        if (icReadMeterDialog != null && icReadMeterDialog.isShowing()) {
            icReadMeterDialog.updateResult(requestCode);
        }
    }

    /**
     * Receives the IC_READ picture codes from onActivityResult.
     */
    public void updateICReadDialog(int requestCode, ArrayList<TImage> images) {
        if (icReadMeterDialog != null && icReadMeterDialog.isShowing()) {
            icReadMeterDialog.updateResult(requestCode,images);
        }
    }

    /**
     * The result comes back under REQUEST_ENABLE_BT_PRINT, and onActivityResult returns for that
     * code without further action.
     */
    public void openBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_PRINT);
    }










    /**
     * Returns one of the Constants.USAGE_CHECK_* codes. Departments whose code starts with "0351"
     * use checkLessOrMoreNew with thresholds from the stored config. All others, including a null
     * user, use checkLessOrMore with the preference threshold.
     */
    public int checkReadingLessOrMore(BaseActivity activity, int isControlled, String lastReadingStr, String reading, String userType) {
        String deptCode="";
        if(user!=null){
            deptCode=user.getDeptCode();
        }

        if (deptCode != null && deptCode.startsWith("0351")){
            return checkLessOrMoreNew(activity, isControlled, lastReadingStr, reading, userType);
        }

        return checkLessOrMore(isControlled, lastReadingStr, reading);


    }
    /**
     * Only controlled types 1, 2 and 4 are checked; any other value returns USAGE_CHECK_NORMAL
     * without reading the inputs.
     */
    private int checkLessOrMore(int isControlled, String lastReadingStr, String reading) {
        if (isControlled == 1 || isControlled == 2 || isControlled == 4) {
            int warningValue = preferenceUtils.getGasUsage();
            int resultFlag = Constants.USAGE_CHECK_NORMAL;//0无报警、1小倒表、2大异常、3读数格式错误
            // A missing last reading returns NORMAL. An unparseable last reading also returns
            // NORMAL, so only the current reading can produce USAGE_CHECK_CUR_ERROR.
            if (lastReadingStr!=null&&lastReadingStr.length()>0) {
                double lastReading =0;
                try {
                     lastReading = Double.parseDouble(lastReadingStr);
                }catch (NumberFormatException e) {
                    e.printStackTrace();

                    return resultFlag;
                }
                // When the reading has a decimal point, the text before the last "." is tried as
                // an integer first.
                int pointIndex = reading.lastIndexOf(".");
                Log.i("TAG", "point_index-"+pointIndex);
                // Without a point, the whole string is parsed as a double. With a last reading of
                // 100 and a threshold of 30: "90" gives LESS, "140" gives MORE (40 > 30), "130"
                // gives NORMAL (30 is not > 30), and "abc" gives CUR_ERROR.
                if (pointIndex<0) {
                    double readingD =0;

                    try {
                        readingD = Double.parseDouble(reading);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return Constants.USAGE_CHECK_CUR_ERROR;
                    }
                    if (readingD < lastReading) {
                        return Constants.USAGE_CHECK_LESS;
                    } else if (readingD - lastReading > warningValue) {
                        return Constants.USAGE_CHECK_MORE;
                    } else {
                        return Constants.USAGE_CHECK_NORMAL;
                    }

                } else {
                    try {
                        // Example: "150.5" against a last reading of 100 and a threshold of 30
                        // gives substring "150" and readingI 150. Since 150 - 100 = 50 > 30, the
                        // result is MORE; the fractional part is not used in this branch.
                        String subReading = reading.substring(0, pointIndex);
                        int readingI = Integer.parseInt(subReading);
                        // A zero or negative integer part, such as "0.5" or "-3.2", falls back to
                        // parsing the full string as a double and comparing that value.
                        if (readingI > 0) {
                            if (readingI  < lastReading) {
                                return Constants.USAGE_CHECK_LESS;
                            } else if (readingI - lastReading > warningValue) {
                                return Constants.USAGE_CHECK_MORE;
                            } else {
                                return Constants.USAGE_CHECK_NORMAL;
                            }
                        } else {
                            double readingD =0;
                            try {
                                readingD = Double.parseDouble(reading);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return Constants.USAGE_CHECK_CUR_ERROR;
                            }
                            if (readingD < lastReading) {
                                return Constants.USAGE_CHECK_LESS;
                            } else if (readingD - lastReading > warningValue) {
                                return Constants.USAGE_CHECK_MORE;
                            } else {
                                return Constants.USAGE_CHECK_NORMAL;
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        // A non-numeric integer part, such as "1a.5", throws from Integer.parseInt
                        // and ends here as CUR_ERROR.
                        return Constants.USAGE_CHECK_CUR_ERROR;
                    }
                }
            } else {
                return Constants.USAGE_CHECK_NORMAL;
            }
        } else {
            return Constants.USAGE_CHECK_NORMAL;
        }
    }

    /**
     * Config-driven check for "0351" departments. A blank or unparseable reading is treated as 0
     * instead of being reported, so this method returns only NORMAL, LESS or MORE.
     */
    private int checkLessOrMoreNew(BaseActivity activity,int isControlled, String lastReadingStr, String reading, String userType) {
        if (isControlled == 1 || isControlled == 2 || isControlled == 4) {
            int resultFlag = Constants.USAGE_CHECK_NORMAL;//0无报警、1小倒表、2大异常
            double lastReading =0;
            try {
                lastReading = TextUtils.isEmpty(lastReadingStr)?0:Double.parseDouble(lastReadingStr);
            }catch (NumberFormatException e) {

            }
            // An empty current reading returns NORMAL before the config is loaded.
            if (TextUtils.isEmpty(reading)) {
                return resultFlag;
            }
            double nowReading=0;
            try {
                nowReading = TextUtils.isEmpty(reading)?0: Double.parseDouble(reading);
            } catch (NumberFormatException e) {

            }
            // The threshold comes from the config JSON stored in preferences, which fastjson
            // parses into EcbConfigData on every call.
            String ecbConfig = PreferenceUtils.getEcbConfig(activity);
            EcbConfigData ecbConfigData = JSON.parseObject(ecbConfig, EcbConfigData.class);
            String gasRemind ="";
            // User type "04" uses remindJm and every other type uses remindFJ; "04".equals puts a
            // null userType in the second group.
            if("04".equals(userType)){
                gasRemind = ecbConfigData.remindJm;
            }else {
                gasRemind = ecbConfigData.remindFJ;
            }

            // With a last reading of 100 and gasRemind "20": 125 gives MORE (25 > 20), 120 gives
            // NORMAL because the test is strict, 95 gives LESS, and "x" parses as 0 and gives
            // LESS.
            if (nowReading < lastReading) {
                resultFlag = Constants.USAGE_CHECK_LESS;
            }  else  if
                    (nowReading - lastReading >  Double.parseDouble(gasRemind)) {
                resultFlag = Constants.USAGE_CHECK_MORE;
            }
            return resultFlag;
        }
        return Constants.USAGE_CHECK_NORMAL;
    }


    /**
     * Static and uses no instance state, so it can be called without an activity.
     */
    public static int getIsGasIc(String meterType) {
        int isGasIc = 0;
        //10001/10003/10005/10007返回1，10002/10004/10006/10008返回2，其余返回0

        if (Constants.IC_GAS_10001.equals(meterType) || Constants.IC_GAS_10003.equals(meterType) || Constants.IC_GAS_10005.equals(meterType) || Constants.IC_GAS_10007.equals(meterType)) {
            isGasIc = 1;
        } else if (Constants.IC_GAS_10002.equals(meterType) || Constants.IC_GAS_10004.equals(meterType) || Constants.IC_GAS_10006.equals(meterType) || Constants.IC_GAS_10008.equals(meterType)) {
            isGasIc = 2;
        }
        return isGasIc;
    }

    @Override
    protected void onDestroy() {
        // The BaseActivity loading and progress indicators are dismissed before the dialogs.
        Log.i("TAG", "ReadMeterBaseActivity-onDestroy");
        dismissLoading(); dismissProgress();
        // Only dialogs still showing are dismissed and cleared, and this happens before
        // super.onDestroy, so no reading dialog window stays attached to the destroyed activity.
        if (manualReadMeterDialog != null && manualReadMeterDialog.isShowing()) {
            manualReadMeterDialog.dismiss();
            manualReadMeterDialog = null;
        }
        if (icReadMeterDialog != null && icReadMeterDialog.isShowing()) {
            icReadMeterDialog.dismiss();
            icReadMeterDialog = null;
        }
        if (estimateReadMeterDialog != null && estimateReadMeterDialog.isShowing()) {
            estimateReadMeterDialog.dismiss();
            estimateReadMeterDialog = null;
        }

        if (selfReadMeterDialog != null && selfReadMeterDialog.isShowing()) {
            selfReadMeterDialog.dismiss();
            selfReadMeterDialog = null;
        }

        if (selfReadICMeterDialog != null && selfReadICMeterDialog.isShowing()) {
            selfReadICMeterDialog.dismiss();
            selfReadICMeterDialog = null;
        }

        if (htMultiReadDialog != null && htMultiReadDialog.isShowing()) {
            htMultiReadDialog.dismiss();
            htMultiReadDialog = null;
        }
        super.onDestroy();
    }

}
