/*
 * Scans for Bluetooth LE devices through the adapter of a given BluetoothManager. Each scan
 * result's device and signal strength go to the Callback last passed to scan(), and the raw scan
 * record is dropped. enable() only builds a request intent for the caller to launch.
 */
package dvl.core.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

public class xble implements BluetoothAdapter.LeScanCallback{
    private BluetoothAdapter _bta;
    Callback _cb;

    public interface Callback {
        public void onDeviceFound(BluetoothDevice device, int rssi);
    }

    public xble(BluetoothManager btm) {
        _bta = btm.getAdapter();
    }

    public Intent enable() {
        Intent intent = null;
        // Returns null when the adapter is already on, so a null result means no request is
        // needed.
        if( !_bta.isEnabled() ) {
            intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }

        return intent;
    }

    public void disable() {
        if( _bta != null ) {
            _bta.disable();
        }
    }

    public void scan(boolean start, xble.Callback c) {
        _cb = c;
        if( start == true ) {
            _bta.startLeScan(this);
        } else {
            _bta.stopLeScan(this);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        _cb.onDeviceFound(device, rssi);
    }
}
