// Stand-in for Adobe AIR's FREContext (FlashRuntimeExtensions.jar), which no registry serves.
// The AIR runtime supplies the real one; in this copy the host hands in the app's Activity and receives the status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    /** What the host (the ActionScript side) gets for each status event. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    /** Called by the host: the AIR app's activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Called by the host: where the status events go. */
    public void setStatusEventListener(StatusEventListener listener) {
        this.statusEventListener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
