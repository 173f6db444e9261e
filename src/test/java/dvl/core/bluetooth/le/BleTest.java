/*
 * Checks the BLE scanner xble and the GATT service xbled against Robolectric's shadow adapter,
 * remote device and GATT client. The scan test registers a callback, fires the shadow's registered
 * scan callbacks by hand and confirms that stopping removes them. The UART test follows a fixed
 * order: initialize and connect, offer a discoverable service, report the connection, write,
 * receive a notification and disconnect, reading the service's broadcasts after each looper idle.
 * It then checks, through ends, that write returns when a write is refused or when the link drops
 * mid-write.
 */
package dvl.core.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Jobs 9 and 10 on Robolectric's adapter, remote device and GATT server. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    static final String ADDR = "00:11:22:33:44:55";
    Context ctx = RuntimeEnvironment.getApplication();
    BluetoothManager manager = ctx.getSystemService(BluetoothManager.class);

    @Test
    public void scanReportsFoundDevicesUntilStopped() {
        xble ble = new xble(manager);
        // While the adapter is off, enable returns an ACTION_REQUEST_ENABLE intent for the caller
        // to launch; once it is on, enable returns null.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ble.enable().getAction());
        shadowOf(manager.getAdapter()).setEnabled(true);
        assertNull(ble.enable());

        List<Object> found = new ArrayList<>();
        // Records device and rssi pairs in arrival order.
        xble.Callback cb = (device, rssi) -> { found.add(device); found.add(rssi); };
        ble.scan(true, cb);
        BluetoothDevice dev = manager.getAdapter().getRemoteDevice(ADDR);
        // The shadow keeps every registered LeScanCallback; calling them directly plays the part
        // of a device seen at rssi -42.
        for (BluetoothAdapter.LeScanCallback c : shadowOf(manager.getAdapter()).getLeScanCallbacks())
            c.onLeScan(dev, -42, new byte[0]);
        assertEquals(List.of(dev, -42), found);
        ble.scan(false, cb);
        // scan(false) with the same callback must unregister it.
        assertTrue(shadowOf(manager.getAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void uartServiceConnectsWritesReceivesAndDisconnects() throws Exception {
        List<String> actions = new ArrayList<>();
        List<byte[]> received = new ArrayList<>();
        // Receiver for the service's four broadcast actions; it logs their order and keeps each
        // EXTRA_DATA payload.
        IntentFilter filter = new IntentFilter(xbled.ACTION_GATT_CONNECTED);
        filter.addAction(xbled.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(xbled.ACTION_DATA_ONRECV);
        filter.addAction(xbled.ACTION_GATT_DISCONNECTED);
        ctx.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                actions.add(i.getAction());
                if (i.hasExtra(xbled.EXTRA_DATA)) received.add(i.getByteArrayExtra(xbled.EXTRA_DATA));
            }
        }, filter, Context.RECEIVER_EXPORTED);

        // Created through Robolectric without a binding; initialize is handed the manager
        // directly.
        xbled service = Robolectric.buildService(xbled.class).create().get();
        assertTrue(service.initialize(manager));
        assertTrue(service.connect(ADDR));
        BluetoothDevice dev = manager.getAdapter().getRemoteDevice(ADDR);
        // connect must have opened a GATT client on the shadow device; it is the first in the
        // list.
        BluetoothGatt gatt = shadowOf(dev).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        service.write("early".getBytes(), 5);
        // A write before services are discovered must send nothing.
        assertNull(shadowGatt.getLatestWrittenBytes());

        // A UART service with a writable, notifying TX characteristic is offered for discovery
        // before the connection is reported.
        BluetoothGattService uart = new BluetoothGattService(xbled.UART_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(xbled.TX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        uart.addCharacteristic(tx);
        shadowGatt.addDiscoverableService(uart);
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting the connection must yield ACTION_GATT_CONNECTED and then
        // ACTION_GATT_SERVICES_DISCOVERED, both seen only once the looper idles.
        assertEquals(List.of(xbled.ACTION_GATT_CONNECTED, xbled.ACTION_GATT_SERVICES_DISCOVERED), actions);

        BluetoothGattCallback callback = shadowGatt.getGattCallback();
        List<String> writes = new ArrayList<>();
        // Records each value written, then forwards to the service's own callback so the service
        // still learns that each write completed.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                writes.add(new String(c.getValue()));
                callback.onCharacteristicWrite(g, c, status);
            }
        });
        byte[] text = "hello world, this is long text".getBytes();
        service.write(text, text.length);
        // The 30-byte text goes out in writes of at most 16 bytes: 16 + 14.
        assertEquals(List.of("hello world, thi", "s is long text"), writes);
        shadowGatt.setGattCallback(callback);

        // A notification on TX must become an ACTION_DATA_ONRECV broadcast carrying the value in
        // EXTRA_DATA.
        tx.setValue("notified".getBytes());
        callback.onCharacteristicChanged(gatt, tx);
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // subList(2, 4) skips the two connection-phase actions.
        assertEquals(List.of(xbled.ACTION_DATA_ONRECV, xbled.ACTION_GATT_DISCONNECTED), actions.subList(2, 4));
        assertEquals("notified", new String(received.get(0)));

        // A refused write, and a link that drops while a write waits, end write().
        shadowGatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        assertTrue(ends(() -> service.write(text, text.length)));
        shadowGatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // Instead of completing the write, this callback reports a disconnect, which must release
        // the waiting write.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
        assertTrue(ends(() -> service.write(text, text.length)));
    }

    /**
     * Runs r on a daemon thread and reports whether it finished within 5 seconds; a hung write
     * leaves the thread running but cannot keep the JVM alive.
     */
    static boolean ends(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        t.join(5000);
        return !t.isAlive();
    }
}
