package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;

import org.json.JSONObject;

public class PATrackInstallationRequest extends PAServerRequest{

	public PATrackInstallationRequest(Context context, PAAdManager adManager, PAAdServerAPIManager pAAdServerAPIManager, String base_url) {
		super(context, adManager, pAAdServerAPIManager, base_url);
	}

	public void startAsyncTask()
	{
		super.startAsyncTask();
		TrackInstallationRequestTask trackInstallationRequestTask = new TrackInstallationRequestTask(this);
		JSONObject requestInfo = fetchCommonParameters();
		
		// fetchCommonParameters can return null; in that case no task is started here and no
		// install request is sent.
		if(requestInfo != null)
		{
			JSONObject[] jsonObjects = new JSONObject[1];       
	        jsonObjects[0] = requestInfo;
			trackInstallationRequestTask.execute(jsonObjects);
		}
	}
	
	/**
	 * Receives the parsed response of the track installation request. PAAdManager decides what to do with PAAdResponse object
	 * @param response -  PAAdResponse object has all things that would be required by the PAAdManager to further process request.
	 */
	public void handleResponse(PAAdResponse response) {	
		super.handleResponse(response);
		// The manager is held weakly; if it has already been collected, the response is dropped
		// after the base class has handled it.
		if (pAAdManagerReference != null ) {
			PAAdManager managerObject = pAAdManagerReference.get();
			if(managerObject != null)
			{
				managerObject.handleTrackInstallationResponse(response);
			}
		}
		
	}
	
	/**
	 * This function informs the server about the installation using HTTP GET method.
	 * @param request_info - request_info holds the JSONObject which has the common request parameters
	 * @return PAAdResponse object holding the response from ad server in an easily accessible and manageable format.
	 */
	protected PAAdResponse trackInstallationRequest(JSONObject request_info) {

		// The install endpoint is the path /api/install appended to baseUrl and sent with GET.
		String base_url = this.baseUrl + "/api/install";
		
		return httpFunction(base_url, request_info, PAAdServerAPIManager.kPAInstallTrackingTask, kPAAdDefaultHttpRequestTimeoutInMillis,"GET");
	}
	
}
