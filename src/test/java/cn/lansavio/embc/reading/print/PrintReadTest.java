/*
 * Checks slip formatting. PrintBase lays text into a fixed-width line, StrUtil trims text to a
 * column width, BluetPrintData turns a slip into bytes with or without a leading printer init, and
 * PrintRead renders a bill's tier lines. line() decodes PrintBase's byte output back through GBK
 * so expected results can be written as strings.
 */
package cn.lansavio.embc.reading.print;

import cn.lansavio.embc.reading.beans.GasBillDetailEntity;
import cn.lansavio.embc.reading.beans.ReadPrintMsgData;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.utils.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The slip format: 32 columns of GBK text (a Chinese character takes two), tier lines, the printer's init. */
@RunWith(RobolectricTestRunner.class)
public class PrintReadTest {
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Holds 32 spaces, one full line; substring(n) leaves 32 - n spaces of padding.
     */
    private static final String SPACES = "                                ";

    private static String line(String frame) {
        return new String(PrintBase.getStringBytes(frame), GBK);
    }

    @Test
    public void valuesAlignRightOrCenterIn32ColumnsAndAnOverlongLineKeepsOneSpace() {
        // Right-aligned, the two-character name takes 4 columns, which leaves 28 spaces before it.
        assertEquals(SPACES.substring(4) + "张三", line(PrintBase.getDataStr("", "张三", PrintBase.ALIGNRIGHT)));
        // The label and value share the line: 2 + 5 columns leave 25 spaces between them.
        assertEquals("No" + SPACES.substring(7) + "C1001", line(PrintBase.getDataStr("No", "C1001", PrintBase.ALIGNRIGHT)));
        // Centered, 4 columns leave 28 free, and 14 of them go on the left.
        assertEquals(SPACES.substring(18) + "ABCD", line(PrintBase.getDataStr("ABCD", null, PrintBase.ALIGNCENTER)));
        String address = "江西省上饶市信州区幸福小区3幢2单元501";
        // The label plus the address exceed 32 columns, so a single space separates them and the
        // line runs past the width.
        assertEquals("Addr " + address, line(PrintBase.getDataStr("Addr", address, PrintBase.ALIGNRIGHT)));
        // ALIGNLEFT joins the pair without padding, and getWp appends a line feed.
        assertEquals("ABCD\n", line(PrintBase.getDataStr("AB", "CD", PrintBase.ALIGNLEFT) + PrintBase.getWp()));
        // The old slips start with ESC @ for the print types 0 to 3 that the print settings offer.
        assertArrayEquals(new byte[]{0x1B, 0x40, 'A', 0x0A}, BluetPrintData.toByteAll(PrintBase.getDataStr("A", null, 0) + BluetPrintData.getWp(), 3));
        // Print type 4 gets no init prefix.
        assertArrayEquals(new byte[]{'A'}, BluetPrintData.toByteAll(PrintBase.getDataStr("A", null, 0), 4));
    }

    @Test
    public void aColumnTooNarrowForItsTextDropsWholeCharacters() {
        // The text needs 6 columns. In a width of 5 the third character no longer fits, so it is
        // dropped whole and one space fills the gap, on the right or the left by alignment.
        assertEquals("消费 ", StrUtil.alignLeft("消费量", 5));
        assertEquals(" 消费", StrUtil.alignRight("消费量", 5));
    }

    @Test
    public void aTierGetsALineOnlyWithItsUsagePriceAndAmount() {
        GasBillDetailEntity stage = new GasBillDetailEntity();
        stage.setThisYear("2024");
        stage.setUseGas1("30");
        stage.setPrice1("2.50");
        stage.setUseMoney1("75.00");
        stage.setUseGas2("");
        stage.setPrice2("3.00");
        stage.setUseMoney2("0");
        stage.setUseGas3("5");
        stage.setUseMoney3("18.75");
        ReadPrintMsgData.BillInfoBean bill = new ReadPrintMsgData.BillInfoBean();
        bill.setCustName("张三");
        bill.setStageDetail(Collections.singletonList(stage));
        ReadPrintMsgData data = new ReadPrintMsgData();
        data.setBillInfo(bill);
        User user = new User("抄表员", "w", "p", "营业所", "0257", "OP", "t", true, "127.0.0.1");
        // Renders the whole slip, decodes it as GBK and splits it on newlines so single lines can
        // be matched.
        List<String> lines = Arrays.asList(new String(new PrintRead(RuntimeEnvironment.getApplication(), user, data).toPrintByte(), GBK).split("\n"));

        // Tier 1 has usage, price and amount, so it gets a line; the price 2.50 and amount 75.00
        // print without trailing zeros.
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList(SPACES.substring(4) + "张三", "2024", "30    2.5    75")));
        // Tier 2 has an empty usage and tier 3 has no price, so neither gets a line.
        assertFalse(lines.toString(), lines.toString().contains("3    0") || lines.toString().contains("18.75"));
    }
}
