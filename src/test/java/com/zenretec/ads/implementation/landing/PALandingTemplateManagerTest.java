/*
 * Tests when landing templates are needed and how the shared WebView loads landing pages. The
 * manager asks for a template for landing versions 1 and 2 until one has been created for that
 * version, but never for version 0. The WebView fills template pages with the raw ad response and
 * loads html and url pages as given.
 */
package com.zenretec.ads.implementation.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenretec.ads.BannerTestCase;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.implementation.network.PAAdJsonResponse;

import org.json.JSONObject;
import org.junit.Test;

public class PALandingTemplateManagerTest extends BannerTestCase {

    private static JSONObject ad(int landingVersion) throws Exception {
        return new JSONObject("{\"ad_network\": \"net-landing\", \"ad_network_type\": \"type_banner\", \"timeout\": 30, \"landing_version\": "
                + landingVersion + "}");
    }

    @Test
    public void aLandingTemplateIsNeededForEachNewVersion() throws Exception {
        // Extending the banner test case builds the ad manager singleton on the test activity and
        // destroys it after each test.
        PALandingTemplateManager manager = new PALandingTemplateManager(activity, PAAdManager.getSingletonManager(activity, null, "app-landing"));
        assertFalse(manager.needsLandingInfo(new PAAdBannerCommonData(ad(0))));
        assertTrue(manager.needsLandingInfo(new PAAdBannerCommonData(ad(1))));

        PAAdJsonResponse template = new PAAdJsonResponse(new JSONObject("{\"page\": {\"type\": \"html\", \"data\": \"<p>Hi</p>\"}}"));
        // Creating a template from a version 1 ad satisfies version 1, while version 2 still asks
        // for its own template.
        assertTrue(manager.createLandingPageTemplate(template, new PAAdJsonResponse(ad(1)), new PAAdBannerCommonData(ad(1))));

        assertFalse(manager.needsLandingInfo(new PAAdBannerCommonData(ad(1))));
        assertTrue(manager.needsLandingInfo(new PAAdBannerCommonData(ad(2))));
    }

    @Test
    public void theTemplateIsFilledWithTheRawResponseAndItsScriptEndsEscaped() {
        PAAdSingletonWebview webview = PAAdSingletonWebview.getSingletonWebview(activity);
        // A template page whose script embeds the ad response through the ${pa.raw_response}
        // placeholder.
        PALandingInfo template = new PALandingInfo("template", "<script>var ad = ${pa.raw_response};</script>", "type_html", 1, "net", null);

        assertTrue(webview.loadLandingPageTemplate(template, "{\"html_snippet\": \"<script>play()</script>\"}"));

        // The placeholder is replaced by the response text, with the inner </script> written as
        // <\/script>. Without that escape, HTML parsing would end the template's script block
        // early.
        assertEquals("<script>var ad = {\"html_snippet\": \"<script>play()<\\/script>\"};</script>",
                shadowOf(webview).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void htmlAndUrlLandingPagesAreLoadedAsTheyAre() {
        PAAdSingletonWebview webview = PAAdSingletonWebview.getSingletonWebview(activity);

        // With no response passed, an html page's content goes through loadDataWithBaseURL and a
        // url page's content is loaded as an address.
        assertTrue(webview.loadLandingPageTemplate(new PALandingInfo("html", "<p>Hi</p>", "type_html", 1, "net", null), null));
        assertEquals("<p>Hi</p>", shadowOf(webview).getLastLoadDataWithBaseURL().data);
        assertTrue(webview.loadLandingPageTemplate(new PALandingInfo("url", "https://shop.example/", "type_html", 1, "net", null), null));
        assertEquals("https://shop.example/", shadowOf(webview).getLastLoadedUrl());
    }
}
