/*
 * Callbacks on the caller's side; jxhttppack passes every ixhttp callback it receives on to these.
 */
package dvl.core.http.jxhttp;

public interface ixhttpevent {
	public void onResponse(byte [] buf,int ilen);
	public int onStatusInd(int code,String smsg);
}
