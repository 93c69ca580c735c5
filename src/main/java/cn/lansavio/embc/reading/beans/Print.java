/*
 * Builds one byte array for a thermal-printer test. It holds a printer-initialize command, the
 * test string encoded as GBK, and a feed command, concatenated in that order by
 * PrintBase.streamCopy.
 */
package cn.lansavio.embc.reading.beans;

import cn.lansavio.embc.reading.print.PrintBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 热敏打印测试类
 */
public class Print {

    private String testStr;

    public Print(String testStr) {
        this.testStr= testStr;
    }

    /**
     *  打印初始化 + 测试数据  + 发送打印命令
     */
    public byte[] toByte() {
        ArrayList<byte[]> arrayList = new ArrayList<>();
        arrayList.add(printerInit());
        arrayList.add(getContentBytes(testStr));
        arrayList.add(lineWrap(((byte) 0x01)));
        return PrintBase.streamCopy(arrayList);
    }


    /**
     * 内容
     */
    private byte[] getContentBytes(String content) {
        // The array starts empty, so if GBK is unavailable the content part adds no bytes and
        // toByte still returns the initialize and feed commands. A null testStr instead throws
        // NullPointerException at getBytes.
        byte[] bytes = new byte[]{};
        try {
            bytes = content.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 初始化打印机
     */
    private byte[] printerInit() {
        byte[] bytes = new byte[2];
        bytes[0] = 0x1b;
        bytes[1] = 0x40;
        return bytes;
    }

    /**
     * 发送并走纸 nn 个单位
     */
    private byte[] lineWrap(byte nn) {
        byte[] bytes = new byte[3];
        bytes[0] = 0x1B;
        bytes[1] = 0x4A;
        bytes[2] = nn;
        return bytes;
    }
}
