/*
 * Opens a serial device through native code and keeps a read thread that copies every received
 * byte into a shared FIFO, handing each chunk to an optional listener; outgoing data is written in
 * 256-byte pieces. openDefault or openDevice must come first, since they create the descriptor,
 * both streams and the read thread, while closePort tears these down and nulls the streams the
 * thread checks. startReading and stopReading act only on an opened port. Callers drain the FIFO
 * from any thread through GetSize, Read and Reada.
 */
package android.serialport.api;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

public class SerialPort {

    protected FileDescriptor mFd;
    FileInputStream inputStream;
    private FileOutputStream outputStream;
    /**
     * Cleared by stopReading; together with the readThread identity check it keeps the read loop
     * alive.
     */
    boolean reading = false;
    /**
     * Volatile so the read loop sees at once when closePort or stopReading nulls it or a new
     * thread replaces it, which ends the old loop.
     */
    private volatile SerialReadThread readThread;
    private boolean opened = false;

    SerialPortDataReceived dataReceivedListener = null;

    /**
     * Polled by sendBytes before each chunk of a long write; while it is true the write waits in
     * 10 ms sleeps.
     */
    public static boolean isFUll;
    /**
     * The native library must be loaded before open or close can be called, so it loads together
     * with the class.
     */
    static
    {
        System.loadLibrary("serial_port");
    }
    /**
     * Native open always receives flags 0. A port opened before is closed first, so that no
     * descriptor is left open. Returns false without creating streams when it yields no
     * descriptor; on success both streams share mFd and the read thread starts at once.
     */
    private boolean openPort(String pathname, int baudrate, int timeout,int databits, int stopbits, int parity,int flowcontrol) throws IOException {
        closePort();
        mFd = open(pathname, baudrate, 0,databits, stopbits,parity,flowcontrol);
        if (mFd == null) {
            Log.e("SerialPort", "native open returns null");
            return false;
        }
        inputStream = new FileInputStream(mFd);
        outputStream = new FileOutputStream(mFd);
        outputStream.flush();
        readThread=new SerialReadThread();
        reading=true;
        readThread.start();
        opened = true;
        return true;
    }
    //为FIFO 分配该空间
    private  Deque<Byte> receiveBuffer = new ConcurrentLinkedDeque<Byte>();
    public  int GetSize()
    {
        return receiveBuffer.size();
    }
    /**
     * Removes bytes oldest first. readBytesNumber must not exceed GetSize(), since pollFirst
     * returns null on an empty deque and unboxing null into the array throws NullPointerException.
     */
    public  byte[] Read(int readBytesNumber)
    {
        byte[] msgRecive= new byte[readBytesNumber];
        for(int i=0;i<readBytesNumber;i++)
        {
            msgRecive[i]=receiveBuffer.pollFirst();
        }
        return msgRecive;
    }
    /**
     * Drains only what is buffered when the size is taken; bytes arriving afterwards stay for the
     * next call.
     */
    public  byte[] Reada()
    {
        return Read(GetSize());
    }
    /**
     * The timeout argument 0 is passed, but openPort does not forward it to native open.
     */
    final boolean openDefault() throws IOException {
        return openPort(SerialPortParam.Device, SerialPortParam.baudRate, 0, SerialPortParam.dataBits, SerialPortParam.stopBits, SerialPortParam.parity,SerialPortParam.Flowcontrol);
    }
    final boolean openDevice(String devicePath, int baudRate) throws IOException {
        return openPort(devicePath, baudRate, 0, SerialPortParam.dataBits, SerialPortParam.stopBits, SerialPortParam.parity,SerialPortParam.Flowcontrol);
    }

    // 用于串口读取线程
    private class SerialReadThread extends Thread {
        /**
         * Up to 2 KiB per read. The same array is reused and passed to the listener, so a listener
         * must copy what it keeps before returning.
         */
        byte[] buffer = new byte[2*1024];
        int size;
        @Override
        public void run() {
            // Exceptions are logged and the loop keeps going, so an interrupt during sleep alone
            // does not end it. It ends through reading being false, through another thread
            // having taken its place after a restart or reopen, or through the null inputStream
            // check after closePort.
            while (!isInterrupted() && reading && readThread == this) {
                try {
                    if (inputStream == null) {
                        return;
                    }
                    // Each byte is queued before the listener sees the chunk, so a listener may
                    // already call Read for it.
                    if ((size = inputStream.read(buffer)) > 0) {
                        for (int i = 0; i < size; i++) {
                            receiveBuffer.offerLast(buffer[i]);
                        }
                        onDataReceived(buffer, size);
                    }
                    Thread.sleep(4);
                } catch (Exception e) {
                    Log.e("SerialPort", "SerialReadThread::Run:" + e.toString());
                }
            }

        }

    }

