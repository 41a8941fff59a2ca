/*
 * Fetches a landing-page template for an ad network. startAsyncTask adds the network id from
 * commonData as ad_network and runs a TemplateLandingPageTask. getLandingPageTemplate performs the
 * GET to /api/landing with the default timeout. handleResponse hands the result to the ad
 * manager's handleLandingPageTemplate.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

import org.json.JSONException;
import org.json.JSONObject;

public class PALandingTemplateRequest extends PAServerRequest{

	private PAAdBannerCommonData commonData;

	public PALandingTemplateRequest(Context context, PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl, PAAdBannerCommonData commonData) {
		super(context,pAAdManager,pAAdServerAPIManager,baseUrl);
		this.commonData = commonData;
	}

	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		TemplateLandingPageTask templateTask = new TemplateLandingPageTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		if(jsonParam != null){
			// Without commonData the request is still sent, just without the ad_network parameter.
			if(commonData != null){
				try {
					jsonParam.put("ad_network", commonData.networkId);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			templateTask.execute(jsonParam); //Request landing page template
		}
	}

	@Override
	public void handleResponse(PAAdResponse response) {
		super.handleResponse(response);
		PAAdManager adManager = null;
		if(pAAdManagerReference != null){
			adManager = pAAdManagerReference.get();
		}
		if(adManager != null){
			adManager.handleLandingPageTemplate(response);
		}
		else
		{
			Log.d("PA","ad manager is null");
		}
	}
	
	/**
	 * In PAAdResponse, a 200 with valid JSON becomes a PAAdJsonResponse, a non-200 becomes a -1000
	 * error and an unparseable body becomes a -2000 error.
	 */
	protected PAAdResponse getLandingPageTemplate(JSONObject jsonParam){
		String requestURL = baseUrl + "/api/landing";
		PAAdResponse response = httpFunction(requestURL, jsonParam,
				PAAdServerAPIManager.kPAAdLandingTemplateTask,
				kPAAdDefaultHttpRequestTimeoutInMillis, "GET");
		return response;
	}
}
