/*
 * Turns one extractor configuration object into a concrete extractor chosen by its "type" string.
 * It returns null when the type is missing or unknown.
 */
package com.zenretec.ads.implementation.banner.category;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdCategoryFactory {

	final private static String kParamType = "type";
	final private static String kParamTypeRegexp = "regexp";
	final private static String kParamTypeSimple = "simple";
	final private static String kParamTypeChain = "chain";
	
	public static PAAdCategoryExtractor tryParseCategoryExtractorFromJson(JSONObject json)
	{
		PAAdCategoryExtractor categoryExtractor = null;
		String type = null;
		
		try {
			type = json.getString(kParamType);
		} catch (JSONException e) {
			Log.d("PA", "No type key in category extractor json");
			e.printStackTrace();
		}
		
		// The "type" match is exact and case-sensitive. For example,
		// {"type":"simple","category":"news"} builds a simple extractor, while "Simple" falls to
		// the invalid branch and yields null.
		if(type != null)
		{
			if(type.equals(kParamTypeRegexp) == true)
			{
				Log.d("PA", "Create Regex Category extractor");
				categoryExtractor = new PAAdCategoryRegExExtractor(json);
			}
			else if(type.equals(kParamTypeChain) == true)
			{
				Log.d("PA", "Create chain Category extractor");
				// Chain extractors call back into this factory for each element, so configurations
				// can nest.
				categoryExtractor = new PAAdCategoryChainExtrator(json);
			}
			else if(type.equals(kParamTypeSimple) == true)
			{
				Log.d("PA", "Create Simple Category extractor");
				categoryExtractor = new PAAdCategorySimpleExtractor(json);
			}
			else
			{
				Log.d("PA", "Type of category is invalid");
			}
		}
		else
		{
			Log.d("PA", "Type of category is null");
		}
		
		return categoryExtractor;
	}
}
