/*
 * Adapts View.OnClickListener, handing each click unchanged to an IxButtonClickListener's
 * onButtonClick.
 */
package dvl.core.common;

import android.view.View;

public class xButtonClickListener implements View.OnClickListener {
	IxButtonClickListener ibcl;
	public xButtonClickListener(IxButtonClickListener ibl) {
		ibcl = ibl;
	}

	@Override
	public void onClick(View v) {
		ibcl.onButtonClick(v);
	}

}
