/*
 * Callback contract for receiving HTTP response bytes and connection status codes.
 */
package dvl.core.http.xhttp;

public interface IxHttp {
	void onHttpResponse(byte[] res, int slen);
	int onHttpStatusInd(int code, String status_text);
}
