package com.zenretec.ads.implementation.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenretec.ads.BannerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PAAdBrowserTest extends BannerTestCase {

    private String loadedUrl(String url) {
        Intent intent = new Intent(activity, PAAdBrowser.class).putExtra("Url", url);
        PAAdBrowser browser = Robolectric.buildActivity(PAAdBrowser.class, intent).setup().get();
        return shadowOf(PAAdSingletonWebview.getSingletonWebview(browser)).getLastLoadedUrl();
    }

    @Test
    public void theDestinationAndClickPixelValuesAreReEncoded() {
        assertEquals("https://ads.example/c?id=1&dest=https%3A%2F%2Fshop.example%2Fp%3Fa%3D1%26b%3D2",
                loadedUrl("https://ads.example/c?id=1&dest=https://shop.example/p?a=1&b=2"));
        assertEquals("https://ads.example/c?clkpxl=https%3A%2F%2Fpx.example%2Fp%3Fid%3D5",
                loadedUrl("https://ads.example/c?clkpxl=https://px.example/p?id=5"));
    }
}
