package com.zenretec.ads.implementation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenretec.ads.PAAdListener;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.PATargetingParamsListener;
import com.zenretec.ads.PATestingParamsListener;
import com.zenretec.ads.exceptions.GameIdNotFoundException;
import com.zenretec.ads.exceptions.NoConnectivityException;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.implementation.cache.PABannerCache;
import com.zenretec.ads.implementation.landing.PALandingInfo;
import com.zenretec.ads.implementation.landing.PALandingTemplateManager;
import com.zenretec.ads.implementation.location.LocationUpdateRunnable;
import com.zenretec.ads.implementation.location.PAAdLocationInfo;
import com.zenretec.ads.implementation.network.PAAdJsonResponse;
import com.zenretec.ads.implementation.network.PAAdResponse;
import com.zenretec.ads.implementation.network.PAAdResponseError;
import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.PAUtil;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single manager shared by all PALayout instances. It drives the init request, the banner cache,
 * the refresh timer, retries and tracking. It posts through Handlers, so it is used from a thread
 * with a Looper.
 */
public class PAAdManager {

    /*
     * This is the singleton object using which the PALayout instances will
     * interact with the server. There will be one singleton ad manager
     * instance for the app.
     */
    private static PAAdManager singletonAdManager = null;

    /* The applications Activity on which the banners will be displayed */
    public WeakReference<Activity> activityReference;

    /* The specific postion in the entire cycle of ads from the server */
    public int adIndex;

    private PAAdStatisticsManager pAAdStatisticsManager;
    /*
     * This indicates that the banner has been tracked for impression. An
     * impression is only sent while this is false.
     */
    public boolean adTracked;

    /*
     * This is a random generator to choose the random animation type in the PALayout.
     */
    public Random animationRandomGenerator;

    /* The manager creating the landing page templates */
    private PALandingTemplateManager pALandingTemplateManager;

    private PABannerCache pABannerCache;

    /* The utility which sends the requests to the server and receives replies */
    protected PAAdServerAPIManager serverManager;

    /* Whether requesting an Ad is halted */
    public boolean adCycleHalted;

    /* Indicating whether Ad cycle has started or restarted */
    public boolean adCycleStarted;

    /* Indicating whether visibility of PALayout is yes or no */
    public boolean adViewVisible;

    private PAAdBannerCommonData commonData;

    private String[] retryTimeoutPatternData;

    /*
     * The GameId provided by ZenreTec.
     */
    public String gameID_PA;

    // The handler for the refresh timer
    private Handler adRefreshTimer;

    /*
     * Index of retry attempt in the retry pattern
     */
    private int retryCount;

    // The information about the user's location
    public PAAdLocationInfo pAAdLocationInfo;

    // The Location update runnable which will asynchronously update the
    // location data
    public LocationUpdateRunnable locationUpdater;

    public long locationExpiryInterval;

    // Possible keys received from the init request response
    private final String kPAAdInitResponseAdRetryTimeoutPattern = "ad_request_timeout_pattern";
    private final String kPAAdInitResponseAdCacheSize = "ad_cache_size";
    private final String kPAAdInitResponseLocationInfo = "location";
    private final String kPAAdInitResponseLocationExpiry = "location_expiry_interval";

    // Default Values
    private final int kPAAdDefaultCacheSize = 3;
    private final String kPAAdDefaultRetryPattern = "5.0 5.0 5.0 5.0 5.0";
    private final float kPAAdDefaultRetryTimeout = 5.0f;
    /**
     * 10 minutes in milliseconds: 600000.
     */
    private final long kPAAdDefaultLocationInterval = 10 * 60 * 1000;

    // Shared preferences primary Keys
    private final String kPAAdFallbackLocationInfo = "fallback_locationInfo";
    private final String kPAAdGeoTimestamp = "geo_timestamp";
    public final String kPAInstallTrack = "install_track";

    // This will hold the dimensions for a particular banner
    public int bannerWidth;
    public int bannerHeight;
    private Bitmap ad_image;

    /**
     * This will tell whether the next banner is displayed automatically once
     * the current banner rolls over.
     */
    public boolean repeatRequest;

    /**
     * This will be used to determine if the ad cycle has to be resumed on exit
     * of the ad viewer
     */
    public boolean shouldResumeAdCycle;

    private PATargetingParamsListener pATargetingParamsListener;

    /**
     * To cache any targeting params call so that it doesn't have to be called
     * so many times
     */
    private JSONObject pATargetingParamCache;

    private PATestingParamsListener pATestingParamsListener;

    /**
     * To cache any testing params call so that it doesn't have to be called so
     * many times
     */
    private JSONObject pATestingParamCache;

    private WeakReference<PALayout> pALayoutReference;

    /**
     * The listener notified about ad browser events
     */
    private PAAdListener pAAdListener;

    private String packageId;

    /**
     * Indicates whether the PAInit request has finished
     */
    protected boolean initRequestFinished;

    /**
     * A flag indicating that a new banner will be displayed as soon as the
     * response is received
     */
    public boolean displayAdImmediately;

    /**
     * Indicates that all the banner request responses failed
     */
    public boolean totalAdFailure;

    /**
     * The one and only Webview used for all the landing page display purposes
     */
    protected PAAdSingletonWebview singletonWebview;

    private PAAdManager() {
    }

    private PAAdManager(Context context, PALayout pALayout, String gameID) {
        if (gameID == null) {
            try {
                // If the lookup fails, gameID stays null and the manager is still built.
                gameID = getPAGameID(context);
            } catch (GameIdNotFoundException e) {
                Log.d("PA", "PALayout: Couldn't find GameID");
                e.printStackTrace();
            }
        }

        // The context must be an Activity, or the cast throws ClassCastException. The same applies
        // in getSingletonManager.
        init((Activity) context, pALayout, gameID);
    }

