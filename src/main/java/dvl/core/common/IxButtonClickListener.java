package dvl.core.common;

import android.view.View;

/**
 * Callback that xButtonClickListener forwards each button click to.
 */
public interface IxButtonClickListener {
	// Mouse 의 버튼클릭 이벤트에 대한 이벤트리스너
	void onButtonClick(View v);
}
