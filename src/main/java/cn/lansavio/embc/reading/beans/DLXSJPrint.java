/*
 * Adds one fixed customer-service phone line to the base print slip, shared by every instance.
 */
package cn.lansavio.embc.reading.beans;

public class DLXSJPrint extends BasePrint{

    public static final String consumerNum = "客服电话：00000000";
}
