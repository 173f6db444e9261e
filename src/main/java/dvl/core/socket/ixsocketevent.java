/*
 * Listener to which jxsocketpack forwards received bytes and socket status codes.
 */
package dvl.core.socket;

public interface ixsocketevent {
	public void onResponse( byte[] res, int len );
	public int onStatusInd( int status, String msg );
}
