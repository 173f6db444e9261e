/*
 * Callback run on each timer tick; xTimer always passes it 0.
 */
package dvl.core.common;

public interface IxTimer {
	void onTimer(Object obj);
}
