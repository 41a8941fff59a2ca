/*
 * Tests the statistics screen after one banner has been shown. With an ad cache size of 1 set by
 * init, the SDK sends two ad requests. The screen then lists one row per request beside the click
 * count, the impression count and the app id.
 */
package com.zenretec.ads.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ads.BannerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PAAdStatisticsTest extends BannerTestCase {

    @Test
    public void theScreenShowsClicksImpressionsTheAppIdAndOneRowPerBannerRequest() {
        server.setInit("{\"ad_cache_size\": 1}");
        server.addAd(imageAd("net-stats", ""));
        showBanner("app-stats");
        assertTrue(air.idleUntil(() -> server.requests("/api/ads.json").size() == 2, 10));

        Intent intent = new Intent(activity, PAAdStatistics.class).putExtra("APP_ID", "app-stats");
        PAAdStatistics screen = Robolectric.buildActivity(PAAdStatistics.class, intent).setup().get();

        // Ids 112, 122 and 132 hold the clicks, impressions and app id in the order the test name
        // gives; the single impression shows as 1/0.
        assertEquals("0/0", text(screen.findViewById(112)));
        assertEquals("1/0", text(screen.findViewById(122)));
        assertEquals("app-stats", text(screen.findViewById(132)));
        ListView rows = screen.findViewById(2);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("net-stats", text(rows.getAdapter().getView(0, null, rows).findViewById(2)));
        assertEquals("NA", text(rows.getAdapter().getView(1, null, rows).findViewById(2)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
