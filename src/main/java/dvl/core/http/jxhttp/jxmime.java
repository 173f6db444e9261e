/*
 * Splits a multipart byte stream, fed in one chunk per call, into its parts. One getContents
 * overload learns the boundary from the stream itself, finds each Content-Type header, returns the
 * previous part with its type, and carries the bytes after the header into the next call. The
 * other overload uses a boundary given through setBoundary, appends data to out until that
 * boundary appears, and locates the body after an image/jpeg header. Both overloads keep their
 * progress in the shared _buf, _buf_size and _buf_pos_check fields, so one stream should be fed,
 * in arrival order, through one overload only.
 */
package dvl.core.http.jxhttp;

import java.io.FileOutputStream;

public class jxmime {
	public static int BUF_SIZE=1024*900;
	public static int START_POS=0;
	public static int END_POS =1;
	public static int BUF_COUNT =2;
	public static int CONTENT_TYPE_TITLE_LEN=12;
	public static int CONTENT_TYPE_LEN=1024;
	/**
	 * getContentType accepts either of these bytes at each position, so a mix of cases also
	 * matches.
	 */
	public static byte[] CONTENT_TYPE_L={67,  79,  78,  84,  69,  78,  84,   45,  84,  89,  80,  69};  //CONTENT-TYPE//
	public static byte[] CONTENT_TYPE_S={99,  111, 110, 116, 101, 110, 116,  45,  116, 121, 112, 101};  //content-type//
	
	/**
	 * Boundary given by the caller; setBoundary must run before checkBoundary or the
	 * boundary-based getContents is used.
	 */
	private byte[] mBoundary;
	
	private byte[] _buf,_buf_check;
	private int _buf_size,_buf_pos,_buf_pos_check;
	private int _boundary_len;
	/**
	 * Boundary learned by getBoundary, zero-terminated, with its length kept in _boundary_len.
	 */
	private byte[] _boundary;
	private int[] _content_pos;
	/**
	 * Two type slots used in turn: one holds the header just found, the other the header of the
	 * part being returned.
	 */
	private byte[][] _content_type;
	private int[] _content_type_len;
	private byte _content_type_index;
	/**
	 * Slot 0 is the length of the last type value; slot 1 is the position where getContentType
	 * resumes its scan.
	 */
	private int[]  _pinfo;
	
	
	public jxmime()
	{
		_buf=new byte[BUF_SIZE];
		_buf_check=new byte[BUF_SIZE];
		_buf_size=0;
		_buf_pos=0;
		_buf_pos_check=0;
		
		_boundary_len=0;
		
		_boundary=new byte[CONTENT_TYPE_LEN];
		
		_content_type=new byte[BUF_COUNT][CONTENT_TYPE_LEN];
		_content_type_len=new int[BUF_COUNT];
		
		_content_pos=new int[2];
		_content_type_index=0;
			
		_pinfo=new int[2];
		_pinfo[0]=0;
		_pinfo[1]=0;
		
		_content_pos[START_POS]=0;
		_content_pos[END_POS]=0;
	}
	
	FileOutputStream _dbg;
	int _dbg_count=0;
	
