/*
 * Builds an ad's shared settings from a server response JSON object, filling public fields in a
 * fixed order. The ad network type, network id and timeout are required: the first of them that
 * fails to parse sets jsonFailure and stops the constructor, so every later field, category
 * included, keeps its Java default. The remaining keys are optional and fall back to defaults when
 * missing or unreadable. Last, tryParseCategory reads an embedded extractor description, builds an
 * extractor through PAAdCategoryFactory and applies it to the whole response to fill category.
 * Callers should check jsonFailure before relying on the other fields.
 */
package com.zenretec.ads.implementation.banner;

import android.util.Log;

import com.zenretec.ads.implementation.banner.category.PAAdCategoryExtractor;
import com.zenretec.ads.implementation.banner.category.PAAdCategoryFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdBannerCommonData {

    public int timeout;
    public int closeButtonBlockTimeout;
    public String networkId;
    public String requestId;
    public String adNetworkType;
    public String category;
    public boolean needsSecondaryClicks;
    public int landingVersion;
    public boolean cacheResponse;
    /**
     * Set true only when one of the three required keys is missing or unreadable; the optional
     * keys never set it.
     */
    public boolean jsonFailure;

    private final String kPAAdResponseAdNetwork = "ad_network";
    private final String kPAAdResponseAdNetworkType = "ad_network_type";
    private final String kPAAdResponseTimeout = "timeout";
    private final String kPAAdResponseNetworkNeedSecondaryClicks = "need_secondary_clicks";
    private final String kPAAdResponseCloseButtonBlockTimeout = "close_button_block_timeout";
    private final String kPAAdResponseRequestId = "request_id";
    private final String kPAAdResponseLandingVersion = "landing_version";
    private final String kPAAdResponseCacheResponse = "cache_response";
    private final String kPAAdResponseCatergoryExtractor = "category_extractor";
    /**
     * Fallback for a response with no usable close_button_block_timeout, so such a response yields
     * 7.
     */
    private final int kPAAdDefaultCloseButtonBlockTimeout = 7;

    public PAAdBannerCommonData(JSONObject responseJSON) {
        // Reset first so a fully parsed response reports no failure; each required-key catch below
        // sets it and returns.
        this.jsonFailure = false;
        // First, try and parse the network
        try {
            this.adNetworkType = responseJSON.getString(kPAAdResponseAdNetworkType);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse the json String response for ad network type");
            e.printStackTrace();
            this.adNetworkType = null;
            this.jsonFailure = true;
            return;
        }
        this.networkId = null;
        try {
            this.networkId = responseJSON.getString(kPAAdResponseAdNetwork);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse json response for network id");
            e.printStackTrace();
            this.networkId = null;
            this.jsonFailure = true;
            return;
        }
        try {
            this.timeout = responseJSON.getInt(kPAAdResponseTimeout);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse json response for Ad timeout");
            e.printStackTrace();
            this.timeout = 0;
            this.jsonFailure = true;
            return;
        }

        // Parsing continues even when this fails, leaving requestId null.
        try {
            this.requestId = responseJSON.getString(kPAAdResponseRequestId);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse json response for request id");
            e.printStackTrace();
            this.requestId = null;
            // A missing request id is not treated as a failure
        }
        try {
            this.closeButtonBlockTimeout = responseJSON.getInt(kPAAdResponseCloseButtonBlockTimeout);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse json response for close button block timeout");
            e.printStackTrace();
            this.closeButtonBlockTimeout = kPAAdDefaultCloseButtonBlockTimeout;
        }
        try {
            this.needsSecondaryClicks = responseJSON.getBoolean(kPAAdResponseNetworkNeedSecondaryClicks);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse json response for network needs secondary clicks flag");
            e.printStackTrace();
            this.needsSecondaryClicks = false;
        }
        // With no landing_version key the else branch gives 0, and with a value that is not an int
        // the catch also gives 0.
        if (responseJSON.has(kPAAdResponseLandingVersion)) {
            try {
                this.landingVersion = responseJSON.getInt(kPAAdResponseLandingVersion);
            } catch (JSONException e) {
                Log.d("PA", "Couldn't parse json response for landing version");
                e.printStackTrace();
                this.landingVersion = 0;
            }
        } else {
            Log.d("PA", "No landing version key in response");
            this.landingVersion = 0;
        }
        // Unlike landing version, the absent-key branch assigns nothing, so cacheResponse keeps
        // its field default of false.
        if (responseJSON.has(kPAAdResponseCacheResponse)) {
            try {
                this.cacheResponse = responseJSON.getBoolean(kPAAdResponseCacheResponse);
            } catch (JSONException e) {
                Log.d("PA", "Couldn't parse json response for caching response flag");
                e.printStackTrace();
                this.cacheResponse = false;
            }
        } else {
            Log.d("PA", "No cache-response flag key in response");
        }

        // Reached only when all three required keys parsed, since the early returns above skip
        // category parsing entirely.
        tryParseCategory(responseJSON);
    }

    /**
     * Resolves category in three stages: read category_extractor as a string, parse that string as
     * its own JSON object, then let the factory build an extractor and run it against the full
     * response. Any stage that fails logs and leaves category null.
     */
    private void tryParseCategory(JSONObject responseJSON) {
        PAAdCategoryExtractor extractor;
        JSONObject categoryExtractorJson;
        String categoryExtractorJsonStr;
        // Cleared first so every path that gives up ends with null.
        category = null;
        if (responseJSON.has(kPAAdResponseCatergoryExtractor)) {
            categoryExtractorJsonStr = null;
            try {
                categoryExtractorJsonStr = responseJSON.getString(kPAAdResponseCatergoryExtractor);
            } catch (JSONException e) {
                Log.d("PA", "Couldn't parse json response for Key category extractor");
                e.printStackTrace();
            }
            Log.d("PA", "Category Extractor is : " + categoryExtractorJsonStr);

            categoryExtractorJson = null;
            // A read failure above leaves the string null, which skips both the parse and the
            // extraction.
            if (categoryExtractorJsonStr != null) {
                try {
                    // Try to parse the category extractor
                    categoryExtractorJson = new JSONObject(categoryExtractorJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("PA", "Bad category extractor json");
                    categoryExtractorJson = null;
                }
                if (categoryExtractorJson != null) {
                    // The factory may return null for a spec it cannot build, in which case no
                    // extraction is attempted.
                    extractor = PAAdCategoryFactory.tryParseCategoryExtractorFromJson(categoryExtractorJson);
                    if (extractor != null) {
                        // The extractor reads from the whole response, not from its own spec
                        // object.
                        category = extractor.tryExtractCategoryFromJson(responseJSON);
                    }
                }
            }
        } else {
            Log.d("PA", "No category extractor key in the response");
            category = null;
        }
        Log.d("PA", "Category for ad is : " + category);
    }
}
