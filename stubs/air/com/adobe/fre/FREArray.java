// Stand-in for Adobe AIR's FREArray (FlashRuntimeExtensions.jar), which no registry serves.
// The AIR runtime supplies the real one; this copy holds the elements of an ActionScript array that the host hands in.
package com.adobe.fre;

public class FREArray extends FREObject {

    private final FREObject[] elements;

    public FREArray(FREObject... elements) {
        super(null);
        this.elements = elements;
    }

    public long getLength() {
        return elements.length;
    }

    public FREObject getObjectAt(long index) {
        return elements[(int) index];
    }
}
