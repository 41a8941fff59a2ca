/*
 * Tests how PAAdBannerCommonData reads an ad's JSON: which keys it requires, the defaults for
 * optional fields, and the category extractors that derive a category from the ad's own values.
 * Each case starts from one base ad with a fixed click URL and appends raw JSON text to it. The
 * test then reads the parsed public fields directly.
 */
package com.zenretec.ads.implementation.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PAAdBannerCommonDataTest {

    /**
     * The fields are inserted verbatim before the closing brace, so callers must start them with a
     * comma. The click_url path sports-news/arcade-games holds the words the regexp cases look
     * for.
     */
    private static JSONObject ad(String fields) throws Exception {
        return new JSONObject("{\"ad_network\": \"net\", \"ad_network_type\": \"type_banner\", \"timeout\": 30,"
                + " \"click_url\": \"https://ads.example/sports-news/arcade-games\"" + fields + "}");
    }

    /**
     * Puts the extractor JSON into the category_extractor field and returns the category the
     * parser derived, which is null when nothing matches.
     */
    private static String category(String extractor) throws Exception {
        return new PAAdBannerCommonData(ad(", \"category_extractor\": " + extractor)).category;
    }

    @Test
    public void aMissingRequiredKeyIsAJsonFailure() throws Exception {
        assertFalse(new PAAdBannerCommonData(ad("")).jsonFailure);
        // Each of the three keys is removed on its own from a fresh copy and must set jsonFailure.
        // The key serves as the assertion message, so a failing case names the key.
        for (String key : new String[] {"ad_network", "ad_network_type", "timeout"}) {
            JSONObject json = ad("");
            json.remove(key);
            assertTrue(key, new PAAdBannerCommonData(json).jsonFailure);
        }
    }

    @Test
    public void theCloseButtonTimeoutAndSecondaryClicksHaveDefaults() throws Exception {
        PAAdBannerCommonData defaults = new PAAdBannerCommonData(ad(""));
        // When neither field is given, the close button block timeout is 7 and secondary clicks
        // stay off.
        assertEquals(7, defaults.closeButtonBlockTimeout);
        assertFalse(defaults.needsSecondaryClicks);

        PAAdBannerCommonData given = new PAAdBannerCommonData(ad(", \"close_button_block_timeout\": 3, \"need_secondary_clicks\": true"));
        assertEquals(3, given.closeButtonBlockTimeout);
        assertTrue(given.needsSecondaryClicks);
    }

    @Test
    public void theRegexpExtractorTakesTheTemplatesCaptureOfTheLastMatch() throws Exception {
        // In the path sports-news/arcade-games the pattern (\w+)-(\w+) matches twice. The last
        // match, arcade-games, gives games for $2 and arcade for $1.
        assertEquals("games", category("{\"type\": \"regexp\", \"regexp\": \"(\\\\w+)-(\\\\w+)\", \"tmpl\": \"$2\", \"key\": \"click_url\"}"));
        assertEquals("arcade", category("{\"type\": \"regexp\", \"regexp\": \"(\\\\w+)-(\\\\w+)\", \"tmpl\": \"$1\", \"key\": \"click_url\"}"));
        // The base ad has no image_url, so an extractor keyed on it finds nothing and gives null.
        assertNull(category("{\"type\": \"regexp\", \"regexp\": \"(\\\\w+)\", \"tmpl\": \"$1\", \"key\": \"image_url\"}"));
    }

    @Test
    public void theSimpleExtractorGivesItsCategoryAndTheChainTheFirstThatYields() throws Exception {
        assertEquals("games", category("{\"type\": \"simple\", \"category\": \"games\"}"));
        // The chain tries music first, which the URL lacks, then sports, which matches. The
        // trailing simple entry for games is therefore never reached.
        assertEquals("sports", category("{\"type\": \"chain\", \"chain\": ["
                + "{\"type\": \"regexp\", \"regexp\": \"(music)\", \"tmpl\": \"$1\", \"key\": \"click_url\"},"
                + " {\"type\": \"regexp\", \"regexp\": \"(sports)\", \"tmpl\": \"$1\", \"key\": \"click_url\"},"
                + " {\"type\": \"simple\", \"category\": \"games\"}]}"));
    }

    @Test
    public void anUnknownExtractorTypeGivesNoCategory() throws Exception {
        // An unrecognised type yields null, even though its category field would have served a
        // simple extractor.
        assertNull(category("{\"type\": \"xpath\", \"category\": \"games\"}"));
    }
}
