/*
 * Callback set mirroring the platform LocationListener methods, so location events can reach an
 * implementer through it.
 */
package dvl.core.common;

import android.location.Location;
import android.os.Bundle;

public interface IxLocationListener {
	void onLocationChanged(Location loc);

	void onProviderDisabled(String provider);

	void onProviderEnabled(String provider);

	void onStatusChanged(String provider, int state, Bundle extras);
}
