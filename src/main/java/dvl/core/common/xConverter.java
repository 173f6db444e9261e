/*
 * Copies the characters between a start and an end character out of a char array.
 */
package dvl.core.common;

public class xConverter {
	/**
	 * dst must be large enough. Example: "[ab]" with '[' and ']' gives dst "ab" plus 0 and returns
	 * 2; with no start_char found, returns -1.
	 */
	public int trim_str(char[] src,char start_char,char end_char,char[] dst) {
		int i=0;
		int ii=0;
		int ret=-1;
		for (i=0;i<src.length;i++) {
			if (!(src[i]==start_char && start_char != 0)) {
				if (start_char==0 && ret==-1) {
					ret++;
				}
			}
			else {
				i += 1;
				ret++;
			}
			if (ret>=0 && i<src.length) {
				dst[ii] = src[i];
				if (src[i]==end_char || src[i]=='\n' || src[i]=='\0') {
					dst[ii] = 0;
					break;
				}
				ii++;
				ret++;
			}
		}
		return ret;
	}
}
