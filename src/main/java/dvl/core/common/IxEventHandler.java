package dvl.core.common;

import android.os.Message;

/**
 * Callback that xEventHandler calls for every message, on its looper thread.
 */
public interface IxEventHandler {
	// UI변경이 요구되는 Event에 대한 이벤트리스너
	void onEventProc(Message msg);
}
