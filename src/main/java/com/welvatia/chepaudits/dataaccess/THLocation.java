/*
 * Wraps an Android location and grades its accuracy radius in metres: under 160 is "Good", under
 * 8000 "Bad", otherwise "Failed".
 */
package com.welvatia.chepaudits.dataaccess;

import android.location.Location;

public class THLocation extends Location {

	public THLocation(Location l) {
		super(l);
	}

	public String getPositionSource() {
		if (getAccuracy() < 160)
			return "Good"; //$NON-NLS-1$
		else if (getAccuracy() < 8000)
			return "Bad"; //$NON-NLS-1$
		return "Failed"; //$NON-NLS-1$
	}

}
