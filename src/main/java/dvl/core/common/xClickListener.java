/*
 * Adapts View.OnClickListener, handing each click unchanged to an IxClickListener.
 */
package dvl.core.common;

import android.view.View;

public class xClickListener implements View.OnClickListener {
	// 이벤트리스너를 관리하는 Listener
	IxClickListener icl;
	public xClickListener(IxClickListener il) {
		icl = il;
	}
	
	public void onClick(View v) {
		icl.onClick(v);
	}
}
