/*
 * Wraps a JSON object so that JSON results can be passed around as PAAdResponse values.
 */
package com.zenretec.ads.implementation.network;

import org.json.JSONObject;

public class PAAdJsonResponse extends PAAdResponse{
	
	private JSONObject jsonResponse;
	
	public PAAdJsonResponse(JSONObject response){
		jsonResponse = response;
	}
	
	public JSONObject getJsonValue(){
		return jsonResponse;
	}

}
