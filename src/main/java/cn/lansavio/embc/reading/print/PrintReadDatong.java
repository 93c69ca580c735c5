package cn.lansavio.embc.reading.print;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import cn.lansavio.embc.reading.beans.ReadPrintMsgData;
import cn.lansavio.embc.reading.beans.User;

/**
 * The bill slip of the 0011 department: the PrintRead slip followed by the company's code image,
 * printed as a raster. isGongUser (the meter's gas property type) does not change the slip.
 */
public class PrintReadDatong extends PrintRead {
    private Bitmap datong_Code;

    public PrintReadDatong(Context activity, User user, ReadPrintMsgData tempReadData, String isGongUser) {
        super(activity, user, tempReadData);
    }

    public void setDatong_Code(Bitmap datong_Code) {
        this.datong_Code = datong_Code;
    }

    @Override
    public byte[] toPrintByte() {
        List<byte[]> printBytesList = new ArrayList<byte[]>();
        printBytesList.add(super.toPrintByte());
        if (datong_Code != null) {
            printBytesList.add(getAlignCenter());
            printBytesList.add(bitmapBytes(datong_Code, 240));
            printBytesList.add(line);
            printBytesList.add(getAlignLeft());
        }
        return streamCopy(printBytesList);
    }
}
