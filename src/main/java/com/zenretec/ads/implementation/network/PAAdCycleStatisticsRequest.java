/*
 * Sends timing statistics for one ad cycle to the server's stats endpoint. startAsyncTask takes
 * the shared parameters from fetchCommonParameters, adds the banner, page-load and page-close
 * durations, a derived page_loaded_fully flag and the request id, and then runs an
 * AdCycleStatisticsTask. sendAdCycleStatitisticsData performs the GET to /api/stats.
 * handleResponse hands the result to the ad manager's handleAdCycleStatisticsResponse if the
 * manager can still be obtained from its reference.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdCycleStatisticsRequest extends PAServerRequest{

	private PAAdBannerCommonData commonData;
	private PABannerRequestInfo requestInfo;

	private final String kPAAdCycleParamBannerLoaded = "banner_loaded";
	private final String kPAAdCycleParamPageLoaded = "page_loaded";
	private final String kPAAdCycleParamPageFullyLoaded = "page_loaded_fully";
	private final String kPAAdCycleParamPageClosed = "page_closed";

	public PAAdCycleStatisticsRequest(Context context, PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl, PAAdBannerCommonData commonData, PABannerRequestInfo requestInfo) {
		super(context,pAAdManager,pAAdServerAPIManager,baseUrl);
		this.commonData = commonData;
		this.requestInfo = requestInfo;
	}
	
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		AdCycleStatisticsTask statisticsTask = new AdCycleStatisticsTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		
		// When the common parameters cannot be built, no task is created and no statistics are
		// sent.
		if(jsonParam != null){
			// -1 marks a duration that is unknown. When requestInfo is null, all three values stay
			// -1 and are sent as the string "-1.0".
			double bannerLoaded = -1;
			double pageLoaded = -1;
			double pageClosed = -1;
			
			if(requestInfo != null){
				bannerLoaded = requestInfo.getBannerRequestDuration();
				pageLoaded = requestInfo.getPageLoadDuration();
				pageClosed = requestInfo.getPageCloseDuration();
			}
			
			// The flag is "1" only when both durations are known and the page closed later than it
			// loaded. For example, load 2.5 and close 7.0 give "1", while load 3.0 with close -1
			// gives "0".
			String pageLoadedFully = "0";
			if(pageLoaded != -1 && pageClosed != -1){
				pageLoadedFully = pageClosed > pageLoaded ?"1":"0";
			}
			try {
				jsonParam.put(kPAAdCycleParamBannerLoaded, ""+bannerLoaded);
				jsonParam.put(kPAAdCycleParamPageLoaded, ""+pageLoaded);
				jsonParam.put(kPAAdCycleParamPageFullyLoaded, ""+pageLoadedFully);
				jsonParam.put(kPAAdCycleParamPageClosed, ""+pageClosed);
				if(commonData != null){
					jsonParam.put("request_id",commonData.requestId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The task runs even if one of the puts above failed, so the server can receive an
			// incomplete parameter set.
			statisticsTask.execute(jsonParam); //Ad cycle stats task
		}
	}

	@Override
	public void handleResponse(PAAdResponse response) {
		super.handleResponse(response);
		PAAdManager adManager = null;
		// If the manager cannot be obtained here, the response is dropped without a log entry.
		if(pAAdManagerReference != null){
			adManager = pAAdManagerReference.get();
		}
		if(adManager != null){
			adManager.handleAdCycleStatisticsResponse(response);
		}
	}
	
	protected PAAdResponse sendAdCycleStatitisticsData(JSONObject jsonParam){
		String requestURL = baseUrl + "/api/stats";
		// For this task type, PAAdResponse turns a 200 into a plain PAAdResponse and does not
		// parse the body.
		PAAdResponse response = httpFunction(requestURL, jsonParam, PAAdServerAPIManager.kPAAdCycleStatisticsTask, kPAAdDefaultHttpRequestTimeoutInMillis,"GET");
		return response;
	}
}