    private void init(Activity context, PALayout pALayout, String gameID) {
        pATargetingParamsListener = null;
        pATestingParamsListener = null;

        pABannerCache = null;
        packageId = null;
        retryTimeoutPatternData = null;

        pAAdLocationInfo = null;
        ad_image = null;
        // -1 means no banner has been shown yet. The first increment in rollOver or
        // handleAdRequestResponse makes it 0.
        adIndex = -1;
        displayAdImmediately = false;

        // Get the server manager instance
        serverManager = new PAAdServerAPIManager(context, this);

        // Get the singleton webview instance
        singletonWebview = PAAdSingletonWebview.getSingletonWebview(context);

        // Get the landing template manager instance
        pALandingTemplateManager = new PALandingTemplateManager(context, this);

        // Setup booleans and default values
        adViewVisible = true;
        locationExpiryInterval = kPAAdDefaultLocationInterval;

        // Start the location updater
        locationUpdater = new LocationUpdateRunnable(context,
                this.locationExpiryInterval);
        // run is called directly, so it executes on this thread rather than on a new one.
        locationUpdater.run();

        totalAdFailure = false;
        initRequestFinished = false;
        animationRandomGenerator = new Random();

        // Get the singleton statistics manager instance
        pAAdStatisticsManager = PAAdStatisticsManager
                .getSingletonStatisticsManager();

        // Update all the references to the activity, palayout and context
        updateReferences(context, pALayout, gameID);

        // The base URL is taken only from the layout present at creation. Later layouts passed to
        // getSingletonManager do not change it.
        if (pALayout != null) {
            this.setBaseUrl(pALayout.baseUrl);
        }

        // Reset ad cycle
        resetAdCycle();

        // Save the GameID
        this.gameID_PA = gameID;

        // Start the refresh timer handler
        initRefreshTimer();
    }

