/*
 * Holds one public constant, _all, whose value is zero.
 */
package cn.lansavio.embc.reading;

public class BR {
    public static final int _all = 0;
}
