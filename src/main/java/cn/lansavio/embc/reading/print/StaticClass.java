package cn.lansavio.embc.reading.print;

/**
 * Shared print state: the name of the Bluetooth printer that is connected (PrintDataTask sets it;
 * BluetPrintData picks the slip layout by it). Empty until a printer is connected.
 */
public class StaticClass {
    public static String BLPRINT_NAME = "";
}
