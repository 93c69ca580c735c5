package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import org.devio.takephoto.model.TImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for takephoto's SimpleActivity (the take-photo screen), which no registry serves: the
 * camera is a device, so this screen takes a plain grey picture, writes it as a real JPEG file in
 * the cache folder and returns RESULT_OK with the extra "images" = ArrayList&lt;TImage&gt; whose
 * compress path is that file. With no camera and no gallery, "flag_take_photo" changes nothing.
 */
public class SimpleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            ArrayList<TImage> images = new ArrayList<>();
            images.add(new TImage(file.getPath()));
            setResult(RESULT_OK, new Intent().putExtra("images", images));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
