/*
 * Callback handed the decoded bitmap when an HTTP image request finishes.
 */
package dvl.core.common;

import android.graphics.Bitmap;

public interface IxHttpImage {
	void onBitmapRsp(Bitmap bmp);
}
