/*
 * Drives xbluetooth and xbroadcastreceiver against Robolectric's shadow Bluetooth adapter, devices
 * and sockets. Every callback becomes a string on the events queue, and next waits up to 10
 * seconds for the following one, returning null on timeout, so the tests assert events in the
 * order they are emitted. The classic test depends on the order of its steps: enable while the
 * adapter is off, switch it on, list bonded devices, then connect, exchange data and disconnect.
 * The broadcast test sends intents that reach the receivers only after the main looper is idled.
 */
package dvl.core.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 8 on Robolectric's Bluetooth adapter and remote device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    static final String ADDR = "00:11:22:33:44:55";
    BlockingQueue<String> events = new LinkedBlockingQueue<>();

    String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void classicBluetoothConnectsReadsWritesAndDisconnects() throws Exception {
        xbluetooth bt = new xbluetooth(new ixbluetooth() {
            public void onResponse(byte[] buf, int len) {
                events.add(new String(buf, 0, len));
            }

            public int onStatusInd(int status, String msg) {
                events.add("status " + status);
                return 0;
            }

            public void onPairedDevs(String name, String address) {
                events.add(name + " " + address);
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        UUID spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // With the adapter still off, enable returns 0 but already sets up the enable filter and
        // the receiver in xbr[0].
        assertEquals(0, bt.enable(spp, null));
        assertNotNull(bt.enableFilter);
        assertNotNull(bt.xbr[0]);
        bt.connect(ADDR); // no socket while the adapter is off
        // The failed connect arrives through onStatusInd as -9999.
        assertEquals("status -9999", next());
        shadowOf(adapter).setEnabled(true);
        // Once the shadow adapter is on, enable returns 1.
        assertEquals(1, bt.enable(spp, null));

        BluetoothDevice dev = adapter.getRemoteDevice(ADDR);
        shadowOf(dev).setName("dev1");
        // getPairedDevs must report each bonded device through onPairedDevs as name and address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
        bt.getPairedDevs();
        assertEquals("dev1 " + ADDR, next());

        bt.connect(ADDR);
        // Bytes fed into the connected shadow socket's input must come back through onResponse;
        // next waits, which allows delivery from another thread.
        shadowOf(bt.btsock[0]).getInputStreamFeeder().write("from remote".getBytes());
        assertEquals("from remote", next());
        bt.OnWrite("to remote".getBytes(), 9);
        byte[] sent = new byte[9];
        // The 9 bytes passed to OnWrite must appear on the shadow socket's output sink.
        shadowOf(bt.btsock[0]).getOutputStreamSink().read(sent);
        assertArrayEquals("to remote".getBytes(), sent);
        bt.disconnect();
        String last;
        // Other statuses may come before -1, so events are drained until it appears or next times
        // out with null.
        do last = next(); while (last != null && !last.equals("status -1"));
        assertEquals("status -1", last);
    }

    @Test
    public void broadcastsReachTheirCallbacks() {
        Context ctx = RuntimeEnvironment.getApplication();
        ixbroadcastreceiver ibr = new ixbroadcastreceiver() {
            public int onStatusInd(int state, String msg) {
                events.add("state " + state);
                return 0;
            }

            public int onRemoteSearchStsInd(int status, String msg) {
                events.add("searching " + status);
                return 0;
            }

            public int onRemoteSearchInd(int status, String name, String address) {
                events.add("found " + status + " " + name + " " + address);
                return 0;
            }
        };
        IntentFilter discovery = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discovery.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Each receiver gets a mode constant that picks which callback its intents feed: adapter
        // state, discovery start and finish, or found devices.
        ctx.registerReceiver(new xbroadcastreceiver(ibr, xbluetoothcommon.LOCAL_DEV_STATUS),
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
        ctx.registerReceiver(new xbroadcastreceiver(ibr, xbluetoothcommon.REMOTE_DEV_STATUS),
                discovery, Context.RECEIVER_EXPORTED);
        ctx.registerReceiver(new xbroadcastreceiver(ibr, xbluetoothcommon.REMOTE_DEV_SEARCH),
                new IntentFilter(BluetoothDevice.ACTION_FOUND), Context.RECEIVER_EXPORTED);

        // Broadcasts are queued on the main looper and reach receivers only at the idle call
        // below.
        ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR))
                .putExtra(BluetoothDevice.EXTRA_NAME, "dev1"));
        ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Expected mapping: STATE_ON passes through as the state, discovery start and finish
        // become 1 and 0, and a found device reports 0 with the EXTRA_NAME and the device address.
        assertEquals(List.of("state " + BluetoothAdapter.STATE_ON, "searching 1", "found 0 dev1 " + ADDR, "searching 0"),
                List.copyOf(events));
    }
}
