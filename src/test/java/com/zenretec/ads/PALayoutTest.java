package com.zenretec.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zenretec.adserver.AdServerStandIn;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAImageBasedAdView;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.utilities.PAUtil;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PALayoutTest extends BannerTestCase {

    @Test
    public void theNextBannerFromTheCacheIsShownAfterTheDisplayTimeOrARollOver() {
        // Both ads show for 2 s, so the second replaces the first without any user action.
        server.addAd(imageAd("net-first", "\"timeout\": 2"));
        server.addAd(imageAd("net-second", "\"timeout\": 2"));
        PALayout banner = showBanner("app-rotation");

        assertTrue(air.idleUntil(() -> impressions() == 2, 10));
        assertEquals("net-second", events("imp").get(1).params.get("ad_network"));
        assertEquals(2, air.count("PP_AD_LOADED"));

        banner.rollOver();
        assertTrue(air.idleUntil(() -> impressions() == 3, 10));
        assertEquals(3, air.count("PP_AD_LOADED"));

        // Halting removes the banner view. The 4-unit wait outlasts the 2 s display time, so a
        // rotation still running would raise the loaded count above 3.
        banner.haltAdService();
        assertEquals(0, banner.getChildCount());
        air.idleUntil(() -> false, 4);
        assertEquals(3, air.count("PP_AD_LOADED"));
    }

    @Test
    public void anAdThatCannotBeDecodedFailsAndTheNextOneIsShown() {
        // This ad lacks timeout, a required key, so it is skipped. No PP_AD_FAILED is raised
        // because the next ad still loads.
        server.addAd("{\"ad_network\": \"net-broken\", \"ad_network_type\": \"type_banner\"}");
        server.addAd(imageAd("net-good", ""));

        showBanner("app-broken");

        assertEquals("net-good", events("imp").get(0).params.get("ad_network"));
        assertEquals(1, air.count("PP_AD_LOADED"));
        assertEquals(0, air.count("PP_AD_FAILED"));
    }

    @Test
    public void aTapTracksTheClickAndTheAdBrowserOpensItsUrl() {
        // close_button_block_timeout is in seconds: 3 keeps the close button disabled at 2900 ms
        // and enabled by 3100 ms.
        server.addAd(imageAd("net-tap", "\"close_button_block_timeout\": 3, \"need_secondary_clicks\": true"));
        PALayout banner = showBanner("app-tap");

        // A lone ACTION_DOWN is enough to count as a tap.
        banner.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));

        assertTrue(air.idleUntil(() -> events("click").size() == 1, 10));
        // The first click is sent with secondary_click=0.
        assertEquals("0", events("click").get(0).params.get("secondary_click"));
        assertEquals(1, air.count("PP_WILL_LEAVE_APPLICATION"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PAAdBrowser.class.getName(), intent.getComponent().getClassName());

        // The browser is built from the intent the banner started, so it loads the ad's click_url.
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, intent).setup().get();
        WebView webView = PAAdSingletonWebview.getSingletonWebview(browser);
        String clickUrl = AdServerStandIn.BASE_URL + "/click/net-tap";
        assertEquals(clickUrl, shadowOf(webView).getLastLoadedUrl());
        Button close = browser.findViewById(2111);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(close.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(close.isEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Once the click page has finished, a further navigation is tracked as a second click with
        // secondary_click=1.
        client.onPageFinished(webView, clickUrl);
        client.shouldOverrideUrlLoading(webView, AdServerStandIn.BASE_URL + "/shop");
        assertTrue(air.idleUntil(() -> events("click").size() == 2, 10));
        assertEquals("1", events("click").get(1).params.get("secondary_click"));

        close.performClick();
        // Closing sends /api/stats, raises one dismissed event and finishes the browser.
        assertTrue(air.idleUntil(() -> !server.requests("/api/stats").isEmpty(), 10));
        assertEquals(1, air.count("PP_FULL_SCREEN_MODAL_DISMISSED"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void specialLinksOfABannerOpenTheMatchingApp() {
        server.addAd(htmlAd("net-links", "<a href='tel:5551234'>Call us</a>"));
        PALayout banner = showBanner("app-links");
        WebView webView = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // tel: links become ACTION_DIAL with the number kept as data.
        client.shouldOverrideUrlLoading(webView, "tel:5551234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // The mailto address, subject and cc are split into the matching email extras.
        client.shouldOverrideUrlLoading(webView, "mailto:sales@example.com?subject=Hello&cc=boss@example.com");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"sales@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.game");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        // Each of the three links raises the event once. No fourth activity is started.
        assertEquals(3, air.count("PP_FULL_SCREEN_MODAL_PREVENTED false"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLandingTemplateIsFetchedFilledAndShownByTheBrowser() {
        // A landing_version above 0 makes the SDK fetch a landing page from /api/landing.
        server.addAd(imageAd("net-landing", "\"landing_version\": 1"));
        server.setLandingPage("net-landing", "{\"type\": \"template\", \"data\": \"<script>var ad = ${pa.raw_response};</script>\"}");
        PALayout banner = showBanner("app-landing");

        assertTrue(air.idleUntil(() -> PAUtil.readData(activity, "Landing-net-landing") != null, 10));
        assertEquals("net-landing", server.requests("/api/landing").get(0).params.get("ad_network"));
        WebView webView = PAAdSingletonWebview.getSingletonWebview(activity);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // ${pa.raw_response} is replaced by the ad's JSON in its compact form, with no space after
        // the colons.
        assertTrue(page, page.startsWith("<script>var ad = {") && page.contains("\"ad_network\":\"net-landing\""));

        banner.showAdBrowser();
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The browser reuses the preloaded shared webview instead of loading the page again.
        assertSame(browser.findViewById(1), webView.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void theCategoryIsSentWithImpressionsAndClicks() {
        // The simple extractor's category is added to both the impression and the click events.
        server.addAd(imageAd("net-category", "\"category_extractor\": {\"type\": \"simple\", \"category\": \"games\"}"));
        PALayout banner = showBanner("app-category");

        banner.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));

        assertTrue(air.idleUntil(() -> events("click").size() == 1, 10));
        assertEquals("games", events("imp").get(0).params.get("category"));
        assertEquals("games", events("click").get(0).params.get("category"));
    }

    @Test
    public void testingParamsAndTheLocationGoWithTheRequests() throws Exception {
        // The init answer's location is sent with geo_source=ip until the device reports a fix of
        // its own.
        server.setInit("{\"location\": {\"city\": \"Portland\", \"country\": \"US\", \"latitude\": 45.5, \"longitude\": -122.6}}");
        server.addAd(imageAd("net-geo", ""));
        PALayout banner = new PALayout(activity, "app-geo");
        banner.setMaxWidth(320);
        banner.setMaxHeight(50);
        JSONObject testing = new JSONObject().put(PATestingParamsListener.kPAAdTestingParamTest, "1");
        // The listener's test parameter is sent as test=1 with the ad request.
        banner.setPATestingListener(() -> testing);
        banner.requestAd(true);

        assertTrue(air.idleUntil(() -> impressions() == 1, 20));
        Map<String, String> adRequest = server.requests("/api/ads.json").get(0).params;
        assertEquals("1", adRequest.get("test"));
        assertEquals("Portland", adRequest.get("city"));
        assertEquals("45.5", adRequest.get("lat"));
        assertEquals("ip", adRequest.get("geo_source"));

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria coarse = new Criteria();
        coarse.setAccuracy(Criteria.ACCURACY_COARSE);
        Location device = new Location(locationManager.getBestProvider(coarse, true));
        device.setLatitude(52.5);
        device.setLongitude(13.4);
        device.setTime(System.currentTimeMillis());
        // A coarse device fix of 52.5/13.4. The next impression carries it with geo_source=device.
        shadowOf(locationManager).simulateLocation(device);
        banner.rollOver();

        assertTrue(air.idleUntil(() -> impressions() == 2, 20));
        Map<String, String> impression = events("imp").get(1).params;
        assertEquals("52.5", impression.get("lat"));
        assertEquals("device", impression.get("geo_source"));
    }

    @Test
    public void backInFocusAfterTheBrowserTheBannerIsShownAgain() {
        server.addAd(imageAd("net-focus", ""));
        PALayout banner = showBanner("app-focus");
        banner.showAdBrowser();
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Button close = browser.findViewById(2111);
        assertTrue(air.idleUntil(close::isEnabled, 2));
        close.performClick();

        // Regaining focus after the browser has closed loads a banner again, which raises a second
        // PP_AD_LOADED.
        banner.onWindowFocusChanged(true);

        assertTrue(air.idleUntil(() -> air.count("PP_AD_LOADED") == 2, 10));
        assertTrue(banner.getChildAt(0) instanceof PAImageBasedAdView);
    }

    @Test
    public void aBannerMadeWithoutAGameIdReadsItFromTheManifest() throws Exception {
        PackageManager packageManager = activity.getPackageManager();
        ActivityInfo info = packageManager.getActivityInfo(new ComponentName(activity, activity.getClass()), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("ZENRETEC_GAMEID", "game-of-the-activity");
        shadowOf(packageManager).addOrUpdateActivity(info);
        // The activity's own meta-data is read first.
        assertEquals("game-of-the-activity", new PALayout(activity).gameID);

        // Destroyed so the second PALayout does not start from the manager built for the first.
        PAAdManager.destroySingleton();
        info.metaData = null;
        shadowOf(packageManager).addOrUpdateActivity(info);
        Bundle applicationMetaData = new Bundle();
        applicationMetaData.putString("ZENRETEC_GAMEID", "game-of-the-app");
        shadowOf(packageManager).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = applicationMetaData;
        // With no activity meta-data, the application's meta-data gives the game id.
        assertEquals("game-of-the-app", new PALayout(activity).gameID);
    }
}
