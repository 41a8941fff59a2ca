package com.zenretec.ads.implementation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenretec.ads.BannerTestCase;
import com.zenretec.ads.implementation.PAAdManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class PAServerRequestTest extends BannerTestCase {

    @Test
    public void theAdSizeFollowsTheBannersMaximumSize() {
        PAAdManager manager = PAAdManager.getSingletonManager(activity, null, "app-size");
        int[][] maximumSizes = {{800, 100}, {320, 50}, {310, 50}, {0, 0}};
        for (int i = 0; i < maximumSizes.length; i++) {
            manager.bannerWidth = maximumSizes[i][0];
            manager.bannerHeight = maximumSizes[i][1];
            manager.trackInstallation();
            int sent = i + 1;
            assertTrue(air.idleUntil(() -> server.requests("/api/install").size() == sent, 10));
        }

        List<String> adSizes = server.requests("/api/install").stream().map(request -> request.params.get("ad_size")).collect(Collectors.toList());
        assertEquals(Arrays.asList("768x90", "320x50", "300x50", null), adSizes);
    }
}
