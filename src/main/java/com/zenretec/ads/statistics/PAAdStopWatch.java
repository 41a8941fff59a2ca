/*
 * Measures elapsed time in seconds between a start call and a later stop call. Duration stays -1
 * until stop runs after start, and getStartDate needs start to have been called first.
 */
package com.zenretec.ads.statistics;

import android.util.Log;

import java.util.Calendar;

public class PAAdStopWatch {
	
	private Calendar startDate = null;
	private double duration = -1;
	
	protected String getStartDate() {
		return startDate.toString();
	}
	
	protected double getDuration() {
		return duration;
	}

	protected void start() {
		startDate = Calendar.getInstance();
	}

	protected void stop() {
		
		Calendar endDate = Calendar.getInstance();
		Log.d("PA","Start date exists : " + (startDate != null));
		
		if(startDate != null) {
			try {
				long start = startDate.getTimeInMillis();
				long end   = endDate.getTimeInMillis();
		
				double diff = end - start;
		        // Converts milliseconds to seconds: for example, a difference of 1500 ms is stored
		        // as 1.5.
		        duration = diff / 1000.0;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
	}

}
