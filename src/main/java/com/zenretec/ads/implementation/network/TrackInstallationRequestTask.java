/*
 * Performs the installation-tracking call for a PATrackInstallationRequest on a worker thread and
 * returns the response to it on the main thread, reaching the requester only through a weak
 * reference in both steps.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TrackInstallationRequestTask extends AsyncTask<JSONObject, Void, PAAdResponse>{

	/*
	 * Weak object of PATrackInstallationRequest
	 */
	private WeakReference<PATrackInstallationRequest> pATrackInstallationRequestReference = null;
	
	public TrackInstallationRequestTask(PATrackInstallationRequest trackInstallationRequest) 
	{
		pATrackInstallationRequestReference = new WeakReference<PATrackInstallationRequest>(trackInstallationRequest);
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
		// A collected requester leaves response null, and only the first JSONObject given to
		// execute is forwarded; with no arguments the array access throws.
		if (pATrackInstallationRequestReference != null) {
			PATrackInstallationRequest trackInstallationRequest = pATrackInstallationRequestReference.get();
			if (trackInstallationRequest != null) {
				response = trackInstallationRequest.trackInstallationRequest(requestInfo[0]);
			}
		}
		
		return response;
	}

	
	/**
	 * After getting response from the server, we need to hand the response to the object of PATrackInstallationRequest,
	 * which passes it on to PAAdManager.
	 */
	@Override
	protected void onPostExecute(PAAdResponse response) 
	{
		// If the requester is gone by now, the response, possibly null from the background step,
		// is dropped and handleResponse is not called.
		if(pATrackInstallationRequestReference !=null)
		{
			PATrackInstallationRequest trackInstallationRequest = pATrackInstallationRequestReference.get();
			if(trackInstallationRequest != null)
			{
				trackInstallationRequest.handleResponse(response); 
			}
		}
		super.onPostExecute(response);
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
	
}
