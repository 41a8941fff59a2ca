/*
 * Sends statistics JSON through a request object on a background thread, then passes the resulting
 * response back to that request on the main thread. The request is held only weakly, so once it
 * has been garbage collected both steps are skipped and nothing is delivered.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AdCycleStatisticsTask extends AsyncTask<JSONObject, Void, PAAdResponse>{
	private WeakReference<PAAdCycleStatisticsRequest> requestReference;
	
	public AdCycleStatisticsTask(PAAdCycleStatisticsRequest request){
		requestReference = new WeakReference<PAAdCycleStatisticsRequest>(request);
	}
	
	@Override
    protected void onPreExecute() {
            super.onPreExecute();
    }

    @Override
    protected PAAdResponse doInBackground(JSONObject... params) {
    	PAAdResponse response = null;
    	if(requestReference != null){
    		PAAdCycleStatisticsRequest  request = requestReference.get();
    		if(request != null){
    			// Only the first JSON argument is sent; any extra arguments are ignored, and
    			// executing with none throws.
    			response = request.sendAdCycleStatitisticsData(params[0]);
    		}
    	}
		return response;
    }

    @Override
    protected void onPostExecute(PAAdResponse response) {
       if(requestReference != null){
		   PAAdCycleStatisticsRequest  request = requestReference.get();
		   if(request != null){
			   request.handleResponse(response);
		   }
	   }
       super.onPostExecute(response);
    }
}