    /**
     * Arrays of up to 256 bytes go out in one write without checking isFUll. Longer arrays go out
     * as full 256-byte chunks, each sent after isFUll clears and followed by a 10 ms pause, then
     * one remainder chunk. For example, 600 bytes gives n=2 chunks at offsets 0 and 256, then 88
     * bytes from offset 512. Returns false only when no port is open; an IOException is logged and
     * rethrown.
     */
    final boolean sendBytes(byte[] bOutArray) throws IOException , InterruptedException {
        Log.i("NGX","total bytes: "+bOutArray.length);
        int totalBytes=bOutArray.length;
        try {
            if( outputStream == null)
                return false;
            if(bOutArray.length<=256)
            {
                outputStream.write(bOutArray);
                return true;
            }
            int n=bOutArray.length/256;
            int j=0;
            int byteCounter=0;
            for ( j=0; j<n; j++)
            {
                byte[] msg= new byte[256];
                // j<<8 equals j*256, the start offset of chunk j.
                System.arraycopy(bOutArray, j<<8, msg, 0, 256);
                while (isFUll)
                {
                    try {
                        Log.i("NGX","Is Full: True");
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.i("NGX","Is Full: false");
                outputStream.write(msg);
                byteCounter+=256;
                Log.d("NGX","Total bytes sent till now: "+byteCounter);
                Thread.sleep(10);
            }
            //256个字节取余
            if(bOutArray.length%256!=0)
            {
                byte[] msg= new byte[bOutArray.length%256];
                // After the loop j equals n, so j<<8 is the offset of the first byte not yet sent.
                System.arraycopy(bOutArray, j<<8, msg, 0, msg.length);
                while (isFUll)
                {
                    try {
                        Log.i("Is Full","True");
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.i("Is Full","false");
                outputStream.write(msg);
                byteCounter+=msg.length;
                Log.d("NGX","Total bytes sent till now: "+byteCounter);
            }
            // byteCounter counts only bytes handed to write, so this logs whether the chunks
            // covered the whole array.
            if(totalBytes==byteCounter)
                Log.d("NGX","all bytes sent");
            else
                Log.d("NGX","few byts missed "+ (totalBytes-byteCounter));
            return true;
        } catch (IOException e) {
            Log.e("SerialPort", e.getMessage());
            throw e;
        }
    }
    /**
     * Starts a thread only when none exists. Right after openPort one is already running, so this
     * has an effect only after stopReading.
     */
    final void startReading() {
        if (opened && readThread == null) {
            readThread = new SerialReadThread();
            reading = true;
            readThread.start();
            Log.i("NGX","Read Thread Started");
        }
    }
    /**
     * Clearing reading and nulling readThread each end the loop at its next check, and interrupt
     * cuts short a pending sleep.
     */
    final void stopReading() {
        if (opened && reading && readThread != null) {
            reading = false;
            readThread.interrupt();
            readThread = null;
        }
    }
    /**
     * Always returns true, also when nothing is open; errors from native close are only logged.
     * Nulling readThread and inputStream ends the read loop at its next check.
     */
    final boolean closePort() {
        if (mFd == null) {
            return true;
        }
        try {
            if (readThread != null) {
                readThread.interrupt();
            }
            readThread = null;
            close();
            mFd = null;
            inputStream = null;
            outputStream = null;
            opened = false;
        } catch (Exception e) {
            Log.e("SerialPort", e.getMessage());
        }
        return true;
    }

    // Forwards bytes read by the read thread to the registered listener
    private void onDataReceived(byte[] buffer, int size) {
        if (dataReceivedListener != null) {
            dataReceivedListener.onDataReceivedListener(buffer, size);
        }
    }

    public void setOnserialportDataReceived(SerialPortDataReceived dataReceived) {
        this.dataReceivedListener = dataReceived;
    }

    private static native FileDescriptor open(String path, int baudRate, int flags,int dataBits, int stopBits, int parity,int flowControl);

    private native void close();
}
