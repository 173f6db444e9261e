/*
 * Classic Bluetooth serial link. enable() picks the default adapter and records the service UUID.
 * connect() opens an RFCOMM socket to an address with that UUID and starts this object as a reader
 * thread. OnWrite() sends on the caller's thread, and run() passes each received chunk to the
 * ixbluetooth listener. isConnected, set by the reader thread, tells disconnect() whether the
 * streams and thread exist. Status -9999 reports an I/O failure and -1 the end of the reader
 * thread.
 */
package dvl.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;

import dvl.core.common.IxBroadcastReceiver;
import dvl.core.common.xBroadcastReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class xbluetooth implements Runnable {
    private static int BUF_SIZE = 1024;

    public BluetoothAdapter btadpt = null;
    public BluetoothDevice btdvcs = null;
    public BluetoothSocket[] btsock = null;
    public Set<BluetoothDevice> paired = null;
    /**
     * Indexed by the xbluetoothcommon constants LOCAL_DEV_STATUS, REMOTE_DEV_STATUS and
     * REMOTE_DEV_SEARCH (0, 1 and 2), hence the length 3 set in the constructor.
     */
    public xBroadcastReceiver[] xbr = null;
    public IntentFilter enableFilter = null;
    public IntentFilter discoverSFilter = null;
    public IntentFilter discoverFFilter = null;
    public IntentFilter discoverDevResult = null;
    public Intent intent = null;
    private Thread readerThread = null;
    public ArrayList<String> foundDevs;

    private UUID uuid = null;
    private ixbluetooth listener = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private byte[] _buf;
    private int isConnected = 0;
    private ReadableByteChannel readChannel = null;

    public xbluetooth(ixbluetooth listener) {
        btsock = new BluetoothSocket[2];
        xbr = new xBroadcastReceiver[3];
        foundDevs = new ArrayList<String>();
        _buf = new byte[BUF_SIZE];

        this.listener = listener;
    }

    /* returns -1 if no adapter, 0 if the adapter must be enabled first, 1 if ready */
    public int enable(UUID uuid, IxBroadcastReceiver ibr) {
        int e = 1;

        // The UUID is kept even when no adapter exists, and connect() later uses it for the
        // socket.
        this.uuid = uuid;
        btadpt = BluetoothAdapter.getDefaultAdapter();
        if(btadpt == null){
            e = -1;
        } else {
            if( !btadpt.isEnabled()){
                e = 0;
                // When the adapter is off, only the state filter, the enable-request intent and
                // the receiver slot are prepared; this method neither registers the receiver nor
                // starts the intent.
                enableFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                xbr[xbluetoothcommon.LOCAL_DEV_STATUS] = new xBroadcastReceiver(ibr, xbluetoothcommon.LOCAL_DEV_STATUS);
            }
        }

        return e;
    }

    public void disable() {
        // Needs the adapter found by enable(); btadpt is null until then.
        if (btadpt.isEnabled()) {
            btadpt.disable();
        }
    }

    public void getPairedDevs() {
        paired = btadpt.getBondedDevices();
        if (paired.size() > 0) {

            for (BluetoothDevice btdevs : paired) {
                listener.onPairedDevs(btdevs.getName(), btdevs.getAddress());
            }
        }
    }

    /**
     * Builds the discovery filters and two receivers without registering them: REMOTE_DEV_STATUS
     * handles start and finish, and REMOTE_DEV_SEARCH handles found devices.
     */
    public void searchDev(IxBroadcastReceiver ibr) {
        discoverSFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoverFFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        discoverDevResult  = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        xbr[xbluetoothcommon.REMOTE_DEV_STATUS] = new xBroadcastReceiver(ibr, xbluetoothcommon.REMOTE_DEV_STATUS);
        xbr[xbluetoothcommon.REMOTE_DEV_SEARCH] = new xBroadcastReceiver(ibr, xbluetoothcommon.REMOTE_DEV_SEARCH);
    }

    public void discoverStart() {
        // foundDevs is cleared before the start attempt, even if startDiscovery then fails; a
        // discovery already running leaves both untouched.
        if( ! btadpt.isDiscovering() ){
            foundDevs.clear();
            if (! btadpt.startDiscovery()){
                System.out.println("startDiscovery FAIL");
            } else {
                System.out.println("startDiscovery SUCCESS");
            }
        }
    }

    public void connect(String addr) {
        try {
                /* insecure RFCOMM socket obtained through reflection */
                btdvcs = btadpt.getRemoteDevice(addr);
                // The method is looked up at run time. If it is absent, NoSuchMethodException is
                // printed, and the listener gets no socket and no status.
                Method m = btdvcs.getClass().getMethod(
                    "createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
                btsock[0] = (BluetoothSocket) m.invoke(btdvcs, uuid);

                // Discovery is cancelled first because an active scan slows a socket connect.
                if (btadpt.isDiscovering()) {
                    btadpt.cancelDiscovery();
                }

                // This blocks until the link is up or throws. On an exception no streams are set,
                // no reader thread starts, the socket is closed and the listener gets -9999.
                btsock[0].connect();
                outputStream = btsock[0].getOutputStream();
                inputStream = btsock[0].getInputStream();

                readerThread = new Thread(this);
                readerThread.start();

        } catch (IOException exp) {
            exp.printStackTrace();
            listener.onStatusInd(-9999, null);
            disconnect();
        } catch (SecurityException exp) {
            exp.printStackTrace();
        } catch (NoSuchMethodException exp) {
            exp.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // A failure inside the reflected call is reported as -9999, but unlike the IOException
            // path, disconnect() is not called.
            e.printStackTrace();
            listener.onStatusInd(-9999, null);
        }
    }

    public void disconnect() {
        try {
            System.out.format("isConnected : %d\n", isConnected);
            // Streams and the reader thread exist only after run() has set isConnected. Closing
            // the streams before join lets the blocked read end, so the join returns.
            if (isConnected == 1) {

                outputStream.close();
                inputStream.close();

                System.out.format("interrupt \n");
                readerThread.interrupt();
                System.out.format("join \n");
                readerThread.join();
            }

            System.out.format("btsock[0] close \n");
            // The socket is closed whether or not the link was up; any exception here is only
            // printed.
            btsock[0].close();

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void OnWrite(byte[] buf, int len) {
        try {
            // Runs on the caller's thread and may block. connect() must have succeeded first,
            // since outputStream is null before that.
            outputStream.write(buf, 0, len);
        } catch (IOException exp) {
            exp.printStackTrace();
            listener.onStatusInd(-9999, null);
        }
    }

    ByteBuffer buf;
    @Override
    public void run() {
        int len = 0;

        try{
            readChannel = Channels.newChannel(inputStream);
            isConnected = 1;

            buf = ByteBuffer.wrap(_buf);

            while( ! Thread.currentThread().isInterrupted()) {
                // Blocks until bytes arrive; -1 means the stream ended and leaves the loop.
                len = readChannel.read(buf);

                buf.flip();

                if( len < 0 ) {
                    System.out.println("read break");
                    break;
                } else if( len > 0 ) {

                    buf.get(_buf, 0, len);
                    System.out.println("OnRead : " + len + ", " + _buf);

                    // _buf is reused by the next read, so a listener that keeps the bytes must
                    // copy the first len of them before returning.
                    listener.onResponse(_buf, len);
                }

                buf.clear();
            }
        } catch( IOException exp ) {
            isConnected = 0;
            listener.onStatusInd(-9999, null);
            exp.printStackTrace();
        }

        // Reached after every exit from the loop. An I/O error therefore gives the listener -9999
        // followed by -1, while end of stream or an interrupt gives -1 alone.
        isConnected = 0;
        listener.onStatusInd(-1, "Thread Destroyed");
    }
}
