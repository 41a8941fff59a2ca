/*
 * Downloads an image through a request object on a background thread and delivers the bitmap back
 * to it on the main thread. Because the request is held weakly, a request that has been collected
 * gets neither a download nor a callback.
 */
package com.zenretec.ads.implementation.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class GetImageTask extends AsyncTask<String, Void, Bitmap>{
	private WeakReference<PAGetImageRequest> requestReference;
	
	public GetImageTask(PAGetImageRequest request){
		requestReference = new WeakReference<PAGetImageRequest>(request);
	}
	
	@Override
    protected void onPreExecute() {
            super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
    	Bitmap image = null;
    	if(requestReference != null){
    		PAGetImageRequest  request = requestReference.get();
    		if(request != null){
    			// Only the first argument is used as the URL; executing with no arguments throws.
    			image = request.getImageFromUrl(params[0]);
    		}
    	}
		return image;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
       if(requestReference != null){
    	   PAGetImageRequest  request = requestReference.get();
		   if(request != null){
			   request.handleResponse(result);
		   }
	   }
       super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    }
}
