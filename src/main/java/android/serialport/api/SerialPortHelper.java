/*
 * Wraps one SerialPort in open, close, read-control and write calls, logging and rethrowing a
 * SecurityException thrown while opening. It also offers a listener interface that turns received
 * bytes into hex text. An open call must succeed before Write or Read has any effect.
 */
package android.serialport.api;

import android.util.Log;

import java.io.IOException;

public class SerialPortHelper {

    public SerialPort mSerialPort = new SerialPort();

    /**
     * Uses the device and settings in SerialPortParam; returns false when native open yields no
     * descriptor.
     */
    public Boolean OpenSerialPort() throws IOException {
        try {
            return mSerialPort.openDefault();
        } catch (SecurityException e) {
            Log.e("SerialPortHelper", e.getMessage());
            throw e;
        }
    }
    public Boolean OpenSerialPort(String DevicePath, int nBaudrate) throws IOException {
        try {
            return mSerialPort.openDevice(DevicePath, nBaudrate);
        } catch (SecurityException e) {
            Log.e("SerialPortHelper", e.getMessage());
            throw e;
        }
    }
    public Boolean CloseSerialPort(){
        return mSerialPort != null ? mSerialPort.closePort() : true;
    }
    public void StopRead(){
        mSerialPort.stopReading();
    }
    public void Read() {
        mSerialPort.startReading();
    }

    /**
     * getBytes() encodes with the platform default charset.
     */
    public Boolean Write(String strMsg) throws IOException, InterruptedException {
        return mSerialPort.sendBytes(strMsg.getBytes());
    }
    public Boolean Write(byte[] bytes) throws IOException, InterruptedException {
        return mSerialPort.sendBytes(bytes);
    }
  /**
   * A separate field from SerialPort.isFUll; sendBytes reads only the one in SerialPort.
   */
  protected static boolean isFUll;

    /**
     * Receives the bytes read as hex text, two uppercase digits a byte with nothing between them.
     */
    public interface OnserialportDataReceived extends SerialPortDataReceived {
        void onDataReceiveed(String hex);

        @Override
        default void onDataReceivedListener(byte[] buffer, int size) {
            // %02X prints a negative byte as its unsigned value, so bytes 0x0A and 0xFF give
            // "0AFF".
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < size; i++) {
                hex.append(String.format("%02X", buffer[i]));
            }
            onDataReceiveed(hex.toString());
        }
    }
}
