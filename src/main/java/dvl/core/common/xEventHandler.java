/*
 * Handler that passes every message to an IxEventHandler on the creating thread's looper.
 */
package dvl.core.common;

import android.os.Handler;
import android.os.Message;

public class xEventHandler extends Handler {
	IxEventHandler ieh;
	public xEventHandler(IxEventHandler i_eh) {
		ieh = i_eh;
	}
	@Override
	public void handleMessage(Message msg) {
		ieh.onEventProc(msg);
	}
}
