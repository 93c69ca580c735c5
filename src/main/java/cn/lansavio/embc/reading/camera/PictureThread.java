/*
 * Decodes camera bytes into Bitmaps on its own looper thread and posts each Bitmap to the UI
 * handler given at construction. formatPreview queues a raw NV21 preview frame with its size,
 * formatPicture queues already encoded picture bytes, and the inner handler processes both in
 * arrival order. That handler exists only after onLooperPrepared runs, so either submit call is
 * valid only once the thread has started and reached that point; before that it fails on a null
 * handler.
 */
package cn.lansavio.embc.reading.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.ByteArrayOutputStream;

public class PictureThread extends HandlerThread {
    private static final int FORMAT_PREVIEW = 0;
    private static final int FORMAT_PICTURE = 1;

    private static final String TAG = "PictureThread";
    private Handler handler;
    private Handler uiHandler;

    public PictureThread(Handler uiHandler) {
        super("PictureThread");
        this.uiHandler = uiHandler;
    }

    public void formatPreview(byte[] data, int width, int height) {
        // Width and height travel in arg1 and arg2 and the frame in obj, the same layout
        // handleMessage reads back.
        Message msg = handler.obtainMessage(FORMAT_PREVIEW, width, height, data);
        msg.sendToTarget();
    }

    public void formatPicture(byte[] data) {
        Message msg = handler.obtainMessage(FORMAT_PICTURE, data);
        msg.sendToTarget();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // Built here rather than in the constructor because a no-argument Handler binds to the
        // calling thread's looper, which is this thread's only while it is running.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // No what code is set, so both cases reach the UI handler with what 0 and differ
                // only by the Bitmap in obj.
                Message uiMsg = uiHandler.obtainMessage();

                switch (msg.what) {
                    case FORMAT_PREVIEW:
                        byte[] previewData = (byte[]) msg.obj;
                        int width = msg.arg1;
                        int height = msg.arg2;
                        YuvImage image = new YuvImage(previewData, ImageFormat.NV21, width, height, null);

                        // The size is only a starting capacity: a 640x480 NV21 frame is
                        // 640*480*3/2 = 460800 bytes, and the stream grows if the JPEG needs more.
                        ByteArrayOutputStream os = new ByteArrayOutputStream(previewData.length);

                        // Compresses the whole frame at quality 100. If compression fails, nothing
                        // is sent, so the UI gets no message for that frame.
                        if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, os)) {
                            return;
                        }

                        byte[] jpegBytes = os.toByteArray();

                        Bitmap previewBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
                        uiMsg.obj = previewBitmap;

                        uiMsg.sendToTarget();
                        break;
                    case FORMAT_PICTURE:
                        byte[] pictureData = (byte[]) msg.obj;
                        // decodeByteArray returns null for bytes it cannot decode, and that null
                        // is still sent as obj.
                        Bitmap pictureBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                        uiMsg.obj = pictureBitmap;

                        uiMsg.sendToTarget();
                        break;
                }
            }
        };
    }
}
