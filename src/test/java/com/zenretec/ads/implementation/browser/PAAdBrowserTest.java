/*
 * Tests the in-app ad browser activity and the shared WebView it shows pages in. The cases cover
 * how query values in the started URL are re-encoded before loading, that the shown page survives
 * a pause and resume, and that the shared WebView does not keep a destroyed activity reachable.
 * Browsers are launched through Robolectric with a Url extra, and the WebView's shadow reports
 * what it was asked to load.
 */
package com.zenretec.ads.implementation.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zenretec.ads.BannerTestCase;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PAAdBrowserTest extends BannerTestCase {

    /**
     * Starts a browser on the given Url extra and returns the last URL its shared WebView was told
     * to load.
     */
    private String loadedUrl(String url) {
        Intent intent = new Intent(activity, PAAdBrowser.class).putExtra("Url", url);
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, intent).setup().get();
        return shadowOf(PAAdSingletonWebview.getSingletonWebview(browser)).getLastLoadedUrl();
    }

    @Test
    public void theDestinationAndClickPixelValuesAreReEncoded() {
        // Everything after dest= is treated as a single value and percent-encoded. Its own ?, &
        // and = therefore no longer split the outer query; clkpxl values are handled the same way.
        assertEquals("https://ads.example/c?id=1&dest=https%3A%2F%2Fshop.example%2Fp%3Fa%3D1%26b%3D2",
                loadedUrl("https://ads.example/c?id=1&dest=https://shop.example/p?a=1&b=2"));
        assertEquals("https://ads.example/c?clkpxl=https%3A%2F%2Fpx.example%2Fp%3Fid%3D5",
                loadedUrl("https://ads.example/c?clkpxl=https://px.example/p?id=5"));
    }

    @Test
    public void theLandingPageStaysShownWhenTheBrowserIsPausedAndResumed() {
        Intent intent = new Intent(activity, PAAdBrowser.class).putExtra("Url", "https://ads.example/landing");
        ActivityController<PAAdBrowser> controller = Robolectric.buildActivity(PAAdBrowser.class, intent).setup();
        WebView webView = PAAdSingletonWebview.getSingletonWebview(controller.get());
        // Ending the page load by hand puts the landing page on screen before the lifecycle is
        // cycled.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://ads.example/landing");
        View shown = controller.get().findViewById(1);

        controller.pause().resume();

        // After resume, the same view must still sit at id 1 with the WebView attached, and the
        // close button with id 2111 must stay enabled.
        assertSame(shown, controller.get().findViewById(1));
        assertSame(shown, webView.getParent());
        assertTrue(controller.get().findViewById(2111).isEnabled());
    }

    @Test
    public void theSharedWebviewLetsAFinishedActivityGo() throws Exception {
        // Starting with no shared WebView makes the first activity the one it is created with.
        PAAdSingletonWebview.destroySingletonWebview();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        PAAdSingletonWebview.getSingletonWebview(first.get());
        WeakReference<Activity> finished = new WeakReference<>(first.get());
        first.pause().stop().destroy();
        first = null;

        // Requesting the WebView again with another activity must drop the destroyed one. The loop
        // then forces garbage collection up to 20 times, 50 ms apart, before checking the weak
        // reference.
        PAAdSingletonWebview.getSingletonWebview(activity);
        for (int i = 0; i < 20 && finished.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(finished.get());
    }
}
