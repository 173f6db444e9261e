/*
 * Callback that receives one extracted message plus its socket, address and port.
 */
package dvl.core.protocolspec;

public interface ixprotocolspec {
	public int setContents(int sd, byte[] src, int len, byte[] ip, short port, Object cbo );
}
