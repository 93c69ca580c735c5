/*
 * Provides a base activity that subclasses share for access to the application and its network
 * object, toolbar setup, and dialogs that are reused rather than rebuilt. onCreate fetches the
 * application and its network before any subclass code runs, so subclasses must call super first.
 * The alert, loading and progress dialogs each live in one field, are created on first show and
 * are updated in place on later calls. Loading and progress dialogs are nulled on dismiss, and
 * onDestroy closes all three. goToOtherApp scans the installed packages and launches an activity
 * in another app, falling back to an alert.
 */
package cn.lansavio.embc.reading.activity.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lansavio.embc.reading.BuildConfig;
import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.network.Network;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    //应用实例
    protected APP app;
    protected Network network;
    protected ProgressDialog loadingDialog;
    protected ProgressDialog progressDialog;
    protected AlertDialog alertDialog;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the manifest's application class is APP; any other class throws
        // ClassCastException here.
        app = (APP) getApplication();
        network = app.getNetwork();
        //获取尺寸
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
    }

    /**
     * toolbarId must name a LinearLayout holding the toolbar, toolbar_title and toolbar_empty
     * views, so call this after setContentView; the title goes into the custom TextView, which is
     * why the built-in title is switched off below.
     */
    protected void initToolbar(int toolbarId, String title) {
        LinearLayout toolbarLayout = (LinearLayout) findViewById(toolbarId);
        toolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) toolbarLayout.findViewById(R.id.toolbar_title);
        titleTextView.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0f);
        // From KitKat on, the spacer view is given the status bar's height so the toolbar content
        // is pushed down by exactly that amount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View empty = toolbarLayout.findViewById(R.id.toolbar_empty);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) empty.getLayoutParams();
            params.height = getStatusBarHeight();
            empty.setLayoutParams(params);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up button, enabled by setToolbarBack, closes the activity; all other items
            // go to the superclass.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Relies on initToolbar having already installed the toolbar as the support action bar.
     */
    protected void setToolbarBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow_left_white_36dp);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's own dimension resource; getIdentifier returns 0 when it is absent,
        // so the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * One dialog is reused: a call while it is showing swaps the title, text and button action. It
     * cannot be cancelled, so only its button closes it.
     */
    public void showAlert(String title, String content) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
        }
        // The button is reset on every call, so a listener left by showListenerAlert is replaced
        // with one that only dismisses.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        // If the dialog is already up, only its text changes; a finishing activity gets no new
        // window.
        if (!alertDialog.isShowing() && !this.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Uses the same alert field as showAlert, so whichever call ran last decides what the shared
     * button does.
     */
    public void showListenerAlert(String title, String content, DialogInterface.OnClickListener listener) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        if (!alertDialog.isShowing() && !this.isFinishing()) {
            alertDialog.show();
        }
    }

    //显示Loading框
    public void showLoading(String loadingMessage) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(loadingMessage);
        if (!loadingDialog.isShowing() && !this.isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Progress is on a 0 to 100 scale: passing 45 fills the horizontal bar to 45 of 100.
     */
    public void showProgress(String progressMessage, int progress) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress);
        progressDialog.setMessage(progressMessage);
        if (!progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when nothing is shown; clearing the field makes the next showLoading build a
     * fresh dialog.
     */
    public void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    public void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        dismissProgress();
        // The alert is only dismissed, not cleared, so its window does not outlive the activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }
    //调动外勤
    public void goToOtherApp(final String scTaskId, final String userCode) {
        // The target package depends on whether this build's application id contains "uat";
        // scTaskId is sent as PARAM_WORK_ORDER_CODE and userCode as searchCode. Any exception,
        // such as the target activity not being launchable, ends in a failure alert.
        try {

            PackageManager pm = getPackageManager();//得到PackageManager对象
            List<PackageInfo> pinfos = pm.getInstalledPackages(0);//得到系统所有的应用程序
            List<String> pName = new ArrayList<String>();//存放应用程序包名
            boolean isLaunch = false;
            if (pinfos != null) {
                for (int i = 0; i < pinfos.size(); i++) {
                    // pName is filled in step with pinfos, so pName.get(i) is always the package
                    // being checked in this pass.
                    pName.add(pinfos.get(i).packageName.trim());
                    if (BuildConfig.APPLICATION_ID.contains("uat")) {
                        if (pName.get(i).equals("cn.lansavio.mobileworkorder.uat")) {
                            isLaunch = true;
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("cn.lansavio.mobileworkorder.uat",
                                    "cn.lansavio.mobileworkorder.uat.ui.activity.securitycheck.SecurityCheckUsersActivity"));
                            intent.putExtra("PARAM_WORK_ORDER_CODE", scTaskId);
                            intent.putExtra("searchCode", userCode);
                            startActivity(intent);
                            // Stops at the first matching package, so at most one activity is
                            // started.
                            break;
                        }
                    } else {
                        if (pName.get(i).equals("cn.lansavio.mobileworkorder")) {
                            isLaunch = true;
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("cn.lansavio.mobileworkorder",
                                    "cn.lansavio.mobileworkorder.ui.activity.securitycheck.SecurityCheckUsersActivity"));
                            intent.putExtra("PARAM_WORK_ORDER_CODE", scTaskId);
                            intent.putExtra("searchCode", userCode);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                // Reached only when the package list is non-null; a null list shows no alert at
                // all.
                if (!isLaunch) {
                    showAlert("提示", "尚未安装移动外勤，请先安装");
                }
            }
        } catch (Exception e) {
            Log.d("goToOtherApp", String.valueOf(e.getMessage()));
            showAlert("提示", "跳转失败");
            e.printStackTrace();
        }
    }

    public interface AsyncResponse {
        void onDataReceived(boolean challengeSuccess);
    }

}
