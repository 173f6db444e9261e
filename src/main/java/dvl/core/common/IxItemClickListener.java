package dvl.core.common;

import android.view.View;

/**
 * xItemClickListener passes position and id through and drops the AdapterView.
 */
public interface IxItemClickListener {
	// Item각각의 클릭 이벤트에 대한 이벤트리스너
	void onItemClick(View view, int position, long id);
}
