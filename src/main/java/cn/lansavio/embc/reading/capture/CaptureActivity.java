package cn.lansavio.embc.reading.capture;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.utils.ToastUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen: previews the back camera and takes one picture into APP.picPath + "temp.jpg",
 * where the read dialogs read camera results; CaptureActivityHandler then returns RESULT_OK.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private SurfaceView preview;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview = (SurfaceView) findViewById(R.id.activity_capture_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.activity_capture_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    cameraManager.takePicture(new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            savePicture(data);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager();
        if (hasSurface) {
            initCamera(preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, null, null, null, cameraManager);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ToastUtils.show(this, "相机打开失败");
            finish();
        }
    }

    private void savePicture(byte[] jpeg) {
        APP.initStorage(APP.picPath);
        try (FileOutputStream out = new FileOutputStream(APP.picPath + "temp.jpg")) {
            out.write(jpeg);
            handler.sendEmptyMessage(CaptureActivityHandler.TAKE_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show(this, "照片保存失败");
        }
    }

    public void drawViewfinder() {
        preview.invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
