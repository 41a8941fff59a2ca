/*
 * Reports that an ad banner was shown to the ad server. startAsyncTask adds the banner's network,
 * request id and category to the common request parameters, sets the event type to impression and
 * runs a TrackImpressionTask with them. handleResponse hands the server's answer to the ad
 * manager. trackImpression sends the GET to the same events endpoint that click tracking uses, and
 * the two are told apart by the type value.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

import org.json.JSONException;
import org.json.JSONObject;

public class PATrackImpressionRequest extends PAServerRequest {
	
	/**
	 * When null, the request carries only the common parameters and the impression type.
	 */
	private PAAdBannerCommonData commonData;
	private final String kPAAdParamValueImpression = "imp";
	
	public PATrackImpressionRequest(Context context,
			PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl,
			PAAdBannerCommonData commonData) {
		super(context, pAAdManager, pAAdServerAPIManager, baseUrl);
		this.commonData = commonData;
	}
		
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		TrackImpressionTask trackImpressionTask = new TrackImpressionTask(this);
		JSONObject parameters = fetchCommonParameters();
		// A null result from fetchCommonParameters means no task is run and no response is
		// handled.
		if(parameters != null)
		{
			try {
						if (this.commonData != null) {
							parameters.put(kPAAdRequestParamAdNetwork,
									commonData.networkId);
							// Request id and category are sent only when set, while the network id
							// is added whenever commonData exists.
							if (this.commonData.requestId != null) {
								parameters.put(kPAAdRequestParamRequestId,
									commonData.requestId);
							}
							if (this.commonData.category != null) {
								parameters.put(kPAAdParamCategory,
												commonData.category);
							}
						}
						parameters.put(kPAAdRequestParamType, kPAAdParamValueImpression);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject[] jsonArray = new JSONObject[1];
			jsonArray[0] = parameters;
			trackImpressionTask.execute(jsonArray);
		}
	}
	
	/**
	 * Handles the response from PATrackImpressionRequest by calling the handle track impression response from PAAdManager
	 */
	@Override
	public void handleResponse(PAAdResponse adResponse) {
		super.handleResponse(adResponse);
		// Nothing is reported if the manager reference is missing or no longer holds a manager.
		if(pAAdManagerReference != null){
			PAAdManager pAAdManager = pAAdManagerReference.get();
			if(pAAdManager != null){
				pAAdManager.handleTrackImpressionResponse(adResponse);
			}
		}
	}

	/**
	 * Tracks the impression of the ad 
	 * @param parameters the json object containing the request parameters
	 * @return PAAdResponse if the connection is successful else null
	 */
	protected PAAdResponse trackImpression(JSONObject parameters)
	{
		String url = this.baseUrl + "/api/events";
		// GET with the default timeout, tagged with the impression task constant.
		return super.httpFunction(url, parameters, PAAdServerAPIManager.kPAAdTrackImpressionTask, kPAAdDefaultHttpRequestTimeoutInMillis, "GET");
	}
	
	
}
