/*
 * Keeps one process-wide WebView that shows ad landing pages and reports their load state to the
 * statistics manager. getSingletonWebview builds the view on first use, and on later calls only
 * swaps the weakly held Activity. loadLandingPageTemplate installs a fresh DefaultWebviewClient
 * and then loads a filled template, inline html or a url, depending on the landing type. The
 * client reports finished pages and cancels tel, mailto and market links. destroySingletonWebview
 * clears the shared instance so the next get call constructs a new view.
 */
package com.zenretec.ads.implementation.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenretec.ads.implementation.landing.PALandingInfo;
import com.zenretec.ads.statistics.PAAdStatisticsManager;

import java.lang.ref.WeakReference;

/**
 * 
 * This class creates a single instance of a webview, that can be used throughout the 
 * entire lifetime of the application.
 * 
 * 
 */
public class PAAdSingletonWebview extends WebView {
    /**
     * Null until the first getSingletonWebview call, and null again after destroySingletonWebview.
     */
    private static PAAdSingletonWebview singletonWebview       = null;
    /**
     * A weak reference does not keep the Activity from being garbage collected, even though this
     * view can outlive it.
     */
    protected WeakReference<Activity>   activityReference;
    private PAAdStatisticsManager         pAAdStatisticsManager;

    /**
     * Both branches cast context to Activity, so an application or service context throws
     * ClassCastException.
     */
    public static PAAdSingletonWebview getSingletonWebview(Context context) {
        if (singletonWebview == null) {
            singletonWebview = new PAAdSingletonWebview(context);
        } else {
            singletonWebview.updateContext((Activity) context);
        }
        return singletonWebview;
    }

    private PAAdSingletonWebview(Context context) {
        // The view itself is built on the application context, and the Activity is tracked only
        // through activityReference.
        super(context.getApplicationContext());
        updateContext((Activity) context);        
        // The view starts hidden, and nothing in this class makes it visible.
        this.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams wvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.setLayoutParams(wvParams);
        this.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport setting, pages lay out at their declared viewport width
        // and are zoomed out to fit the view.
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);

        // Pinch zoom is allowed, but no on-screen zoom buttons are shown.
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(false);
        
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setScrollbarFadingEnabled(true);
        this.getSettings().setLoadsImagesAutomatically(true);
        
        // This one manager instance is shared by the load method and the client callbacks.
        pAAdStatisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
    }
    
    /**
     * Update the weak reference for the context.
     * 
     * @param context
     *            Activity the webview is now attached to
     */
    public void updateContext(Activity context) {
        activityReference = new WeakReference<Activity>(context);
    }
    
    /**
     * Loads the landing page of an ad, either from a template filled with the raw
     * response, from inline html or from a url.
     * 
     * @param pALandingInfo
     *            Landing info of the ad
     * @param rawResponse
     *            Raw ad response inserted into a template
     * @return true if a page load was started
     */
    public boolean loadLandingPageTemplate(PALandingInfo pALandingInfo, String rawResponse) {
        boolean loadResponse = false;
        // Each call installs a new client, so the URL checks and status updates below apply to
        // this load.
        setWebViewClient(new DefaultWebviewClient());
        if (pALandingInfo != null) {    
            Log.d("PA", "Loading landing info for ad network : " + pALandingInfo.networkId);
            Log.d("PA", "Landing info type : " + pALandingInfo.type);
            // A null type throws NullPointerException here, because equals is called on the field
            // itself.
            if(pALandingInfo.type.equals("template")){
                Log.d("PA", "Landing type is equal to key template");
                if(rawResponse != null) {
                    // Escape closing script tags so the response can sit inside a script block
                    rawResponse = rawResponse.replaceAll("</script>", "<\\\\/script>");
                    Log.d("PA", "rawResponse" + rawResponse);
                    String htmlPage = pALandingInfo.data;
                    if(htmlPage != null) {
                        // replace is literal, not a regex, so every placeholder is substituted;
                        // for example "var r=${pa.raw_response};" with response "{}" becomes "var
                        // r={};".
                        htmlPage = htmlPage.replace("${pa.raw_response}", rawResponse);
                        Log.d("PA", "htmlPage " + htmlPage);
                        loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);  
                        loadResponse = true;
                        Log.d("PA ", "loadLandingPageTemplate Is " + loadResponse);
                    } else {
                        // A missing template only logs, so the displayed status is left as it was.
                        Log.d("PA", "Can't construct html page");
                        Log.d("PA ", "loadLandingPageTemplate Is " + loadResponse);
                    }
                } else {
                    Log.d("PA", "Can't construct raw response string");
                    Log.d("PA ", "loadLandingPageTemplate Is " + loadResponse);
                    // A missing raw response is shown in red, unlike the null landing info case,
                    // which is shown in white.
                    pAAdStatisticsManager.setTextInLandingTemplateState("Error loading template", Color.RED);
                }
            } else if (pALandingInfo.type.equals("html")) {
                Log.d("PA", "Load the html type landing page of landing info");
                String htmlPage = pALandingInfo.data;
                // Html data is loaded as given, with no placeholder substitution or escaping.
                loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);
                loadResponse = true;
                Log.d("PA ", "loadLandingPageTemplate Is " + loadResponse);
            } else if (pALandingInfo.type.equals("url")) {
                Log.d("PA", "Load the url in landing info");
                String url = pALandingInfo.data;
                Log.d("PA", "Landing info data" + pALandingInfo.data);
                loadUrl(url);
                loadResponse = true;
                Log.d("PA ", "loadLandingPageTemplate Is " + loadResponse);
            } else {
                // Any other type returns false without changing the displayed status.
                Log.d("PA ", "Unexpected landing type. loadLandingPageTemplate Is " + loadResponse);
            }
        } else {
            Log.d("PA ", "No landing info for ad");
            pAAdStatisticsManager.setTextInLandingTemplateState("No Landing info", Color.WHITE);
        }
        // True only means a load was requested; the result arrives later through onPageFinished.
        return loadResponse;
    }
    
    /**
     * Class that deals with the webview navigation occurring when pages are loading.
     * 
     *
     */
    @SuppressWarnings("deprecation")
    private class DefaultWebviewClient extends WebViewClient {
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("PA","PAAdSingletonWebview on page started loading. Url being loaded is : " + url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url){
            Log.d("PA","PAAdSingletonWebview on page finished loading. Url being loaded is : " + url);
            // Only URLs without the substring "about" mark the template as loaded, so for example
            // "about:blank" leaves the status unchanged.
            if (!url.contains("about")) {
                pAAdStatisticsManager.setTextInLandingTemplateState("Template Loaded", Color.GREEN);
            }
            super.onPageFinished(view, url);
        } 
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Log.d("PA","PAAdSingletonWebview should override url loading. Url being loaded is : " + url);
            // For these schemes, returning true keeps the WebView from handling the link, and
            // stopLoading halts the current load; every other URL returns false and loads in this
            // view.
            if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("market:")) {
                Log.d("PA", "Bad template url");
                PAAdSingletonWebview.this.stopLoading();
                return true;
            }
            return false;
        }
    }
    
    /**
     *  Drops the singleton instance so the next request creates a new webview.
     * 
     */
    public synchronized static void destroySingletonWebview(){
        // Only the static field is cleared: code that still holds the old view can keep using it,
        // while the next get call constructs a new one.
        singletonWebview = null;
    }
}
