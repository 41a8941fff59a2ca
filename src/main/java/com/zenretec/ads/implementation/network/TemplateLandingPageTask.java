package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TemplateLandingPageTask extends AsyncTask<JSONObject, Void, PAAdResponse>{

	private WeakReference<PALandingTemplateRequest> pALandingTemplateRequestReference = null;
	
	public TemplateLandingPageTask(PALandingTemplateRequest landingTemplateRequest) 
	{
		pALandingTemplateRequestReference = new WeakReference<PALandingTemplateRequest>(landingTemplateRequest);
	}
	
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected PAAdResponse doInBackground(JSONObject... requestInfo)
	{
		PAAdResponse response = null;
		if (pALandingTemplateRequestReference != null) {
			PALandingTemplateRequest landingRequest = pALandingTemplateRequestReference.get();
			if (landingRequest != null ) {
				response = landingRequest.getLandingPageTemplate(requestInfo[0]);
			}
		}
		return response;
	}
	
	/**
	 * After getting response from the handler, we need to hand the response to the object of PALandingTemplateRequest, which learn about response
	 * passed by the PALandingTemplateRequest. With the response, we will process template received in response
	 */
	@Override
	protected void onPostExecute(PAAdResponse response) {
		if(pALandingTemplateRequestReference != null){
			PALandingTemplateRequest landingPageRequest = pALandingTemplateRequestReference.get();
			if(landingPageRequest != null ){

				landingPageRequest.handleResponse(response); 
			}
		}
		super.onPostExecute(response);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
