/*
 * Wraps an xHttp built with this object as its callback. Calls to open and close go straight
 * through to it. Its response and status callbacks are relayed to the ICxHttp listener given at
 * construction, and each status is also printed.
 */
package dvl.core;

import dvl.core.http.xhttp.IxHttp;
import dvl.core.http.xhttp.xHttp;

public class CxHttp implements IxHttp {

    xHttp mHttp = null;
    ICxHttp iHttp = null;

    @Override
    public void onHttpResponse(byte[] buf, int len) {
        iHttp.onHttpResponse(buf, len);
    }

    @Override
    public int onHttpStatusInd(int status, String msg) {
        System.out.println("Status : " + status + " " + msg);
        iHttp.onHttpStatus(status, msg);
        return 0;
    }

    public CxHttp(ICxHttp listener) {
        iHttp = listener;
        mHttp = new xHttp(this);
    }

    public void open(String url) {
        mHttp.open(url);
    }
    public void close() {
        mHttp.close();
    }
}
