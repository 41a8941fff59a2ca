// Stand-in for Adobe AIR's FREObject (FlashRuntimeExtensions.jar), which no registry serves.
// The AIR runtime supplies the real one; this copy holds an ActionScript value that the host hands in.
package com.adobe.fre;

public class FREObject {

    private final Object value;

    /** The host makes the value an ActionScript call passes: a String, an Integer or a Boolean. */
    public FREObject(Object value) {
        this.value = value;
    }

    public String getAsString() {
        return (String) value;
    }

    public int getAsInt() {
        return (Integer) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }
}
