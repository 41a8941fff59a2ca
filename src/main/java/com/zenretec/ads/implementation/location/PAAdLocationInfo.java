/*
 * Turns a JSON location record into string fields, mapping absent keys and the literal text "null"
 * to Java null. It also keeps a timestamp string and an expiry interval. isInfoValid parses that
 * timestamp as RFC 3339 and reports whether the record is still younger than the expiry.
 */
package com.zenretec.ads.implementation.location;

import android.util.Log;

import com.zenretec.ads.utilities.PAUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdLocationInfo {
	
	public String city;
	public String country;
	public String latitude;
	public String longitude;
	public String region;
	public String postal;
	public String timestamp;
	public long expiry;
	
	private final String kParamCity = "city";
	private final String kParamCountry = "country";
	private final String kParamLatitude = "latitude";
	private final String kParamLongitude = "longitude";
	private final String kParamRegion = "region";
	private final String kParamPostal = "postal";
	
	/**
	 * Each key is read in its own try, so one missing or bad field leaves only that field null.
	 * jsonInfo and aTimestamp must be non-null, since both are dereferenced directly.
	 */
	public PAAdLocationInfo (JSONObject jsonInfo, String aTimestamp, long locationExpiryInterval){
		try {
			city = jsonInfo.getString(kParamCity);
			// getString turns a JSON null into the text "null", so that text is mapped back to a
			// real null.
			if (city.equals("null"))
				city = null;
		} catch (JSONException e) {
			Log.d("PA", "No city parameter in location info");
			e.printStackTrace();
			city = null;
		}	
		
		try {
			country = jsonInfo.getString(kParamCountry);
			if (country.equals("null"))
				country = null;
		} catch (JSONException e) {
			Log.d("PA", "No country parameter in location info");
			e.printStackTrace();
			country = null;
		}	
		
		try {
			// Coordinates are read as numbers and turned into text, so 48.5 becomes "48.5". A
			// value that is not numeric throws and leaves the field null.
			double lat = jsonInfo.getDouble(kParamLatitude);
			latitude = lat + "";
			if (latitude.equals("null"))
				latitude = null;
		} catch (JSONException e) {
			Log.d("PA", "No latitude parameter in location info");
			e.printStackTrace();
			latitude = null;
		}
		
		try {
			double lon = jsonInfo.getDouble(kParamLongitude);
			longitude = lon + "";
			if (longitude.equals("null"))
				longitude = null;
		} catch (JSONException e) {
			Log.d("PA", "No longitude parameter in location info");
			e.printStackTrace();
			longitude = null;
		}
		
		try {
			region = jsonInfo.getString(kParamRegion);
			if (region.equals("null"))
				region = null;
		} catch (JSONException e) {
			Log.d("PA", "No region parameter in location info");
			e.printStackTrace();
			region = null;
		}
		
		try {
			postal = jsonInfo.getString(kParamPostal);
			if (postal.equals("null"))
				postal = null;
		} catch (JSONException e) {
			Log.d("PA", "No postal parameter in location info");
			e.printStackTrace();
			postal = null;
		}
		
		if (aTimestamp.equals("null"))
			timestamp = null;
		else
			timestamp = aTimestamp;		
		
		// Milliseconds, since it is compared against a difference of epoch-millisecond times.
		expiry = locationExpiryInterval;		
	}
	
	/**
	 * Valid only when the timestamp parses and its age is strictly below expiry. For example, an
	 * expiry of 3600000 and a timestamp 30 minutes old give diff 1800000, so the result is true.
	 */
	public boolean isInfoValid(){		
		Date saveDate = PAUtil.dateForTimestampInRFC3339Format(timestamp);
		if (saveDate != null){
			long saveTime = saveDate.getTime();
			long currentTime = System.currentTimeMillis();
			long diff = currentTime - saveTime;
			if (diff < this.expiry){
				Log.d("PA", "location info is valid with diff = " + diff);			
				return true;
			}				
		} 
		
		Log.d("PA", "location info is invalid");
		return false;				
	}
	
}
