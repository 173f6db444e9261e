package dvl.core.common;

import android.widget.SeekBar;

/**
 * Mirrors SeekBar.OnSeekBarChangeListener.
 */
public interface IxSeekBarChangeListener {
	// Slide bar 의 제어 이벤트에 대한 이벤트리스너
	void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

	void onStartTrackingTouch(SeekBar seekBar);

	void onStopTrackingTouch(SeekBar seekBar);
}
