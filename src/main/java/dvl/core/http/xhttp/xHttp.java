/*
 * Adapts jxhttppack event callbacks to an IxHttp listener, passing on non-empty responses and
 * every status except eCONNECTED. A connected status starts the transfer instead of reaching the
 * listener. Callers create it with a listener, call open with a URL, and later call close, which
 * stops a started transfer before closing it.
 */
package dvl.core.http.xhttp;

import dvl.core.http.xHttpCode;
import dvl.core.http.jxhttp.ixhttpevent;
import dvl.core.http.jxhttp.jxhttppack;

public class xHttp implements ixhttpevent {
	jxhttppack mHTTP;
	IxHttp		iHTTP;

	public xHttp(IxHttp i) {
		mHTTP = null;
		iHTTP = null;
		try {
			iHTTP = i;
			mHTTP = new jxhttppack(this);
		} 
		catch (Exception e) {}
	}
	
	@Override
	public void onResponse(byte[] res, int slen) {
		try
		{
			if (slen > 0) {
				iHTTP.onHttpResponse(res, slen);
			}
		}
		catch (ArrayIndexOutOfBoundsException exp)
		{
			System.out.println( "onResponse ArrayIndexOutOfBoundsException" );
			exp.printStackTrace();
		}
		catch (Exception exp)
		{
			System.out.println( "onResponse Exception" );
			exp.printStackTrace();
		}
	}
	
	@Override
	public int onStatusInd(int status, String statusText) {
		// The listener never receives eCONNECTED, and the return value is 0 whatever the listener
		// returns.
		if (status == xHttpCode.eCONNECTED) {
			System.out.println( "onStatusInd eCONNECTED" );
			mHTTP.start();
		}
		else {
			iHTTP.onHttpStatusInd(status, statusText);
		}
		return 0;
	}
	
	public void open(String url) {
		try {
			mHTTP.open(url);
		} 
		catch(Exception e){}
	}
	
	public void close() {
		try {
			if (mHTTP.isStarted() == true)
				mHTTP.stop();

			mHTTP.close();
		} 
		catch(Exception e){}
	}
}
