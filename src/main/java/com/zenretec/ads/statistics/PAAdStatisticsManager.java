/*
 * Keeps app-wide ad statistics in one lazily created instance: a list of per-banner-request
 * records, click and impression counters, and five status lines shown in TextViews. Each status
 * line keeps its last text and colour in a String and int pair, so setAvailableStatus can redraw
 * them once views are attached to the public TextView fields. RequestAdTask appends a record
 * through createBannerRequestInfo and reads it back with getLatestBannerRequestInfo to time the
 * request. stopStatisticsModule empties the state, and destroySingleton drops the instance so the
 * next access starts again from init's defaults.
 */
package com.zenretec.ads.statistics;

import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

public class PAAdStatisticsManager {

	/**
	 * Created on first access by getSingletonStatisticsManager and set back to null only by
	 * destroySingleton.
	 */
	private static PAAdStatisticsManager singletonStatisticsManager = null;
	
	// This contains objects of PABannerRequestInfo
	private ArrayList<PABannerRequestInfo> requests;
	
	private int clickSuccesses;
	private int clickFailures;
	private int impressionSuccesses;
	private int impressionFailures;
	
	/**
	 * Public so a display screen can attach its views directly; each stays null until set, and the
	 * matching setter below then only logs.
	 */
	public TextView cacheSize;
	public TextView pageState; // to denote state of landing page to be loaded into webview
	public TextView landingTemplateState; // to denote state of landing page template
	public TextView adDisplayState; // to denote which ad is being displayed currently
	public TextView locationState; // This will hold location status
	
	/**
	 * Last text per status line, seeded with a label in init and replayed by setAvailableStatus.
	 */
	private String cache_size;
	private String page_state;
	private String landing_template_state;
	private String ad_display_state;
	private String location_state;
	
	/**
	 * Colours paired with the texts above, all starting as white.
	 */
	private int location_statecolor;
	private int ad_display_statecolor;
	private int landing_template_statecolor;
	private int page_statecolor;
	private int cache_sizecolor;
	
	
	private PAAdStatisticsManager(){
		init();
	}
	
	private void init(){
		clickSuccesses = 0;
		clickFailures = 0;
		impressionSuccesses = 0;
		impressionFailures = 0;
		cacheSize = null;
		pageState = null;
		landingTemplateState = null;
		adDisplayState = null;
		locationState = null;
		
		requests = new ArrayList<PABannerRequestInfo>();
		
		cache_size = "Cache size";
		page_state = "Landing page load status";
		landing_template_state = "Landing template status";
		ad_display_state = "Ad status";	
		location_state = "Location status";

		
		location_statecolor = Color.WHITE;
		ad_display_statecolor = Color.WHITE;
		landing_template_statecolor = Color.WHITE;
		page_statecolor = Color.WHITE;
		cache_sizecolor = Color.WHITE;

	}
	
	public static PAAdStatisticsManager getSingletonStatisticsManager() {
		if (singletonStatisticsManager == null) {
			singletonStatisticsManager = new PAAdStatisticsManager();
		}
		return singletonStatisticsManager;
	}
	
	/**
	 * Returns a copy of the list so callers can iterate while new records are appended; the record
	 * objects themselves are shared.
	 */
	public ArrayList<PABannerRequestInfo> getRequests() {
		return new ArrayList<PABannerRequestInfo>(requests);
	}

	public int getClickSuccesses() {
		return clickSuccesses;
	}
	
	public int getClickFailures() {
		return clickFailures;
	}
	
	public int getImpressionSuccesses() {
		return impressionSuccesses;
	}
	
	public int getImpressionFailures() {
		return impressionFailures;
	}
	
	/**
	 * Text and colour are stored only when the view exists, so a call made while cacheSize is null
	 * is dropped rather than replayed later. The four setters below follow the same pattern.
	 */
	public void setTextInCacheSize(String text, int textColor){
		if( cacheSize != null)
		{
			cache_size = text;
			cache_sizecolor = textColor;
			cacheSize.setText(text);
			cacheSize.setTextColor(textColor);
		}
		else
		{
			Log.d("PA","Cache size text view is null");
		}
	}

