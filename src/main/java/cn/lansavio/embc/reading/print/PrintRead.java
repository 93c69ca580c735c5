/*
 * Lays out a reading receipt as a frame string of type-value tokens and turns it into printer
 * bytes. toPrintByte appends label and value rows for the bill, then one block per stage detail,
 * then totals, operator and print time, each row followed by getWp's line-break token. The main
 * body and a trailing block of centred rows are converted separately with getStringBytes, which
 * adds no header or footer bytes, and are joined in order by streamCopy. The bill data and user
 * are taken at construction and read only when toPrintByte runs.
 */
package cn.lansavio.embc.reading.print;

import android.content.Context;
import android.util.Log;

import cn.lansavio.embc.reading.beans.GasBillDetailEntity;
import cn.lansavio.embc.reading.beans.ReadPrintMsgData;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.utils.DateUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrintRead extends PrintBase {
    private Context activity;
    private ReadPrintMsgData tempReadData;
    private User user;

    public PrintRead(Context activity, User user, ReadPrintMsgData tempReadData) {
        // The base department code stays null and the print type is 4; the rows below read the
        // department from user instead.
        super(null, 4);
        this.activity = activity;
        this.user = user;
        this.tempReadData = tempReadData;
    }

    @Override
    public byte[] toPrintByte() {
        // Every getDataStr call yields tokens ending in the field separator, so the appends
        // concatenate into one frame string that getStringBytes later splits back apart.
        StringBuffer sb = new StringBuffer();
        //客户信息
        ReadPrintMsgData.BillInfoBean printInfo = tempReadData.getBillInfo();
        //抬头
        if (user.getDeptCode().startsWith("")) {
            sb.append(getDataStr("", null, ALIGNCENTER));
            sb.append(getWp());
        } else if (user.getDeptCode().startsWith("")) {
            sb.append(getDataStr("", null, ALIGNCENTER));
            sb.append(getWp());
        } else {
            sb.append(getDataStr("", null, ALIGNCENTER));
            sb.append(getWp());
        }
        sb.append(getWp());
        // getContentStr maps null to an empty string, which keeps content non-null so getDataStr
        // takes its label-value branch: the gap is 32 minus the GBK byte lengths of label and
        // value, set to one space if they overflow the row; a 6-character Chinese value counts as
        // 12 bytes.
        sb.append(getDataStr("", getContentStr(printInfo.getCustCode()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getCustName()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getCustAddr()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getMeterStatus()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getPayType()), ALIGNRIGHT));
        sb.append(getWp());
        // Concatenating with an empty string turns the balance into text before it is padded.
        sb.append(getDataStr("", getContentStr("" + printInfo.getBalance()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr("" + printInfo.getNeedPay()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getLastRead()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getCurRead()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getUsage()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getPrice()), ALIGNRIGHT));
        sb.append(getWp());
        //循环==========读取详情开始==============================================================
        List<GasBillDetailEntity> detail = tempReadData.getBillInfo().getStageDetail();
        // Each stage detail prints a left-aligned year row and a second row, then up to five tier
        // rows.
        for (int i = 0; i < detail.size(); i++) {
            GasBillDetailEntity stageDetail = detail.get(i);
            sb.append(getDataStr(stageDetail.getThisYear() + "", null, ALIGNLEFT));
            sb.append(getWp());
            sb.append(getDataStr("", null, ALIGNLEFT));
            sb.append(getWp());
            // Logs the whole detail as JSON through fastjson, once per stage.
            Log.i("",""+ JSON.toJSONString(stageDetail));
            // A tier row appears only when its gas, price and money are all non-null and gas is
            // not empty; the three values are joined by four spaces into a single title, so
            // columns follow text length rather than fixed byte widths.
            if (stageDetail.getUseGas1() != null && stageDetail.getPrice1() != null && stageDetail.getUseMoney1() != null && !"".equals(stageDetail.getUseGas1())) {
              sb.append(getDataStr("" + stageDetail.getUseGas1() + "    " + stageDetail.getPrice1() + "    " + stageDetail.getUseMoney1(), null, ALIGNLEFT));
              sb.append(getWp());
            }
            if (stageDetail.getUseGas2() != null && stageDetail.getPrice2() != null && stageDetail.getUseMoney2() != null && !"".equals(stageDetail.getUseGas2())) {
                sb.append(getDataStr("" + stageDetail.getUseGas2() + "    " + stageDetail.getPrice2() + "    " + stageDetail.getUseMoney2(), null, ALIGNLEFT));
                sb.append(getWp());
            }
            if (stageDetail.getUseGas3() != null && stageDetail.getPrice3() != null && stageDetail.getUseMoney3() != null && !"".equals(stageDetail.getUseGas3())){
                sb.append(getDataStr("" + stageDetail.getUseGas3() + "    " + stageDetail.getPrice3() + "    " + stageDetail.getUseMoney3(), null, ALIGNLEFT));
                sb.append(getWp());
            }
            if (stageDetail.getUseGas4() != null && stageDetail.getPrice4() != null && stageDetail.getUseMoney4() != null && !"".equals(stageDetail.getUseGas4())) {
                sb.append(getDataStr("" + stageDetail.getUseGas4() + "    " + stageDetail.getPrice4() + "    " + stageDetail.getUseMoney4(), null, ALIGNLEFT));
                sb.append(getWp());
            }
            if (stageDetail.getUseGas5() != null && stageDetail.getPrice5() != null && stageDetail.getUseMoney5() != null && !"".equals(stageDetail.getUseGas5())) {
                sb.append(getDataStr("" + stageDetail.getUseGas5() + "    " + stageDetail.getPrice5() + "    " + stageDetail.getUseMoney5(), null, ALIGNLEFT));
                sb.append(getWp());
            }
        }
        //循环==========读取详情结束==============================================================

        sb.append(getWp());
        // Totals, operator name and the current time formatted by DateUtils use the same
        // right-aligned label-value layout as the header rows.
        sb.append(getDataStr("", getContentStr(printInfo.getAmount()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(printInfo.getTotalAmount()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(user.getOperName()), ALIGNRIGHT));
        sb.append(getWp());
        sb.append(getDataStr("", getContentStr(DateUtils.dateTimeFormat(new Date(System.currentTimeMillis()))), ALIGNRIGHT));
        sb.append(getWp());
        // 合并成一个字节数组。
        List<byte[]> printBytesList = new ArrayList<byte[]>();
        //打印格式
        printBytesList.add(getStringBytes(sb.toString()));
        // A separate buffer holds the trailing centred rows; converting it on its own and adding
        // it second keeps it after the body when streamCopy joins the list.
        StringBuffer sb_code = new StringBuffer();
        sb_code.append(getWp());
        sb_code.append(getDataStr("", null, ALIGNCENTER));
        sb_code.append(getWp());
        sb_code.append(getDataStr("", null, ALIGNCENTER));
        sb_code.append(getWp());
        sb_code.append(getDataStr("", null, ALIGNCENTER));
        sb_code.append(getWp());
        printBytesList.add(getStringBytes(sb_code.toString()));

        return streamCopy(printBytesList);
    }
}
