/*
 * Callback that jxsocket uses to deliver received bytes and status changes.
 */
package dvl.core.socket;

public interface ixsocket {
	public void onResponse(byte[] res, int len);
	public int onStatusInd(int status, String msg);
}
