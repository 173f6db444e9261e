/*
 * Wraps a NIO SocketChannel that connects, sends in 1024-byte pieces, receives, and reports
 * through an ixsocket callback. send and recv do nothing until connect has opened a channel. run
 * repeatedly calls recv and hands each chunk to onResponse until end of stream or until _thrf is
 * cleared, then reports status -1 and closes the channel.
 */
package dvl.core.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class jxsocket implements Runnable{
	/**
	 * Send and receive buffers are both this size; send writes longer data in pieces of this size.
	 */
	private static int BUF_SIZE = 1024;
	
	private ixsocket _isocket = null;
	private SocketChannel _socket = null;
	private SocketAddress _addr = null;
	
	private ByteBuffer _sbuf = null;
	private ByteBuffer _rbuf = null;
	private byte[] __rbuf;
	
	/**
	 * Loop flag for run: it is set to 1 when run starts, and any other value ends the loop after
	 * the current recv.
	 */
	public int _thrf = 0;
	
	public jxsocket( ixsocket i ) {
		this._isocket = i;
		
		__rbuf = new byte[BUF_SIZE];
		this._sbuf = ByteBuffer.allocateDirect(BUF_SIZE);
		this._rbuf = ByteBuffer.allocateDirect(BUF_SIZE);
	}
	
	public int connect( String host, short port, boolean block_mode ) {
		int err = 0;
		int i = 0;
		
		try {
			_socket = SocketChannel.open();
			_socket.configureBlocking( block_mode );		
			// Masking turns a negative short back into the intended port; for example (short)65000
			// is -536, which becomes 65000.
			_addr = new InetSocketAddress( InetAddress.getByName(host), port & 0xFFFF );
			_socket.connect(_addr);
			
			// 접속 완료될 때까지 기다린다. [ 5 초간 ]
			for (i = 0; !_socket.finishConnect() && i < 10; i++) {
				// Sent once per unfinished poll. In blocking mode connect has already completed,
				// so finishConnect is true at once and this status is never reported.
				this._isocket.onStatusInd(-9003, "CONNECTING");
				Thread.sleep(500);
				err = -1;
			}
			if (_socket.isConnected()) {
				this._isocket.onStatusInd(0, "CONNECTED");
				err = 0;
			}
			else {
				err = -1;
			}
		}
		catch (IOException e) { 
			e.printStackTrace();
			err = -1;
		}
		catch (InterruptedException exp) {
			exp.printStackTrace();
			err = -1;
		}
		// A channel that did not connect is closed.
		if( err != 0 && _socket != null ) {
			try { _socket.close(); } catch (IOException e) { }
		}
		
		return err;
	}
	
	public void disconnect() throws IOException {
		this._socket.close();
		this._isocket.onStatusInd(-9001, "DISCONNECTED");
	}
	
	public int send(byte[] buf, int len) {
		int sent = 0;

		try {
			if( this._socket == null ) {
				return sent;
			}
			
			// For len 2500 the pieces are 1024, 1024 and 452 bytes; the loop also stops if the
			// channel is no longer connected.
			for (int off = 0; off < len && this._socket.isConnected(); off += BUF_SIZE) {
				this._sbuf.put(buf, off, Math.min(BUF_SIZE, len - off));
				this._sbuf.flip();
				// A non-blocking write may take only part of the buffer.
				while (this._sbuf.hasRemaining())
					sent += this._socket.write(this._sbuf);
				this._sbuf.clear();
			}
		} 
		catch (IOException exp) {
			exp.printStackTrace();
		}
		return sent;
	}
	
	public int recv(byte[] buf, int len) {
		int rcvd = 0;
		
		try {
			if( this._socket == null ) {
				return rcvd;
			}
			
			if (this._socket.isConnected()) {
				this._rbuf.clear();
				// Reads no more than len bytes, so buf may be shorter than BUF_SIZE.
				this._rbuf.limit(Math.min(len, BUF_SIZE));
				rcvd = _socket.read(this._rbuf);

				if ( rcvd > 0) {
					this._rbuf.flip();
					this._rbuf.get(buf, 0, rcvd);
				} 
				else if (rcvd < 0) {
					rcvd = -1;
				}
			}
		} 
		catch (IOException e) { 
			e.printStackTrace();
			rcvd = -1;
		}
		// Result is the number of bytes read. It is 0 when there is no channel, when the channel
		// is not connected, or when a non-blocking read found nothing. It is -1 at end of stream
		// or on an IOException.
		return rcvd;
	}
	
	public void run() {
		int e = 0;
		_thrf = 1;
		while( _thrf == 1 ) {
			e = this.recv(__rbuf, BUF_SIZE);
			if( e > 0 ) {
				this._isocket.onResponse( __rbuf, e );
				_rbuf.clear();
			}
			else if( e < 0 ) {
				_thrf = 0;
			}
		}
		
		this._isocket.onStatusInd(-1, "THREAD DESTROY");
		try {
			this._socket.close();
		} catch (IOException exp) {
			exp.printStackTrace();
		}
	}
}
