package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RequestAdTask extends AsyncTask<JSONObject, Void, PAAdResponse> {

	/*
	 * Weak object of PAAdRequest
	 */
	private WeakReference<PAAdRequest> pAAdRequestReference = null; 
	
	/**
	 * Constructor
	 * @param pAAdRequest - Reference to PAAdRequest object so as to call its API function requestAd
	 */
	public RequestAdTask(PAAdRequest pAAdRequest) {
		pAAdRequestReference = new WeakReference<PAAdRequest>(pAAdRequest);
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	/**
	 * Calls API function of PAAdRequest with request information constructed in form of a JSONObject
	 */
	@Override
	protected PAAdResponse doInBackground(JSONObject... requestInfo) 
	{
		PAAdResponse response = null;
		
		if (pAAdRequestReference != null) {
			PAAdRequest pAAdRequest = pAAdRequestReference.get();
			if (pAAdRequest != null ) 
			{
				PAAdStatisticsManager statisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
				
				statisticsManager.createBannerRequestInfo();
				
				PABannerRequestInfo bannerRequestInfo = statisticsManager.getLatestBannerRequestInfo();
				
				bannerRequestInfo.startBannerStopWatch();
				
				response = pAAdRequest.requestAd(requestInfo[0]);
				
				bannerRequestInfo = PAAdStatisticsManager.getSingletonStatisticsManager().getLatestBannerRequestInfo();
				
				if (bannerRequestInfo != null) {
					bannerRequestInfo.stopBannerStopWatch();	
				}
				
			}
		}
		return response;
	}

	
	/**
	 * After getting response from the handler, we need to hand the response to the object of PAAdRequest, which learn about response
	 * passed by the handler. With the response, PAAdRequest will process further to deliver the banner to device screen
	 */
	@Override
	protected void onPostExecute(PAAdResponse response) 
	{
		if(pAAdRequestReference !=null)
		{
			PAAdRequest pAAdRequest = pAAdRequestReference.get();
			if(pAAdRequest != null )
			{
				pAAdRequest.handleResponse(response); 
			}
		}
		super.onPostExecute(response);
	}
	
	@Override
	protected void onCancelled()
	{
		PAAdStatisticsManager statisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
		PABannerRequestInfo bannerRequestInfo = statisticsManager.getLatestBannerRequestInfo();
		if (bannerRequestInfo != null) {
			bannerRequestInfo.stopBannerStopWatch();
		}
		super.onCancelled();
	}
	
}
