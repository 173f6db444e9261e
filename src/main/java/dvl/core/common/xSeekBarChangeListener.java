/*
 * Forwards each SeekBar.OnSeekBarChangeListener callback with its original arguments to an
 * IxSeekBarChangeListener, so progress changes and touch start and stop reach the implementer as
 * the SeekBar reports them.
 */
package dvl.core.common;

import android.widget.SeekBar;

public class xSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	IxSeekBarChangeListener isbcl;
	public xSeekBarChangeListener(IxSeekBarChangeListener sbcl) {
		isbcl = sbcl;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		isbcl.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isbcl.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isbcl.onStopTrackingTouch(seekBar);
	}

}
