/*
 * Appends log text to CSV files in a fixed folder on external storage, creating the folder and
 * file on first use. write adds a raw line to a file named by the current hour (yyMMddHH), while
 * write2 turns a CSVbean into one labelled record in a per-day file (yyMMdd) encoded as GBK. Both
 * catch any error, print its stack trace and return, so a failed write is silent to callers.
 */
package com.ld.blecardlibrarydes.read.protocol;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CSVimport {

    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    public final static String logPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.lansavio.embc.reading/files/Reading/log";

    public static void write(String log) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHH");
        String dateStr = format.format(new Date());
        dateStr = dateStr + "_origlog.csv";
        try {
            File dirFile = new File(logPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File dirFile2 = new File(logPath, dateStr);
            if (!dirFile2.exists()) {
                dirFile2.createNewFile();
            }
            // Opened in append mode with the platform default charset, unlike write2, which fixes
            // GBK.
            FileWriter fw = new FileWriter(dirFile2, true);
            BufferedWriter bfw = new BufferedWriter(fw);
            bfw.write(log);
            bfw.newLine();
            bfw.flush();
            bfw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void write2(CSVbean bean) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String dateStr = format.format(new Date());
        dateStr = dateStr + "_log.csv";
        try {
            File dirFile = new File(logPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File dirFile2 = new File(logPath, dateStr);
            if (!dirFile2.exists()) {
                dirFile2.createNewFile();
            }
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(dirFile2, true), Charset.forName("gbk"));
            BufferedWriter out = new BufferedWriter(write, 1024);
            // Writing a line break before and after the record leaves an empty line between
            // records.
            out.newLine();
            // A null exception text is replaced on the bean itself, so the caller sees the change
            // too.
            if (bean.getException() == null) {
                bean.setException("");
            }
            String log = "操作类型:" + bean.getType() + ",操作状态:" + bean.getState() + ",是否有设备信息异常:" + bean.getException() + ",时间:" + bean.getTime()
                    + ",表号:" + bean.getMeterCode() + ",原始报文:" + bean.getCode() + ",协议类型:" + bean.getAgreementType();
            // getParam() must not be null; an empty map omits the description section, and entries
            // appear in the map's own iteration order.
            if (!bean.getParam().isEmpty()) {
                log += ",异常状态描述:";
                Map<String, String> param = bean.getParam();
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    log += entry.getKey() + ":" + entry.getValue() + " ";
                }
            }
            out.write(log);
            out.newLine();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
