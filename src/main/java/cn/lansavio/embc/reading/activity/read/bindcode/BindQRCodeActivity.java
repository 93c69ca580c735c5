/*
 * Reads a QrBody from the intent extra "qrbody", shows the customer's name, code and address, and
 * draws a QR code of a bind URL built from it. getBindUrl appends each QrBody field as a
 * URL-encoded query parameter to BuildConfig.BIND_BASE_URL, createQRCode turns that text into a
 * black-and-white bitmap, and an encoding failure ends in a toast with no image.
 */
package cn.lansavio.embc.reading.activity.read.bindcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansavio.embc.reading.BuildConfig;
import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows the customer's bind QR code: BuildConfig.BIND_BASE_URL with the QrBody's fields as its
 * query, so a phone that scans it opens the bind page for this customer.
 */
public class BindQRCodeActivity extends BaseActivity {

    /**
     * Requested width and height, in pixels, of the QR bitmap.
     */
    private static final int QR_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_qr_code);
        initToolbar(R.id.activity_bind_qr_code_toolbar, "绑定二维码");
        setToolbarBack();

        QrBody qrBody = (QrBody) getIntent().getSerializableExtra("qrbody");
        TextView userText = (TextView) findViewById(R.id.activity_bind_qr_code_user);
        // The user code sits in full-width parentheses after the name, and the address goes on a
        // second line.
        userText.setText(qrBody.getUserName() + "（" + qrBody.getUserCode() + "）\n" + qrBody.getUserAddress());
        try {
            ImageView codeImage = (ImageView) findViewById(R.id.activity_bind_qr_code_image);
            codeImage.setImageBitmap(createQRCode(getBindUrl(qrBody)));
        } catch (WriterException | UnsupportedEncodingException e) {
            e.printStackTrace();
            ToastUtils.show(this, "二维码生成失败");
        }
    }

    /**
     * The fields in QrBody's order, UTF-8 URL-encoded; a missing value is empty.
     */
    private static String getBindUrl(QrBody qrBody) throws UnsupportedEncodingException {
        String[][] fields = {
                {"userAddress", qrBody.getUserAddress()},
                {"userName", qrBody.getUserName()},
                {"regionCode", qrBody.getRegionCode()},
                {"regionName", qrBody.getRegionName()},
                {"userPhone", qrBody.getUserPhone()},
                {"userCode", qrBody.getUserCode()},
                {"source", qrBody.getSource()},
                {"userType", qrBody.getUserType()}};
        StringBuilder sb = new StringBuilder(BuildConfig.BIND_BASE_URL);
        for (int i = 0; i < fields.length; i++) {
            // URLEncoder turns spaces into plus signs, so a name "A B" is sent as userName=A+B.
            String value = fields[i][1] == null ? "" : fields[i][1];
            // The first field opens the query with ? and the rest join with &, so the URL reads
            // ...?userAddress=...&userName=... through &userType=...
            sb.append(i == 0 ? "?" : "&").append(fields[i][0]).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private Bitmap createQRCode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        // Width and height are read back from the matrix instead of using QR_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) lands at y*width + x, so with width 600 the
                // module at x=3, y=2 is entry 1203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
