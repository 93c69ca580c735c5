package cn.lansavio.embc.reading.utils;

import java.math.BigDecimal;

/**
 * Number text helpers for readings and bill amounts.
 */
public class Utils {

    /**
     * Normalises a typed meter reading: "0012.50" gives "12.5", "12." gives "12". Null gives null;
     * text that is not a number is returned as it is.
     */
    public static String checkNum(String num) {
        return clearMoreZero(num);
    }

    /**
     * Drops the zeros that carry no value: "12.50" gives "12.5", "12.00" gives "12", "100" stays
     * "100". Null gives null; text that is not a plain number (a value with units, "") is returned
     * as it is.
     */
    public static String clearMoreZero(String num) {
        if (num == null) {
            return null;
        }
        try {
            return new BigDecimal(num.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * Whether the text is a non-empty run of digits (a meter code that sorts as a number).
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
