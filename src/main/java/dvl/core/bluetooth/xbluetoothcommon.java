/*
 * Constants shared by the Bluetooth classes. The three receiver kinds double as xbr indices in
 * xbluetooth and as the type switch in xbroadcastreceiver. Connection states, scan commands and
 * broadcast action names follow them.
 */
package dvl.core.bluetooth;

public class xbluetoothcommon {

    /**
     * Also used as status values: xbroadcastreceiver reports discovery finished as 0 and started
     * as 1.
     */
    public final static int LOCAL_DEV_STATUS = 0;
    public final static int REMOTE_DEV_STATUS = 1;
    public final static int REMOTE_DEV_SEARCH = 2;

    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;

    public final static int BLE_SCAN_START = 60;
    public final static int BLE_SCAN_STOP = 61;

    public final static String ACTION_GATT_CONNECTED           = "LE_ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED        = "LE_ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "LE_ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE           = "LE_ACTION_DATA_AVAILABLE";
    public final static String ACTION_DATA_WRITE_COMPLETE      = "LE_ACTION_DATA_WRITE_COMPLETE";
    public final static String EXTRA_DATA                      = "LE_EXTRA_DATA";

}