    private void initRefreshTimer() {
        // Handler() with no Looper argument binds to the creating thread's Looper, so this must
        // run on a thread that has one. Message what 0 is the refresh tick that triggers rollOver,
        // and removeMessages(0) cancels it.
        adRefreshTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    rollOver();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * This will return the singleton instance of PAAdManager. If the instance
     * is null in case of the first request, then it will create a new instance
     * else it will return the existing instance. This will also update all the
     * references of the last instance
     *
     * @param context
     * @param pALayout
     * @param gameID
     * @return
     */
    public static PAAdManager getSingletonManager(Context context,
                                                  PALayout pALayout, String gameID) {
        // The first call creates the manager. Later calls only swap references, and their gameID
        // is only taken when no non-blank ID is stored. This check is not synchronized.
        if (singletonAdManager == null) {
            singletonAdManager = new PAAdManager(context, pALayout, gameID);
        } else {
            singletonAdManager.updateReferences((Activity) context, pALayout,
                    gameID);
        }

        return singletonAdManager;
    }

    public void setPATargetingParamListener(
            PATargetingParamsListener pATargetingParamsListener) {
        this.pATargetingParamsListener = pATargetingParamsListener;
    }

    public void setPATestingParamsListener(
            PATestingParamsListener pATestingParamsListener) {
        this.pATestingParamsListener = pATestingParamsListener;
    }

    public void setPAAdListener(PAAdListener pAAdListener) {
        this.pAAdListener = pAAdListener;
    }

    public void setBaseUrl(String baseUrl) {
        if (this.serverManager != null) {
            this.serverManager.setBaseUrl(baseUrl);
        }
    }

    public String getBaseUrl() {
        return this.serverManager == null ? null : this.serverManager
                .getBaseUrl();
    }

    public void setPackageID(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageID() {
        return this.packageId;
    }

    /**
     * This will retrieve the game ID from the manifest file. The value is read
     * from the "meta-data" entry ZENRETEC_GAMEID of the activity or, if the
     * activity has no meta-data, of the application
     *
     * @param context
     * @return the game ID specified inside the manifest file
     * @throws GameIdNotFoundException
     */
    private String getPAGameID(Context context) throws GameIdNotFoundException {
        String package_name = context.getPackageName();
        // The runtime class of the context is used as the activity component, so the context must
        // be the activity declared in the manifest.
        String className = context.getClass().getName();
        PackageManager packageManager = context.getPackageManager();
        Bundle bundle;
        try {
            ActivityInfo info = packageManager.getActivityInfo(
                    new ComponentName(package_name, className),
                    PackageManager.GET_META_DATA);
            bundle = info.metaData;
            // If the activity has any meta-data but lacks ZENRETEC_GAMEID, get returns null and
            // toString throws. The catch turns this into GameIdNotFoundException, so the
            // application meta-data is only consulted when the activity has no meta-data at all.
            if (bundle != null) {
                Log.d("PA", "GAME_ID = "
                        + bundle.get("ZENRETEC_GAMEID").toString());
                return bundle.get("ZENRETEC_GAMEID").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("PA", "Activity couldn't be found");
            throw new GameIdNotFoundException(
                    "The Game Id provided by ZenreTec couldn't be retrieved");
        } catch (NullPointerException e) {
            throw new GameIdNotFoundException(
                    "The Game Id provided by ZenreTec couldn't be retrieved");
        }

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(
                    package_name, PackageManager.GET_META_DATA);
            bundle = info.metaData;
            if (bundle != null) {
                Log.d("PA", "GAME_ID = "
                        + bundle.get("ZENRETEC_GAMEID").toString());
                return bundle.get("ZENRETEC_GAMEID").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("PA", "Application couldn't be found");
            throw new GameIdNotFoundException(
                    "The Game Id provided by ZenreTec couldn't be retrieved");
        } catch (NullPointerException e) {
            throw new GameIdNotFoundException(
                    "The Game Id provided by ZenreTec couldn't be retrieved");
        }

        // This is reached when neither the activity nor the application has a meta-data bundle.
        throw new GameIdNotFoundException(
                "The Game Id provided by ZenreTec couldn't be retrieved");
    }

    /**
     * This will update the existing references to the application's activity and
     * the view on which the content has to be displayed
     *
     * @param context
     * @param pALayout
     * @param gameID
     */
    public void updateReferences(Activity context, PALayout pALayout,
                                 String gameID) {
        // removeReferences also sets adViewVisible to false, and nothing in this method sets it
        // back. After any updateReferences call, rollOver does not display the next banner until
        // adViewVisible is set true again.
        removeReferences();

        Log.d("PA", "Update references - activityreference : "
                + (context != null) + " palayout : " + (pALayout != null));

        if (this.locationUpdater != null) {
            this.locationUpdater.updateActivity(context);
        }
        this.activityReference = new WeakReference<>(context);

        if (pALayout != null) {
            this.pALayoutReference = new WeakReference<>(pALayout);
        } else {
            this.pALayoutReference = null;
        }
        this.updateGameID(gameID);

        if (this.singletonWebview != null) {
            this.singletonWebview.updateContext(context);
        }

        /*
         * Updating the new PALayout and the stored params from it
         */
        if (this.pALayoutReference != null) {
            final PALayout pal = this.pALayoutReference.get();

            if (pal != null) {
                // Every layout attached to the manager is given the manager's Game ID, so they all
                // report the same one.
                pal.gameID = this.gameID_PA;

                // Banner dimensions follow the most recently attached layout.
                this.bannerWidth = pal.maxWidth;
                this.bannerHeight = pal.maxHeight;

                // A new layout's listeners always replace the stored ones, even when they are
                // null. The cached params from an earlier listener stay, however.
                setPATargetingParamListener(pal.pATargetingParamsListener);
                setPATestingParamsListener(pal.pATestingParamsListener);
            }
        }
    }

    /**
     * This will set the Game ID as provided if no Game ID is stored yet.
     *
     * @param currentGameid
     */
    private void updateGameID(String currentGameid) {
        // A stored Game ID is replaced only while it is null or blank. A non-blank ID is kept for
        // the life of the singleton. A blank stored ID is also replaced when currentGameid is
        // null.
        if (this.gameID_PA == null || this.gameID_PA.trim().equals("")) {
            if (currentGameid != null || (this.gameID_PA != null
                    && !this.gameID_PA.equals(currentGameid))) {
                this.gameID_PA = currentGameid;
            }
        }
    }

    /**
     * This will cause the removal of all references to the application's
     * activity and the view on which the ad is to be displayed
     */
    protected void removeReferences() {
        this.activityReference = null;

        this.pALayoutReference = null;

        this.adViewVisible = false;

    }

    public boolean hasTargetingParams() {
        return this.pATargetingParamsListener != null;
    }

    public boolean hasTestingParams() {
        return this.pATestingParamsListener != null;
    }

    /**
     * This will initialize the banner cache with the passed size
     *
     * @param size
     */
    private void initBannerCache(int size) {
        Log.d("PA", "initBannerCache(), cache size = " + size);
        this.pABannerCache = new PABannerCache(size);
    }

    /**
     * To be called internally when the ad browser has to be notified for being
     * dismissed
     */
    public void notifyAdBrowserDismiss() {
        Log.d("PA", "PAAdManager Notify ad browser dismiss");
        // The halt is lifted and a resume is flagged, but no refresh message is queued here.
        adCycleHalted = false;
        shouldResumeAdCycle = true;

        if (pAAdListener != null) {
            pAAdListener.pA_WillDismissAdBrowser();
        }
    }

    /**
     * This will setup the ad request retry time out patterns with the passed
     * data
     *
     * @param pattern
     */
    private void initRetryTimeoutPatternData(String pattern) {
        Log.d("PA", "initRetryTimeoutPatternData(), retry pattern = " + pattern);
        // Entries are split on single spaces. With "5.0  3.0" the double space yields an empty
        // entry, which fails Float.parseFloat and is replaced by the 5.0 default in scheduleRetry.
        this.retryTimeoutPatternData = pattern.split(" ");
    }

    /**
     * This will initialize the data from the location info from the init
     * response
     */
    private void initLocationInfo(JSONObject infoJson, long expiryInterval) {
        Log.d("PA", "initLocationInfo(), json = " + infoJson);
        // The old info is dropped first, so a null JSON leaves no location info rather than a
        // stale one.
        if (this.pAAdLocationInfo != null) {
            this.pAAdLocationInfo = null;
        }

        if (infoJson == null) {
            return;
        }

        // The saved copy and the in-memory object share one timestamp.
        String timestamp = PAUtil.getTimestampInRFC339Format();
        saveLocationInfo(infoJson.toString(), timestamp, expiryInterval);

        this.pAAdLocationInfo = new PAAdLocationInfo(infoJson, timestamp,
                expiryInterval);
    }

    /**
     * This will verify if the device is connected to the Internet and if
     * connected, then returns true else false
     *
     * @return
     */
    private boolean isOnline() {
        // With no live activity the device is treated as offline, so every request starter throws
        // and does nothing once references are gone.
        if (this.activityReference == null) {
            Log.d("PA", "Activity reference is null");
            return false;
        } else {
            final Activity activity = this.activityReference.get();
            if (activity == null) {
                Log.d("PA", "Referent of the activity reference is null");
                return false;
            } else {
                final ConnectivityManager connManager = (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    return false;
                }
                final NetworkInfo netInfo = connManager
                        .getActiveNetworkInfo();
                if (netInfo != null) {
                    // A network that is still connecting also counts as online.
                    return netInfo.isConnectedOrConnecting();
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * This will track the installation of the application.
     */
    public void trackInstallation() {
        try {
            startTrackInstallationRequest();
        } catch (NoConnectivityException e) {
            // The tracking is not retried once the network is available
            e.printStackTrace();
        }
    }

    /**
     * This will send the installation tracking request to the backend server
     *
     * @throws NoConnectivityException
     */
    private void startTrackInstallationRequest()
            throws NoConnectivityException {
        if (!isOnline()) {
            Log.d("PA", "PAAdManager startTrackInstallationRequest() : No internet connectivity");
            throw new NoConnectivityException(
                    "The device is not connected to internet");
        }
        Log.d("PA", "startTrackInstallationRequest()");
        if (serverManager != null) {
            serverManager.asyncTrackInstallationRequest();
        }
    }

    /**
     * This is used to request an ad on display of a PALayout with a fresh
     * request. This will start the ad cycle if it wasn't already started. Else
     * it will serve a banner from cache
     */
    public void requestAd() {
        Log.d("PA", "PAAdManager Request Ad");
        /*
         * If the init request has not been completed till now, then start the
         * init request and wait for initResponse which inturn will trigger
         * requestAd(). Else if it is already available, then display it
         * immediately.
         */
        if (!initRequestFinished) {
            try {
                // When offline nothing is sent, and the next requestAd call tries the init request
                // again.
                startInitRequest();
            } catch (NoConnectivityException e) {
                e.printStackTrace();
            }
        } else {
            // Without auto repeat, a banner whose impression was already tracked is rolled over
            // first, so a new requestAd moves on to the next banner. An untracked banner, or one
            // under a halted cycle, is shown again.
            if (!repeatRequest) {
                if (adTracked) {
                    if (!adCycleHalted) {
                        rollOver();
                    }
                }
            }

            displayBannerFromCache();
        }
    }

    /**
     * This will request the backend server for the general initial paramters
     * such as ad retry timeout pattern, ad cache size
     *
     * @throws NoConnectivityException
     */
    private void startInitRequest() throws NoConnectivityException {
        if (!isOnline()) {
            Log.d("PA", "PAAdManager startInitRequest() : No internet connectivity");
            throw new NoConnectivityException(
                    "The device is not connected to internet");
        }
        Log.d("PA", "startInitRequest()");
        if (serverManager != null) {
            serverManager.asyncInitRequest();
        }
    }

    /**
     * This will request the backend server for an Ad
     *
     * @throws NoConnectivityException
     */
    private void startServerAdRequest() throws NoConnectivityException {
        if (!isOnline()) {
            Log.d("PA", "PAAdManager startInitRequest() : No internet connectivity");
            throw new NoConnectivityException(
                    "The device is not connected to internet");
        }
        Log.d("PA", "PAAdManager startServerAdRequest()");
        if (serverManager != null) {
            serverManager.asyncRequestAd();
        }
    }

    /**
     * This will start the refresh timer.
     */
    public void startRefreshTimer(int time_out_sec) {
        // Only one refresh timer is started per cycle. resetAdCycle, called from rollOver, clears
        // adCycleStarted to allow the next one.
        if (!adCycleStarted) {
            Log.d("PA", "Starting ad refresh timer");
            this.commonData = null;

            PAAdJsonResponse response = null;
            if (this.pABannerCache != null) {
                response = this.pABannerCache.getAdFromCache();
            }

            if (response != null) {
                this.commonData = new PAAdBannerCommonData(
                        response.getJsonValue());

                // Starting landing page template task on display of each banner
                startLandingTemplateTask();

                this.retryCount = 0;
                int time_out = time_out_sec * 1000;

                if (this.adRefreshTimer == null) {
                    Log.d("PA", "refresh timer is null in start refresh timer");
                    this.initRefreshTimer();
                }
                if (this.adRefreshTimer != null) {
                    // While halted, no rollover is queued, but the cycle still counts as started,
                    // so resumeAdCycle is what queues it.
                    if (!adCycleHalted) {
                        this.adRefreshTimer.sendEmptyMessageDelayed(0,
                                time_out);
                    }
                }

                // This is set only when a cached banner was found. With an empty cache a later
                // call tries again.
                adCycleStarted = true;
            }
            // This runs whether or not a cached banner was found.
            PAAdStatisticsManager.getSingletonStatisticsManager().setTextInPageState(
                    "Landing Page Status", -1);
            // Precondition: the banner cache exists. It is created only in setupInitParams or
            // setupInitDefaults, that is, after the init response.
            if (this.pABannerCache.canAddBanner()) {
                startNewAdRequest();
            }
        }
    }

    public void startAsyncSendAdCycleStatistics(int indexNo) {
        Log.d("PA", "In PAAdManager startAsyncSendAdCycleStatistics()");

        PABannerRequestInfo requestInfo = pAAdStatisticsManager
                .getBannerRequestInfo(indexNo);

        if (requestInfo != null && serverManager != null) {
            // commonData is set only when startRefreshTimer finds a cached banner. Until then
            // statistics, clicks and impressions are only logged.
            if (this.commonData != null) {
                this.serverManager.asyncSendAdCycleStatistics(this.commonData,
                        requestInfo);
            } else {
                Log.d("PA",
                        "CommonData in startAdCycleStatistics request is null");
            }
        }
    }

    /**
     * This will start the task of creating landing page template if required.
     */
    private void startLandingTemplateTask() {
        if (this.pALandingTemplateManager == null) {
            Log.d("PA", "LandingTemplate manager is null");
            if (this.activityReference == null) {
                return;
            }

            Activity context = this.activityReference.get();
            if (context == null) {
                return;
            }
            this.pALandingTemplateManager = new PALandingTemplateManager(
                    context, this);
        }

        if (this.commonData != null) {
            if (this.pALandingTemplateManager
                    .needsLandingInfo(this.commonData)) {
                Log.d("PA", "LandingTemplate task started");
                if (this.serverManager != null) {
                    Log.d("PA", "Starting Landing async Task");
                    pAAdStatisticsManager.setTextInLandingTemplateState(
                            "Template Request Started", Color.YELLOW);
                    if (this.serverManager != null) {
                        this.serverManager
                                .asyncGetLandingTemplate(this.commonData);
                    }
                }
            } else {
                this.loadLandingInfoInWebview();
            }
        } else {
            Log.d("PA", "Commondata for track impression is null");
        }
    }

    /**
     * This will cancel any running refresh timers
     */
    private void cancelRefreshTimer() {
        if (this.adRefreshTimer != null) {
            this.adRefreshTimer.removeMessages(0);
        }
    }

    /**
     * This will stop the ad cycle from auto rotating.
     */
    public void haltAdCycle() {
        cancelRefreshTimer();
        // Only the refresh timer is cancelled. Pending retries and requests in flight still
        // complete.
        adCycleHalted = true;
    }

    /**
     * This will start the ad cycle with passed time out
     */
    public void resumeAdCycle(int time_interval_sec) {
        Log.d("PA",
                "resuming ad cycle.. display time is : " + time_interval_sec);

        if (this.adRefreshTimer == null) {
            Log.d("PA", "refresh timer is null");
            initRefreshTimer();
        }

        int time_out = time_interval_sec * 1000;
        // Any refresh message already queued is not removed first, so each call adds one more
        // pending rollOver.
        this.adRefreshTimer.sendEmptyMessageDelayed(0, time_out);

        adCycleHalted = false;
        shouldResumeAdCycle = false;
    }

    /**
     * This will check for the availability of the downloaded image and
     * if available, then set that image to the layout. Else it will send a
     * request to the server to get the image in background
     *
     */
    public void getImageFromUrl(String url) {
        Log.d("PA", "getImageFromUrl()");
        // The downloaded image is reused until resetAdCycle clears it at rollover. While it is
        // set, the url argument is ignored.
        if (this.ad_image != null) {
            setImageInLayout(ad_image);
        } else {
            if (serverManager != null) {
                this.serverManager.asyncGetImage(url);
            }
        }
    }

    /**
     * This returns the PALandingInfo corresponding to the current banner data
     *
     * @return
     */
    public PALandingInfo getLandingInfo() {

        if (this.pALandingTemplateManager != null
                && this.commonData != null) {
            return this.pALandingTemplateManager
                    .getLandingInfo(this.commonData);
        } else {
            return null;
        }
    }

    /**
     * This will return the current response value if it exists.
     *
     * @return
     */
    public String getResponseData() {
        PAAdJsonResponse response = null;
        if (this.pABannerCache != null) {
            response = this.pABannerCache.getAdFromCache();
        }

        return response != null ? response.getJsonValue().toString() : null;
    }

    /**
     * This will ask the module of the application from which the request
     * was made for the targeting params
     *
     * @return
     */
    public JSONObject getTargetParams() {
        // With no listener set, the last value fetched is returned again until stopRequesting
        // clears the cache. It is null if nothing was ever fetched.
        if (this.pATargetingParamsListener != null) {
            pATargetingParamCache = this.pATargetingParamsListener
                    .targetingParams();
        }

        return pATargetingParamCache;
    }

    public JSONObject getTestingParams() {
        if (this.pATestingParamsListener != null) {
            pATestingParamCache = this.pATestingParamsListener.testingParams();
        }

        return pATestingParamCache;
    }

    /**
     * This will track click by sending a request to the server
     */
    public void trackClick(boolean isPrimaryClick) {
        Log.d("PA", "trackClick() : is primary = " + isPrimaryClick);
        if (this.serverManager != null) {
            if (this.commonData != null) {
                this.serverManager
                        .asyncTrackClick(this.commonData, isPrimaryClick);
            } else {
                Log.d("PA", "Commondata for track click is null");
            }
        }
    }

    /**
     * This will track the impression of the current ad if it hasn't been
     * tracked yet
     */
    public void trackImpression() {
        // At most one impression request is sent per banner. resetAdCycle clears adTracked when
        // the cache rolls over.
        if (!adTracked) {
            Log.d("PA", "trackImpression()");
            if (this.serverManager != null) {
                if (this.commonData != null) {
                    this.serverManager.asyncTrackImpression(this.commonData);
                } else {
                    Log.d("PA", "Commondata for track impression is null");
                }
            }
        }
    }

    /**
     * This will cancel the refresh timer, increment the ad index and roll the
     * banner cache over to the next banner. If repeatRequest is set and the ad
     * view is visible, the next banner is displayed.
     */
    public void rollOver() {
        Log.d("PA", "PAAdmanager.rollOver()");
        if (pABannerCache != null) {
            cancelRefreshTimer();
            if (pABannerCache.hasBanner()) {
                // The index only advances when a banner was actually in the cache being rolled
                // over.
                adIndex += 1;
            }

            this.pABannerCache.rollOverCache();

            this.resetAdCycle();

            // Without auto repeat, the next banner waits for the next requestAd call.
            if (repeatRequest) {
                if (adViewVisible) {
                    this.displayBannerFromCache();
                }
            }
        } else {
            Log.d("PA", "Cache is not initialized");
        }
    }

    /**
     * This will reset the variables of the ad cycle
     */
    private void resetAdCycle() {
        // Clearing adTracked allows one impression for the next banner. Clearing ad_image makes
        // its image download fresh.
        this.adTracked = false;
        this.ad_image = null;
        adCycleStarted = false;
        adCycleHalted = false;
        shouldResumeAdCycle = false;
    }

    /**
     * This will retry the ad request after the recommended time out. Once the
     * retry pattern is exhausted, a total ad failure is notified
     *
     * @param error
     */
    private void retryAdRequestForError(PAAdResponseError error) {
        Log.d("PA", "Retry count = " + retryCount);
        // The retry pattern is walked one entry per failed request. With the default "5.0 5.0 5.0
        // 5.0 5.0" there are 5 entries, so errors 1 to 5 each schedule a retry and the sixth
        // consecutive error reports a total ad failure and resets the count to 0. retryCount is
        // also reset to 0 whenever startRefreshTimer finds a cached banner.
        if (retryCount == this.retryTimeoutPatternData.length) {
            retryCount = 0;

            notifyTotalAdFailure();
        } else {
            scheduleRetry(shouldHaveDelayForError(error));

            retryCount++;
        }
    }

    /**
     * This will schedule a retry according to the passed argument hasDelay.
     * <p>
     * If hasDelay is true, then we will get the delay from the retry time out
     * pattern data and schedule a delayed retry else we will start new ad
     * request immediately without any delay
     *
     * @param hasDelay
     */
    private void scheduleRetry(boolean hasDelay) {
        if (hasDelay) {
            // This is the fallback when a pattern entry is not a float. Every retry still waits
            // some delay.
            float delayTimeout = kPAAdDefaultRetryTimeout;

            try {
                delayTimeout = Float
                        .parseFloat(this.retryTimeoutPatternData[retryCount]);
            } catch (NumberFormatException nfe) {
                Log.d("PA", "Retry pattern value not of float format");
                nfe.printStackTrace();
            }

            scheduledRetry(delayTimeout);
        } else {
            startNewAdRequest();
        }
    }

    /**
     * This should return true if the current error should have a delay before
     * retrying for the next ad else it should return false
     *
     * @param error
     * @return
     */
    private boolean shouldHaveDelayForError(PAAdResponseError error) {
        // Every error is treated as needing a delay, so scheduleRetry always takes the delayed
        // branch.
        return true;
    }

    /**
     * This will schedule a retry with a delayed event with the given delay
     * timeout
     *
     * @param delayTimeout
     */
    private void scheduledRetry(float delayTimeout) {
        Log.d("PA", "Scheduled retry with delay : " + delayTimeout);

        // Pattern values are seconds and may be fractional. For example 5.0 gives 5000 ms and 2.5
        // gives 2500 ms; the cast drops any fraction of a millisecond.
        long wait_time = (long) (delayTimeout * 1000.0);

        // This handler is not stored. A pending retry is therefore not removed by
        // cancelRefreshTimer, haltAdCycle or stopRequesting, and it calls startNewAdRequest once
        // the delay ends. It is bound to the Looper of the calling thread.
        Handler retryTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    startNewAdRequest();
                }
                super.handleMessage(msg);
            }
        };

        retryTimer.sendEmptyMessageDelayed(0, wait_time);
    }

    private void startNewAdRequest() {
        Log.d("PA", "Start new ad request");
        try {
            pAAdStatisticsManager.setTextInAdDisplayState(
                    "Started New Ad Request", Color.YELLOW);
            startServerAdRequest();
        } catch (NoConnectivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * This will save the received ad to the current cache.
     *
     * @param adJsonResponse
     */
    private void saveNewBannerToCache(PAAdJsonResponse adJsonResponse) {
        pABannerCache.addNewBannerToCache(adJsonResponse);

        // Keep filling the cache while there is room for more banners
        if (repeatRequest) {
            // With auto repeat, each saved banner triggers the next request until the cache
            // reports it is full.
            if (pABannerCache.canAddBanner()) {
                // This does not chain another request while a banner is still awaited for
                // immediate display.
                if (!displayAdImmediately) {
                    startNewAdRequest();
                }
            }
        }
    }

    public void saveBannerToCache(JSONObject jsonBanner) {
        PAAdJsonResponse response = new PAAdJsonResponse(jsonBanner);
        saveNewBannerToCache(response);

        // The flag is cleared only after the save. This way saveNewBannerToCache still sees the
        // value it had when the banner arrived.
        displayAdImmediately = false;
    }

    /**
     * This will retrieve the next ad for display purpose from cache. If no
     * other ads are available in the cache, then we will make a new request to
     * the server. Else we will display the available ad
     */
    private void displayBannerFromCache() {
        PAAdJsonResponse response = null;
        if (this.pABannerCache != null) {
            response = this.pABannerCache.getAdFromCache();
        }
        if (response != null) {
            Log.d("PA", "Displaying ad from cache");
            pAAdStatisticsManager.setTextInAdDisplayState(
                    "Displaying Banner from cache", Color.YELLOW);
            displayAdFromResponse(response);
        } else {
            Log.d("PA", "Starting new ad request");

            // While this is set, a successful response goes straight to the layout instead of into
            // the cache, and saveNewBannerToCache does not chain further requests. A "no ads"
            // reply then ends in total failure.
            this.displayAdImmediately = true;

            startNewAdRequest();
        }
    }

    /**
     * This will trigger the palayout to display the given ad
     *
     * @param response
     */
    private void displayAdFromResponse(PAAdJsonResponse response) {
        Log.d("PA",
                "Ref in display exists : " + (this.pALayoutReference != null));
        if (this.pALayoutReference != null) {
            PALayout pALayout = this.pALayoutReference.get();
            Log.d("PA", "pALayout in display exists : " + (pALayout != null));
            if (pALayout != null) {
                Log.d("PA", "Ad json response is : " + response.getJsonValue());

                pALayout.setupAdFromJsonString(response.getJsonValue());
            }
        }
    }

    /**
     * This will setup the default values for the init's initial data
     *
     */
    private void setupInitDefaults() {
        Log.d("PA", "In setup init defaults");
        // Create the new cache with the default cache size of 3
        initBannerCache(kPAAdDefaultCacheSize);

        // Setup the default retry timeout pattern
        initRetryTimeoutPatternData(kPAAdDefaultRetryPattern);

        // Get the default fallback location info
        this.pAAdLocationInfo = getSavedLocationInfo();
    }

    /**
     * This will save the location info data received into the shared
     * preferences
     *
     * @param locationInfo
     * @param timestamp
     */
    private void saveLocationInfo(String locationInfo, String timestamp,
                                  long expiryTime) {
        if (this.activityReference == null) {
            return;
        }
        final Activity activity = this.activityReference.get();
        if (activity == null) {
            return;
        }

        final SharedPreferences settings = activity.getSharedPreferences(
                "ZenreTecAds", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = settings.edit();

        prefsEditor.putString(kPAAdFallbackLocationInfo, locationInfo);
        prefsEditor.putString(kPAAdGeoTimestamp, timestamp);
        // The init response key is reused as the preferences key for the expiry interval.
        prefsEditor.putLong(kPAAdInitResponseLocationExpiry, expiryTime);
        // commit writes synchronously on the calling thread before returning.
        prefsEditor.commit();
    }

    /**
     * This will retrieve the saved data from shared preferences and create the
     * PAAdlocationInfo object from the same
     *
     * @return
     */
    private PAAdLocationInfo getSavedLocationInfo() {
        PAAdLocationInfo locationInfo = null;

        if (this.activityReference == null) {
            return locationInfo;
        }
        final Activity activity = this.activityReference.get();
        if (activity == null) {
            return locationInfo;
        }

        final SharedPreferences settings = activity.getSharedPreferences(
                "ZenreTecAds", Context.MODE_PRIVATE);

        String infoString = settings.getString(kPAAdFallbackLocationInfo, null);
        String timestamp = settings.getString(kPAAdGeoTimestamp, null);
        // If no expiry was ever saved, the 10 minute default applies.
        long expiryInterval = settings.getLong(kPAAdInitResponseLocationExpiry,
                kPAAdDefaultLocationInterval);

        if (infoString != null) {
            try {
                JSONObject json = new JSONObject(infoString);
                locationInfo = new PAAdLocationInfo(json, timestamp,
                        expiryInterval);
            } catch (JSONException e) {
                Log.d("PA", "location info couldn't be created from saved data");
            }
        } else {
            Log.d("PA", "no saved location info data available");
        }

        return locationInfo;
    }

    /**
     * This will set up the parameters, cachesize, retry timout patterns, other
     * initial values for future reference
     *
     * @param json
     */
    private void setupInitParams(JSONObject json) {
        int cacheSize = kPAAdDefaultCacheSize;
        try {
            // Any missing or non-integer value keeps the default size of 3. The value is not
            // range-checked here.
            cacheSize = json.getInt(kPAAdInitResponseAdCacheSize);
        } catch (JSONException e) {
            Log.d("PA", "Cache size in init response not parseable");
            e.printStackTrace();
        }

        // Creating the banner cache of the requested size
        initBannerCache(cacheSize);

        String retryPattern = kPAAdDefaultRetryPattern;
        try {
            retryPattern = json
                    .getString(kPAAdInitResponseAdRetryTimeoutPattern);
        } catch (JSONException e) {
            Log.d("PA", "Retry timeout pattern in init response not parseable");
            e.printStackTrace();
        }

        // Initialize the retry time out patter data set
        initRetryTimeoutPatternData(retryPattern);

        // Parsing the location expiry value
        try {
            // The server sends seconds. For example 600 becomes 600000 ms, which equals the 10 *
            // 60 * 1000 default.
            this.locationExpiryInterval = json
                    .getInt(kPAAdInitResponseLocationExpiry);

            // Getting the value in milliseconds
            this.locationExpiryInterval *= 1000;

            Log.d("PA", "location expiry value in init response is "
                    + this.locationExpiryInterval + " milliseconds");
        } catch (JSONException e) {
            Log.d("PA", "location expiry value in init response not parseable"
                    + ". Default value = " + kPAAdDefaultLocationInterval
                    + " milliseconds");
            e.printStackTrace();

            this.locationExpiryInterval = kPAAdDefaultLocationInterval;
        }

        if (this.locationUpdater != null) {
            this.locationUpdater
                    .setLocationUpdateInterval(this.locationExpiryInterval);
        }

        // Parsing the location info
        JSONObject locJson = null;
        try {
            // Android's getString coerces the value to text, so this parses whether the value is a
            // JSON object or a string holding JSON.
            String locationInfoString = json
                    .getString(kPAAdInitResponseLocationInfo);
            locJson = new JSONObject(locationInfoString);
        } catch (JSONException e) {
            Log.d("PA", "location info in init response not parseable");
            e.printStackTrace();
        }

        // Initialize the location info
        initLocationInfo(locJson, this.locationExpiryInterval);
    }

    public void handleAdRequestResponse(PAAdResponse response) {
        if (!isValidResponse(response)) {
            if (response != null) {
                // This cast relies on isValidResponse: any non-null invalid response is exactly
                // PAAdResponseError.
                PAAdResponseError error = (PAAdResponseError) response;
                // A "no ads available" reply never consumes a retry-pattern slot. While a banner
                // is awaited for immediate display it ends in total failure at once. Otherwise a
                // new request starts with no delay, and this repeats for as long as the server
                // keeps replying this way.
                if (error.getErrorCode() == PAAdResponse.kPANoAdsAvailableResponseCode) {
                    if (displayAdImmediately) {
                        Log.d("PA", "Notify total ad failure since ad was supposed to be displayed immediately");
                        notifyTotalAdFailure();
                    } else {
                        Log.d("PA", "Start new request immediately as there was no content");
                        // No delay is applied here and retryCount is not advanced.
                        startNewAdRequest();
                    }
                } else {
                    pAAdStatisticsManager.setTextInAdDisplayState(
                            "Ad Request Failed..Retrying", Color.YELLOW);
                    retryAdRequestForError(error);
                }
            }
        } else {
            /*
             * Once the response is successful, the ad is displayed right away
             * if displayAdImmediately is set, else it is saved to the cache
             */

            PAAdJsonResponse adResponse = (PAAdJsonResponse) response;
            pAAdStatisticsManager.setTextInAdDisplayState(
                    "Ad Request Success", Color.GREEN);

            if (this.displayAdImmediately) {
                // A banner shown directly from the response skips the cache, and with it the
                // increment in rollOver, so the index is advanced here. Starting from -1, the
                // first banner shown gets index 0.
                this.adIndex += 1;
                displayAdFromResponse(adResponse);
            } else {
                saveNewBannerToCache(adResponse);
            }
        }
    }

    /**
     * This will return false if the response is an error. Else it will return
     * true
     *
     * @param response
     * @return
     */
    private boolean isValidResponse(PAAdResponse response) {
        // The class is compared exactly. A null response counts as invalid, and a subclass of
        // PAAdResponseError would count as valid.
        return response == null ? false : !response.getClass().equals(
                PAAdResponseError.class);
    }

    /**
     * This will notify the corresponding pALayout about the total ad failure
     * and set the flag totalAdFailure to true.
     */
    private void notifyTotalAdFailure() {
        Log.d("PA",
                "pALayout reference in notify total ad failure exists : "
                        + (this.pALayoutReference != null));
        if (this.pALayoutReference != null) {
            PALayout pALayout = this.pALayoutReference.get();
            if (pALayout != null) {
                pALayout.notifyTotalAdFailure();
            }
        }

        // The flag is set after the layout is notified, and nothing in this class clears it again.
        totalAdFailure = true;
    }

    /**
     * This will check for the availability of the landing info and load the
     * page inside the webview if the landing info is available
     */
    private void loadLandingInfoInWebview() {
        Log.d("PA", "Load landing info if needed");
        if (this.activityReference != null) {
            PALandingInfo landingInfo = this.getLandingInfo();
            // Both the landing info and the response data come from the current head of the cache.
            String response = this.getResponseData();
            if (landingInfo != null) {
                pAAdStatisticsManager.setTextInLandingTemplateState(
                        "Template Loading Started", Color.YELLOW);
                if (this.singletonWebview != null) {
                    this.singletonWebview.loadLandingPageTemplate(landingInfo,
                            response);
                }
            } else {
                pAAdStatisticsManager.setTextInLandingTemplateState(
                        "No Template required", -1);
                Log.d("PA", "Landing info not required");
            }
        }
    }

    /**
     * This will receive the server reply for the installation tracking request
     *
     * @param response
     */
    public void handleTrackInstallationResponse(PAAdResponse response) {
        if (isValidResponse(response)) {
            Log.d("PA", "Install tracking success");
            if (this.activityReference != null) {
                final Activity activity = this.activityReference.get();
                if (activity != null) {
                    final SharedPreferences settings = activity
                            .getSharedPreferences("ZenreTecAds",
                                    Context.MODE_PRIVATE);
                    final SharedPreferences.Editor prefsEditor = settings
                            .edit();

                    // This marks the installation as tracked. The flag is written only after a
                    // valid server reply.
                    prefsEditor.putBoolean(kPAInstallTrack, true);
                    prefsEditor.commit();
                }
            }
        } else {
            Log.d("PA", "Invalid response for install tracking");
        }
    }

    /**
     * This will receive the server reply for the init request
     *
     * @param response
     */
    public void handleInitRequestResponse(PAAdResponse response) {
        if (!isValidResponse(response)) {
            // If there is a problem with response, then take default values
            setupInitDefaults();
        } else {
            // If the response is a success, then take the backend given values
            PAAdJsonResponse jsonResponse = (PAAdJsonResponse) response;

            JSONObject json = jsonResponse.getJsonValue();
            setupInitParams(json);

        }

        // The flag must be set before requestAd runs. Otherwise requestAd would start another init
        // request instead of serving from the cache.
        initRequestFinished = true;
        requestAd();
    }

    /**
     * This will handle the response from the async call to make getImage api
     * call
     *
     * @param image
     */
    public void handleGetImageResponse(Bitmap image) {
        // The image is stored before being shown so that later getImageFromUrl calls reuse it
        // instead of downloading again.
        this.ad_image = image;
        setImageInLayout(image);
    }

    /**
     * This will set the image in layout if the reference of pALayout is
     * available. Else it will log that the reference is null
     *
     * @param image
     */
    private void setImageInLayout(Bitmap image) {
        if (this.pALayoutReference != null) {
            PALayout pALayout = this.pALayoutReference.get();
            Log.d("PA",
                    "pALayout in set image layout exists : " + (pALayout != null));
            if (pALayout != null) {
                pALayout.handleGetImageResponse(image);
            }
        } else {
            Log.d("PA", "PALayout reference is null");
        }
    }

    /**
     * This will handle the response from the server for the impression tracking
     * call
     *
     * @param response
     */
    public void handleTrackImpressionResponse(PAAdResponse response) {
        Log.d("PA", "Ref in track impression response exists : "
                + (this.pALayoutReference != null));

        if (!isValidResponse(response)) {
            Log.d("PA", "impression failure");
            pAAdStatisticsManager.addImpressionFailed();
        } else {
            Log.d("PA", "impression success");
            pAAdStatisticsManager.addImpressionSuccess();
        }

        if (this.pALayoutReference != null) {
            PALayout pALayout = this.pALayoutReference.get();
            Log.d("PA",
                    "pALayout in track impression exists : "
                            + (pALayout != null));
            if (pALayout != null) {
                pALayout.handleTrackImpressionResponse(response);
                // The banner counts as tracked whether the impression succeeded or failed, but
                // only while the layout still exists. A failed impression is therefore not sent
                // again for this banner.
                this.adTracked = true;
            }
        }
    }

    /**
     * This will handle the response from the server for the click tracking call
     *
     * @param response
     */
    public void handleTrackClickResponse(PAAdResponse response,
                                         boolean isPrimaryClick) {
        Log.d("PA", "Ref in track click response exists : "
                + (this.pALayoutReference != null));

        if (!isValidResponse(response)) {
            Log.d("PA", "click failure");
            if (isPrimaryClick) {
                Log.d("PA", "primary click failure added");
                pAAdStatisticsManager.addClickFailed();
            }
        } else {
            Log.d("PA", "click success");
            if (isPrimaryClick) {
                Log.d("PA", "primary click success added");
                pAAdStatisticsManager.addClickSuccess();
            }
        }

        if (this.pALayoutReference != null) {
            PALayout pALayout = this.pALayoutReference.get();
            Log.d("PA",
                    "pALayout in track click exists : " + (pALayout != null));
            if (pALayout != null) {
                pALayout.handleTrackClickResponse(response, isPrimaryClick);
            }
        } else {
            Log.d("PA", "PALayout reference is null");
        }
    }

    public void handleLandingPageTemplate(PAAdResponse response) {

        if (!isValidResponse(response)) {
            Log.d("PA", "Error in LandingPageTemplate Task");
            pAAdStatisticsManager.setTextInLandingTemplateState(
                    "Template Request Failed", Color.RED);
        } else {
            // The template is paired with the banner now at the head of the cache and with the
            // commonData set in startRefreshTimer.
            PAAdJsonResponse adResponse = null;
            if (this.pABannerCache != null) {
                adResponse = this.pABannerCache.getAdFromCache();
            }

            if (adResponse != null) {
                if (this.pALandingTemplateManager == null) {
                    if (this.activityReference == null) {
                        return;
                    }

                    Activity context = this.activityReference.get();
                    if (context == null) {
                        return;
                    }
                    this.pALandingTemplateManager = new PALandingTemplateManager(
                            context, this);
                }
                if (this.commonData != null
                        && this.pALandingTemplateManager
                        .createLandingPageTemplate(response, adResponse,
                                this.commonData)) {
                    loadLandingInfoInWebview();
                }
            }
        }
    }

    public void handleAdCycleStatisticsResponse(PAAdResponse response) {
        if (!isValidResponse(response)) {
            Log.d("PA", "Error in Ad Cycle Statistics Task");
        } else {
            Log.d("PA", "Success in Ad Cycle Statistics Task");
        }
    }

    /**
     * This will stop requesting the ad by cancelling the refresh timer.
     */
    public synchronized void stopRequesting() {
        Log.d("PA", "Stop requesting Ad");
        // This checks the static instance, not this object, so after destroySingleton this method
        // does nothing.
        if (singletonAdManager != null) {
            if (this.locationUpdater != null) {
                this.locationUpdater.stopUpdating();

                this.locationUpdater = null;
            }

            this.packageId = null;

            this.pATargetingParamCache = null;

            this.pATestingParamCache = null;

            cancelRefreshTimer();

            // startRefreshTimer and resumeAdCycle recreate the handler when it is null.
            this.adRefreshTimer = null;

            resetAdCycle();

            this.animationRandomGenerator = null;

            if (this.serverManager != null) {
                this.serverManager.abortRequest();
                // Once serverManager is null, every request starter becomes a no-op. init, the
                // only place that creates it, runs only in the constructor, so this manager cannot
                // request again and a new one needs destroySingleton first.
                this.serverManager = null;
            }

            if (this.pALandingTemplateManager != null) {
                this.pALandingTemplateManager = null;
            }

            if (this.singletonWebview != null) {
                this.singletonWebview = null;
                PAAdSingletonWebview.destroySingletonWebview();
            }
        }
    }

    /**
     * This only drops the static instance. Timers, requests and the webview are released by
     * stopRequesting, which must run before this.
     */
    public static void destroySingleton() {
        singletonAdManager = null;
    }
}
