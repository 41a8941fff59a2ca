/*
 * Downloads one image for the ad manager. startAsyncTask runs the base setup and then starts a
 * GetImageTask with the stored URL. getImageFromUrl fetches and decodes the image, and
 * handleResponse passes the resulting Bitmap, possibly null, to the manager held through the base
 * class's reference.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PAGetImageRequest extends PAServerRequest{

	private String imageUrl;

	public PAGetImageRequest(Context context, PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl, String imageUrl) {
		super(context,pAAdManager,pAAdServerAPIManager,baseUrl);
		this.imageUrl = imageUrl;
	}

	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		GetImageTask getImageTask = new GetImageTask(this);
		getImageTask.execute(imageUrl); //Get image
	}

	/**
	 * Downloads and decodes the banner image
	 * @param url the image url
	 * @return the image, or null if it couldn't be downloaded or decoded
	 */
	protected Bitmap getImageFromUrl(String url){
		Bitmap image = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// userAgent and the timeout come from PAServerRequest; only a connect timeout is set
			// here.
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setConnectTimeout(kPAAdDefaultHttpRequestTimeoutInMillis);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so a null image reaches the
			// manager without any exception.
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.d("PA", "Couldn't get the image from url : " + url);
			e.printStackTrace();
		} finally {
			if(conn != null){
				conn.disconnect();
			}
		}
		return image;
	}

	public void handleResponse(Bitmap image) {
		// The base class gets null here, and the image goes to the manager separately below.
		super.handleResponse(null);
		PAAdManager adManager = null;
		// If the reference is null or yields null, the image is dropped and only logged.
		if(pAAdManagerReference != null){
			adManager = pAAdManagerReference.get();
		}
		if(adManager != null){
			adManager.handleGetImageResponse(image);
		}
		else
		{
			Log.d("PA","PAAdManager is null");
		}
	}
}
