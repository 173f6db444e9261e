/*
 * Forwards all four LocationListener callbacks with their arguments unchanged to an
 * IxLocationListener, so a class can receive location events through that interface instead of
 * implementing the platform one.
 */
package dvl.core.common;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class xLocationListener implements LocationListener {
	IxLocationListener ilm;
	public xLocationListener(IxLocationListener il) {
		ilm = il;
	}
	@Override
	public void onLocationChanged(Location loc) {
		ilm.onLocationChanged(loc);
	}
	@Override
	public void onProviderDisabled(String provider) {
		ilm.onProviderDisabled(provider);
	}
	@Override
	public void onProviderEnabled(String provider) {
		ilm.onProviderEnabled(provider);
	}
	@Override
	public void onStatusChanged(String provider, int state, Bundle extras) {
		ilm.onStatusChanged(provider, state, extras);
	}

}
