/*
 * Pulls a category out of one string field of an ad JSON object using a configured regular
 * expression. The constructor reads the pattern ("regexp"), a template ("tmpl") that selects the
 * capture group, and the field name ("key"). tryExtractCategoryFromJson then applies the pattern
 * to that field on each call.
 */
package com.zenretec.ads.implementation.banner.category;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdCategoryRegExExtractor extends PAAdCategoryExtractor {
	
	final private String kParamPattern = "regexp";
	final private String kParamTemplate = "tmpl";
	final private String kParamJsonKey = "key";
	
	private String pattern = null;
	/**
	 * Capture group index. 0 means the whole match, which is used when the template is too short
	 * or not numeric.
	 */
	private int capture = 0;
	private String key = null;

	public PAAdCategoryRegExExtractor(JSONObject json) 
	{ 
		super(json);
		
		if(isCategoryExtractorValid(json) == true)
		{
			try {
				pattern = json.getString(kParamPattern);
				String captureString = json.getString(kParamTemplate);
				capture = extractCaptureFromString(captureString);
				key = json.getString(kParamJsonKey);
			} catch (JSONException e) {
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
		String category = null;
		String searchString = null;
		
		try {
			// A missing field throws here, and the method then returns null so that a chain can
			// move on to its next extractor.
			searchString = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(searchString != null)
		{
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(searchString);
			
			// The last match found wins
			while(m.find())
			{
				String innerCategory = null;
				
				try 
				{
					innerCategory = m.group(capture);
				}
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
					Log.d("PA", "RegEx Category No matches found");
				}	
				
				// A group that did not take part in this match returns null, so the category from
				// an earlier match is kept. With pattern "cat=(\\w+)", template "$1" and field
				// "a?cat=news&cat=sport", the result is "sport".
				if(innerCategory != null)
				{
					// quoteReplacement escapes backslashes and dollar signs, so the returned text
					// reads literally when used as a regex replacement string.
					category = Matcher.quoteReplacement(innerCategory);
				}
			}
			
			Log.d("PA", "Category in regex is : " + category);
		}
		else
		{
			category = null;
		}

		return category;
	}
	
	@Override
	public boolean isCategoryExtractorValid(JSONObject json)
	{
		boolean isValid = true;
		
		if(json.isNull(kParamPattern) == true ||
		   json.isNull(kParamTemplate) == true ||
		   json.isNull(kParamJsonKey) == true)
		{
			isValid = false;
		}
		
		return isValid;
	}
	
	// Skips the template's first character and parses the rest as the capture group index
	private int extractCaptureFromString(String captureString)
	{
		// For example, "$2" gives 2, while "$" or "$x" leave 0.
		int extractedCapture = 0;
		
		if(captureString.length() > 1)
		{
			try 
			{
				String captureIndexString = captureString.substring(1);
				extractedCapture = Integer.parseInt(captureIndexString);
			}
			catch (NumberFormatException e) 
			{
				Log.d("PA", "Regex Category template string couldn't be parsed");
				e.printStackTrace();
				
				extractedCapture = 0;
			}
		}
		else
		{
			Log.d("PA", "Regex Category Unexpected template string provided");
		}		
		
		Log.d("PA", "Regex Category template int = " + extractedCapture + " for string : " + captureString);
		
		return extractedCapture;
	}
}
