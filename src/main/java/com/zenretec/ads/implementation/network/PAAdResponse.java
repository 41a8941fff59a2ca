/*
 * Turns a finished HttpURLConnection into a response object, based on the task type that issued
 * it. createCustomResponse reads the status code and maps failures to PAAdResponseError codes:
 * -3000 for no connection, -1000 for a non-200 status and -4000 for an unknown task. Ad, init,
 * landing-template and install-tracking tasks get their body parsed into a PAAdJsonResponse
 * through createJsonResponse. Impression, click and statistics tasks get a bare PAAdResponse. A
 * null connection yields null.
 */
package com.zenretec.ads.implementation.network;

import android.util.Log;

import com.zenretec.ads.utilities.PAUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdResponse {
	public static final int kPANoAdsAvailableResponseCode = 204;
	public static final int kPASuccessStatusCode = 200;

	public static PAAdResponse createCustomResponse(HttpURLConnection urlConnection,int taskType) {
		PAAdResponse requestResponse = null;
		// The value stays -1 when getResponseCode throws, and the check below treats that as a
		// connection failure.
		int responseCode = -1;
		if (urlConnection == null) {
			requestResponse = null;
		} else {
			try {
				responseCode = urlConnection.getResponseCode();
				Log.d("PA", "response code : " + responseCode);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This check applies only to ad requests, where a 204 means no ad is available. For
			// other tasks a 204 falls through to the generic status check.
			if (taskType == PAAdServerAPIManager.kPAAdRequestTask && responseCode == kPANoAdsAvailableResponseCode) {
				Log.d("PA", "Server total failure error");
				String errorMessageString = "Server failed to respond";
				PAAdResponseError error = new PAAdResponseError("Server Error"
						, kPANoAdsAvailableResponseCode, errorMessageString);
				requestResponse = error;
			} else {
				// Tracking tasks skip the status code checks
				if (taskType != PAAdServerAPIManager.kPAAdTrackClickTask && taskType != PAAdServerAPIManager.kPAAdTrackImpressionTask) {
					// This check must come before the 200 check so that a failed connection gets
					// -3000 rather than the generic -1000.
					if (responseCode == -1) {
						Log.d("PA", "Connection error response for task type : " + taskType);
						String errorMessageString = "Can't create connection";
						PAAdResponseError error = new PAAdResponseError("Connection Error"
								, -3000, errorMessageString); 
						requestResponse = error;
						// Connection error
						return requestResponse;
					}
					// Any status other than 200 lands here, including other 2xx codes. For
					// example, a 404 produces the message "Unexpected status code:404".
					if (responseCode != kPASuccessStatusCode) { 
						Log.d("PA", "Unexpected status code error for task type : " + taskType);
						String errorMessageString = "Unexpected status code:"+ responseCode;
						PAAdResponseError error = new PAAdResponseError("Unexpected Status code Error"
								, -1000, errorMessageString); 
						requestResponse = error;
						// Status code not 200
						return requestResponse;
					}
				}
				// The body is read for every task type that reaches this point, including those
				// that discard it. Tracking tasks reach it whatever their status code, even -1.
				String responseString = PAUtil.getResponseString(urlConnection);
				switch (taskType) {
				case PAAdServerAPIManager.kPAAdRequestTask:
					requestResponse = createJsonResponse(responseString);
					break;
				case PAAdServerAPIManager.kPAAdTrackImpressionTask:
					requestResponse = new PAAdResponse();
					Log.d("PA", "Track impression normal response");
					break;
				case PAAdServerAPIManager.kPAAdTrackClickTask:
					requestResponse = new PAAdResponse();
					Log.d("PA", "Track click normal response");
					break;
				case PAAdServerAPIManager.kPAAdCycleStatisticsTask:
					requestResponse = new PAAdResponse();
					Log.d("PA", "Ad Cycle statistics task normal response");
					break;
				case PAAdServerAPIManager.kPAAdInitRequestTask:
					requestResponse = createJsonResponse(responseString);
					break;
				case PAAdServerAPIManager.kPAAdLandingTemplateTask:
					requestResponse = createJsonResponse(responseString);
					break;
				case PAAdServerAPIManager.kPAInstallTrackingTask:
					requestResponse = createJsonResponse(responseString);
					break;
				// Any task type not matched above yields a -4000 error.
				default:
					Log.d("PA", "Unexpected request type");
					String errorMessageString = "Unexpected request type";
					PAAdResponseError error = new PAAdResponseError(
							"Unexpected request type", -4000, errorMessageString); 
					requestResponse = error;
					break;
				}
			}
		}
		return requestResponse;
	}
	
	/**
	 * A null body and an unparseable body both produce the same -2000 "Bad json response" error.
	 * Otherwise the parsed object is wrapped in a PAAdJsonResponse.
	 */
	private static PAAdResponse createJsonResponse(String responseString){
		PAAdResponse requestResponse;
		Log.d("PA", "Response string :" + responseString);
		if (responseString != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(responseString);
			} catch (JSONException jsonException) {
				Log.d("PA", "Bad server response");
				jsonException.printStackTrace();
				String errorMsg = "Unable to parse json response string";
				PAAdResponseError error = new PAAdResponseError(
						"Bad json response", -2000, errorMsg); 
				requestResponse = error;
				return requestResponse;
			}
			requestResponse = new PAAdJsonResponse(jsonObject);
		} else {
			Log.d("PA", "No/Bad server response");
			String errorMsg = "Unable to parse json response string";
			PAAdResponseError error = new PAAdResponseError("Bad json response"
					, -2000, errorMsg); 
			requestResponse = error;
		}
		return requestResponse;
	}
}
