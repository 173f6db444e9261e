/*
 * BroadcastReceiver whose constructor-given type selects which intents it interprets, forwarding
 * the result to an ixbroadcastreceiver. LOCAL_DEV_STATUS reads the adapter state.
 * REMOTE_DEV_STATUS turns discovery started and finished into status 1 and 0. REMOTE_DEV_SEARCH
 * reports each found device's name and address.
 */
package dvl.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class xbroadcastreceiver extends BroadcastReceiver {

    int type;
    ixbroadcastreceiver ixbr;

    public xbroadcastreceiver(ixbroadcastreceiver i, int type) {
        this.type = type;
        this.ixbr = i;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            if (type == xbluetoothcommon.LOCAL_DEV_STATUS) {
                // A missing state extra arrives as -1.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                ixbr.onStatusInd(state, "");

            } else if (type == xbluetoothcommon.REMOTE_DEV_STATUS) {
                // Any other action reaching this type is ignored.
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                    ixbr.onRemoteSearchStsInd(xbluetoothcommon.REMOTE_DEV_STATUS, "");
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    ixbr.onRemoteSearchStsInd(xbluetoothcommon.LOCAL_DEV_STATUS, "");
                }
            } else if (type == xbluetoothcommon.REMOTE_DEV_SEARCH) {

                String remote_dev_name;
                BluetoothDevice remote_dev;

                // The name is null when the intent carries none, while the address is read from
                // the device extra.
                remote_dev_name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                remote_dev = intent.getParcelableExtra((BluetoothDevice.EXTRA_DEVICE));

                    ixbr.onRemoteSearchInd(xbluetoothcommon.LOCAL_DEV_STATUS, remote_dev_name, remote_dev.getAddress());
            }
    }
}
