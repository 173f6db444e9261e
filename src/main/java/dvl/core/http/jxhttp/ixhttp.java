/*
 * jxhttp sends each chunk it reads to onResponse and each status or error code to onStatusInd.
 */
package dvl.core.http.jxhttp;

public interface ixhttp {
	public void onResponse(byte [] buf,int ilen);
	public int onStatusInd(int code,String smsg);
}
