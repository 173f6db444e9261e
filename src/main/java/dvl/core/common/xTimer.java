/*
 * Self-scheduling TimerTask: construction starts a repeating schedule calling IxTimer.onTimer(0)
 * on the Timer's thread.
 */
package dvl.core.common;

import java.util.Timer;
import java.util.TimerTask;

public class xTimer extends TimerTask {
	Timer tmr = new Timer();
	IxTimer ixt;
	public xTimer(IxTimer i_timer,int when,int redo) {
		ixt = i_timer;
		// when and redo are milliseconds; Timer.schedule throws if when is negative or redo is not
		// positive.
		tmr.schedule(this, when,redo);
	}
	@Override
	public void run() {
		ixt.onTimer(0);
	}

}