	public void setTextInPageState(String text, int textColor){
		if( pageState != null)
		{
			page_state = text;
			page_statecolor = textColor;
			pageState.setText(text);
			pageState.setTextColor(textColor);
		}
		else
		{
			Log.d("PA","landing page state text view is null");
		}
	}

	public void setTextInLandingTemplateState(String text, int textColor){
		if( landingTemplateState != null)
		{
			landing_template_state = text;
			landing_template_statecolor = textColor;
			landingTemplateState.setText(text);
			landingTemplateState.setTextColor(textColor);
		}
		else
		{
			Log.d("PA","Landing template state text view is null");
		}
	}

	public void setTextInAdDisplayState(String text, int textColor){
		if( adDisplayState != null)
		{
			ad_display_state = text;
			ad_display_statecolor = textColor;
			adDisplayState.setText(text);
			adDisplayState.setTextColor(textColor);
		}
		else
		{
			Log.d("PA","Ad display state text view is null");
		}
	}

	
	public void setTextInLocationState(String text, int textColor){
		if( locationState != null)
		{
			location_state = text;
			location_statecolor = textColor;
			locationState.setText(text);
			locationState.setTextColor(textColor);
		}
		else
		{
			Log.d("PA","Location timestamp text view is null");
		}
	}


	
	/**
	 * Pushes each stored text and colour back into its view, for example after a screen assigns
	 * fresh TextViews; views still null are skipped with a log line.
	 */
	public void setAvailableStatus()
	{
		setTextInCacheSize(cache_size, cache_sizecolor);
		setTextInAdDisplayState(ad_display_state, ad_display_statecolor);
		setTextInLandingTemplateState(landing_template_state, landing_template_statecolor);
		setTextInLocationState(location_state, location_statecolor);
		setTextInPageState(page_state, page_statecolor);
		
	}
	
	/**
	 * Appends to the end, so the new record becomes the one getLatestBannerRequestInfo returns.
	 */
	public void createBannerRequestInfo() {
		PABannerRequestInfo requestObject = new PABannerRequestInfo();
		if (requests != null) {
			requests.add(requestObject);	
		}
		else {
			Log.d("PA","Request info array is null");
		}
	}
	
	public PABannerRequestInfo getBannerRequestInfo(int requestIndex) {
		PABannerRequestInfo pABannerRequestInfo = null;
		// Negative, empty-list and out-of-range indexes all yield null; only the first two cases
		// log.
		if (requests != null && requests.size() > 0 && requestIndex >= 0) {
			if (requestIndex < requests.size()) { 
				pABannerRequestInfo = requests.get(requestIndex);	
			}
		}
		else {
			Log.d("PA","Requests array is not populated yet");
		}
		return pABannerRequestInfo;
	}
	
	public PABannerRequestInfo getLatestBannerRequestInfo() {
		PABannerRequestInfo pABannerRequestInfo = null;
		
		if (requests == null) {
			Log.d("PA","Request info array is null");	
		}
		else {
			// An empty list gives -1 here, so the method returns null.
			int index = requests.size() - 1;
			if (index >= 0) {
				pABannerRequestInfo = requests.get(index);	
			}
			
		}
		return pABannerRequestInfo;
	}
	
	public void addClickSuccess() {
		clickSuccesses++;
	}
	
	public void addClickFailed() {
		clickFailures++;
	}
	
	public void addImpressionSuccess() {
		impressionSuccesses++;
	}
	
	public void addImpressionFailed() {
		impressionFailures++;
	}
	
	/**
	 * Also nulls the request list, so later createBannerRequestInfo calls only log and
	 * getLatestBannerRequestInfo returns null until destroySingleton and a fresh instance. Stored
	 * texts and colours are kept.
	 */
	public synchronized void stopStatisticsModule() {
		clickSuccesses = 0;
		clickFailures = 0;
		impressionSuccesses = 0;
		impressionFailures = 0;
		adDisplayState = null;
		landingTemplateState = null;
		cacheSize = null;
		pageState = null;
		locationState = null; 
		
		if (requests != null) {
			requests.clear();	
			requests = null;
		}
		
	}
	
	/**
	 * The next getSingletonStatisticsManager call builds a new instance with zeroed counters and a
	 * new empty request list.
	 */
	public synchronized static void destroySingleton() {
		singletonStatisticsManager = null;
	}
	
	
}
