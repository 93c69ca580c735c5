package cn.lansavio.embc.reading.capture;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera behind CaptureActivity: opened onto the preview surface, previewing, taking a
 * JPEG picture and released.
 */
public final class CameraManager {

    private Camera camera;
    private boolean previewing;

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The preview stops when the picture is taken.
     */
    public void takePicture(Camera.PictureCallback jpegCallback) {
        previewing = false;
        camera.takePicture(null, null, jpegCallback);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }
}
