/*
 * Asks the server for an ad. startAsyncTask adds a fresh random request_id and the publisher name
 * to the common parameters and runs a RequestAdTask. requestAd performs the GET to /api/ads.json,
 * and handleResponse forwards the result to the ad manager's handleAdRequestResponse, logging when
 * the manager is unavailable.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdRequest extends PAServerRequest{
	
	public PAAdRequest(Context context,PAAdManager pAAdManager,PAAdServerAPIManager pAAdServerAPIManager, String baseUrl) {
		super(context,pAAdManager,pAAdServerAPIManager,baseUrl);
	}
	
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		RequestAdTask requestAdTask = new RequestAdTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		if(jsonParam != null){
			// A new UUID is generated on every call, so each ad request carries its own
			// request_id.
			String uuid = UUID.randomUUID().toString();
			try {
				jsonParam.put("request_id",uuid);                                                           
				jsonParam.put("publisher", "samplepublisher");
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// The task still runs if a put failed, which would leave request_id or publisher
			// missing.
			requestAdTask.execute(jsonParam); //Request ad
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
			adManager.handleAdRequestResponse(response);
		}
		else
		{
			Log.d("PA","PAAdManager is null");
		}
	}
	
	protected PAAdResponse requestAd(JSONObject jsonParam){
		String requestURL = baseUrl + "/api/ads.json";
		// For this task type, PAAdResponse reports a 204 as a "Server Error" with code 204 and
		// does not parse the body.
		PAAdResponse response = httpFunction(requestURL, jsonParam, PAAdServerAPIManager.kPAAdRequestTask, kPAAdDefaultHttpRequestTimeoutInMillis,"GET");
		return response;
	}
}
