package com.zenretec.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

/**
 * This class is for the sole purpose of initiating the first tracking call for a new installation.
 *
 */
public class PACrossPromotion {

    /**
     * Performs the install impression tracking. This will not perform any tracking at all if already tracked once before.
     * @param context The application context for finding previous install tracks.
     * @param gameIdString The game id for the ZenreTec ads network.
     */
    public static void trackInstallation(Context context, String gameIdString) {

        if (context != null) {
            Log.d("PA", "Started install tracking request");

            PAAdManager objAdMgr = PAAdManager.getSingletonManager(context, null, gameIdString);
            SharedPreferences dataPrefs = context.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);
            try {
                // Check if already tracked first
                boolean bHasInstallTrackedBefore = dataPrefs.getBoolean("install_track", false);
                // only track if necessary
                if (!bHasInstallTrackedBefore) {
                    objAdMgr.trackInstallation();
                } else {
                    Log.d("PA", "Install tracked already");
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("PA", "Context is null");
        }
    }
}
