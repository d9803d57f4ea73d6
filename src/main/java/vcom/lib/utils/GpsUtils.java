/*
 * Runs one location search. iniciaGps registers for updates from the best provider for fine
 * accuracy and starts a watchdog thread. onLocationChanged keeps the most accurate fix in
 * bestLocation and passes each fix to the subclass's onAchaLocal, and paraGps ends the search. The
 * search stops on the first fix within accuracy when a threshold is set, or otherwise when
 * onAchaLocal returns true. If neither happens within maxTimeExec, the watchdog reports
 * bestLocation with forcado true.
 */
package vcom.lib.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public abstract class GpsUtils implements  LocationListener,GpsUtilsInterface.OnLocationListener{
	
	private LocationManager locationManager;
	private Criteria criteria;	
	private float minDistance;
	private long minTime;	
	private float accuracy;
	private long maxTimeExec;
	private Location bestLocation;
	private abstract class RunnableGps implements Runnable{
		/**
		 * Volatile because paraGps writes it from the listener's thread while the watchdog reads
		 * it; 0 means stopped.
		 */
		private volatile long startTime = Utils.getNow().getTimeInMillis();

		public long getStartTime() {
			return startTime;
		}
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
	};	
	private RunnableGps runnable;

	
	public GpsUtils(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		minTime = 500;
		minDistance = 0;
		accuracy = 0;
		maxTimeExec = 60000;

		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		bestLocation = null;
	}

	// --------------------------------- Calculos
	public static double Distancia(Location l1, Location l2){
		return Distancia(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude());
	}
	
	/**
	 * Distancia em metros
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return
	 */
	public static double Distancia(double lat1, double lon1, double lat2,double lon2) {
      // Applies the spherical law of cosines to colatitudes with a radius of 6371.00390625 km. Two
      // equator points 1° apart give acos(cos 1°) = 0.017453 rad, about 111195 m. The +360 shifts
      // cancel in the difference.
      double colat1 = (90.0 - lat1) * Math.PI / 180.0;
      double colat2 = (90.0 - lat2) * Math.PI / 180.0;
      double dLon = Math.abs((lon1 + 360.0) * Math.PI / 180.0 - (lon2 + 360.0) * Math.PI / 180.0);
      // Rounding can push the cosine of a zero distance just above 1, where acos gives NaN.
      return Math.acos(Math.min(1.0, Math.cos(colat1) * Math.cos(colat2) + Math.sin(colat1) * Math.sin(colat2) * Math.cos(dLon))) * 6371.00390625 * 1000.0;
    }
	//---------------------------------

	@Override
	public void onLocationChanged(Location location) {
		// Location reports 0 when no accuracy is known; storing 0.1 m makes such a fix rank as
		// very precise in the comparisons below.
		if(location.getAccuracy()==0){
			location.setAccuracy(0.1f);
		} 
		if(bestLocation==null){
			bestLocation = new Location(location);
		}
		// Ties go to the newer fix, and the 999999 m seed from iniciaGps is replaced by any more
		// accurate fix.
		if (bestLocation.getAccuracy() >= location.getAccuracy()){
			bestLocation.set(location);
		}
		
		// With a threshold set, onAchaLocal's result is ignored, and the first fix at or under the
		// threshold stops the search.
		if (accuracy > 0){
			if (location.getAccuracy() <= accuracy) {
				Log.i(LogV.TAG, "GpsUtils: Encontrada Localizacao: Lat: " + location.getLatitude() + ", Long: " + location.getLongitude() + ", Accur: " + location.getAccuracy());
				onAchaLocal(location, false);
				paraGps();
			}	
		} else {
			if (onAchaLocal(location, false)){
				paraGps();
			}
		}
		
	}

	/**
	 * Stops updates only; the watchdog keeps running and reports bestLocation when it times out.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Log.i(LogV.TAG, "GpsUtils: Parado Gps");
		locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	// /------------------------------------------------------ Gps
	public boolean iniciaGps() { 
		Log.i(LogV.TAG,"GpsUtils: Iniciando Gps");
		
		// Passing false lets getBestProvider return a provider that is currently disabled.
		String provider = locationManager.getBestProvider(criteria, false);
		locationManager.requestLocationUpdates(provider,minTime, minDistance, this);
		bestLocation = locationManager.getLastKnownLocation(provider);

		if (bestLocation != null) {
			// Seeds the search with the last known fix but marks it so inaccurate that a real fix
			// replaces it.
			bestLocation.setAccuracy(999999);
			runnable = new RunnableGps(){
				@Override
				public void run() {
					// A stop that came before the thread started (0) is kept.
					if (getStartTime() > 0)
						setStartTime(Utils.getNow().getTimeInMillis());
					// The timeout counts from when the thread starts; with maxTimeExec 60000 and
					// 100 ms sleeps, it polls about 600 times.
					long timeRun = Utils.getNow().getTimeInMillis() - getStartTime();
					while ( (getStartTime() > 0) && ( timeRun < maxTimeExec ) ) {
						timeRun = Utils.getNow().getTimeInMillis() - getStartTime();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (getStartTime() > 0){
						Log.i(LogV.TAG, "GpsUtils: Finalizando Gps(TimeOut)");
						// Runs on the watchdog thread, unlike the listener callbacks.
						onAchaLocal(getBestLocation(), true); 
						paraGps();
					}
				}
			};
			new Thread(runnable).start();
		} else {
			// The update request made above stays registered until paraGps removes it.
			Log.i(LogV.TAG, "GpsUtils: Nenhuma getLastKnownLocation()");
			return false;
		}
		return true;
	}
	/**
	 * Can be called before, during or after the watchdog runs; setting the start time to 0 ends
	 * its loop without a timeout report.
	 */
	public void paraGps() {
		if (runnable != null){
			runnable.setStartTime(0);
		}
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}



	public LocationManager getLocationManager() {
		return locationManager;
	}



	public Criteria getCriteria() {
		return criteria;
	}

	/**
	 * Minimo de metros de deslocamento
	 * 0 == zero
	 */
	public float getMinDistance() {
		return minDistance;
	}



	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}



	public long getMinTime() {
		return minTime;
	}



	/**
	 * Like minDistance, this is read only when iniciaGps registers, so a change applies to the
	 * next search.
	 */
	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}



	public float getAccuracy() {
		return accuracy;
	}



	/**
	 * Compared against each new fix; 0 turns the threshold off.
	 */
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}



	public long getMaxTimeExec() {
		return maxTimeExec;
	}



	public void setMaxTimeExec(long maxTimeExec) {
		this.maxTimeExec = maxTimeExec;
	}

	public Location getBestLocation() {
		return bestLocation;
	}	


}
