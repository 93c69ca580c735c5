package cn.lansavio.embc.reading.print;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class PrintBase {
    protected String deptCode;// 部门编号
    protected int printType;// 打印类型
    protected static final int ROWCOUNT = 32;// 每行字符数

    protected static final int ALIGNLEFT = 0;// 左对齐
    protected static final int ALIGNCENTER = 1;// 居中对齐
    protected static final int ALIGNRIGHT = 2;// 右对齐

    protected static final byte space = ' ';// 空格
    protected static final byte dash = '-';// 中横线
    protected static final byte[] line = { 10 };// 换行符

    // Frame grammar shared by the writers (getDataStr, getWp) and the parsers (toByte, getStringBytes,
    // BluetPrintData): each token is <type> SEP2 <value> SEP1. Both are control characters, which
    // slip text never holds; the value may be empty.
    static final String SEP1 = "\u0001";
    static final String SEP2 = "\u0002";
    static final String CHARSET = "GBK";// 打印编码

    /**
     * 获取打印类型
     * 
     * @return
     */
    public int getPrintType() {
        return printType;
    }

    /**
     * 设置打印类型
     * 
     * @param printType
     */
    public void setPrintType(int printType) {
        this.printType = printType;
    }

    /**
     * 获取部门编号
     * 
     * @return
     */
    public String getDeptCode() {
        return deptCode;
    }

    /**
     * 设置部门编号
     * 
     * @param deptCode
     */
    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public PrintBase(String deptCode, int printType) {
        this.printType = printType;
        this.deptCode = deptCode;
    }

    protected static final int SPACETYPE = 1;
    protected static final int DATATYPE = 2;
    protected static final int WRAPTYPE = 3;
    protected static final int FOURTYPE = 4;
    protected static final int FIVETYPE = 5;
    protected static final int WRAPTYPE1 = 6;
    protected static final int WRAPTYPE2 = 7;
    protected static final int SIXTYPE = 8;
    protected static final int NINETYPE = 9;
    protected static final int DASH = 10;

    protected static final byte[] wrap = {};
    protected static final byte[] wrap_4 = {};
    protected static final byte[] wrap_ht = {};
    protected static final byte[] wrap1 = {};
    protected static final byte[] wrap1_ht = {};
    protected static final byte[] wrap2 = {};
    protected static final byte[] wrap2_ht = {};
    protected static final byte[] four = {};
    protected static final byte[] four_ht = {};
    protected static final byte[] five = {};
    protected static final byte[] five_ht = {};
    protected static final byte[] six = { 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45 };
    protected static final byte[] nine = {};
    protected static final byte[] nine_ht = {};
    /**
     * 按格式转字节
     * 
     * @param frameStr 格式化字符串
     * @return
     */
    public static byte[] toByte(String frameStr) {
        List<byte[]> srcArrays = new ArrayList<byte[]>();
        srcArrays.add(new byte[] {});

        String[] ss = frameStr.split(SEP1);
        for (String s : ss) {
            String[] str = s.split(SEP2, -1);
            switch (Integer.parseInt(str[0])) {
                case SPACETYPE:
                    int spacenum = Integer.parseInt(str[1]);
                    byte[] spacebyte = new byte[spacenum];
                    for (int i = 0; i < spacenum; i++) {
                        spacebyte[i] = space;
                    }
                    srcArrays.add(spacebyte);
                    break;
                case DATATYPE:
                    try {
                        srcArrays.add(str[1].getBytes(CHARSET));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case WRAPTYPE:
                    srcArrays.add(line);
                    break;
                case WRAPTYPE1:
                    srcArrays.add(wrap1);
                    break;
                case WRAPTYPE2:
                    srcArrays.add(wrap2);
                    break;
                case FOURTYPE:
                    srcArrays.add(four);
                    break;
                case FIVETYPE:
                    srcArrays.add(five);
                    break;
                case SIXTYPE:
                    srcArrays.add(six);
                    break;
                case NINETYPE:
                    srcArrays.add(nine);
                    break;
                case DASH:
                    int dashnum = Integer.parseInt(str[1]) / 2;
                    byte[] dashbyte = new byte[dashnum];
                    for (int i = 0; i < dashnum; i++) {
                        dashbyte[i] = dash;
                    }
                    srcArrays.add(dashbyte);
                    break;
            }
        }
        srcArrays.add(new byte[] {});

        return streamCopy(srcArrays);
    }

    /**
     * 获取打印头
     * 
     * @return
     */
    public static byte[] getPrintHeader() {
        return new byte[] {};
    }

    /**
     * 获取打印尾
     * 
     * @return
     */
    public static byte[] getPrintFooter() {
        return new byte[] {};
    }

    /**
     * 获取居中byte
     * 
     * @return
     */
    public static byte[] getAlignCenter() {
        return new byte[] { 0x1B, 0x61, 1 };// ESC a 1
    }

    /**
     * 获取左对齐byte
     * 
     * @return
     */
    public static byte[] getAlignLeft() {
        return new byte[] { 0x1B, 0x61, 0 };// ESC a 0
    }

    /**
     * 获取右对齐byte
     * 
     * @return
     */
    public static byte[] getAlignRight() {
        return new byte[] { 0x1B, 0x61, 2 };// ESC a 2
    }

    /**
     * 按格式转字节，不添加首尾字节
     * @param frameStr
     * @return
     */
    public static byte[] getStringBytes(String frameStr){
        List<byte[]> srcArrays = new ArrayList<byte[]>();
        String[] ss = frameStr.split(SEP1);
        for (String s : ss) {
            String[] str = s.split(SEP2, -1);
            switch (Integer.parseInt(str[0])) {
                case SPACETYPE:
                    int spacenum = Integer.parseInt(str[1]);
                    byte[] spacebyte = new byte[spacenum];
                    for (int i = 0; i < spacenum; i++) {
                        spacebyte[i] = space;
                    }
                    srcArrays.add(spacebyte);
                    break;
                case DATATYPE:
                    try {
                        srcArrays.add(str[1].getBytes(CHARSET));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case WRAPTYPE:
                    srcArrays.add(line);
                    break;
                case WRAPTYPE1:
                    srcArrays.add(wrap1);
                    break;
                case WRAPTYPE2:
                    srcArrays.add(wrap2);
                    break;
                case FOURTYPE:
                    srcArrays.add(four);
                    break;
                case FIVETYPE:
                    srcArrays.add(five);
                    break;
                case SIXTYPE:
                    srcArrays.add(six);
                    break;
                case NINETYPE:
                    srcArrays.add(nine);
                    break;
                case DASH:
                    int dashnum = Integer.parseInt(str[1]) / 2;
                    byte[] dashbyte = new byte[dashnum];
                    for (int i = 0; i < dashnum; i++) {
                        dashbyte[i] = dash;
                    }
                    srcArrays.add(dashbyte);
                    break;
            }
        }
        return streamCopy(srcArrays);
    }


    /**
     * 按格式转字节
     *
     * @param existBytes 已存在
     * @param frameStr 格式化字符串
     * @return
     */
    public static byte[] toByte(byte[] existBytes, String frameStr) {
        List<byte[]> srcArrays = new ArrayList<byte[]>();
        srcArrays.add(new byte[] {});
        srcArrays.add(existBytes);

        String[] ss = frameStr.split(SEP1);
        for (String s : ss) {
            String[] str = s.split(SEP2, -1);
            switch (Integer.parseInt(str[0])) {
                case SPACETYPE:
                    int spacenum = Integer.parseInt(str[1]);
                    byte[] spacebyte = new byte[spacenum];
                    for (int i = 0; i < spacenum; i++) {
                        spacebyte[i] = space;
                    }
                    srcArrays.add(spacebyte);
                    break;
                case DATATYPE:
                    try {
                        srcArrays.add(str[1].getBytes(CHARSET));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case WRAPTYPE:
                    srcArrays.add(line);
                    break;
                case WRAPTYPE1:
                    srcArrays.add(wrap1);
                    break;
                case WRAPTYPE2:
                    srcArrays.add(wrap2);
                    break;
                case FOURTYPE:
                    srcArrays.add(four);
                    break;
                case FIVETYPE:
                    srcArrays.add(five);
                    break;
                case SIXTYPE:
                    srcArrays.add(six);
                    break;
                case NINETYPE:
                    srcArrays.add(nine);
                    break;
                case DASH:
                    int dashnum = Integer.parseInt(str[1]) / 2;
                    byte[] dashbyte = new byte[dashnum];
                    for (int i = 0; i < dashnum; i++) {
                        dashbyte[i] = dash;
                    }
                    srcArrays.add(dashbyte);
                    break;
            }
        }
        srcArrays.add(new byte[] {});

        return streamCopy(srcArrays);
    }

    /**
     * 合并字节
     * 
     * @param srcArrays
     * @return
     */
    public static byte[] streamCopy(List<byte[]> srcArrays) {
        byte[] destArray = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            for (byte[] srcArray : srcArrays) {
                bos.write(srcArray);
            }
            bos.flush();
            destArray = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                // 关闭失败忽略
            }
        }
        return destArray;
    }

    /**
     * 获取单个行的数据
     * 
     * @param title 标题
     * @param content 内容
     * @param alignType 对齐方式
     * @return
     */
    protected static String getDataStr(String title, @Nullable String content, @Nullable int alignType) {
        int marginLeftSpace = 0;
        if (content == null) {
            switch (alignType) {
                case ALIGNLEFT:
                    marginLeftSpace = 0;
                    break;
                case ALIGNCENTER:
                    try {
                        marginLeftSpace = (ROWCOUNT - title.getBytes(CHARSET).length) / 2;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case ALIGNRIGHT:
                    try {
                        marginLeftSpace = ROWCOUNT - title.getBytes(CHARSET).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            if (marginLeftSpace < 0) {
                marginLeftSpace = 0;
            }
            return SPACETYPE + SEP2 + marginLeftSpace + SEP1 + DATATYPE + SEP2 + title + SEP1;
        } else {

            switch (alignType) {
                case ALIGNLEFT:
                    marginLeftSpace = 0;
                    break;
                case ALIGNRIGHT:
                    try {
                        marginLeftSpace = ROWCOUNT - title.getBytes(CHARSET).length - content.getBytes(CHARSET).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            if (marginLeftSpace < 0) {
                marginLeftSpace = 1;
            }

            return DATATYPE + SEP2 + title + SEP1 + SPACETYPE + SEP2 + marginLeftSpace + SEP1 + DATATYPE + SEP2 + content + SEP1;
        }
    }

    /**
     * 获取单个行的数据
     * 
     * @param itemName 项目名
     * @param priceAndCount 单价和数量
     * @param amount 金额
     * @return
     */
    protected static String getDataStr(String itemName, String priceAndCount, String amount) {
        int itemNameLen = 12;
        int priceAndCountLen = 10;
        try {
            itemNameLen = itemName.getBytes(CHARSET).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            priceAndCountLen = priceAndCount.getBytes(CHARSET).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int marginNameSpace = 2;
        if (itemNameLen < 12) {
            marginNameSpace += 12 - itemNameLen;
        }
        // 单价和数量容易溢出
        int marginPriceSpace = 4;
        if (priceAndCountLen < 10) {
            marginPriceSpace += 10 - priceAndCountLen;
        }

        return DATATYPE + SEP2 + itemName + SEP1 + SPACETYPE + SEP2 + marginNameSpace + SEP1 + DATATYPE + SEP2 + priceAndCount + SEP1
                + SPACETYPE + SEP2 + marginPriceSpace + SEP1 + DATATYPE + SEP2 + amount + SEP1;
    }

    /**
     * 获取换行
     * 
     * @return
     */
    protected static String getWp() {
        return WRAPTYPE + SEP2 + SEP1;
    }

    /**
     * 更改内容字段
     * 
     * @param data
     * @return
     */
    protected static String getContentStr(String data) {
        if (null == data || "".equals(data)) {
            return "";
        } else {
            return data;
        }
    }

    /**
     * 根据Bitmap图片，以及最大的宽度来返回字节数组。
     * @param bitmap
     * @return
     */
    public byte[] bitmapBytes(Bitmap bitmap,int requestWidth){
        if (bitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = resizeImage(bitmap, requestWidth);//重新设定图片大小
        int imageWidth = scaledBitmap.getWidth();
        int imageHeight = scaledBitmap.getHeight();
        int widthBytes = imageWidth / 8;

        // 每个像素占1bit，8个像素占据一个字节
        byte[] cmd = new byte[widthBytes * imageHeight + 4 + 4];

        /*
         * 位图指令头
         */
        cmd[0] = 0x1d;
        cmd[1] = 0x76;
        cmd[2] = 0x30;
        cmd[3] = 0x00;
        cmd[4] = (byte) (widthBytes % 256);
        cmd[5] = (byte) (widthBytes / 256);
        cmd[6] = (byte) (imageHeight % 256);
        cmd[7] = (byte) (imageHeight / 256);

        int offset = 8;
        // 下面是图片处理，算出二值化
        int size = 8;
        int[] data = new int[size];
        for (int i = 0; i < scaledBitmap.getHeight(); i++) { // 行数 也就是y
            for (int j = 0; j < scaledBitmap.getWidth(); j += size) { // 遍历x轴,byte数组
                // 循环列开始
                for (int k = 0; k < size; k++) { // 遍历x轴，占的位置 bit
                    int color = scaledBitmap.getPixel(j+k, i);// 返回默认色ARGB888
                    // 计算出黑白点
                    color = grayPixel(color);

                    if (color > 128) {
                        color = 0;// 白色，由于在纸张上，所以不需要
                    } else {
                        color = 1;// 黑色是点
                    }
                    data[k] = color;
                }
                // 八个像素合成一个byte
                int comp = data[0] * 128 + data[1] * 64 + data[2] * 32 + data[3] * 16 + data[4] * 8 + data[5] * 4
                        + data[6] * 2 + data[7] * 1;
                cmd[offset++] = (byte) comp;
            }
        }
        return cmd;
    }

    /**
     * 按请求宽度等比缩放Bitmap
     */
    private Bitmap resizeImage(Bitmap bitmap, int requestWidth) {
        int legalWidth = ((requestWidth+7)/8)*8;//宽度向上取整为8的倍数
        int height = (int)(legalWidth * bitmap.getHeight()/(float)bitmap.getWidth());//按比例计算高度
        return Bitmap.createScaledBitmap(bitmap,legalWidth,height,true);
    }

    // 计算灰度值
    private int grayPixel(int pixel) {
        int red = (pixel & 0xff0000) >> 16;
        int green = (pixel & 0xff00) >> 8;
        int blue = (pixel & 0xff);
        return (int) ((float) 0.3 * red + (float) 0.59 * green + (float) 0.11 * blue);
    }
    /**
     * 转换数据打印字节池
     * 
     * @return
     */
    public abstract byte[] toPrintByte();
}
