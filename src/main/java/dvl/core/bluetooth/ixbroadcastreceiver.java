/*
 * Callbacks xbroadcastreceiver invokes for adapter state, discovery start and finish, and each
 * found device.
 */
package dvl.core.bluetooth;

public interface ixbroadcastreceiver {
    public int onStatusInd(int state, String msg);
    public int onRemoteSearchStsInd(int status, String msg);
    public int onRemoteSearchInd(int status, String name, String address);
}
