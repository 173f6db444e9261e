/*
 * Codes sent to onStatusInd: the negative ones are local events or failures, and 200 matches HTTP
 * OK.
 */
package dvl.core.http;

public class xHttpCode {

	public static final int eEXCEPTION		=	-9999;
	public static final int eREADAVAILABLE	=	-9004;
	public static final int eREADCOMPLETE	= 	-9003;
	public static final int eBADURL			= 	-9002;
	public static final int eCONNFAIL		=  -9001;
	public static final int eNOTCONN		=	0;
	public static final int eCONNECTED		= 200;
	
}
