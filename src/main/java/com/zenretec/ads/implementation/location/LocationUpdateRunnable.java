/*
 * Tracks coarse location fixes from the best enabled provider and falls back to a fix saved in
 * shared preferences. run registers this object as a listener, using locationUpdateInterval as the
 * minimum time between updates. Each callback caches the fix, reports its time to the statistics
 * manager and persists its latitude, longitude and time. getLocation returns the cached fix, else
 * the provider's last known one, else the saved one, and drops any fix older than the same
 * interval. The interval therefore serves both as the update rate and as the maximum accepted age.
 */
package com.zenretec.ads.implementation.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.zenretec.ads.statistics.PAAdStatisticsManager;

public class LocationUpdateRunnable implements Runnable,LocationListener
{
	/**
	 * Null until initLocationManager runs with a non-null activity; stopUpdating sets it back to
	 * null so the next start acquires it again.
	 */
	private LocationManager locationManager;
	/**
	 * Most recent fix, set by callbacks, by getLocation or by the saved fallback, and cleared once
	 * it expires.
	 */
	private Location location;
	private Activity activity;
	/**
	 * Milliseconds; used as the minimum time between updates and as the age limit in
	 * isLocationValid.
	 */
	private long locationUpdateInterval;
	
	private final String kPAAdFallbackLocationLatitude = "fallback_latitude";
	private final String kPAAdFallbackLocationLongitude = "fallback_longitude";
	private final String kPAAdFallbackLocationTimestamp = "fallback_timestamp";
	// Minimum distance between location updates
	private final int kPAAdLocationDistanceInterval = 0;
	
	/**
	 * Constructor for this class, it sets the parent activity and the
	 * interval for fetching the location updates.
	 * 
	 * @param activity
	 * @param locationExpiryInterval
	 */
	public LocationUpdateRunnable(Activity activity, long locationExpiryInterval)
	{
		this.activity = activity;
		this.locationManager = null;
		this.location = null;
		this.locationUpdateInterval = locationExpiryInterval;
	}
	
	@Override
	public void run()
	{								
		startLocationUpdates();
	}

	/**
	 * Only swaps the activity reference; an existing location manager stays in use until
	 * stopUpdating clears it.
	 */
	public void updateActivity (Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Needs a non-null activity on the first call, because locationManager is dereferenced below
	 * without a null check.
	 */
	private void startLocationUpdates ()
	{
		initLocationManager();
		
		// Adding criteria for fetching the best provider
		Criteria criteria = new Criteria();
		try {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d("PA", "Couldn't set accuracy criteria as the criteria needed is not accepted constant");
		}
		
		// Getting best enabled provider based on above criteria
		String provider = locationManager.getBestProvider(criteria, true);
		
	        	// Try to start location updates
	        	try 
	        	{
	        		/*
	        		 * If pass a higher non-zero minDistance, the location update request 
	        		 * will be throttled based on a combination of minTime and minDistance; 
	        		 * events will only be generated if both are exceeded
	        		 */
	        		this.locationManager.requestLocationUpdates(provider,locationUpdateInterval,kPAAdLocationDistanceInterval, this);
	        	} catch (Exception e){
	        		// Covers failures such as a null provider when none is enabled, or a
	        		// SecurityException without location permission; updates then simply never
	        		// start.
	        		e.printStackTrace();
	        		Log.d("PA", "Couldn't request location updates");
	        	}            
	}
	
	private void initLocationManager()
	{
		// Location manager initialized
		if (activity != null && this.locationManager == null){
			this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		}
	}
	
	/**
	 * Method for setting the interval between location updates
	 * 
	 * @param timeIntervalInMiliSeconds
	 */
	public void setLocationUpdateInterval(long timeIntervalInMiliSeconds)
	{
		// Restarts only on a real change: stopUpdating unregisters and drops the manager, then run
		// re-acquires it and registers with the new interval. The new value also changes how old a
		// fix isLocationValid accepts.
		if (this.locationUpdateInterval != timeIntervalInMiliSeconds)
		{
			this.locationUpdateInterval = timeIntervalInMiliSeconds;
			this.stopUpdating();
			this.run();
		}
	}
	
	/**
	 * Method for stopping the location updates so as to optimize the battery
	 * consumption.
	 * 
	 */
	public void stopUpdating()
	{
		// Removing location update class
		if (this.locationManager != null)
		{
			// Unregistering must come before the reference is dropped, otherwise the listener
			// would stay registered with nothing left to remove it.
			this.locationManager.removeUpdates(this);
			this.locationManager = null;
		}
	}
	
	/**
	 * A cached fix is reused until it expires or a callback replaces it, so the provider is
	 * queried only when nothing is cached. A null return means no fresh fix from either the
	 * provider or the saved fallback.
	 */
	public Location getLocation()
	{
		initLocationManager();
		
		// Adding criteria for fetching the best provider
		Criteria criteria = new Criteria();
		try {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d("PA", "Couldn't set accuracy criteria as the criteria needed is not accepted constant");
		}
		
		// Getting best enabled provider based on above criteria
		if (location == null)
		{
			String provider = locationManager.getBestProvider(criteria, true);
			try 
			{
				// The last known fix may be null; the catch also covers a null provider when none
				// is enabled.
				location = locationManager.getLastKnownLocation(provider);				
			} 
			catch (Exception e) {
				Log.d("PA", "Error getting last location");
				e.printStackTrace();
				location = null;
			}
		}
		
		if (location == null){
			Log.d("PA", "location object is null so get saved location");
			getSavedLocationDetails();
		}			
		else {
			Log.d("PA", "location object recieved");
			updateLocationStatus();
		}
		
		// Example: with an interval of 600000 ms, a fix 700000 ms old gives diff 700000, which is
		// not below 600000, so the fix is dropped and null is returned. This applies to the saved
		// fallback as well.
		if (location != null && !isLocationValid()){
			// Location has expired
			Log.d("PA", "location object has expired");
			location = null;
		} 

		return location;
	}
	
	/**
	 * Updates the Location status according to the timestamp of the current Location
	 */
	private void updateLocationStatus()
	{
		// Update the Last Location
		Time now = new Time();
		// Reports the fix's own time, not the current time, as RFC 3339 text; the second argument
		// is a color, here -1.
		now.set(location.getTime());
		PAAdStatisticsManager.getSingletonStatisticsManager().setTextInLocationState(now.format3339(false),-1);
	}
		
	private void saveLocationDetails (){
		// -1000 is the no-coordinate marker shared with getSavedLocationDetails. Coordinates are
		// stored as floats, keeping about 7 significant digits.
		if (activity != null && location != null && location.getLatitude() != -1000 && location.getLongitude() != -1000){
			Log.d("PA", "Saving fallback location : lat = " + location.getLatitude() + ", lon = " + location.getLongitude());
			// Get the shared preferences
			SharedPreferences prefs = activity.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);
		    SharedPreferences.Editor prefsEditor = prefs.edit();
		    prefsEditor.putFloat(kPAAdFallbackLocationLatitude, (float)location.getLatitude());
		    prefsEditor.putFloat(kPAAdFallbackLocationLongitude, (float)location.getLongitude());
		    prefsEditor.putLong(kPAAdFallbackLocationTimestamp, location.getTime());
		    // commit writes synchronously, blocking the calling thread until the values are
		    // stored.
		    prefsEditor.commit();		    	    
		}		
	}
	
