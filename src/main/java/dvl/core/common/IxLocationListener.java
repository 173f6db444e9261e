package dvl.core.common;

import android.location.Location;
import android.os.Bundle;

/**
 * Mirrors the platform LocationListener; xLocationListener forwards each call unchanged.
 */
public interface IxLocationListener {
	void onLocationChanged(Location loc);

	void onProviderDisabled(String str);

	void onProviderEnabled(String str);

	void onStatusChanged(String str, int state, Bundle bnd);
}
