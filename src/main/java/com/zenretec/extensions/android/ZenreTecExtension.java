/*
 * Entry point of the AIR native extension: every createContext call returns a new
 * ZenreTecExtensionContext, and initialize and dispose do nothing.
 */
package com.zenretec.extensions.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ZenreTecExtension implements FREExtension {

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String extId) {
        return new ZenreTecExtensionContext();
    }

    @Override
    public void dispose() {
    }
}
