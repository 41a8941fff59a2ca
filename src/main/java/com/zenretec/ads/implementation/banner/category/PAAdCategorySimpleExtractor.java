/*
 * Returns a fixed category read from the configuration's "category" key and ignores the ad JSON it
 * is given.
 */
package com.zenretec.ads.implementation.banner.category;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdCategorySimpleExtractor extends PAAdCategoryExtractor {

	final private String kParamCategory = "category";
	
	/**
	 * Stays null when "category" is absent or JSON null. Extraction then yields null, and a chain
	 * falls through to its next extractor.
	 */
	private String category = null;
	
	public PAAdCategorySimpleExtractor(JSONObject json) 
	{
		super(json);
		
		if(isCategoryExtractorValid(json) == true)
		{
			try 
			{
				category = json.getString(kParamCategory);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.d("PA", "Category extractor json is missing required params");
		}
	}
	
	@Override
	public String tryExtractCategoryFromJson(JSONObject json) 
	{
		Log.d("PA", "Category in simple is : " + category);
		return category;
	}
	
	@Override
	public boolean isCategoryExtractorValid(JSONObject json)
	{
		boolean isValid = true;
		
		// isNull is true both for a missing key and for an explicit JSON null.
		if(json.isNull(kParamCategory) == true)
		{
			isValid = false;
		}
		
		return isValid;
	}
}
