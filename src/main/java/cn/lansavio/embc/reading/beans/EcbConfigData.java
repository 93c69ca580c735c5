/*
 * Holds two reminder settings as public string fields with no accessors.
 */
package cn.lansavio.embc.reading.beans;

public class EcbConfigData {
    public String remindFJ;
    public String remindJm;
}
