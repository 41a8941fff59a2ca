/*
 * Sends an impression-tracking request in the background and delivers the outcome to its
 * requester: doInBackground calls trackImpression with the first JSONObject passed to execute, and
 * onPostExecute passes the result, which may be null, to handleResponse.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TrackImpressionTask extends AsyncTask<JSONObject, Void, PAAdResponse>{

	private WeakReference<PATrackImpressionRequest> pATrackImpressionRequestReference = null; 
	
	public TrackImpressionTask(PATrackImpressionRequest pATrackImpressionRequest) 
	{
		pATrackImpressionRequestReference = new WeakReference<PATrackImpressionRequest>(pATrackImpressionRequest);
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected PAAdResponse doInBackground(JSONObject... requestInfo)
	{
		
		PAAdResponse response = null;
		
		// Only the first argument is read, so execute needs at least one JSONObject; if the
		// requester has already been garbage-collected, null is returned without calling
		// trackImpression.
		if (pATrackImpressionRequestReference != null) {
			PATrackImpressionRequest trackImpressionRequest = pATrackImpressionRequestReference.get();
			if (trackImpressionRequest != null) {
				response = trackImpressionRequest.trackImpression(requestInfo[0]);
			}
		}
		
		return response;
		
	}
	
	@Override
	protected void onPostExecute(PAAdResponse response) {

		// The requester is looked up again here because it may have been collected while the
		// background step ran.
		if(pATrackImpressionRequestReference != null)
		{
			PATrackImpressionRequest trackImpressionRequest = pATrackImpressionRequestReference.get();
			if (trackImpressionRequest != null) {
				trackImpressionRequest.handleResponse(response);
			}
		}
		super.onPostExecute(response);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
