/*
 * A single-method listener that the serial read loop calls with each chunk it reads.
 */
package android.serialport.api;

/**
 * Receives what the read thread reads: the first size bytes of buffer.
 */
public interface SerialPortDataReceived {
    void onDataReceivedListener(byte[] buffer, int size);
}
