/*
 * Builds one row item for the statistics list in code: a white, vertical LinearLayout holding
 * three horizontal lines, each pairing a black label TextView with a black value TextView. The
 * lines are network, banner loaded and page loaded, stacked in the order they are added. Value
 * views start with placeholder text and carry ids 2, 4 and 6, while labels carry 1, 3 and 5, so
 * code holding the element can find a field with findViewById.
 */
package com.zenretec.ads.statistics;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PAAdStatisticsListElement extends LinearLayout{
    public PAAdStatisticsListElement(Context context)
    {
    	super(context); // Call parent's constructor
    	setOrientation(LinearLayout.VERTICAL);
    	setBackgroundColor(Color.WHITE);
    	// Not clickable itself, so the element does not handle taps on its own.
    	setClickable(false);
    	
    	/*
    	 * Add linear layout with horizontal orientation in the main vertical oriented Linear Layout
    	 */
    	
    	LinearLayout networkName = new LinearLayout(context);
    	networkName.setOrientation(LinearLayout.HORIZONTAL);
    	networkName.setVisibility(LinearLayout.VISIBLE);
    	
    	LinearLayout bannerReceived = new LinearLayout(context);
    	bannerReceived.setOrientation(LinearLayout.HORIZONTAL);
    	bannerReceived.setVisibility(LinearLayout.VISIBLE);
    	
    	LinearLayout pageLoaded = new LinearLayout(context);
    	pageLoaded.setOrientation(LinearLayout.HORIZONTAL);
    	pageLoaded.setVisibility(LinearLayout.VISIBLE);
    	
    	
    	// Each line wraps its content and uses CENTER_HORIZONTAL gravity, which in a vertical
    	// parent centers that line across the element's width.
    	LayoutParams networkNameBackGroundParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	networkNameBackGroundParams.gravity = Gravity.CENTER_HORIZONTAL;
    	networkName.setLayoutParams(networkNameBackGroundParams);
    	
    	LayoutParams bannerReceivedBackGroundParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	bannerReceivedBackGroundParams.gravity = Gravity.CENTER_HORIZONTAL;
    	bannerReceived.setLayoutParams(bannerReceivedBackGroundParams);
    	
    	LayoutParams pageLoadedBackGroundParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	pageLoadedBackGroundParams.gravity = Gravity.CENTER_HORIZONTAL;
    	pageLoaded.setLayoutParams(pageLoadedBackGroundParams);
    	
    	
    	
    	// The same params objects set above are passed again here; the addView order fixes the
    	// top-to-bottom order of the three lines.
    	addView(networkName, networkNameBackGroundParams);
    	addView(bannerReceived, bannerReceivedBackGroundParams);
    	addView(pageLoaded, pageLoadedBackGroundParams);

 
    	// Add different elements
    	TextView adNetwork = new TextView(context);
    	adNetwork.setText("Network:  ");
    	adNetwork.setTextColor(Color.BLACK);
    	// Ids are plain small integers, unique only within this element; several elements in one
    	// list repeat them, so lookups must start from a given element.
    	adNetwork.setId(1);
    	
  
    	TextView adNetworkName = new TextView(context);
    	adNetworkName.setText("AdNetworkName");
    	adNetworkName.setTextColor(Color.BLACK);
    	adNetworkName.setId(2);

    	TextView bannerLoaded = new TextView(context);
    	bannerLoaded.setText("Banner loaded:  ");
    	bannerLoaded.setTextColor(Color.BLACK);
    	bannerLoaded.setId(3);

    	TextView bannerLoadedValue = new TextView(context);
    	bannerLoadedValue.setText("BannerLoadedValue");
    	bannerLoadedValue.setTextColor(Color.BLACK);
    	bannerLoadedValue.setId(4);

    	TextView pageLoadedText = new TextView(context);
    	pageLoadedText.setText("Page loaded:  ");
    	pageLoadedText.setTextColor(Color.BLACK);
    	pageLoadedText.setId(5);
    	
    	TextView pageLoadedValue = new TextView(context);
    	pageLoadedValue.setText("PageLoadedValue");
    	pageLoadedValue.setTextColor(Color.BLACK);
    	pageLoadedValue.setId(6);



    	// Layout params 
    	LayoutParams networkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
    	LayoutParams networkNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	LayoutParams bannerLoadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	LayoutParams bannerLoadValueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	LayoutParams pageLoadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	LayoutParams pageLoadValueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	
    	
    	// Add the views to LinearLayout
    	networkName.addView(adNetwork, networkParams);
    	networkName.addView(adNetworkName, networkNameParams);
    	
    	bannerReceived.addView(bannerLoaded, bannerLoadParams);
    	bannerReceived.addView(bannerLoadedValue, bannerLoadValueParams);
    	
    	pageLoaded.addView(pageLoadedText, pageLoadParams);
    	pageLoaded.addView(pageLoadedValue, pageLoadValueParams);
    }
}
