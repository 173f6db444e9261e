/*
 * Callback taking a broadcast plus the event code its receiver carries.
 */
package dvl.core.common;

import android.content.Context;
import android.content.Intent;

public interface IxBroadcastReceiver {
	int onBroadcast(int evt_code, Context ctx, Intent itn);
}
