/*
 * Runs the capture screen's message loop. Construction starts the camera preview, a TAKE_SUCCESS
 * message ends the screen with a success result, and quitSynchronously stops the preview. A state
 * field starts at SUCCESS and can move to PREVIEW once through restartPreviewAndDecode. Setting
 * DONE on quit makes that step do nothing afterwards.
 */
package cn.lansavio.embc.reading.capture;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.lansavio.embc.reading.utils.ToastUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

    public static final int TAKE_SUCCESS = 0;
    private static final String TAG = CaptureActivityHandler.class.getSimpleName();
    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private State state;

    CaptureActivityHandler(CaptureActivity activity,
                           Collection<BarcodeFormat> decodeFormats,
                           Map<DecodeHintType, ?> baseHints, String characterSet,
                           CameraManager cameraManager) {
        this.activity = activity;
        state = State.SUCCESS;

        // Start capturing previews
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
    }

    @Override
    public void handleMessage(Message message) {
        // Only TAKE_SUCCESS is handled: it shows a toast, returns RESULT_OK with an empty Intent
        // and finishes the activity. Any other what value is ignored.
        switch (message.what) {
            case TAKE_SUCCESS:
                Intent resultData = new Intent();
                ToastUtils.show(activity, "拍照成功");
                activity.setResult(activity.RESULT_OK, resultData);
                activity.finish();
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
    }

    private void restartPreviewAndDecode() {
        // The guard makes this a one-way step: once state is PREVIEW or DONE, later calls neither
        // change state nor redraw the viewfinder.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            activity.drawViewfinder();
        }
    }

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

}
