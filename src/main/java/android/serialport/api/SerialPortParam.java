/*
 * Default device path and line settings, read in full by SerialPort.openDefault and by openDevice
 * for all but path and baud rate.
 */
package android.serialport.api;

public class SerialPortParam
{

    public static int SpaceTime;
    public static String Device ="/dev/ttyHSL1";
    /**
     * Holds the character code of 'n', which is passed to native open as an int.
     */
    static int parity='n';
    static int baudRate = 230400;
    static int dataBits = 8;
    static int stopBits = 1;
    public static int Flowcontrol=2;
    public static String Name="";
    public static String Path="";
}
