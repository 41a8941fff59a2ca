package com.zenretec.extensions.android;

import static com.zenretec.example.AirHostExample.BOTTOM;
import static com.zenretec.example.AirHostExample.CENTER;
import static com.zenretec.example.AirHostExample.RIGHT;
import static com.zenretec.example.AirHostExample.TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.zenretec.adserver.AdServerStandIn;
import com.zenretec.ads.BannerTestCase;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.PATargetingParamsListener;
import com.zenretec.ads.implementation.banner.PAHTMLBasedAdView;
import com.zenretec.ads.implementation.banner.PAImageBasedAdView;
import com.zenretec.ads.implementation.browser.PAAdBrowser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class ZenreTecExtensionTest extends BannerTestCase {

    @Test
    public void createContextGivesTheSixFunctionsByName() {
        ZenreTecExtension extension = new ZenreTecExtension();
        // The context is created with an empty type name, and its function map must hold exactly
        // the six names below.
        extension.initialize();
        FREContext context = extension.createContext("");

        assertTrue(context instanceof ZenreTecExtensionContext);
        assertEquals(new HashSet<>(Arrays.asList("ffiInitZenreTec", "ffiCreateBannerAd", "ffiDestroyBannerAd",
                "ffiRefreshBannerAd", "ffiSetAppId", "ffiSetVisibility")), context.getFunctions().keySet());

        context.dispose();
        extension.dispose();
    }

    @Test
    public void initKeepsTheTargetingParamsAndTracksTheInstallationOnce() throws Exception {
        air.call("ffiInitZenreTec", "app-install", new String[] {"gender", "age"}, new String[] {"f", "31"});

        // Keys and values pair up by position into a JSON object, which the context keeps as the
        // targeting params listener.
        assertEquals("{\"gender\":\"f\",\"age\":\"31\"}", ((PATargetingParamsListener) air.context).targetingParams().toString());
        SharedPreferences prefs = activity.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);
        // The install_track flag in the ZenreTecAds preferences marks the installation as tracked.
        // Because of it, the second init below must not send another /api/install request.
        assertTrue(air.idleUntil(() -> prefs.getBoolean("install_track", false), 10));
        assertEquals("app-install", server.requests("/api/install").get(0).params.get("app_id"));

        air.call("ffiInitZenreTec", "app-install", new String[0], new String[0]);
        // Idles a full second on a condition that never holds, giving any stray install request
        // time to arrive before counting.
        air.idleUntil(() -> false, 1);
        assertEquals(1, server.requests("/api/install").size());
    }

    /**
     * A screen 800dp wide at xhdpi, twice the base density, gives the 768x90 ad size, which
     * becomes a 1536x180 pixel maximum.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void createBannerAdPlacesTheBannerShowsItsImageAndTracksItsImpression() {
        server.addAd(imageAd("net-image", ""));
        air.call("ffiInitZenreTec", "app-banner", new String[] {"gender"}, new String[] {"f"});
        // With RIGHT alignment, the negative x offset becomes a right margin of 12 and the y
        // offset becomes a top margin of 34.
        air.call("ffiCreateBannerAd", TOP | RIGHT, -12, 34);

        PALayout banner = air.banner();
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        assertNotEquals(0, place.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertNotEquals(0, place.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(12, place.rightMargin);
        assertEquals(34, place.topMargin);
        assertEquals(768 * 2, banner.maxWidth);
        assertEquals(90 * 2, banner.maxHeight);

        // Waits for the impression event and for at least a second ad request, so the request
        // order checked below is complete.
        assertTrue(air.idleUntil(() -> events("imp").size() == 1 && server.requests("/api/ads.json").size() >= 2, 20));
        assertEquals(1, air.count("PP_AD_LOADED"));
        assertTrue(banner.getChildAt(0) instanceof PAImageBasedAdView);
        List<String> paths = server.requests().stream().map(request -> request.path).collect(Collectors.toList());
        // Init must precede the first ad request, and the banner image must be fetched before the
        // impression event is sent.
        assertTrue(paths.indexOf("/api/init") < paths.indexOf("/api/ads.json"));
        assertTrue(paths.indexOf("/img/net-image.png") < paths.indexOf("/api/events"));
        Map<String, String> adRequest = server.requests("/api/ads.json").get(0).params;
        assertEquals("app-banner", adRequest.get("app_id"));
        assertEquals("768x90", adRequest.get("ad_size"));
        assertEquals("plugin-package-air-android", adRequest.get("package"));
        assertEquals("f", adRequest.get("gender"));
        assertEquals("net-image", events("imp").get(0).params.get("ad_network"));
    }

    @Test
    public void anHtmlBannerShowsItsSnippetInAWebView() {
        server.addAd(htmlAd("net-html", "<b>Play now</b>"));

        PALayout banner = showBanner("app-html");

        assertTrue(banner.getChildAt(0) instanceof PAHTMLBasedAdView);
        // The HTML ad view holds its WebView as its first child, and the snippet is loaded as data
        // rather than as a URL.
        WebView webView = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertEquals("<b>Play now</b>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, air.count("PP_AD_LOADED"));
    }

    @Test
    public void noAdsOnTheFirstRequestFailsAtOnce() {
        air.call("ffiInitZenreTec", "app-no-ads", new String[0], new String[0]);
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);

        assertTrue(air.idleUntil(() -> air.count("PP_AD_FAILED") == 1, 10));
        // A single ad request: when the first request finds no ad, the failure is reported without
        // any retry.
        assertEquals(1, server.requests("/api/ads.json").size());
    }

    @Test
    public void serverErrorsAreRetriedByTheInitPatternThenFail() {
        // The pattern has two entries, and with every ad request answered 500 the total comes to
        // three requests before the single PP_AD_FAILED.
        server.setInit("{\"ad_request_timeout_pattern\": \"0.5 0.5\"}");
        server.setAdsStatus(500);
        air.call("ffiInitZenreTec", "app-errors", new String[0], new String[0]);
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);

        assertTrue(air.idleUntil(() -> air.count("PP_AD_FAILED") == 1, 10));
        assertEquals(3, server.requests("/api/ads.json").size());
    }

    @Test
    public void refreshAfterATotalFailureStartsAfreshWithANewInit() {
        air.call("ffiInitZenreTec", "app-refresh", new String[0], new String[0]);
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);
        assertTrue(air.idleUntil(() -> air.count("PP_AD_FAILED") == 1, 10));

        // A close button block timeout of 1 lets the browser's close button become enabled within
        // the 5 seconds waited below.
        server.addAd(imageAd("net-refresh", "\"close_button_block_timeout\": 1"));
        air.call("ffiRefreshBannerAd");

        assertTrue(air.idleUntil(() -> air.count("PP_AD_LOADED") == 1, 20));
        // A refresh after total failure runs init again, hence the two /api/init requests.
        assertEquals(2, server.requests("/api/init").size());
        List<AdServerStandIn.Request> ads = server.requests("/api/ads.json");
        assertEquals("plugin-package-air-android", ads.get(ads.size() - 1).params.get("package"));

        // A touch on the banner starts the browser activity. Robolectric only records the intent,
        // so the browser is built from it by hand to reach the close button.
        air.banner().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Button close = browser.findViewById(2111);
        assertTrue(air.idleUntil(close::isEnabled, 5));
        close.performClick();
        // Closing the browser must report PP_FULL_SCREEN_MODAL_DISMISSED to the app.
        assertTrue(air.idleUntil(() -> air.count("PP_FULL_SCREEN_MODAL_DISMISSED") == 1, 10));
    }

    @Test
    public void setAppIdRecreatesTheBannerWithTheNewId() {
        server.addAd(imageAd("net-app-id", ""));
        PALayout first = showBanner("app-old");

        // Setting the app id replaces the banner with a new one whose init and ad requests carry
        // the new id.
        air.call("ffiSetAppId", "app-new");

        assertNotSame(first, air.banner());
        assertTrue(air.idleUntil(() -> air.count("PP_AD_LOADED") == 2, 20));
        List<AdServerStandIn.Request> inits = server.requests("/api/init");
        List<AdServerStandIn.Request> ads = server.requests("/api/ads.json");
        assertEquals("app-new", inits.get(inits.size() - 1).params.get("app_id"));
        assertEquals("app-new", ads.get(ads.size() - 1).params.get("app_id"));
    }

    @Test
    public void visibilityIsAppliedAndKeptForTheNextBanner() {
        air.call("ffiInitZenreTec", "app-visibility", new String[0], new String[0]);
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);

        // Hiding the banner makes it GONE, and a banner created afterwards starts hidden until
        // visibility is set back to true.
        air.call("ffiSetVisibility", false, false);
        assertEquals(View.GONE, air.banner().getVisibility());
        air.call("ffiCreateBannerAd", TOP, 0, 0);
        assertEquals(View.GONE, air.banner().getVisibility());
        air.call("ffiSetVisibility", true, false);
        assertEquals(View.VISIBLE, air.banner().getVisibility());
    }

    @Test
    public void destroyStopsTheAdServiceAndRemovesTheBanner() {
        // The 1 second timeout would make the banner request again soon, so an unchanged request
        // count afterwards shows the service stopped.
        server.addAd(imageAd("net-destroy", "\"timeout\": 1"));
        showBanner("app-destroy");
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();

        air.call("ffiDestroyBannerAd");

        assertNull(air.banner());
        // The banner's container is removed from the activity's content view, leaving one child
        // fewer.
        assertEquals(views - 1, content.getChildCount());
        int requests = server.requests().size();
        air.idleUntil(() -> false, 3);
        assertEquals(requests, server.requests().size());

        // Disposing the context also removes a banner that was created after the destroy call.
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);
        air.context.dispose();
        assertNull(air.banner());
    }
}