	/**
	 * Rebuilds the fix from the three saved preference values and labels it with the GPS provider
	 * name. Any missing key leaves a -1000 marker in place, so the result is null and the state
	 * shows "Invalid Location" in red.
	 */
	private void getSavedLocationDetails (){
		
		if (activity == null){
			this.location = null;
			return;
		}
		
		SharedPreferences prefs = activity.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);		
		this.location = null;
		double lat = -1000;
		double lon = -1000;
		long timestamp = -1000;
		if (prefs.contains(kPAAdFallbackLocationLatitude) && prefs.contains(kPAAdFallbackLocationLatitude) 
				&& prefs.contains(kPAAdFallbackLocationTimestamp)){

			timestamp = prefs.getLong(kPAAdFallbackLocationTimestamp, -1000);
			try {
				lat = prefs.getFloat(kPAAdFallbackLocationLatitude, -1000);
				lon = prefs.getFloat(kPAAdFallbackLocationLongitude, -1000);
			} catch (ClassCastException e) {
				e.printStackTrace();
				lat = -1000;
				lon = -1000;
				timestamp = 1000;
			}
		}

		if (lat != -1000 && lon != -1000 && timestamp != 1000){			
			Log.d("PA", "Valid fallback location : lat = " + lat + ", lon = " + lon + ", timestamp = " + timestamp);
			// The rebuilt fix keeps the saved time, so getLocation's age check can still expire an
			// old fallback.
			this.location = new Location(LocationManager.GPS_PROVIDER);
			this.location.setLatitude(lat);
			this.location.setLongitude(lon);
			this.location.setTime(timestamp);		
			this.updateLocationStatus();
		} else {
			Log.d("PA", "Invalid fallback location");
			this.location = null;
			PAAdStatisticsManager.getSingletonStatisticsManager().setTextInLocationState("Invalid Location",Color.RED);
		}
	}
	
	/**
	 * Compares the fix's own timestamp with the wall clock and accepts it only when strictly
	 * younger than locationUpdateInterval. A fix stamped in the future gives a negative diff and
	 * counts as valid.
	 */
	public boolean isLocationValid(){
		
		if (this.location != null){			
			long saveTime = this.location.getTime();
			long currentTime = System.currentTimeMillis();
			long diff = currentTime - saveTime;
			if (diff < this.locationUpdateInterval)				
			{
				Log.d("PA", "location is valid with diff = " + diff);
				return true;
			}
		}
		
		Log.d("PA", "location is invalid");
		return false;				
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// Cleared first so a null callback leaves no earlier fix behind.
		this.location = null;
		if (location == null){
			Log.d("PA", "location object in Listener is null");
		} else {
			this.location = location;			
			Log.d("PA", "location object in Listener is : lat = " + location.getLatitude() + ", lon = " + location.getLongitude());
			// Each non-null fix is reported and saved at once, so it becomes the fallback for
			// later getLocation calls.
			this.updateLocationStatus();
			this.saveLocationDetails();
		}						
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Log.d("PA", "location listener on provider disabled");
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		Log.d("PA", "location listener on provider enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.d("PA", "location listener on status changed");			
	}

}
