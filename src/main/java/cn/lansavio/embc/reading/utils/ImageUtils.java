/*
 * Reads, downscales, quality-compresses and writes Android bitmaps. getBitmap and formatBitmap
 * share a two-pass decode: a bounds-only pass reads the size and MIME type, a format check keeps
 * only PNG, JPEG and WebP, and a second pass decodes with a whole-number sample size chosen
 * against a width or height limit. formatBitmap then passes the result to compressImage and
 * overwrites the source path with the bytes. saveBitmap and saveBitmapAsync write a given bitmap
 * at quality 100, on the caller's thread or on the AsyncTask thread pool.
 */
package cn.lansavio.embc.reading.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private final static String TAG = "ImageUtils";
    /**
     * 通过路径设置获取bitmap对象
     * @param srcPath  图片路径
     * @param hh 高度
     * @param ww  宽度
     * @return 缩放后的bitmap，文件不存在或格式不支持时为null
     */
    public static Bitmap getBitmap(String srcPath, float hh, float ww) {
        File bitmapFile = new File(srcPath);
        if (bitmapFile.exists()) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
            newOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns no pixels and only fills outWidth,
            // outHeight and outMimeType, so the full image is decoded once, already reduced.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            String bitmapType = newOpts.outMimeType;
            // A null MIME type means the decoder could not identify the file, so there is nothing
            // to scale.
            if (bitmapType == null) {
                return null;
            }
            // Keeps the part after the last slash, e.g. "image/jpeg" becomes "jpeg".
            bitmapType = bitmapType.substring(bitmapType.lastIndexOf("/") + 1, bitmapType.length());
            Bitmap.CompressFormat compressFormat;
            if(bitmapType.equals("png")){
                compressFormat = Bitmap.CompressFormat.PNG;
            }else if(bitmapType.equals("jpeg") || bitmapType.equals("jpg")){
                compressFormat = Bitmap.CompressFormat.JPEG;
            }else if(bitmapType.equals("webp")){
                compressFormat = Bitmap.CompressFormat.WEBP;
            }else{
                return null;
            }

            Log.i(TAG, "图像属性：宽：" + newOpts.outWidth + "  高：" + newOpts.outHeight
                    + "  格式：" + bitmapType);

            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            //设置缩放比,缩放为预览图
            int be = 1;//be=1表示不缩放
            // The longer side picks the limit, and a square image uses the width test. Example:
            // 3000x2000 with ww 1000 gives be = round(3000 / 1000.0) = 3, and 1200x4000 with hh
            // 800 gives round(5.0) = 5. An image within its limit keeps be = 1.
            if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = Math.round(newOpts.outWidth / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = Math.round(newOpts.outHeight / hh);
            }
            // Keeps the sample size at least 1 when the ratio rounds to zero or below, as with a
            // negative limit.
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;//设置缩放比例
            //重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为false
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

            // After the second decode, outWidth and outHeight report the sampled size, not the
            // source size.
            Log.i(TAG, "压缩后图像属性：宽：" + newOpts.outWidth + "  高：" + newOpts.outHeight
            );
            return bitmap;
        } else{
            return null;
        }
    }
    /**
     * 质量压缩，不能缩放
     * @param image 原图
     * @param compressFormat 压缩格式
     * @return 压缩后的图片数据，image为null时为null
     */
    private static byte[] compressImage(Bitmap image, Bitmap.CompressFormat compressFormat) {
        // Steps quality down by 10 from 100 while the output is at least 100 KB and quality is
        // above 10, so the lowest quality tried is 10. KB uses integer division, so 102399 bytes
        // counts as 99. Example: sizes of 300, 180, then 95 KB stop at quality 80.
        if (image != null) {
            //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            image.compress(compressFormat, options, baos);
            //循环判断如果压缩后图片是否大于100kb,大于继续压缩

            while (baos.toByteArray().length / 1024 >= 100 && options > 10) {
                //重置baos即清空baos
                baos.reset();
                //这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;
                image.compress(compressFormat, options, baos);

            }
            // The bytes are returned as they are, so the file keeps the quality that was reached.
            return baos.toByteArray();
        } else {
            // formatBitmap reads a null result as a failed decode and leaves the file alone.
            return null;
        }

    }

    /**
     * 保存bitmap对象为图片形式
     * @return 保存成功为true
     */
    public static boolean saveBitmap(String picPath, Bitmap bitmap, Bitmap.CompressFormat compressFormat){
        File f = new File(picPath);
        try {
            // The result of createNewFile is ignored; an existing file is overwritten, because the
            // stream truncates it.
            f.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(f)) {
                bitmap.compress(compressFormat, 100, fOut);
                fOut.flush();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Only an IOException from creating or writing the file leads to false.
            return false;
        }
        return true;
    }

    /**
     * 在后台线程保存bitmap对象为图片形式
     */
    public static void saveBitmapAsync(final String picPath, final Bitmap bitmap, final Bitmap.CompressFormat compressFormat){
        // Runs on the shared thread pool, so concurrent calls can write in parallel. The caller
        // gets no result, failures are only printed, and the bitmap must stay usable until the
        // task has written it.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                File f = new File(picPath);
                try {
                    f.createNewFile();
                    try (FileOutputStream fOut = new FileOutputStream(f)) {
                        bitmap.compress(compressFormat, 100, fOut);
                        fOut.flush();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 格式化图片：按尺寸缩放并质量压缩后覆盖原文件
     * @param bitmapPath 图片路径
     * @param hh 高度
     * @param ww 宽度
     */
    public static void formatBitmap(String bitmapPath, float hh, float ww){
        // Uses the same bounds pass, format filter and sample-size choice as getBitmap; each early
        // return leaves the file untouched.
        File bitmapFile = new File(bitmapPath);
        if (bitmapFile.exists()) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, newOpts);
            String bitmapType = newOpts.outMimeType;
            if (bitmapType == null) {
                return ;
            }
            bitmapType = bitmapType.substring(bitmapType.lastIndexOf("/") + 1, bitmapType.length());
            Bitmap.CompressFormat compressFormat;
            if(bitmapType.equals("png")){
                compressFormat = Bitmap.CompressFormat.PNG;
            }else if(bitmapType.equals("jpeg") || bitmapType.equals("jpg")){
                compressFormat = Bitmap.CompressFormat.JPEG;
            }else if(bitmapType.equals("webp")){
                compressFormat = Bitmap.CompressFormat.WEBP;
            }else{
                return ;
            }

            Log.i(TAG, "图像属性：宽：" + newOpts.outWidth + "  高：" + newOpts.outHeight
                    + "  格式：" + bitmapType);

            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            //设置缩放比,缩放为预览图
            int be = 1;//be=1表示不缩放
            if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = Math.round(newOpts.outWidth / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = Math.round(newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;//设置缩放比例
            //重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为false
            bitmap = BitmapFactory.decodeFile(bitmapPath, newOpts);
            //压缩好比例大小后再进行质量压缩
            byte[] compressed = compressImage(bitmap, compressFormat);
            // An image that could not be decoded leaves the file as it is.
            if (compressed == null) {
                return ;
            }

            Log.i(TAG, "压缩后图像属性：宽：" + newOpts.outWidth + "  高：" + newOpts.outHeight
            );
            //保存压缩后的bitmap
            File f = new File(bitmapPath);
            // The compressed bytes replace the original content at the same path, in the format
            // detected from the source.
            try {
                f.createNewFile();
                try (FileOutputStream fOut = new FileOutputStream(f)) {
                    fOut.write(compressed);
                    fOut.flush();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        } else{
            return ;
        }
    }
}
