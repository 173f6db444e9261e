/*
 * Adapts AdapterView.OnItemClickListener to IxItemClickListener, dropping the AdapterView argument
 * and passing the clicked view, position and id.
 */
package dvl.core.common;

import android.view.View;
import android.widget.AdapterView;

public class xItemClickListener implements AdapterView.OnItemClickListener {
	IxItemClickListener icl;
	public xItemClickListener(IxItemClickListener il) {
		icl = il;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		icl.onItemClick(v, position, id);
	}

}
