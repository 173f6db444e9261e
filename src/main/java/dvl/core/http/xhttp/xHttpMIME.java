/*
 * Receives HTTP data through jxhttppack, decodes it with jxmime, and passes only parts whose
 * content type is image/jpeg to an IxHttpMIME listener. A connected status starts the transfer and
 * is not forwarded; other statuses go to the listener. Callers open a URL and later close, which
 * stops a started transfer first.
 */
package dvl.core.http.xhttp;

import dvl.core.http.xHttpCode;
import dvl.core.http.jxhttp.IxHttpMIME;
import dvl.core.http.jxhttp.ixhttpevent;
import dvl.core.http.jxhttp.jxhttppack;
import dvl.core.http.jxhttp.jxmime;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class xHttpMIME implements ixhttpevent
{
	/**
	 * Size of mResBuf: 75 * 12 * 1024 = 921,600 bytes, which receives each decoded part.
	 */
	static int JPEG_BUF_SIZE = 75 * 12 * 1024;
	static int CONTENT_TYPE_LEN = 128;
	static String CONTENT_TYPE_IMAGE_JPEG = "image/jpeg";

	jxhttppack mHTTP;
	jxmime mMIME;
	IxHttpMIME iHTTP;
	/**
	 * One buffer is reused for every part, so the listener should use or copy the bytes before its
	 * callback returns.
	 */
	byte[] mResBuf;
	byte[] mContentType;
	private final Lock lock = new ReentrantLock();
	
	public xHttpMIME( IxHttpMIME i )
	{
		mHTTP = null;
		mMIME = null;
		iHTTP = null;
		try
		{
			iHTTP = i;
			mHTTP = new jxhttppack( this );
			mMIME = new jxmime();
			mResBuf = new byte[ JPEG_BUF_SIZE ];
			mContentType = new byte[ CONTENT_TYPE_LEN ];
		} 
		catch ( Exception e )
		{
		}
	}
	
	@Override
	public void onResponse( byte[] res, int slen )
	{
		try
		{
			// 전달된 데이터가 존재하는가
			if ( slen > 0 )
			{
				// [ MIME ] 전달된 데이터를 파싱한다.
				int olen = mMIME.getContents( res, slen, mResBuf, mContentType );
				if ( olen > 0 )
				{
					{
						// Only the first 10 characters, the length of image/jpeg, are compared, so
						// a value such as image/jpeg;charset=x still matches.
						String ct = new String( mContentType, 0, CONTENT_TYPE_IMAGE_JPEG.length() );
						if ( CONTENT_TYPE_IMAGE_JPEG.equalsIgnoreCase( ct ) )
						{
							lock.lock();
							try
							{
								System.out.println( "Length : " + olen );

								// [ INTERFACE ] 이미지 데이터
								iHTTP.onHttpMIMEResponse( mResBuf, olen );
							}
							finally
							{
								lock.unlock();
							}
						}
					}
				}
			}
		}
		catch ( ArrayIndexOutOfBoundsException exp )
		{
			System.out.println( "onResponse ArrayIndexOutOfBoundsException" );
			exp.printStackTrace();
		}
		catch ( Exception exp )
		{
			System.out.println( "onResponse Exception" );
			exp.printStackTrace();
		}
	}

	@Override
	public int onStatusInd( int status, String statusText )
	{
		if ( status == xHttpCode.eCONNECTED )
		{
			System.out.println( "onStatusInd eCONNECTED" );
			mHTTP.start();
		}
		else
		{
			iHTTP.onHttpMIMEStatusInd( status, statusText );
		}
		return 0;
	}

	public void open( String url )
	{
		try
		{
			mHTTP.open( url );
		}
		catch( Exception e )
		{
		}
	}

	public void close()
	{
		try
		{
			if ( mHTTP.isStarted() == true )
				mHTTP.stop();
			mHTTP.close();
		}
		catch ( Exception e )
		{
		}
	}
}
