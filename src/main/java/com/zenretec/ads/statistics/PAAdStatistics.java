/*
 * Shows ad statistics: it sets a PAAdStatisticsView as content, fills its text views with click
 * and impression counts and the APP_ID intent extra, and binds the manager's banner request list
 * to a list adapter.
 */
package com.zenretec.ads.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ads.implementation.PAAdManager;

import java.util.ArrayList;

public class PAAdStatistics extends Activity {

    private PAAdStatisticsView paAdStatisticsView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paAdStatisticsView = new PAAdStatisticsView(this);
        setContentView(paAdStatisticsView);
        
        PAAdStatisticsManager managerObject = PAAdStatisticsManager.getSingletonStatisticsManager();
        // Sets adViewVisible to false on the shared ad manager, which is fetched here with null
        // for its last two arguments.
        PAAdManager.getSingletonManager(this, null, null).adViewVisible = false;
       
        // Views are found by the numeric ids 112, 122, 132 and 2, which must match those set in
        // the statistics view; counts read as successes/failures, so 3 successes and 1 failure
        // show "3/1".
        TextView clickStats = (TextView) paAdStatisticsView.findViewById(112);
        clickStats.setText(managerObject.getClickSuccesses() +"/" + managerObject.getClickFailures());

        TextView impressionStats = (TextView) paAdStatisticsView.findViewById(122);
        impressionStats.setText(managerObject.getImpressionSuccesses() +"/" + managerObject.getImpressionFailures());

        TextView appIDTextView = (TextView) paAdStatisticsView.findViewById(132);
        String appID =  getIntent().getStringExtra("APP_ID");
        appIDTextView.setText(appID);
    
        ListView listView = (ListView)paAdStatisticsView.findViewById(2);
        
        ArrayList<PABannerRequestInfo> bannerRequests = managerObject.getRequests();
        PAAdStatisticsListAdapter listAdapter = new PAAdStatisticsListAdapter(this, bannerRequests);
        listView.setAdapter(listAdapter);
        
    }
    
    
}
