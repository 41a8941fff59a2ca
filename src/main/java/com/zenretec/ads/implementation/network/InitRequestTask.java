/*
 * Sends a JSON payload to an initialisation request object on a background thread, then returns
 * that object's response to it on the main thread. The request is held weakly, so it may be
 * collected while the task runs, and every later step is then skipped.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class InitRequestTask extends AsyncTask<JSONObject, Void, PAAdResponse>{
	
	private WeakReference<PAInitRequest> requestReference;
	
	public InitRequestTask(PAInitRequest request){
		requestReference = new WeakReference<PAInitRequest>(request);
	}
	
	@Override
    protected void onPreExecute() {
            super.onPreExecute();
    }

    @Override
    protected PAAdResponse doInBackground(JSONObject... params) {
    	PAAdResponse response = null;
    	if(requestReference != null){
    		PAInitRequest  request = requestReference.get();
    		if(request != null){
    			response = request.initRequest(params[0]);
    		}
    	}
		return response;
    }

    @Override
    protected void onPostExecute(PAAdResponse response) {
       if(requestReference != null){
		   PAInitRequest  request = requestReference.get();
		   if(request != null){
			   request.handleResponse(response);
		   }
	   }
       super.onPostExecute(response);
    }
    
    @Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
