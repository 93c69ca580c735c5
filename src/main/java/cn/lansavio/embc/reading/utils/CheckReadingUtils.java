/*
 * Checks a new meter reading against the previous one and returns a confirmation prompt on a drop
 * or an oversized rise, or an empty string otherwise.
 */
package cn.lansavio.embc.reading.utils;

import android.text.TextUtils;

public class CheckReadingUtils {

    public static String checkWarningNew(String lastReadingStr, String curReadingStr, String gasRemind) {
        String message = "";
        try {
            if (TextUtils.isEmpty(curReadingStr)) {
                return message;
            }
            double nowReading = 0;
            double lastReading = 0;
            try {
                // Blank or unparsable readings fall back to 0, so a malformed current value below
                // a positive last reading gives the drop prompt.
                lastReading = TextUtils.isEmpty(lastReadingStr) ? 0 : Double.parseDouble(lastReadingStr);
            } catch (NumberFormatException ignored) {
            }

            try {
                nowReading = TextUtils.isEmpty(curReadingStr) ? 0 : Double.parseDouble(curReadingStr);
            } catch (NumberFormatException ignored) {
            }
            // A drop is tested first; otherwise the rise must strictly exceed gasRemind, e.g. last
            // 100, now 130, limit 20 prompts. A null or malformed gasRemind throws into the outer
            // catch, which yields the empty string.
            if (nowReading < lastReading) {
                message = "本次读数小于上次读数，是否继续完成抄表！";
            } else if (nowReading - lastReading > Double.parseDouble(gasRemind)) {
                message = "用户抄表超过" + gasRemind + "方，是否继续完成抄表！";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }
}
