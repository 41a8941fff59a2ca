/*
 * Creates and tracks every server request for one ad manager. Each async method first gets the ad
 * manager from a weak reference and does nothing if it is gone. Otherwise it builds the matching
 * request subclass with the shared context and the current base URL, adds it to connectionArray
 * and starts it. abortRequest aborts each registered request and discards the list, and the next
 * async call recreates it. The base URL is passed in when a request is built, so setBaseUrl
 * affects only requests created afterwards.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PAAdServerAPIManager{

	/**
	 * These task-type constants are passed to httpFunction and switched on in PAAdResponse to
	 * choose status and body handling, so their values must stay distinct.
	 */
	public static final int kPAAdInitRequestTask = 1;
	public static final int kPAAdRequestTask = 2;
	public static final int kPAAdTrackImpressionTask = 3;
	public static final int kPAAdTrackClickTask = 4;
	public static final int kPAAdLandingTemplateTask = 5;
	public static final int kPAAdCycleStatisticsTask = 6;
	public static final int kPAInstallTrackingTask = 7;

	private String baseUrl = null;
	
	private Context context = null;
	/**
	 * A weak reference does not keep the ad manager alive, which is why every async method must
	 * check get() for null before building a request.
	 */
	private WeakReference<PAAdManager> pAAdManagerReference;
	/**
	 * This list is public and is null after abortRequest. Nothing in this class removes a finished
	 * request; only abortRequest empties the list.
	 */
	public ArrayList<PAServerRequest> connectionArray;
	
	public PAAdServerAPIManager(Context context, PAAdManager pAAdManager) {
		this.context = context;
		pAAdManagerReference  = new WeakReference<PAAdManager>(pAAdManager);
		connectionArray = new ArrayList<PAServerRequest>();
		// Passing null selects the default host, so a new manager always starts with a non-null
		// base URL.
		setBaseUrl(null);
	}
	
	/**
	 * null restores the default host; any other value is stored unchanged.
	 */
	public void setBaseUrl(String baseUrl){
		if(baseUrl == null){
			this.baseUrl  = "https://ads.sample-adserver.example";
		}
		else{
			this.baseUrl = baseUrl;
		}
	}
	
	public String getBaseUrl(){
		return this.baseUrl;
	}
	
	/**
	 * Each registered request is aborted in turn, then the list is cleared and set to null. A
	 * second call does nothing because of the null check.
	 */
	public synchronized void abortRequest(){
		if(connectionArray != null){
			for(PAServerRequest connection : connectionArray){
				connection.abortRequest();
			}
			connectionArray.clear();
			connectionArray = null;
		}
	}
	
	public void asyncTrackInstallationRequest(){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PATrackInstallationRequest connection = new PATrackInstallationRequest(context, adManager, this, baseUrl); //Install tracking request
				// The list is recreated on demand because abortRequest sets it to null. The same
				// guard appears in every async method below.
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				// The request is registered before it starts, so an abortRequest that runs after
				// this point can reach it.
				connection.startAsyncTask();
			}
		}

	}
	
	public void asyncInitRequest(){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PAInitRequest connection = new PAInitRequest(context, adManager, this, baseUrl); //Init request
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}

	public void asyncRequestAd(){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PAAdRequest connection = new PAAdRequest(context, adManager, this, baseUrl); //Ad request
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}
	
	public void asyncTrackImpression(PAAdBannerCommonData commonData){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PATrackImpressionRequest connection = new PATrackImpressionRequest(context, adManager,this, baseUrl, commonData); //Track impression
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}
	
	/**
	 * isPrimaryClick is forwarded unchanged to PATrackClickRequest.
	 */
	public void asyncTrackClick(PAAdBannerCommonData commonData, boolean isPrimaryClick){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PATrackClickRequest connection = new PATrackClickRequest(context, adManager, this, baseUrl, commonData, isPrimaryClick); //Track click
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}
	
	public void asyncGetImage(String imageUrl){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PAGetImageRequest connection = new PAGetImageRequest(context, adManager, this ,baseUrl,imageUrl); //Get image
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}
	
	/**
	 * commonData may be null, in which case the landing request is sent without ad_network.
	 */
	public void asyncGetLandingTemplate(PAAdBannerCommonData commonData){
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PALandingTemplateRequest connection = new PALandingTemplateRequest(context, adManager, this, baseUrl, commonData); //Landing template request
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}
	
	/**
	 * requestInfo may be null, in which case PAAdCycleStatisticsRequest sends -1 for each
	 * duration.
	 */
	public void asyncSendAdCycleStatistics(PAAdBannerCommonData commonData, PABannerRequestInfo requestInfo) {
		if(pAAdManagerReference != null){
			PAAdManager adManager = pAAdManagerReference.get();
			if(adManager != null){
				PAAdCycleStatisticsRequest connection = new PAAdCycleStatisticsRequest(context, adManager, this, baseUrl, commonData,requestInfo); //Ad Cycle request
				if(connectionArray == null){
					connectionArray = new ArrayList<PAServerRequest>();
				}
				connectionArray.add(connection);
				connection.startAsyncTask();
			}
		}
	}
}
