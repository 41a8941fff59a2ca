package com.zenretec.ads;

/**
 * Callbacks an ad sends its delegate. PA_BROWSER_REQUEST_CODE identifies the ad browser when it is
 * opened for a result.
 */
public interface PAAdListener {

	/** Request code used when opening the ad browser */
	public static final int PA_BROWSER_REQUEST_CODE = 100;
	
	/** This notifies the delegate that the ad request failed */
	void pA_RequestAdFail();
	
	/** This notifies the delegate that the ad request was successful */
	void pA_RequestAdSuccess();
	
	/** This notifies the delegate that the ad browser will be dismissed. */
	void pA_WillDismissAdBrowser();
	
	/** 
	 * This notifies the delegate that an ad event is causing the phone to leave the app. 
	 * @param toAdBrowser - whether the activity being launched is the ad browser.
	 */
	void pA_WillLeaveActivity(boolean toAdBrowser);
	
}
