/*
 * Holds string constants for the ad client: server base addresses, endpoint paths, publisher and
 * game identifiers, the user agent, and the protocol and SDK version strings.
 */
package com.zenretec.ads.utilities;

public class PAAdProperties {

	/**
	 * As static final strings these are inlined into the classes that use them, so a change takes
	 * effect only once those classes are recompiled.
	 */
	public static final String PA_AdServer_BaseURLString = "http://ads.adserver.example";
	public static final String PA_AD_PROTOCOL = "4";
	
	public static final String PA_AdServer_BaseURLString_LocalMachine = "http://localdev.example";
	/**
	 * The paths start with a slash and the base addresses have no trailing one, so a base plus a
	 * path gives a full address by plain concatenation.
	 */
	public static final String PA_AdServer_GetAdURL = "/api/ads.json";
	public static final String PA_AdServer_TrackURL = "/api/events";
	public static final String PA_AdServer_LandingURL = "/api/landing";
	public static final String PA_AdServer_Publisher = "samplepub";
	
	public static final String PA_AdServer_StatsURL = "/api/stats";
	public static final String PA_AdServer_InstallTrackingURL = "/api/install";
	// send init tracking
	public static final String PA_AdServer_InitURL = "/api/init";
	
	public static final String PA_GAMEID = "ZENRETEC_GAMEID";
	public static final String PA_USER_AGENT = "SampleAds 1.0 Android (alpha)";
	
	public static final String PA_SDK_VERSION = "0.7.1";
	
}
