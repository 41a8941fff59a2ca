/*
 * Holds one landing-page record (type, data, ad type, landing version, network id) together with
 * the raw ad response. It can be built from a stored JSON string or from separate values.
 * getJsonString writes every field except the response data under the same keys the JSON
 * constructor reads, so a written record can be parsed back into an equal one minus its response
 * data.
 */
package com.zenretec.ads.implementation.landing;

import org.json.JSONException;
import org.json.JSONObject;

public class PALandingInfo {

	/**
	 * Never part of the JSON produced by getJsonString; it is always supplied separately at
	 * construction.
	 */
	private String responseData;
	public String type;
    public String data;
    public String adType;
    public int landingVersion;
    public String networkId;
    
    public final String kLandingPageTypeHTML = "html"; 
    public final String kLandingPageTypeUrl ="url";
    public final String kLandingPageTypeTemplate = "template";
    
    private final String kAdType = "adType";
    private final String kLandingVersion  = "landingVersion";
    private final String kNetworkId  = "networkId"; 
    private final String kData = "data";
    private final String kType = "type";
    
    
    /**
     * Keys are read in order and getString/getInt throw on the first missing or mistyped key, so
     * that field and every later one, including responseData, keep their defaults (null or 0)
     * instead of failing the construction.
     */
    public PALandingInfo(String jsonString, String responseData) {
		try {
			JSONObject json = new JSONObject(jsonString);
			this.adType = json.getString(kAdType);
			this.data = json.getString(kData);
			this.type = json.getString(kType);
			this.landingVersion = json.getInt(kLandingVersion);
			this.networkId = json.getString(kNetworkId);
			this.responseData = responseData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    public PALandingInfo(String type, String data, String adNetworkType, int landingVersion, String networkId, String responseData){
    	this.type = type;
    	this.data = data;
    	this.adType = adNetworkType;
    	this.landingVersion = landingVersion;
    	this.networkId = networkId;
    	this.responseData = responseData;
    }

    public String getResponseData(){
    	return this.responseData;
    }

    /**
     * Uses the same keys as the parsing constructor so stored records round-trip; responseData is
     * deliberately left out.
     */
    public String getJsonString ()
    {
    	JSONObject jsonResponse = new JSONObject();
    	try {
			 jsonResponse.put(kAdType,adType);
			 jsonResponse.put(kLandingVersion,landingVersion);
			 jsonResponse.put(kNetworkId,networkId);
			 jsonResponse.put(kData,data);
			 jsonResponse.put(kType,type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResponse.toString();
    }
	
	
}
