/*
 * Base extractor: unless a subclass overrides it, it yields no category and treats every
 * configuration as invalid.
 */
package com.zenretec.ads.implementation.banner.category;

import org.json.JSONObject;

public class PAAdCategoryExtractor {
	
	public PAAdCategoryExtractor(JSONObject json)
	{
		
	}

	public String tryExtractCategoryFromJson(JSONObject json)
	{
		return null;
	}
	
	public boolean isCategoryExtractorValid(JSONObject json)
	{
		return false;
	}
}
