/*
 * Runs a click-tracking call off the main thread: doInBackground passes the first JSONObject given
 * to execute to the request object's trackClickUrl, and onPostExecute hands the resulting
 * PAAdResponse back to that same object's handleResponse on the main thread.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TrackClickTask extends AsyncTask<JSONObject, Void, PAAdResponse>{

	/**
	 * Held weakly so a pending task does not keep the request object alive; once it has been
	 * collected, both steps skip their call to it.
	 */
	private WeakReference<PATrackClickRequest> pATrackClickRequestReference = null; 
	
	public TrackClickTask(PATrackClickRequest pATrackClickRequest) 
	{
		pATrackClickRequestReference = new WeakReference<PATrackClickRequest>(pATrackClickRequest);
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
		
		if (pATrackClickRequestReference != null) {
			PATrackClickRequest trackClickRequest = pATrackClickRequestReference.get();
			if (trackClickRequest != null) {
				response = trackClickRequest.trackClickUrl(requestInfo[0]);
			}
		}
		
		return response;
		
	}
	
	@Override
	protected void onPostExecute(PAAdResponse response) {

		if(pATrackClickRequestReference != null)
		{
			PATrackClickRequest trackClickRequest = pATrackClickRequestReference.get();
			if (trackClickRequest != null) {
				trackClickRequest.handleResponse(response);
			}
		}
		super.onPostExecute(response);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
