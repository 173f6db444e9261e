/*
 * Callbacks that receive MIME response bytes with their length, and status codes with messages.
 */
package dvl.core.http.jxhttp;

public interface IxHttpMIME {
	public void onHttpMIMEResponse(byte [] buf,int ilen);
	public int onHttpMIMEStatusInd(int code,String smsg);
}
