/*
 * Tests PABannerCache's capacity and rotation. A cache built with size 2 accepts three banners and
 * serves the front one. Rolling over drops that front banner, brings the next one forward and
 * frees a slot again.
 */
package com.zenretec.ads.implementation.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenretec.ads.implementation.network.PAAdJsonResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PABannerCacheTest {

    @Test
    public void theCacheHoldsOneMoreThanAskedAndRollsOverFromTheFront() {
        PABannerCache cache = new PABannerCache(2);
        // Rolling over an empty cache must not fail, and the cache stays empty afterwards.
        cache.rollOverCache();
        assertFalse(cache.hasBanner());
        assertNull(cache.getAdFromCache());

        PAAdJsonResponse shown = new PAAdJsonResponse(new JSONObject());
        PAAdJsonResponse next = new PAAdJsonResponse(new JSONObject());
        cache.addNewBannerToCache(shown);
        cache.addNewBannerToCache(next);
        assertTrue(cache.canAddBanner());
        cache.addNewBannerToCache(new PAAdJsonResponse(new JSONObject()));
        assertFalse(cache.canAddBanner());
        assertSame(shown, cache.getAdFromCache());

        cache.rollOverCache();
        assertSame(next, cache.getAdFromCache());
        assertTrue(cache.canAddBanner());
    }
}
