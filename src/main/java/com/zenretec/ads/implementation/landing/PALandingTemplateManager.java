/*
 * Caches one landing-page template per ad network in a file named "Landing-" plus the network id.
 * createLandingPageTemplate pulls type and data out of the "page" entry of a template response and
 * writes them, with the common data's version and network, through PALandingInfo. getLandingInfo
 * reads that file back and attaches the ad manager's current response data. needsLandingInfo
 * compares the requested version with the cached one to decide whether a new template must be
 * fetched.
 */
package com.zenretec.ads.implementation.landing;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.network.PAAdJsonResponse;
import com.zenretec.ads.implementation.network.PAAdResponse;
import com.zenretec.ads.utilities.PAUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PALandingTemplateManager {
    
    /**
     * Weak so this object does not keep the ad manager alive; once it has been collected
     * getLandingInfo returns null.
     */
    private WeakReference<PAAdManager> pAAdManagerReference;
    private Context context = null;
    private final String kPAAdTemplatePageTemplateType = "type";
    private final String kPAAdTemplatePageData = "data";
    private final String kPAAdTemplateResponsePage = "page";
    
    public PALandingTemplateManager(Context context,PAAdManager pAAdManager){
    	this.context = context;
    	this.pAAdManagerReference = new WeakReference<PAAdManager>(pAAdManager);
    }
    
    
    /**
     * The file name depends only on networkId, so each network has a single template file.
     * PALandingInfo keeps responseData in memory only and leaves it out of the written JSON.
     */
    private void writeTemplateToFile(String type, String data, PAAdBannerCommonData commonData, String responseData){
    	PALandingInfo landingInfo = new PALandingInfo (type, data, commonData.adNetworkType, commonData.landingVersion, commonData.networkId, responseData);
		String dFileBody = landingInfo.getJsonString();
		String fileName = getFileNameForLandingTemplate (commonData.networkId);
		PAUtil.writeData(this.context, fileName, dFileBody);    	
    }
    

    /**
     * Returns null when the manager is gone, commonData is null, the requested landingVersion is 0
     * or negative, or no file exists for the network. The stored version is not compared here;
     * needsLandingInfo does that.
     */
    public PALandingInfo getLandingInfo(PAAdBannerCommonData commonData) {
    	
    	if (this.pAAdManagerReference == null) {
    		return null;
    	}		
		
		PAAdManager pAAdManager = this.pAAdManagerReference.get();
		if (pAAdManager == null) {
			return null;
		}
		
		if (commonData == null) {
			Log.d("PA", "commonData is null in getLandingInfo");
			return null;
		} 
		
		if (commonData.landingVersion <= 0) {
			return null;
		}
		
		String jsonString = PAUtil.readData(this.context, getFileNameForLandingTemplate(commonData.networkId));
		if (jsonString == null) {
			return null;
		}
		String responseData = pAAdManager.getResponseData();
		// The response data comes from the manager, not the file. Unparseable file text still
		// yields a non-null PALandingInfo whose fields stay at their defaults.
		return new PALandingInfo (jsonString, responseData);
	}
    
    
    private String getFileNameForLandingTemplate(String networkId){
    	String fileName = "Landing-" + networkId;
    	return fileName;
    }
    
    /**
     * True only when a positive version is requested and either nothing is cached or the cached
     * version differs. For example, request 3 with cached 2 gives true, request 3 with cached 3
     * gives false, and request 0 gives false on both branches. A collected ad manager also makes
     * getLandingInfo return null, so a positive request then gives true.
     */
    public boolean needsLandingInfo(PAAdBannerCommonData commonData) {		
		
		if (commonData == null) {
			return false;
		}
		
		PALandingInfo landingInfo = this.getLandingInfo(commonData);
		
		if (landingInfo != null) {
			if (commonData.landingVersion > 0 && commonData.landingVersion != landingInfo.landingVersion) {
				return true;
			}
		} else {
			if (commonData.landingVersion > 0) {
				return true;
			}
		}	
		return false;
	}
    
	/**
	 * Returns true only after a template has been written. That needs non-null commonData,
	 * response and adResponse, plus a "page" entry whose text parses into an object holding "type"
	 * and "data"; any other case logs and returns false.
	 */
	public boolean createLandingPageTemplate(PAAdResponse response,PAAdJsonResponse adResponse, PAAdBannerCommonData commonData) {
		
		if (commonData == null) {
			Log.d("PA", "common data is null in the writeTemplateFile of landingTemplateManager");
			return false;
		}
		
		PAAdJsonResponse adTemplateResponse = null;
		if (response != null) {
			// Callers must pass a PAAdJsonResponse here; any other subtype makes the cast throw
			// ClassCastException.
			adTemplateResponse = (PAAdJsonResponse) response;
		} else {
			return false;
		}
		
		JSONObject jsonTemplateResponse = adTemplateResponse.getJsonValue();
		if (jsonTemplateResponse != null) {
			String page, type, data;
			try {
				page = jsonTemplateResponse.getString(kPAAdTemplateResponsePage);
			} catch (JSONException e1) {
				Log.d("PA", "Couldn't parse the json String response for the given key page");
				e1.printStackTrace();
				return false;
			}
			try {
				// The page value arrives as text and is parsed a second time into its own object
				// before its keys are read.
				JSONObject pageResponse = new JSONObject(page);
				if (pageResponse != null) {
					try {
						type = pageResponse.getString(kPAAdTemplatePageTemplateType);
					} catch (JSONException e) {
						Log.d("PA", "Couldn't parse json String for the ad Network type");
						e.printStackTrace();
						return false;
					}
					try {
						data = pageResponse.getString(kPAAdTemplatePageData);
					} catch (JSONException e) {
						Log.d("PA", "Couldn't parse the json String response for the data");
						e.printStackTrace();
						return false;
					}

					if(adResponse == null) 
						return false;
					
					// The saved response data is the full JSON of adResponse, not of the template
					// response read above.
					String responseData = adResponse.getJsonValue().toString();
					writeTemplateToFile(type, data, commonData, responseData);
				}
			} catch (JSONException e) {
				Log.d("PA", "Couldn't parse json String for the json response");
				e.printStackTrace();
				return false;
			}		
		} else {
			return false;
		}
		return true;		
	}
}
