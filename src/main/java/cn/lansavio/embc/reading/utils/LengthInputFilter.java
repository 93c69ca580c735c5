package cn.lansavio.embc.reading.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a reading field take at most the given number of digits after the decimal point.
 */
public class LengthInputFilter implements InputFilter {
    private final int decimalDigits;

    public LengthInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && result.length() - dot - 1 > decimalDigits) {
            return "";
        }
        return null;
    }
}
