/*
 * Holds one reading outcome: an integer reading, its Bitmap, a meter code, a timestamp and a mode
 * from Constants. The reading-and-bitmap constructor sets MODE_READ and the bitmap-only one sets
 * MODE_HAND, and both stamp readTime with the current clock. setReading turns MODE_READ into
 * MODE_MODIFY, so the mode records whether a constructed reading was later edited.
 */
package cn.lansavio.embc.reading.beans;

import android.graphics.Bitmap;

import cn.lansavio.embc.reading.utils.Constants;

public class Result {
    private int reading;
    private Bitmap bitmap;
    private long readTime;
    private String meterCode;

    public int getReadMode() {
        return readMode;
    }

    private int readMode;
    /**
     * The two constructors that take a meterCode set neither readTime nor readMode. Because
     * neither field has a setter, both stay 0 for the object's life.
     */
    public Result(int reading, Bitmap bitmap, String meterCode) {
        this.reading = reading;
        this.bitmap = bitmap;
        this.meterCode = meterCode;

    }
    public Result(String meterCode) {
        this.meterCode = meterCode;

    }

    public Result(int reading, Bitmap bitmap) {
        this.reading = reading;
        this.bitmap = bitmap;
        this.readTime = System.currentTimeMillis();
        readMode = Constants.MODE_READ;
    }

    public Result(Bitmap bitmap) {
        this.bitmap = bitmap;
        readMode = Constants.MODE_HAND;
        this.readTime = System.currentTimeMillis();
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        // Only MODE_READ changes here. new Result(42, bmp) followed by setReading(40) gives
        // reading 40 with MODE_MODIFY, while a MODE_HAND result keeps its mode when a reading is
        // set.
        if (readMode == Constants.MODE_READ)
            readMode = Constants.MODE_MODIFY;
        this.reading = reading;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }



    public long getReadTime() {
        return readTime;
    }
}
