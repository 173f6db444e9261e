/*
 * Bound Android service that keeps one GATT connection to a device offering a UART-style service
 * and relays its events as broadcasts. initialize() must supply the adapter before connect(). Once
 * the link is up, the callback starts service discovery, and each stage is announced with an
 * ACTION_* intent. Notifications carry the characteristic value under EXTRA_DATA. write() sends
 * bytes to the TX characteristic in TX_SIZE pieces and blocks its caller until each write is
 * confirmed. The _writeInProgress flag is the state shared between that caller and the callback
 * thread.
 */
package dvl.core.bluetooth.le;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

public class xbled extends Service {

    // UART service UUID
    public static UUID UART_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    // TX characteristic UUID
    public static UUID TX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    // RX characteristic UUID
    public static UUID RX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static UUID TX_DESC_UUID = UUID.fromString("00002701-0000-1000-8000-00805F9B34FB");

    // Descriptor UUID
    public static UUID CLIENT_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // bytes sent per characteristic write
    public final static int TX_SIZE = 16;

    public final static String ACTION_GATT_CONNECTED           = "kr.asef.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED        = "kr.asef.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "kr.asef.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_ONRECV              = "kr.asef.bluetooth.le.ACTION_DATA_ONRECV";
    public final static String EXTRA_DATA                      = "kr.asef.bluetooth.le.EXTRA_DATA";

    private Context             _ctx;
    private BluetoothAdapter    _bta;
    private BluetoothGatt       _gatt;
    private BluetoothGattCharacteristic _tx;
    private BluetoothGattCharacteristic _rx;

    private BluetoothDevice     _btdev;
    /**
     * Set by write() before each characteristic write and cleared by onCharacteristicWrite or a
     * disconnect. It is volatile so the spinning writer sees the change made on the callback
     * thread.
     */
    private volatile boolean _writeInProgress;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls this once all clients have unbound, so the GATT client is released with
        // the last binding.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new xbled.LocalBinder();

    public class LocalBinder extends Binder {
        public xbled getService() {
            return xbled.this;
        }
    };

    /**
     * Returns false when the manager has no adapter. connect() then refuses every address, because
     * _bta stays null.
     */
    public boolean initialize(BluetoothManager btm ) {
        _bta = btm.getAdapter();
        if( _bta == null ) return false;
        return true;
    }

    public boolean connect(final String address) {
        if( _bta == null || address == null ) return false;

        BluetoothDevice device = _bta.getRemoteDevice(address);
        if( device == null ) return false;

        // With autoConnect false this makes a direct connection attempt. Returning true only means
        // the request was issued; the outcome arrives in mGattCallback. A previous connection is
        // closed first.
        close();
        _gatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    public void disconnect() {
        if( _bta == null || _gatt == null ) return;

        // disconnect() keeps _gatt, so the disconnected state still reaches mGattCallback; only
        // close() releases it.
        _gatt.disconnect();
    }

    public void close() {
        if( _gatt == null ) return;

        _gatt.close();
        _gatt = null;
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic ) {
        final Intent intent = new Intent(action);
        byte[] data = characteristic.getValue();
        intent.putExtra(EXTRA_DATA, data);

        sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if( newState == BluetoothProfile.STATE_CONNECTED ) {
                broadcastUpdate(ACTION_GATT_CONNECTED);

                // Discovery starts right after CONNECTED is broadcast, and its result comes back
                // in onServicesDiscovered.
                _gatt.discoverServices();

            } else if( newState == BluetoothProfile.STATE_DISCONNECTED ) {
                // The characteristic references are cleared on disconnect. write() fetches _tx
                // again on every call. A write waiting for its callback stops waiting.
                _rx = null;
                _tx = null;
                _writeInProgress = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only GATT_FAILURE suppresses the broadcast; any other status still announces
            // discovery.
            if(status == BluetoothGatt.GATT_FAILURE) {
                return;
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_ONRECV, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Ends the busy wait in write() whatever the status, so the next chunk goes out even
            // after a failed write.
            _writeInProgress = false;
        }
    };

    /* sends v in TX_SIZE chunks, waiting for each write to complete */
    public void write(byte[] v, int sz) {
        // Example with sz = 40: total = 2 full chunks taken from offsets 0 and 16, then a
        // remainder of 40 % 16 = 8 bytes from offset 32, copied into a fresh 8-byte array. With sz
        // = 0 nothing is written, but the TX characteristic is still looked up.
        int cnt = 0;
        int total = 0;
        byte nv[] = new byte[TX_SIZE];

        boolean sts = false;
        try {
            // A null _gatt or a missing UART service throws here; the catch below prints the
            // exception and nothing is sent.
            _tx = _gatt.getService(UART_UUID).getCharacteristic(TX_UUID);

            _gatt.setCharacteristicNotification(_tx, true);

            total = sz / TX_SIZE;

            for( cnt = 0; cnt < total; cnt++ ) {
                System.arraycopy(v, cnt * TX_SIZE, nv, 0, TX_SIZE);

                // Only onCharacteristicWrite or a disconnect, running on a callback thread, clears
                // this flag. write() must therefore not be called on that thread.
                _writeInProgress = true;
                _tx.setValue(nv);
                sts = _gatt.writeCharacteristic(_tx);
                // If the stack refuses a write, the method returns at once, the remaining chunks
                // are not sent and the caller is not told.
                if( !sts ) return;
                while( _writeInProgress ) { }
            }

            if( (sz % TX_SIZE) > 0 ) {
                nv = new byte[sz % TX_SIZE];
                System.arraycopy(v, cnt * TX_SIZE, nv, 0, sz % TX_SIZE);

                _writeInProgress = true;
                _tx.setValue(nv);
                sts = _gatt.writeCharacteristic(_tx);
                if( !sts ) return;
                while( _writeInProgress ) { }
            }

        } catch ( Exception exp ) {
            // Exceptions, such as one from arraycopy when v holds fewer than sz bytes, are printed
            // and not rethrown.
            System.out.print("+-----------------------------------------------------------------+");
            System.out.print("|");
            System.out.print("| " + exp.getMessage() + " ");
            System.out.print("|");
            System.out.print("+-----------------------------------------------------------------+");
        }
    }
}
