/*
 * Reports a click on an ad banner to the ad server. startAsyncTask adds the banner's network,
 * request id and category to the common request parameters, marks the event as a click and records
 * whether it was secondary, then runs a TrackClickTask with them. handleResponse passes the
 * server's answer, with the primary-click flag, back to the ad manager. trackClickUrl sends the
 * GET to the events endpoint.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

import org.json.JSONException;
import org.json.JSONObject;

public class PATrackClickRequest extends PAServerRequest {
	/**
	 * May be null, in which case only the secondary flag and the event type are added.
	 */
	private PAAdBannerCommonData commonData;
	private boolean isPrimaryClick;
	private final String kPAAdRequestParamSecondaryClick = "secondary_click";
	private final String kPAAdParamValueClick = "click";
	
	public PATrackClickRequest(Context context,
			PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl,
			PAAdBannerCommonData commonData,
			boolean isPrimaryClick) {
		super(context, pAAdManager, pAAdServerAPIManager, baseUrl);
		this.commonData = commonData;
		this.isPrimaryClick = isPrimaryClick;
	}

	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		TrackClickTask trackClickTask = new TrackClickTask(this);
		JSONObject parameters = fetchCommonParameters();
		// When no common parameters are available, no task is started and nothing is sent.
		if(parameters != null)
		{
			// The server gets the inverse of the field as a string: a primary click sends "0" and
			// any other click sends "1".
			int isSecondaryClick = isPrimaryClick ? 0 : 1;
			try {
						if (this.commonData != null) {
							parameters.put(kPAAdRequestParamAdNetwork,
									commonData.networkId);
							if (this.commonData.requestId != null) {
								parameters.put(kPAAdRequestParamRequestId,
									commonData.requestId);
							}
							if (this.commonData.category != null) {
								parameters
										.put(kPAAdParamCategory,
												commonData.category);
							}
						}
						parameters.put(kPAAdRequestParamSecondaryClick,
								String.valueOf(isSecondaryClick));
						parameters.put(kPAAdRequestParamType, kPAAdParamValueClick);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject[] jsonArray = new JSONObject[1];
			jsonArray[0] = parameters;
			trackClickTask.execute(jsonArray);
		}
	}
	
	/**
	 * Handles the response from PATrackClickRequest by calling handle track click response from the PAAdManager
	 */
	@Override
	public void handleResponse(PAAdResponse adResponse) {
		super.handleResponse(adResponse);
		// If the manager is no longer available, the response is dropped without notice.
		if(pAAdManagerReference != null){
			PAAdManager pAAdManager = pAAdManagerReference.get();
			if(pAAdManager != null){
				pAAdManager.handleTrackClickResponse(adResponse, isPrimaryClick);
			}
	 	}
	}
	
	/**
	 * Used for sending request to track click of ads
	 * @param parameters the request parameters for the click event
	 * @return PAAdResponse if the connection is made else null
	 */
	protected PAAdResponse trackClickUrl(JSONObject parameters)
	{
		String url = this.baseUrl + "/api/events";
		// The task constant tells httpFunction which task is calling; the request uses the default
		// timeout.
		return super.httpFunction(url, parameters, PAAdServerAPIManager.kPAAdTrackClickTask, kPAAdDefaultHttpRequestTimeoutInMillis, "GET");
	}
}
