package dvl.core.common;

public class xLocation {
	public static double PI=Math.PI,RADIAN=180.0;
	// Ellipsoidal distance (single Vincenty step, no iteration)
	public double getDistance(double lat1, double lng1, 
    		double lat2, double lng2) {
		if(lat1 == lat2 && lng1 == lng2)
	    	return 0;
		double testa1 = lat1 * Math.PI/RADIAN;
		double testb1 = lng1 * Math.PI/RADIAN;
		double testa2 = lat2 * Math.PI/RADIAN;
		double testb2 = lng2 * Math.PI/RADIAN;
		// WGS-84 semi-minor axis, semi-major axis and flattening
		double b = 6356752.31414091;
		double a = 6378137;
		double f = 0.0033528107;
		double L = testb2-testb1;
		double U1 = Math.atan((1-f) * Math.tan(testa1));
		double U2 = Math.atan((1-f) * Math.tan(testa2));
		double sinU1 = Math.sin(U1);
		double cosU1 = Math.cos(U1);
		double sinU2 = Math.sin(U2);
		double cosU2 = Math.cos(U2);
		double cosSqAlpha,sinSigma,cosSigma,sigma,sinAlpha,
		       sh2SigmaM,uSq,A,B,deltaSigma,C;
		// sinSigma holds the squared sine of sigma
		sinSigma = cosU2 * Math.sin(L) * cosU2 * Math.sin(L) + (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(L)) * (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(L));
		cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * Math.cos(L);
		sigma = Math.atan2(Math.sqrt(sinSigma), cosSigma);
		// sinSigma is 0 when the points coincide, so dividing by its root would divide by zero.
		if(sinSigma == 0)
			sinAlpha = 0;
		else
			sinAlpha = cosU1 * cosU2 * Math.sin(L)/Math.sqrt(sinSigma);
		// cosSqAlpha holds cos(alpha); squared where used
		cosSqAlpha = Math.cos(Math.asin(sinAlpha));
		// cos²α is 0 for a line along the equator; sh2SigmaM is then taken as 0 to avoid dividing
		// by zero.
		if(cosSqAlpha * cosSqAlpha == 0)
			sh2SigmaM = 0;
		else
			sh2SigmaM = cosSigma - 2 * sinU1 * sinU2 / (cosSqAlpha * cosSqAlpha);
		// uSq is cos²α times the second eccentricity squared. On a meridian, where cosα is 1, uSq
		// ≈ 0.006739.
		uSq = cosSqAlpha * cosSqAlpha * (a * a - b * b) / (b * b);
		A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		deltaSigma = B * Math.sqrt(sinSigma) * (sh2SigmaM + B / 4 * (cosSigma * (-1 + 2 * sh2SigmaM * sh2SigmaM) - B / 6 * sh2SigmaM * (-3 + 4 * sinSigma) * (-3 + 4 * sh2SigmaM * sh2SigmaM)));
		C = f / 16 * cosSqAlpha * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha * cosSqAlpha));
		L = L + (1 - C) * f * sinAlpha * (Math.acos(cosSigma) + C * Math.sin(Math.acos(cosSigma)) * (sh2SigmaM + C * cosSigma * (-1 + 2 * sh2SigmaM * sh2SigmaM)));
		double distance = b * A * (sigma - deltaSigma);
		return (distance); // meters
	}
	/**
	 * Returns the initial great-circle bearing in whole degrees, 0 to 359, on a sphere. From (0,0)
	 * to (0,1) it gives 90; to (0,-1) it gives 270. Identical points give NaN, which the cast
	 * turns into 0.
	 */
	public short getBearing(double src_lat,double src_lng,double dst_lat,double dst_lng) {
	  double src_lat_rad=src_lat*(PI/RADIAN);
	  double src_lng_rad=src_lng*(PI/RADIAN);
	  double dst_lat_rad=dst_lat*(PI/RADIAN);
	  double dst_lng_rad=dst_lng*(PI/RADIAN);
	  double distance_rad=0,bearing_rad=0,true_bearing_rad=0;
	  distance_rad = Math.acos( Math.sin( src_lat_rad ) * Math.sin( dst_lat_rad ) + Math.cos( src_lat_rad ) * Math.cos( dst_lat_rad ) * Math.cos( src_lng_rad - dst_lng_rad ) );
	  bearing_rad = Math.acos(( Math.sin( dst_lat_rad ) - Math.sin( src_lat_rad ) * Math.cos( distance_rad )) / (Math.cos( src_lat_rad ) * Math.sin( distance_rad )));
	  // acos only yields 0 to 180 degrees, so a destination to the west is mirrored to 360 minus
	  // the angle.
	  if ( Math.sin( dst_lng_rad - src_lng_rad ) < 0.0 ) {
	    true_bearing_rad = bearing_rad * ( RADIAN/PI );
		true_bearing_rad = RADIAN*2 - true_bearing_rad; 
	  }
	  else 
		true_bearing_rad = bearing_rad * ( RADIAN/PI );
	  // The cast truncates toward zero, so 89.9 becomes 89.
	  return (short)true_bearing_rad;
	}
}
