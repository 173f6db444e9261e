/*
 * Opens an HttpURLConnection with 10-second connect and read timeouts, reports its response status
 * to an ixhttp callback, can write a request body, and then streams the response back in chunks.
 * open must run first, because req and run both use the connection it stores. run is meant for its
 * own thread: it sends each chunk read into the 1024-byte buffer to onResponse, then sends
 * eREADCOMPLETE at end of stream or eEXCEPTION on an I/O error. The volatile _started flag lets
 * other threads see whether that loop is live, and close shuts the streams that req and run
 * opened.
 */
package dvl.core.http.jxhttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import dvl.core.http.xHttpCode;

public class jxhttp implements Runnable {
	
	private ixhttp ihttp=null;
	
	private URL _url=null;
	private HttpURLConnection _conn=null;
	private InputStream _is=null;
	private OutputStream _os=null;
	/**
	 * One buffer reused for every read; onResponse receives this same array, so the next read
	 * overwrites its contents.
	 */
	private byte[] _read=null;
	/**
	 * 1 while run's read loop is active, 0 otherwise; it is volatile so that isStarted sees the
	 * change from another thread.
	 */
	private volatile byte _started=0;
	
	private ReadableByteChannel _rbc=null;
	
	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private static int DEFAULT_TIMEOUT=10000;
	private static int BUF_SIZE    =1024;
	
	
	public jxhttp(ixhttp i)
	{
		ihttp=i;
	}
	public void open(String url)
	{
		    try {
		    	  _url=new URL(url);
		    	  
		    	  _read=new byte[BUF_SIZE];
		    	  
				 _conn = (HttpURLConnection) _url.openConnection();
				 if(_conn==null)
				 {
					 ihttp.onStatusInd(xHttpCode.eCONNFAIL, null);
				 }
				 
				 _conn.setConnectTimeout(DEFAULT_TIMEOUT);
				 _conn.setReadTimeout(DEFAULT_TIMEOUT);

				 _conn.setDoInput(true);
				 _conn.setDoOutput(true);	
				
	  
				// getResponseCode connects and waits for the status line, so open can block for up
				// to the timeouts before it reports.
				int status_code = _conn.getResponseCode();
				String rmsg=_conn.getResponseMessage();
				
				
				 ihttp.onStatusInd(status_code,rmsg);
		    
		    } catch (MalformedURLException e) 
			{
		    	ihttp.onStatusInd(xHttpCode.eEXCEPTION, null);
				System.out.println("jHTTP Open MalformedURLException");
			} catch (IOException e) 
			{
				ihttp.onStatusInd(xHttpCode.eEXCEPTION, null);
			    System.out.println("jHTTP Open IOException");
				e.printStackTrace();
			}
	   
	}
	public void close()
	{
		try 
		{
			System.out.println("Close");
			if(_is!=null)
				_is.close();
			if(_os!=null)
				_os.close();
			
		} catch (IOException e) {
			System.out.println("jHTTP Close IOException");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes the string's bytes in the platform default charset and flushes them; a failure is
	 * reported as eEXCEPTION instead of being thrown.
	 */
	public void req(String uri)
	{
		try 
		{

			_os=_conn.getOutputStream();
			_os.write(uri.getBytes());
			
			_os.flush();

		} catch (MalformedURLException e) 
		{
			ihttp.onStatusInd(xHttpCode.eEXCEPTION, null);
			System.out.println("Req jHTTP MalformedURLException");
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			ihttp.onStatusInd(xHttpCode.eEXCEPTION, null);
			System.out.println("Req jHTTP IOException");
			e.printStackTrace();
		}
	}

	

	/**
	 * Returns when the stream ends, when the thread is interrupted between reads, or on an I/O
	 * error; _started is cleared on every one of these exits.
	 */
	@Override
	public void run() {
		int len=0;
		ByteBuffer buf;
		
		try 
		{
			_is = _conn.getInputStream();
			_rbc=Channels.newChannel(_is);
			// Set only after the input stream is obtained, so isStarted stays false if
			// getInputStream fails.
			_started=1;
			
			buf=ByteBuffer.wrap(_read);
			
		while(!Thread.currentThread().isInterrupted())
		{
			
			len=_rbc.read(buf);
			
			// Flip so that the bytes just read sit at positions 0 to len of the wrapped _read
			// array.
			buf.flip();
			
			if(len<0)
			{
				System.out.println("read break");
				break;
			}
			else
				
			{
				// 읽어진 데이터 임시 변수로 복사 first data
				buf.get(_read,0,len);
			
				ihttp.onResponse(_read, len);
				
				// make the whole buffer available for the next read
				buf.clear();
			}
			
			if(len<0)break;
	
		}
			ihttp.onStatusInd(xHttpCode.eREADCOMPLETE, null);
			System.out.println("Thread Stopped");
		
		} catch (MalformedURLException e) 
		{
			ihttp.onStatusInd(xHttpCode.eEXCEPTION, null);
			System.out.println("run jHTTP MalformedURLException");
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			ihttp.onStatusInd(xHttpCode.eEXCEPTION, null);
			System.out.println("run jHTTP IOException");
			e.printStackTrace();
		}
		_started=0;
		System.out.println("Thread Exit");
	}
	
		/**
		 * True only between obtaining the input stream and leaving run.
		 */
		public boolean isStarted()
		{
			if(_started==0)
				return false;
			return true;
		}
		/**
		 * Any exception, InterruptedException included, ends the sleep early and is ignored.
		 */
		public void sleep(long term)
		{
	 		try {
				Thread.sleep(term);
			} catch (Exception e) {
			
			}
		}
}
