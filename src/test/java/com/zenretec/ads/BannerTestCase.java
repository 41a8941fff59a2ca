package com.zenretec.ads;

import static com.zenretec.example.AirHostExample.BOTTOM;
import static com.zenretec.example.AirHostExample.CENTER;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenretec.adserver.AdServerStandIn;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.example.AirHostExample.AirRuntime;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An AIR app's activity with the extension loaded, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class BannerTestCase {

    protected AdServerStandIn server;
    protected Activity activity;
    protected AirRuntime air;

    @Before
    public void startAppAndAdServer() throws Exception {
        server = AdServerStandIn.start();
        // Each test starts from a reset server, with no ads or recorded requests left from the
        // previous one.
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        air = new AirRuntime(activity, false);
    }

    @After
    public void stopAdService() throws Exception {
        // The runtime is disposed before the singletons go, so the next test builds a fresh
        // manager, statistics manager and webview.
        air.dispose();
        PAAdManager.destroySingleton();
        PAAdStatisticsManager.destroySingleton();
        PAAdSingletonWebview.destroySingletonWebview();
        Thread.sleep(200); // requests still under way reach the stand-in before the next test resets it
    }

    /** An ad of the given network and type, showing for 30 s unless its fields give a timeout. */
    protected static String ad(String network, String type, String fields) {
        // Example: ad("n", "type_banner", "") gives {"ad_network": "n", "ad_network_type":
        // "type_banner", "request_id": "req-n", "timeout": 30}. The leading quote in the check
        // keeps keys such as "close_button_block_timeout" from suppressing the default.
        return "{\"ad_network\": \"" + network + "\", \"ad_network_type\": \"" + type + "\", \"request_id\": \"req-" + network + "\""
                + (fields.contains("\"timeout\"") ? "" : ", \"timeout\": 30") + (fields.isEmpty() ? "" : ", " + fields) + "}";
    }

    protected static String imageAd(String network, String fields) {
        return ad(network, "type_banner", "\"image_url\": \"" + AdServerStandIn.BASE_URL + "/img/" + network + ".png\", \"click_url\": \""
                + AdServerStandIn.BASE_URL + "/click/" + network + "\"" + (fields.isEmpty() ? "" : ", " + fields));
    }

    /**
     * The snippet goes into the JSON unescaped, so it must hold no double quotes or backslashes;
     * single quotes work.
     */
    protected static String htmlAd(String network, String snippet) {
        return ad(network, "type_html", "\"html_snippet\": \"" + snippet + "\"");
    }

    /** The app inits the extension and creates a banner at the bottom centre; returns once its impression is sent. */
    protected PALayout showBanner(String appId) {
        // The gender and age arrays are paired by index: "gender" gets "m" and "age" gets "29".
        air.call("ffiInitZenreTec", appId, new String[] {"gender", "age"}, new String[] {"m", "29"});
        // The two position flags are combined with a bitwise OR, and both offsets are zero.
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);
        // The test fails unless the first impression arrives within 20 idle units.
        assertTrue(air.idleUntil(() -> impressions() == 1, 20));
        return air.banner();
    }

    /** The impressions whose tracking the SDK has seen through. */
    protected static int impressions() {
        return PAAdStatisticsManager.getSingletonStatisticsManager().getImpressionSuccesses();
    }

    /** The /api/events requests of one type (imp or click). */
    protected List<AdServerStandIn.Request> events(String type) {
        return server.requests("/api/events").stream().filter(request -> type.equals(request.params.get("type")))
                .collect(Collectors.toList());
    }
}
