/*
 * Callbacks xbluetooth uses to deliver received bytes, status codes and bonded devices.
 */
package dvl.core.bluetooth;

public interface ixbluetooth {
    public void onResponse(byte[] buf, int len);
    public int onStatusInd(int status, String msg);
    public void onPairedDevs(String name, String address);
}
