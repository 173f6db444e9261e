/*
 * Geodesic helpers on coordinates in degrees: getDistance gives meters on the WGS-84 ellipsoid
 * from one non-iterated Vincenty pass, getBearing a spherical initial bearing in whole degrees.
 * The methods share no state.
 */
package dvl.core.common;

public class xLocation {
	/**
	 * RADIAN is degrees per half turn; getBearing uses both fields, getDistance RADIAN with
	 * Math.PI.
	 */
	public static double PI=Math.PI,RADIAN=180.0;
	// Ellipsoidal distance (single Vincenty step, no iteration)
	public double getDistance(double lat1, double lng1, 
    		double lat2, double lng2) {
		// Identical coordinates return 0 before any trigonometry.
		if(lat1 == lat2 && lng1 == lng2)
	    	return 0;
		double lat1Rad = lat1 * Math.PI/RADIAN;
		double lng1Rad = lng1 * Math.PI/RADIAN;
		double lat2Rad = lat2 * Math.PI/RADIAN;
		double lng2Rad = lng2 * Math.PI/RADIAN;
		// WGS-84 semi-minor axis, semi-major axis and flattening
		double b = 6356752.31414091;
		double a = 6378137;
		double f = 0.0033528107;
		double L = lng2Rad-lng1Rad;
		// Reduced latitudes on the auxiliary sphere: U = atan((1−f)·tan φ).
		double U1 = Math.atan((1-f) * Math.tan(lat1Rad));
		double U2 = Math.atan((1-f) * Math.tan(lat2Rad));
		double sinU1 = Math.sin(U1);
		double cosU1 = Math.cos(U1);
		double sinU2 = Math.sin(U2);
		double cosU2 = Math.cos(U2);
		double cosAlpha,sinSqSigma,cosSigma,sigma,sinAlpha,
		       cos2SigmaM,uSq,A,B,deltaSigma,C;
		// λ is taken as the plain longitude difference L, so sin²σ, cosσ and the separation sigma
		// are computed once.
		sinSqSigma = cosU2 * Math.sin(L) * cosU2 * Math.sin(L) + (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(L)) * (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(L));
		cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * Math.cos(L);
		sigma = Math.atan2(Math.sqrt(sinSqSigma), cosSigma);
		// sinSqSigma is 0 when the points coincide, so dividing by its root would divide by zero.
		if(sinSqSigma == 0)
			sinAlpha = 0;
		else
			sinAlpha = cosU1 * cosU2 * Math.sin(L)/Math.sqrt(sinSqSigma);
		cosAlpha = Math.cos(Math.asin(sinAlpha));
		// cos²α is 0 for a line along the equator; cos2SigmaM is then taken as 0 to avoid dividing
		// by zero.
		if(cosAlpha * cosAlpha == 0)
			cos2SigmaM = 0;
		else
			cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / (cosAlpha * cosAlpha);
		// u² = cos²α·(a²−b²)/b² feeds the series coefficients A and B.
		uSq = cosAlpha * cosAlpha * (a * a - b * b) / (b * b);
		A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		deltaSigma = B * Math.sqrt(sinSqSigma) * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B / 6 * cos2SigmaM * (-3 + 4 * sinSqSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		C = f / 16 * cosAlpha * cosAlpha * (4 + f * (4 - 3 * cosAlpha * cosAlpha));
		L = L + (1 - C) * f * sinAlpha * (Math.acos(cosSigma) + C * Math.sin(Math.acos(cosSigma)) * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
		// a and b are in meters, so b·A·(σ−Δσ) is in meters.
		double distance = b * A * (sigma - deltaSigma);
		return (distance); // meters
	}
	public short getBearing(double src_lat,double src_lng,double dst_lat,double dst_lng) {
	  double src_lat_rad=src_lat*(PI/RADIAN);
	  double src_lng_rad=src_lng*(PI/RADIAN);
	  double dst_lat_rad=dst_lat*(PI/RADIAN);
	  double dst_lng_rad=dst_lng*(PI/RADIAN);
	  double distance_rad=0,bearing_rad=0,true_bearing_rad=0;
	  // Central angle from the spherical law of cosines.
	  distance_rad = Math.acos( Math.sin( src_lat_rad ) * Math.sin( dst_lat_rad ) + Math.cos( src_lat_rad ) * Math.cos( dst_lat_rad ) * Math.cos( src_lng_rad - dst_lng_rad ) );
	  bearing_rad = Math.acos(( Math.sin( dst_lat_rad ) - Math.sin( src_lat_rad ) * Math.cos( distance_rad )) / (Math.cos( src_lat_rad ) * Math.sin( distance_rad )));
	  // acos gives 0–180°; a negative sine of the longitude difference mirrors it to 360 minus
	  // that. Example: (0,0)→(0,90) gives 90, (0,0)→(0,−90) gives 270.
	  if ( Math.sin( dst_lng_rad - src_lng_rad ) < 0.0 ) {
	    true_bearing_rad = bearing_rad * ( RADIAN/PI );
		true_bearing_rad = RADIAN*2 - true_bearing_rad; 
	  }
	  else 
		true_bearing_rad = bearing_rad * ( RADIAN/PI );
	  // The cast truncates, so 89.9 becomes 89; NaN from coincident points becomes 0.
	  return (short)true_bearing_rad;
	}
}
