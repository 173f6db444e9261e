/*
 * Pairs a jxsocket with an ixsocketevent listener and forwards its data and status callbacks
 * unchanged. In non-blocking mode a successful connect starts a thread running the socket's
 * receive loop. In blocking mode no thread is started, and callers read with recv.
 */
package dvl.core.socket;

import java.io.IOException;

public class jxsocketpack implements ixsocket { 
	private ixsocketevent _evt;
	private jxsocket _sock;
	private Thread _thr;
	
	public void onResponse( byte[] res, int len) { 
		this._evt.onResponse( res, len );
	}

	public int onStatusInd(int status, String msg) { 
		this._evt.onStatusInd( status, msg );
		return 0;
	}
	
	public jxsocketpack( ixsocketevent e ) { 
		this._evt = e;
		this._sock = new jxsocket( this );
	}
	
	public int connect( String url, int port, boolean blockmode ) {
		int e = this._sock.connect(url, (short) port, blockmode);
		if( blockmode == false ) {
			if( e == 0)
				{
				this._thr = new Thread(this._sock);
				this._thr.start();
				}	
		}
		return e;
	}
	
	public void disconnect() {
		// Clearing the flag first makes the receive loop exit once its current recv returns.
		this._sock._thrf = 0;
		try {
			this._sock.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int recv( byte[] buf, int len ) {
		return this._sock.recv(buf, len);
	}
	
	public int send( String buf ) {
		byte[] bytes = buf.getBytes();
		return this.send( bytes, bytes.length );
	}
	
	public int send( byte[] buf, int len ) {
		return this._sock.send(buf, len );
	}
	
}
