// Stand-in for Adobe AIR's FREFunction (FlashRuntimeExtensions.jar), which no registry serves.
// The AIR runtime supplies the real one; this copy only lets the extension compile and run in the example and tests.
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
