/*
 * Forwards each received broadcast to an IxBroadcastReceiver with the event code fixed at
 * construction, so one handler can tell several receivers apart.
 */
package dvl.core.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class xBroadcastReceiver extends BroadcastReceiver {
	int type;
	IxBroadcastReceiver ixbr;
	public xBroadcastReceiver(IxBroadcastReceiver ibr, int evt_code) {
		type = evt_code;
		ixbr = ibr;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		ixbr.onBroadcast(type, context, intent);
	}

}
