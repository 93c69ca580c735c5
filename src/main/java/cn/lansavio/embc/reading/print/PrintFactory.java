/*
 * Chooses which receipt layout to build from the user's department code and returns it as a
 * PrintBase, or null when no prefix matches, so callers must check the result.
 */
package cn.lansavio.embc.reading.print;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.lansavio.embc.reading.beans.ReadPrintMsgData;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.utils.Constants;

import java.io.InputStream;

public class PrintFactory {
    public static PrintBase createPrintRead(Context mContext,User user, ReadPrintMsgData response,String isGongUser) {
        // Prefixes are checked in order and the first match wins; the isGongUser flag reaches only
        // the second layout.
        if (user.getDeptCode().startsWith("0303")|| user.getDeptCode().startsWith("0257")) {
            //赣州现场定义
            return new PrintRead(mContext, user, response);
        } else if (user.getDeptCode().startsWith(Constants.DEPT_CODE_DATONG)) {
            //大同现场定义
            PrintReadDatong printRead = new PrintReadDatong(mContext, user, response,isGongUser);
            try {
                // try-with-resources closes the asset stream; if opening it throws, the error is
                // logged and the layout is still returned without the image.
                try (InputStream code = mContext.getAssets().open("shangrao_code.png")) {
                    printRead.setDatong_Code(BitmapFactory.decodeStream(code));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("TAG", "Exception-getAssets-" + e.getMessage());
            }
            return printRead;
        } else {
            //新增现场请在这里添加
            return null;
        }
    }
}
