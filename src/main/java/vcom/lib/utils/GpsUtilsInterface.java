/*
 * Fix callback: forcado marks a timeout report, and returning true stops a search that has no
 * threshold.
 */
package vcom.lib.utils;

import android.location.Location;

public interface GpsUtilsInterface {
	public interface OnLocationListener{
		public boolean onAchaLocal(Location location,boolean forcado);
	}
}
