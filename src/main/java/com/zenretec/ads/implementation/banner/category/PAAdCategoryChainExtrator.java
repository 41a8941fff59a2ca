/*
 * Builds an ordered list of category extractors from a configuration's "chain" array, then asks
 * each one in turn for a category from an ad JSON object. Each array element goes through
 * PAAdCategoryFactory, so an element can be a regexp, simple or nested chain extractor, and nested
 * chains recurse. Elements that are not objects, or that the factory rejects, are dropped and the
 * rest keep their order.
 */
package com.zenretec.ads.implementation.banner.category;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAAdCategoryChainExtrator extends PAAdCategoryExtractor {

	final private String kParamChain = "chain";
	
	/**
	 * Never null after construction. It is empty when the config has no usable "chain" entries,
	 * and extraction then returns null.
	 */
	private ArrayList<PAAdCategoryExtractor> categoryExtractors = null;
	
	public PAAdCategoryChainExtrator(JSONObject json) 
	{
		super(json);
		
		categoryExtractors = new ArrayList<PAAdCategoryExtractor>();
		
		if(isCategoryExtractorValid(json) == true)
		{
			JSONArray categoryExtractorsJson = null;
			
			try {
				categoryExtractorsJson = json.getJSONArray(kParamChain);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A "chain" value that is not an array makes getJSONArray throw, which leaves this
			// null and the list empty.
			if(categoryExtractorsJson != null)
			{
				for(int i = 0; i < categoryExtractorsJson.length(); i++)
				{
					JSONObject categoryExtractorJson = null;
					
					try {
						categoryExtractorJson = categoryExtractorsJson.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(categoryExtractorJson != null)
					{
						PAAdCategoryExtractor categoryExtractor = PAAdCategoryFactory.tryParseCategoryExtractorFromJson(categoryExtractorJson);
						
						if(categoryExtractor != null)
							categoryExtractors.add(categoryExtractor);
					}
				}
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
		String category = null;
		
		Iterator<PAAdCategoryExtractor> extractorIterator = categoryExtractors.iterator();
		
		// First extractor in the chain that yields a category wins
		while(extractorIterator.hasNext())
		{
			PAAdCategoryExtractor categoryExtractor = extractorIterator.next();
			category = categoryExtractor.tryExtractCategoryFromJson(json);
			
			if(category != null)
				return category;
		}

		return category;
	}
	
	@Override
	public boolean isCategoryExtractorValid(JSONObject json)
	{
		boolean isValid = true;
		
		if(json.isNull(kParamChain) == true)
		{
			isValid = false;
		}
		
		return isValid;
	}
}
