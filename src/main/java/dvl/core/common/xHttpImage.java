package dvl.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

import dvl.core.CxHttp;
import dvl.core.ICxHttp;
import dvl.core.http.xHttpCode;

public class xHttpImage implements ICxHttp {
	/**
	 * Starting capacity is 640*360 = 230400 bytes; onHttpResponse enlarges it when needed.
	 */
	static int JPEG_BUF_SIZE = 640*360;
	CxHttp mHttp;
	Bitmap bmp,rebmp;
	BitmapFactory.Options opt;
	byte[] rsp = new byte[JPEG_BUF_SIZE];
	int rsp_pos = 0;
	IxHttpImage iImage;
	Drawable drawable;
	BitmapDrawable bmpd;
	Context ctx;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the bitmap callback
	 * runs on that thread.
	 */
	Handler mHTTPEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
        	System.out.println("onHTTPEventHandler In "+"handleMessage()");
			onHttpResponseProc((Bitmap)msg.obj);
		}
	};
	public xHttpImage(IxHttpImage i_img) {
		iImage = i_img;
		mHttp = new CxHttp(this);
		opt = new BitmapFactory.Options();
		opt.inSampleSize = 16;
	}
	public void getImage(String url_path) {
		// Bytes left from a request that ended without an image are dropped.
		rsp_pos = 0;
		mHttp.open(url_path);
	}
	/**
	 * The connection is closed only after the callback returns.
	 */
	public void onHttpResponseProc(Bitmap b1) {
		try
		{
			iImage.onBitmapRsp(b1);
			mHttp.close();
		}
		catch (Exception exp) {
			System.out.println("onHttpResponseProc Exception");
			exp.printStackTrace();
		}
	}
	// Appends each received chunk to the response buffer, enlarging it when needed
	public void onHttpResponse(byte[] buf, int len) {
		if (buf == null || len <= 0)
			return;
		// Clamps len so it never reads past the end of buf.
		len = Math.min(len, buf.length);
		// Uses long so rsp_pos + len cannot overflow; a chunk that would pass Integer.MAX_VALUE is
		// dropped.
		long needed = (long) rsp_pos + len;
		if (needed > Integer.MAX_VALUE)
			return;
		if (needed > rsp.length) {
			// Doubles the buffer, or grows to the exact need if that is larger. A full 230400-byte
			// buffer plus a 1000-byte chunk grows to 460800 bytes.
			long grown = Math.max((long) rsp.length * 2, needed);
			rsp = Arrays.copyOf(rsp, (int) Math.min(grown, Integer.MAX_VALUE));
		}
		System.arraycopy(buf, 0, rsp, rsp_pos, len);
		rsp_pos += len;
	}
	// Status -9003 marks a completed response; the buffered data is decoded and posted to the handler
	public void onHttpStatus(int status, String msg) {
		if (status == xHttpCode.eREADCOMPLETE) {
			Message smsg = mHTTPEventHandler.obtainMessage();
	        try {
				bmp = BitmapFactory.decodeByteArray(rsp, 0, rsp_pos);
	        		smsg.what = 0;
	        		smsg.obj = bmp;
	        		mHTTPEventHandler.sendMessage(smsg);
					// rsp_pos is reset only after the message is sent. If an exception is thrown,
					// the buffered bytes stay until the next getImage.
					rsp_pos = 0;
				
			}
	        catch (ArrayIndexOutOfBoundsException exp) {
				System.out.println("onResponse ArrayIndexOutOfBoundsException");
				exp.printStackTrace();
			}
	        catch (Exception exp) {
				System.out.println("onResponse Exception");
				exp.printStackTrace();
			}
		}
	}	

}
