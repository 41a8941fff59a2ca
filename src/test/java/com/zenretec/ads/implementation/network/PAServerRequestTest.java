package com.zenretec.ads.implementation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zenretec.ads.BannerTestCase;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.utilities.PAUniqueIdentifier;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class PAServerRequestTest extends BannerTestCase {

    @Test
    public void theAdSizeFollowsTheBannersMaximumSize() {
        PAAdManager manager = PAAdManager.getSingletonManager(activity, null, "app-size");
        int[][] maximumSizes = {{800, 100}, {320, 50}, {310, 50}, {0, 0}};
        for (int i = 0; i < maximumSizes.length; i++) {
            // Each maximum maps to the largest listed size that fits: 800x100 gives 768x90, 320x50
            // gives itself, 310x50 gives 300x50, and 0x0 sends no ad_size.
            manager.bannerWidth = maximumSizes[i][0];
            manager.bannerHeight = maximumSizes[i][1];
            manager.trackInstallation();
            // Copied into an effectively final local so the lambda can read the expected count.
            int sent = i + 1;
            assertTrue(air.idleUntil(() -> server.requests("/api/install").size() == sent, 10));
        }

        // Reads ad_size from each install request in the order it was sent.
        List<String> adSizes = server.requests("/api/install").stream().map(request -> request.params.get("ad_size")).collect(Collectors.toList());
        assertEquals(Arrays.asList("768x90", "320x50", "300x50", null), adSizes);
    }

    /** The id kept in memory is gone, as when the app starts again. */
    private static void restartApp() throws Exception {
        // Clears the static uID by reflection, so the next request must get the id from storage
        // rather than from memory.
        Field uid = PAUniqueIdentifier.class.getDeclaredField("uID");
        uid.setAccessible(true);
        uid.set(null, null);
    }

    @Test
    public void theDeviceIdSavedOnTheFirstRunIsSentAfterARestart() throws Exception {
        PAAdManager manager = PAAdManager.getSingletonManager(activity, null, "app-uid");
        // Two runs with mounted storage are followed by a read-only run. The id saved on the first
        // run must still be read back when storage cannot be written.
        String[] storageStates = {Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY};
        for (int i = 0; i < storageStates.length; i++) {
            restartApp();
            ShadowEnvironment.setExternalStorageState(storageStates[i]);
            manager.trackInstallation();
            int sent = i + 1;
            assertTrue(air.idleUntil(() -> server.requests("/api/install").size() == sent, 10));
        }

        List<String> uids = server.requests("/api/install").stream().map(request -> request.params.get("uid")).collect(Collectors.toList());
        assertNotNull(uids.get(0));
        assertEquals(Arrays.asList(uids.get(0), uids.get(0), uids.get(0)), uids);
    }
}
