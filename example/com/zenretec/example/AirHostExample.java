/*
 * Drives the extension as an AIR host would, under Robolectric, against AdServerStandIn.
 * AirRuntime creates the extension context, hands it the activity, records each status event and
 * calls the context's functions by name with wrapped arguments. The test seeds the server with an
 * init config and two ads (an image banner and an HTML banner). It then calls the init, create,
 * visibility, refresh, app-id and destroy functions in that order, running the main looper between
 * steps until status events or server requests show progress. printBanner reads the banner's
 * placement from its parent's RelativeLayout rules, and the run ends by printing chosen parameters
 * of every request the server recorded.
 */
package com.zenretec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zenretec.adserver.AdServerStandIn;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.implementation.banner.PAHTMLBasedAdView;
import com.zenretec.extensions.android.ZenreTecExtension;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The project's start: plays the Adobe AIR runtime's part for the ZenreTec extension, under Robolectric,
 * against the ad server stand-in. It prints what happens and asserts nothing.
 * Run it with: mvn -B test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    // The alignment bits an ActionScript app passes to ffiCreateBannerAd
    public static final int TOP = 1, LEFT = 2, RIGHT = 4, BOTTOM = 8, CENTER = 16;

    /** What the AIR runtime does for an app: loads the extension, hands in its activity, calls functions by name. */
    public static class AirRuntime {
        public final Activity activity;
        /**
         * Each entry is the code, followed by a space and the level only when the level is
         * non-empty. The synchronized wrapper keeps the listener's adds and the copy made in count
         * from interleaving.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        private final ZenreTecExtension extension = new ZenreTecExtension();
        public final FREContext context;
        private final Map<String, FREFunction> functions;

        public AirRuntime(Activity activity, boolean print) {
            this.activity = activity;
            // Order matters: the context gets its activity and listener before any function runs,
            // because dispatchStatusEventAsync silently drops events while no listener is set.
            extension.initialize();
            context = extension.createContext("");
            context.setActivity(activity);
            context.setStatusEventListener((code, level) -> {
                events.add(code + (level.isEmpty() ? "" : " " + level));
                if (print) {
                    System.out.println("  status event: " + code + " level='" + level + "'");
                }
            });
            // Fetched once and reused by call; a name missing from the map makes call throw a
            // NullPointerException.
            functions = context.getFunctions();
        }

        /** Calls an extension function with values as ActionScript passes them: String, int, boolean or String[]. */
        public void call(String name, Object... values) {
            FREObject[] args = new FREObject[values.length];
            for (int i = 0; i < values.length; i++) {
                // A String[] becomes an FREArray of string elements, and anything else is wrapped
                // as it is. An int autoboxes to Integer and a boolean to Boolean, which is what
                // FREObject's getAsInt and getAsBool cast to. For example,
                // call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0) passes objects holding 24, 0
                // and 0.
                args[i] = values[i] instanceof String[] ? array((String[]) values[i]) : new FREObject(values[i]);
            }
            functions.get(name).call(context, args);
        }

        private static FREArray array(String[] values) {
            FREObject[] elements = new FREObject[values.length];
            for (int i = 0; i < values.length; i++) {
                elements[i] = new FREObject(values[i]);
            }
            return new FREArray(elements);
        }

        public int count(String event) {
            // Counts exact string matches in a copy of the list, so an event sent with a non-empty
            // level matches only when the level is part of the argument.
            return Collections.frequency(new ArrayList<String>(events), event);
        }

        /**
         * Runs the app's main looper, 100 ms of its clock at a time, until done or maxSeconds of that clock pass,
         * letting the network answers arrive and playing the WebView's part for HTML banners.
         */
        public boolean idleUntil(BooleanSupplier done, int maxSeconds) {
            // maxSeconds * 10 steps of 100 ms each, so idleUntil(..., 20) advances the looper
            // clock by at most 200 × 100 ms = 20 s.
            for (int step = 0; step < maxSeconds * 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Runs after every idle step, so an HTML banner created during that step gets its
                // page-finished callback before done is tested.
                finishHtmlBannerLoad();
                if (done.getAsBoolean()) {
                    return true;
                }
                try {
                    // idleFor only advances the looper's simulated clock, so this short real sleep
                    // gives work on other threads, such as network answers, wall-clock time to
                    // finish.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps looping rather than giving up early.
                    Thread.currentThread().interrupt();
                }
            }
            // Timed out; run ignores this result, so a timeout shows only in the printed output.
            return false;
        }

        /** A real WebView would finish loading the HTML banner's snippet: tell the client the banner gave it. */
        private void finishHtmlBannerLoad() {
            PALayout banner = banner();
            Object adView = banner == null ? null : field(banner, PALayout.class, "customAdView");
            // Both fields are reached by reflection by name, so renaming customAdView or webview
            // makes field throw an IllegalStateException.
            WebView webView = adView instanceof PAHTMLBasedAdView ? (WebView) field(adView, PAHTMLBasedAdView.class, "webview") : null;
            // Only an INVISIBLE WebView counts as still loading, so onPageFinished is sent on
            // every step while it stays INVISIBLE and stops once it is shown.
            if (webView != null && webView.getVisibility() == View.INVISIBLE) {
                shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
            }
        }

        private static Object field(Object owner, Class<?> type, String name) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The banner in the activity, or null when there is none. */
        public PALayout banner() {
            return find(activity.getWindow().getDecorView());
        }

        /**
         * Depth-first search in child order; it returns the first PALayout found, or null if the
         * tree has none.
         */
        private static PALayout find(View view) {
            if (view instanceof PALayout) {
                return (PALayout) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    PALayout found = find(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        public void dispose() {
            // The context is disposed before the extension that created it.
            context.dispose();
            extension.dispose();
        }
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        // Clears earlier requests and ads before this run seeds its own config.
        server.reset();
        server.setInit("{\"ad_cache_size\": 2, \"ad_request_timeout_pattern\": \"1.0 1.0 1.0\","
                + " \"location\": {\"city\": \"Portland\", \"country\": \"US\", \"region\": \"OR\", \"postal\": \"97210\","
                + " \"latitude\": 45.52, \"longitude\": -122.68}, \"location_expiry_interval\": 600}");
        server.addAd("{\"ad_network\": \"demo-image\", \"ad_network_type\": \"type_banner\", \"timeout\": 30,"
                + " \"request_id\": \"req-1\", \"image_url\": \"" + AdServerStandIn.BASE_URL + "/img/banner.png\","
                + " \"click_url\": \"" + AdServerStandIn.BASE_URL + "/click/1\","
                + " \"category_extractor\": {\"type\": \"simple\", \"category\": \"games\"}}");
        server.addAd("{\"ad_network\": \"demo-html\", \"ad_network_type\": \"type_html\", \"timeout\": 6, \"time_chunks\": 5,"
                + " \"request_id\": \"req-2\", \"html_snippet\": \"<a href='" + AdServerStandIn.BASE_URL + "/click/2'>Play now</a>\"}");

        System.out.println("== The AIR app starts and loads the ZenreTec extension");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirRuntime air = new AirRuntime(activity, true);

        System.out.println("== ffiInitZenreTec(\"demo-app\", [gender, age], [m, 29])");
        air.call("ffiInitZenreTec", "demo-app", new String[] {"gender", "age"}, new String[] {"m", "29"});
        // Waits up to 10 s of looper time until the server has recorded an /api/install request.
        air.idleUntil(() -> !server.requests("/api/install").isEmpty(), 10);

        System.out.println("== ffiCreateBannerAd(BOTTOM|CENTER, 0, 0)");
        // BOTTOM | CENTER is 8 | 16 = 24, with both offsets 0.
        air.call("ffiCreateBannerAd", BOTTOM | CENTER, 0, 0);
        // Waits for the first PP_AD_LOADED and at least one /api/events request, up to 20 s.
        air.idleUntil(() -> air.count("PP_AD_LOADED") == 1 && !server.requests("/api/events").isEmpty(), 20);
        printBanner(air);

        System.out.println("== ffiSetVisibility(false, false)");
        air.call("ffiSetVisibility", false, false);
        printBanner(air);
        System.out.println("== ffiSetVisibility(true, false)");
        air.call("ffiSetVisibility", true, false);
        printBanner(air);

        System.out.println("== ffiRefreshBannerAd()");
        air.call("ffiRefreshBannerAd");
        // A second PP_AD_LOADED shows that the refresh loaded another ad.
        air.idleUntil(() -> air.count("PP_AD_LOADED") == 2, 20);

        System.out.println("== ffiSetAppId(\"demo-app-2\")");
        air.call("ffiSetAppId", "demo-app-2");
        // Waits for a third load and for an events request carrying the new app_id.
        air.idleUntil(() -> air.count("PP_AD_LOADED") == 3 && server.requests("/api/events").stream()
                .anyMatch(request -> "demo-app-2".equals(request.params.get("app_id"))), 20);
        printBanner(air);

        System.out.println("== ffiDestroyBannerAd()");
        air.call("ffiDestroyBannerAd");
        printBanner(air);
        air.dispose();

        System.out.println("== Requests the ad server stand-in got");
        for (AdServerStandIn.Request request : server.requests()) {
            StringBuilder line = new StringBuilder("  " + request.path);
            // Only these keys are printed, in this order, and only when the request has them.
            for (String key : new String[] {"app_id", "type", "category", "gender", "age", "ad_size", "city", "geo_source"}) {
                if (request.params.containsKey(key)) {
                    line.append(' ').append(key).append('=').append(request.params.get(key));
                }
            }
            System.out.println(line);
        }
    }

    private static void printBanner(AirRuntime air) {
        PALayout banner = air.banner();
        if (banner == null) {
            System.out.println("  banner: none in the activity");
            return;
        }
        // Assumes the banner sits in a holder view whose layout params are
        // RelativeLayout.LayoutParams; any other parent layout makes this cast throw.
        View holder = (View) banner.getParent();
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) holder.getLayoutParams();
        // getRules is indexed by verb, and a non-zero entry means that rule is set.
        int[] rules = place.getRules();
        System.out.println("  banner: " + (banner.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE")
                + (banner.getChildCount() > 0 ? ", showing a " + banner.getChildAt(0).getClass().getSimpleName() : "")
                + ", max " + banner.maxWidth + "x" + banner.maxHeight
                + (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? ", top" : "")
                + (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? ", bottom" : "")
                + (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0 ? ", left" : "")
                + (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? ", right" : "")
                + (rules[RelativeLayout.CENTER_HORIZONTAL] != 0 ? ", centred" : "")
                + ", margins " + place.leftMargin + "," + place.topMargin + "," + place.rightMargin + "," + place.bottomMargin);
    }
}
