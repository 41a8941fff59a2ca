package com.zenretec.extensions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenreTecExtensionTest {

    @Test
    public void createContextGivesTheSixFunctionsByName() {
        ZenreTecExtension extension = new ZenreTecExtension();
        extension.initialize();
        FREContext context = extension.createContext("");

        assertTrue(context instanceof ZenreTecExtensionContext);
        assertEquals(new HashSet<>(Arrays.asList("ffiInitZenreTec", "ffiCreateBannerAd", "ffiDestroyBannerAd",
                "ffiRefreshBannerAd", "ffiSetAppId", "ffiSetVisibility")), context.getFunctions().keySet());

        context.dispose();
        extension.dispose();
    }
}
