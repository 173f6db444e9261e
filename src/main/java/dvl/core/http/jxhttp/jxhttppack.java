/*
 * Owns a jxhttp and the thread that runs its reader loop, and passes every callback on to an
 * ixhttpevent. open creates the jxhttp, so it must come before start, req, close and isStarted.
 * stop interrupts the reader thread and waits for it to finish.
 */
package dvl.core.http.jxhttp;

public class jxhttppack implements ixhttp{
	private ixhttpevent ifHTTPEvent;
	
	private jxhttp mHTTP;
	private Thread _thr;
	
	@Override
	public void onResponse(byte[] buf, int ilen) {
		ifHTTPEvent.onResponse(buf, ilen);
	}

	@Override
	public int onStatusInd(int code, String smsg) {
		return ifHTTPEvent.onStatusInd(code,smsg);
	}

	public jxhttppack(ixhttpevent e)
	{
		ifHTTPEvent=e;
	}
	
	public void open(String url)
	{
		mHTTP=new jxhttp(this);
		mHTTP.open(url);
	}
	
	public void start(){
		
		_thr=new Thread(mHTTP);
		_thr.start();
	}
	
	public void req(String uri)
	{
		mHTTP.req(uri);
	}
	public void stop()
	{
		try {
			_thr.interrupt();
			_thr.join();
		} catch (Exception e) {
		}
		
	}
	public void close()
	{
		mHTTP.close();
	}
	

	public boolean isStarted()
	{
		return mHTTP.isStarted();
	}
	
}