	/**
	 * Every call writes to a new file named after a counter that grows by one per call; failures
	 * are ignored.
	 */
	public void DebugPrint(String msg)
	{
		try
		{
			_dbg=new FileOutputStream(_dbg_count+"_dbg.txt",true);
			
			_dbg.write(msg.getBytes());
			_dbg.write('\n');
			
			_dbg.flush();
			_dbg.close();
			_dbg_count++;
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void DebugPrint(byte[] buf,int pos,int size)
	{
		try
		{
			_dbg=new FileOutputStream(_dbg_count+"_dbg.txt",true);
			
			_dbg.write(buf,pos,size);
			
			_dbg.write('\n');
			
			
			_dbg.flush();
			_dbg.close();
			_dbg_count++;
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * size is the number of bytes left from pos; returns -1 if too few remain for mBoundary, 0 on
	 * the first mismatch, and otherwise mBoundary.length.
	 */
	public int checkBoundary(byte[] buf,int pos,int size)
	{
		int i=0;
		
		if(mBoundary.length>size)
			return -1;
		
		for(i=0;i<mBoundary.length;i++)
		{
			if(buf[i+pos]!=mBoundary[i])
				return 0;
		}
		return i;
	}
	public int setBoundary(byte[] buf,int size)
	{
	
		mBoundary=new byte[size];
		System.arraycopy(buf,0,mBoundary,0, size);
		
		return 0;
	}
	
	/**
	 * Scans backward from min(size, buf.length-1) for CR LF followed by two dashes, so the last
	 * such marker wins; if none is found, two dashes at indices 0 and 1 are accepted. The bytes
	 * after the marker, up to CR LF and at most 1023 of them, become _boundary. Returns the
	 * boundary's length, or 0 if no marker was found.
	 */
	public int getBoundary(byte[] buf,int size)
	{
		int i=0;
		int ii=0;
		boolean found=false;
		
		for(i=Math.min(size,buf.length-1);i>2;i--)
			{
			if(buf[i]==45 && buf[i-1]==45 && buf[i-2]==10 && buf[i-3]==13) // \r\n--
			{
				found=true;
				break;
			}
			}
		
		if(found==false && i==2)
		{
			i--;
			if(buf[i]==45 && buf[i-1]==45)
				found=true;
		}
		
		if(found)
		{
			i++;
			ii=0;
			while(true)
			{
				// Stops one byte early so that buf[i+1] stays in range, and keeps room for the
				// terminating zero.
				if(i+1>=size || ii>=_boundary.length-1)
					break;
				if((buf[i]==13) && (buf[i+1]==10)) // \r\n
					break;
				
				_boundary[ii]=buf[i];
				ii++;
				i++;
			}
			_boundary[ii]=0;
			_boundary_len=ii;
			return ii;
		}
		

		return ii;
	}
	
	/**
	 * Returns the index just past the blank line after a case-insensitive "Content-Type: " header
	 * whose value starts with type. Returns 0 if there is no such header, if the value would run
	 * past size, or if the blank line has not arrived yet.
	 */
	public int getContentHeader(byte[] src,int size,String type)
	{
		int _len,_pos,i;
		_pos=0;
		_len=type.length();
		
		String temp;
		for(i=0;i+13<size;i++)
		{
			
			if(( (src[i]=='C')||(src[i]=='c') )                 && //0
			    ( (src[i+1]=='O')||(src[i+1]=='o') )            && //1
			    ( (src[i+2]=='N')||(src[i+2]=='n') )            && //2
			    ( (src[i+3]=='T')||(src[i+3]=='t') )            && //3
			    ( (src[i+4]=='E')||(src[i+4]=='e') )            && //4
			    ( (src[i+5]=='N')||(src[i+5]=='n') )            && //5
			    ( (src[i+6]=='T')||(src[i+6]=='t') )            && //6
			    ( src[i+7]=='-' )                               && //7
			    ( (src[i+8]=='T')||(src[i+8]=='t') )            && //8
			    ( (src[i+9]=='Y')||(src[i+9]=='y') )            && //9
			    ( (src[i+10]=='P')||(src[i+10]=='p') )          && //a
			    ( (src[i+11]=='E')||(src[i+11]=='e') )          && //b
			    ( src[i+12]==':')                               && //c
			    ( src[i+13]==' '))                              {//d
			
				if(i+14+_len>size)
					break;
				
				temp=new String(src,i+14,_len);
				
				// A header with a different value is skipped, and the scan goes on to the next
				// one.
				if(type.compareToIgnoreCase(temp)==0)
				{
					i=i+14+_len;
					
					while(true)
					{
						if(i+3>=size)
							return 0;
						if((src[i]==13) && (src[i+1]==10)&&(src[i+2]==13)&&(src[i+3]==10)) // \r\n\r\n
							break;
						i++;
					}
					_pos=i+4;
					
					
					break;
				}
				
			}
			
		}	//for
		
		return _pos;
	}

	
	/**
	 * Resumes at pinfo[1]. ctl counts the name letters still to match and _ctl counts the bytes
	 * since the match began, so the two differ as soon as a byte breaks the match, and the search
	 * then restarts. On success the value is copied into type with a zero after it, its length
	 * goes to pinfo[0], and the index past the next blank line is returned; otherwise the return
	 * is 0.
	 */
	public int getContentType(byte[] src,int size,byte[] type,int[] pinfo)
	{
		int i=0;
		int ctl=CONTENT_TYPE_TITLE_LEN; // length of "CONTENT-TYPE"
		int e=0;
		boolean found=false;
		int _ctl=ctl;
		int ii=0;
		
		for(i=pinfo[1];i<size;i++)
		{
			
			// While no match is in progress, pinfo[1] follows the scan, so a header split across
			// two calls is rescanned from its first letter next time.
			if(found==false)
			pinfo[1]=i;
			
			if( (src[i] ==CONTENT_TYPE_L[ii]) ||(src[i] ==CONTENT_TYPE_S[ii])) //CONTENT-TYPE
			{
				if(ctl==CONTENT_TYPE_TITLE_LEN)
				{
					pinfo[1]=i;
					found=true;
				}
				
				ii++;
				ctl--;
			}
			
			if(found)
				_ctl--;
			if(ctl!=_ctl)
			{
				found=false;
				ctl=CONTENT_TYPE_TITLE_LEN;
				_ctl=ctl;
				ii=0;
			}
			
			if(ctl==0)
			{
				// i is on the name's last letter; adding 3 steps over the colon and the space to
				// the value.
				i+=3;
				break;
			}
			
		}
		
		found=false;
		if(ctl==0)
		{
			ii=0;
			for(;i<size-1;i++)
			{
				if(src[i]==13 && src[i+1]==10) // end of the content type line
				{
					found=true;
					break;
				}
				
				if(ii>=type.length-1)
					break;
				
				type[ii]=src[i];		
				ii++;
			}
			type[ii]=0;
			pinfo[0]=ii;
			
			if(found)
			{
				for(;i<size-3;i++)
				{
					if(src[i]==13 && src[i+1]==10 && src[i+2]==13 && src[i+3]==10)
					{
						e=i+4;
						break;
					}
				}
				
			}
						
		}
		
		return e;
	}

	public int ArrayCompare(byte[] src,byte[] dst,int size)
	{
		int e=0;
		int i=0;
		
		for(i=0;i<size;i++)
		{
			if(src[i]!=dst[i])
			{
				e=-1;
				break;
			}
		}
		
		return e;
	}
	
	/**
	 * Scans backward from index size for CR LF, two dashes and the learned _boundary, and returns
	 * the index of that CR, where the preceding part's data ends; returns 0 if none is found.
	 */
	public int getContentTail(byte[] src,int size)
	{
		int e=0;
		int i=0;
		byte[] _bounds=new byte[_boundary_len];
		
		for(i=size;i>2;i--)
		{
		if(src[i]==45 && src[i-1]==45 && src[i-2]==10 && src[i-3]==13) // \r\n--
		{
			if(i+1+_boundary_len>src.length)
				continue;
			
			System.arraycopy(src,i+1,_bounds, 0, _boundary_len);
			
			if(ArrayCompare(_bounds,_boundary,_boundary_len)==0)
			{
				System.out.println("Equals");
				e=i-3;
				break;
			}
			
		}
		}
		
		return e;
	}
	
	
	
	
	/**
	 * Each call appends buf to out after the bytes carried over from the last call. When a
	 * complete header is found, the bytes after it are saved in _buf, type receives the type
	 * recorded at the previous header, and the return value is the length of the data in out that
	 * ends before the boundary in front of the new header. Otherwise the return value is 0.
	 */
	public int getContents(byte[] buf,int size,byte[] out,byte[] type)
	{
		int e=0;
		
		// If out cannot hold the carried and new bytes, all progress is dropped; a chunk longer
		// than out is discarded.
		if(_buf_pos_check+_buf_size+size>out.length)
		{
			_buf_pos_check=0;
			_buf_size=0;
			_pinfo[1]=0;
			if(size>out.length)
				return 0;
		}
		
		if(_buf_size>0)
		{
			System.arraycopy(_buf, 0, out,_buf_pos_check, _buf_size);
			_buf_pos_check+=_buf_size;
			_buf_size=0;
		}
		
		System.arraycopy(buf, 0, out,_buf_pos_check, size);
		if(_boundary_len==0)
		e=getBoundary(out,size);
		
		
		e=getContentType(out,_buf_pos_check+size,_content_type[_content_type_index],_pinfo);
		
		if(e>0)
		{
			_content_type_len[_content_type_index]=_pinfo[0];
			
			if(_content_type_index==0)
				_content_type_index=1;
			else
				_content_type_index=0;
			
			// The returned part is the one before this header: its type is in the other slot.
			int tlen=Math.min(_content_type_len[_content_type_index],type.length-1);
			System.arraycopy(_content_type[_content_type_index],0,type , 0, tlen);
			type[tlen]=0;
			
			// Example: with 5000 bytes in out and the header ending at index 120, 4880 bytes are
			// kept and replayed at the start of out on the next call.
			_buf_size=Math.min(_buf_pos_check+size-e,_buf.length);
			System.arraycopy(out,e,_buf , 0, _buf_size);
			
			// When Content-Type is the last header line, e minus the value length, 12 and 4 lands
			// two bytes into the header name, so the tail search starts just before that header.
			e=getContentTail(out,e-_pinfo[0]-CONTENT_TYPE_TITLE_LEN-4);
			_pinfo[1]=0;
			_buf_pos_check=0;
		}
		else
		{
			// e is 0 here, so this only moves past the new chunk.
			_buf_pos_check=_buf_pos_check+size-e;
		}
		
		return e;
	}
	
	
	
	/**
	 * Collects chunks in _buf_check and tests for the boundary at each pair of dashes, or at a
	 * dash in the last byte. Bytes before a complete boundary are appended to out. Bytes from two
	 * past the boundary's end are moved to the front of _buf_check for the next call. Returns the
	 * part's total length in out and sets s[0]; returns 0 while the part is still open, or -1
	 * while a boundary may be cut off at the end.
	 */
	public int getContents(byte[] buf,int size,byte[] out,int[] s)
	{
		int i=0;
		int e=0;
		
		if(_buf_pos_check+size>_buf_check.length)
		{
			_buf_pos_check=0;
			if(size>_buf_check.length)
				return 0;
		}
		
		System.arraycopy(buf, 0, _buf_check, _buf_pos_check, size);
		for(i=0;i<size+_buf_pos_check;i++)
		{
			if(_buf_check[i]==45 && (i+1==size+_buf_pos_check || _buf_check[i+1]==45))
			{
				e=checkBoundary(_buf_check,i,_buf_pos_check+size-i);
				if(e>0)
				break;
			}
		}
		
		// A boundary may be cut off at the end, so keep every byte and wait for more.
		if(e<0)
		_buf_pos_check+=size;
		else if(e>0)
		{
			// Example: 100 collected bytes with a 10-byte boundary at index 60 keep 100-60-10-2 =
			// 28 bytes, starting at index 72.
			_buf_size=_buf_pos_check+size-i-e-2;
			if(_buf_size>0)
			System.arraycopy(_buf_check, i+e+2, _buf,0 , _buf_size);
			else
			_buf_size=0;
		}
		
		if(e>=0)
		{
			// If out would overflow, writing restarts at its start and the part gathered so far is
			// lost.
			if(_buf_pos+i>out.length)
			{
				_buf_pos=0;
				if(i>out.length)
					i=out.length;
			}
			System.arraycopy(_buf_check,0,out,_buf_pos, i);
			_buf_pos+=i;
			s[0]=0;
			if(e>0)
			{
				 // s[0] is 0 when the part holds no image/jpeg header followed by a complete blank
				 // line.
				 s[0]=getContentHeader(out,_buf_pos,"image/jpeg");
				 e=_buf_pos;
				 
				 System.arraycopy(_buf,0,_buf_check,0, _buf_size);
				 
				 _buf_pos=0;
				 _buf_pos_check=_buf_size;
				 _buf_size=0;
			}
			else
			_buf_pos_check=0;
		}

		return e;
	}
	
}
