package dvl.core.protocolspec;

public class jxprotocolspec {
	ixprotocolspec ips = null;
	public jxprotocolspec(ixprotocolspec i) {
		ips = i;
	}
	
	/*****************************************************************
	 * FUNC	:	getContents
	 * DESC	:	소켓버퍼에 잡혀진 데이터를 프로토콜 스펙에 의거해서 사용할 프로토콜을 분리한다.
	 * PARAMS	:	in : sd	--> Socket Descriptor
	 *                     src	--> Source Buffer
	 *                     len	--> Source Buffer Length
	 *                     ip	--> Source IP
	 *                     port	--> Source Port
	 *                     stx	--> Start Byte
	 *                     etx	--> End Byte
	 *                     cbo  ---> parser object
	 *                     promiscuos 1이면 프로토콜 분리없이 TCP 메시지를 보낸다.
	 *       out: out	--> Result Buffer
	 *            olen	--> Result Buffer Length
	 *            tmp	--> Scrap Buffer
	 *            pos	--> Scrap Buffer Length
	 * RETURN	:	0
	 ****************************************************************/

	public int getContents( int sd, byte[] src, int len, byte[] out, int[] olen, byte[] tmp, int[] pos, byte[] ip, short port, byte stx, byte etx, Object cbo, int promiscuos ) {
		// Passes src through unframed and leaves tmp and pos untouched.
		if( promiscuos == 1 ) {
			ips.setContents(sd, src, len, ip, port, cbo);
			return 0;
		}

		getProtocol(sd, src, len, out, olen, tmp, pos, ip, port, stx, etx, cbo);
		return 0;

	}
	
	private int getProtocol( int sd, byte[] src, int len, byte[] out, int[] olen, byte[] tmp, int[] pos, byte[] ip, short port, byte stx, byte etx, Object cbo ) {
		int stx_pos = 0;
		int etx_pos = 0;
		boolean found_etx = false;
		byte[] psrc;
		int  plen;

		/***** FIRST STEP : 일시적으로 끊기는 프로토콜을 피기백킹 
		*       [IN] -> src[0]<stx>src'</stx>........</stx>src[len-1]
		*       [INTER] -> Scrap = <stx>src'' 
		*/

		
		if (len < 0 || len > src.length) {
			return 0;
		}

		// pos[0] is the length of the unfinished frame kept in tmp from the previous call. It
		// resets to 0 when tmp cannot also hold len new bytes.
		if (pos[0] < 0 || pos[0] > tmp.length - len) {
			pos[0] = 0;
		}

		// New bytes go after the kept tail, so a frame split across reads is parsed whole.
		if (pos[0] > 0 ) {
			//STEP(2-1) 버퍼를 enqueue한다.
			System.arraycopy(src, 0, tmp, pos[0], len);
			//<SOURCE_BUFFER>
			psrc = tmp; //한번 복사를 줄임
		}
		else {
			//<SOURCE_BUFFER>
			psrc = src; //한번 복사를 줄임
		}
		
		plen = len + pos[0];

		/***** SECOUND STEP : 피기백된 데이터+이번에 들어온 데이터에 대해서 프로토콜의 다발을 처리한다. */
		for (int i = 0; i < plen; i++) {
			// A new stx drops any unterminated frame before it.
			if (psrc[i] == stx) {
				stx_pos = i;
				found_etx = false;
				pos[0] = 0;
			}
			
			if (psrc[i] == etx) {
				etx_pos = i;
				// Both markers are counted: stx at 3 and etx at 7 give 5 bytes. An etx with no stx
				// before it frames from index 0.
				olen[0] = etx_pos - stx_pos + 1;
				// A frame longer than out is dropped.
				if (olen[0] > 0 && olen[0] <= out.length) {
					System.arraycopy(psrc, stx_pos, out, 0, olen[0]);
					
					this.ips.setContents(sd, out, olen[0], ip, port, cbo);
				}

				etx_pos = stx_pos = 0;
				found_etx = true;
				// -1 so that the increment below leaves pos at 0 for the byte after etx.
				pos[0] = -1;
			}
			pos[0]++;
		} /* for... */

		/***** 3rd STEP : etx 를 못찾았으므로 해당 데이터를 보관한다. */
		if (found_etx == false ) {
			if (pos[0] > plen - stx_pos) {
				pos[0] = plen - stx_pos;
			}
			// One spare byte is needed for the terminating zero, hence < tmp.length.
			if (pos[0] >= 0 && pos[0] < tmp.length) {
				System.arraycopy(psrc, stx_pos, tmp, 0, pos[0]);
				tmp[ pos[0] ] = '\0';
			}
			else {
				pos[0] = 0;
			}
		}

		return 0;
	}


}
