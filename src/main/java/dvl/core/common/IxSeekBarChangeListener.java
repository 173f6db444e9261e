package dvl.core.common;

import android.widget.SeekBar;

/**
 * Mirrors SeekBar.OnSeekBarChangeListener: arg1 is the progress, arg2 whether the user made the
 * change.
 */
public interface IxSeekBarChangeListener {
	// Slide bar 의 제어 이벤트에 대한 이벤트리스너
	void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2);

	void onStartTrackingTouch(SeekBar seekBar);

	void onStopTrackingTouch(SeekBar seekBar);
}
