/*
 * Callbacks through which CxHttp passes on HTTP response bytes and status.
 */
package dvl.core;

public interface ICxHttp {
    public void onHttpResponse(byte[] buf, int len);
    public void onHttpStatus(int status, String msg);
}
