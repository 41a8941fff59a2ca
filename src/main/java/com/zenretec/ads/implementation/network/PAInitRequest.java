/*
 * Makes the initialisation call to the server. startAsyncTask adds the publisher name to the
 * common parameters and runs an InitRequestTask. initRequest performs the GET to /api/init.
 * handleResponse forwards the result to the ad manager's handleInitRequestResponse, or logs when
 * the manager is unavailable.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PAInitRequest extends PAServerRequest{

	public PAInitRequest(Context context, PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl) {
		super(context,pAAdManager,pAAdServerAPIManager,baseUrl);
	}
	
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		InitRequestTask initRequestTask = new InitRequestTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		// Without common parameters no task is started, so this request produces no response.
		if(jsonParam != null){
			try {
				jsonParam.put("publisher", "samplepublisher");
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			initRequestTask.execute(jsonParam); //Init request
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
			adManager.handleInitRequestResponse(response);
		}
		else
		{
			Log.d("PA","PAAdManager is null");
		}
	}
	
	protected PAAdResponse initRequest(JSONObject jsonParam){
		String requestURL = baseUrl + "/api/init";
		PAAdResponse response = httpFunction(requestURL, jsonParam,
				PAAdServerAPIManager.kPAAdInitRequestTask,
				kPAAdDefaultInitRequestTimeoutInMillis, "GET");
		return response;
	}
}
