/*
 * Extends the base print slip with a price-ladder string and a type, plus four fixed footer lines.
 * The footer lines are static constants returned by static getters, so they are the same for every
 * slip and can be read without an instance.
 */
package cn.lansavio.embc.reading.beans;

public class DatongPrint extends BasePrint{
    private String priceLadder;
    private String type;

    public String getPriceLadder() {
        return priceLadder;
    }

    public void setPriceLadder(String priceLadder) {
        this.priceLadder = priceLadder;
    }

    /**
     * The overdue notice is split across endText1 and endText2, so both must print, in that order,
     * to read as one sentence.
     */
    private static final String endText1 = "请于抄表次日开始缴纳燃气费，逾";
    private static final String endText2 = "期15日加收违约金";
    private static final String endText3 = "欢迎拨打客户服务热线：0000-0000000";
    private static final String endText4 = "抢修电话：0000-0000001";

    public static String getEndText1() {
        return endText1;
    }

    public static String getEndText2() {
        return endText2;
    }

    public static String getEndText3() {
        return endText3;
    }

    public static String getEndText4() {
        return endText4;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
