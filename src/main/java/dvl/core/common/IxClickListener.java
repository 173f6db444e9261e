package dvl.core.common;

import android.view.View;

/**
 * Callback that xClickListener forwards each view click to.
 */
public interface IxClickListener {
	// Mouse 의 클릭 이벤트에 대한 이벤트리스너
	void onClick(View v);
}
