/*
 * A RelativeLayout that shows one ad view at a time and is driven by the shared PAAdManager and
 * PAAdStatisticsManager singletons. A server response passed to setupAdFromJsonString is parsed
 * into PAAdBannerCommonData and split by network type. HTML ads build a PAHTMLBasedAdView at once.
 * Image banners first ask the manager to fetch the image, and the result comes back through
 * handleGetImageResponse. The ad view then reports back through the PACustomAdViewListener
 * methods: a success attaches and animates it, and once the animation ends the layout caches,
 * starts the refresh timer and tracks an impression; a failure rolls over to the next ad. Settings
 * are kept in fields and handed to the manager again by handOnSettings whenever requestAd or
 * rollOver rebuild it after stopAdService or a total failure.
 */
package com.zenretec.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zenretec.ads.exceptions.CouldNotDisplayAdException;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.banner.PACustomAdView;
import com.zenretec.ads.implementation.banner.PACustomAdViewListener;
import com.zenretec.ads.implementation.banner.PAHTMLBasedAdView;
import com.zenretec.ads.implementation.banner.PAImageBasedAdView;
import com.zenretec.ads.implementation.banner.animation.PAAdAnimation;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.implementation.network.PAAdResponse;
import com.zenretec.ads.implementation.network.PAAdResponseError;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.PAUtil;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PALayout extends RelativeLayout implements PACustomAdViewListener, Animation.AnimationListener {

    // ====================================================================================================
    // region : private and protected variables
    // ====================================================================================================

    protected WeakReference<Activity> activityReference;

    /**
     * Public, but assigning it directly skips forwarding to the manager; only setPAAdListener or a
     * later handOnSettings passes it on.
     */
    public PAAdListener pAAdListener = null;

    /**
     * Null unless the three-argument constructor is used; notifyTotalAdFailure fills it from the
     * manager before that manager is destroyed, so a rebuilt manager gets the same value.
     */
    public String gameID = null;
    /**
     * Shared singleton, set to null by stopAdService and notifyTotalAdFailure; requestAd and
     * rollOver recreate it, and every other method checks for null and returns.
     */
    private PAAdManager pAAdManager = null;

    private PAAdStatisticsManager pAAdStatisticsManager;

    /**
     * Last response being displayed; it must outlive the asynchronous image fetch because
     * displayImageBasedAd reads click_url from it and saveBannerToCache stores it.
     */
    private JSONObject jsonResponse = null;
    /**
     * Parsed view of jsonResponse supplying network type, networkId, timeouts and the
     * secondary-click flag to the ad view constructors.
     */
    private PAAdBannerCommonData commonData = null;

    /**
     * The one ad view this layout owns; it is replaced only after cleanCustomAdView has cleared
     * its animation and listener.
     */
    private PACustomAdView customAdView = null;

    public PATargetingParamsListener pATargetingParamsListener;

    public PATestingParamsListener pATestingParamsListener;

    /**
     * Public; handOnSettings reapplies it to a rebuilt manager only when it is non-null.
     */
    public String baseUrl;

    private String packageId;

    /**
     * Keys read from the ad response JSON.
     */
    private final String kPAAdResponseHtmlSnippet = "html_snippet";
    private final String kPAAdResponseClickUrl = "click_url";
    private final String kPAAdResponseImageUrl = "image_url";
    private final String kPAAdResponseTimeChunks = "time_chunks";

    /**
     * Values compared with commonData.adNetworkType to choose between an HTML ad and an image
     * banner.
     */
    private final String kPAAdNetworkTypeHtml = "type_html";
    private final String kPAAdNetworkTypeBanner = "type_banner";

    /**
     * Used as the time_chunks value when the response lacks that key or it is not an int.
     */
    private final int kPAAdHtmlBasedAdViewSubBannersDefaultCount = 5;

    /**
     * Indices for the random pick in animateCustomAdView.
     */
    private final int kPAAdBannerAnimationTypeFlipFromLeft = 0;
    private final int kPAAdBannerAnimationTypeFlipFromRight = 1;
    private final int kPAAdBannerAnimationTypeCurlUp = 2;
    private final int kPAAdBannerAnimationTypeCurlDown = 3;
    private final int kPAAdBannerAnimationTypeSlideFromLeft = 4;
    private final int kPAAdBannerAnimationTypeSlideFromRight = 5;
    private final int kPAAdBannerAnimationTypeFadeIn = 6;
    /**
     * Exclusive bound for nextInt, so the pick is 0 to 6, one value per constant above.
     */
    private final int kPAAdBannerAnimationTypesCount = 7;

    /**
     * The animation currently running on customAdView; non-null tells cleanCustomAdView to clear
     * it, and onAnimationEnd resets it.
     */
    private Animation anim;

    /**
     * Zero means no cap in onMeasure; the setters also copy the value to the manager's banner
     * size, which direct field writes do not.
     */
    public int maxWidth;
    public int maxHeight;

    // endregion : private and protected variables
    // ====================================================================================================
    // region : constructors
    // ====================================================================================================

    public PALayout(Context context) {
        super(context);
        gameID = null;
        // The context is cast to Activity, so constructing with any other Context throws
        // ClassCastException.
        init((Activity) context, null);
    }

    public PALayout(Context context, AttributeSet attrs) {
        // Inflation constructor; gameID stays null and the manager is fetched without one.
        super(context, attrs);
        gameID = null;
        init((Activity) context, null);
    }

    public PALayout(Context context, String gameId) {
        super(context);
        // Stored before init so notifyTotalAdFailure and later rebuilds of the manager see the
        // same id.
        gameID = gameId;
        init((Activity) context, gameID);
    }

    // endregion : constructors
    // ====================================================================================================
    // region : public methods
    // ====================================================================================================

    public void setPAAdListener(PAAdListener listener) {
        // If the manager does not exist yet, handOnSettings forwards the listener when requestAd
        // or rollOver create it.
        pAAdListener = listener;
        if (pAAdManager != null)
            pAAdManager.setPAAdListener(pAAdListener);
    }

    public void setMaxWidth(int width) {
        // A value of 0 or less leaves width uncapped in onMeasure.
        maxWidth = width;
        if (pAAdManager != null)
            pAAdManager.bannerWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
        if (pAAdManager != null)
            pAAdManager.bannerHeight = height;
    }

    /**
     * Caps each dimension only when a positive maximum is set and the parent offers more. Example:
     * parent offers 1080x1920, maxWidth 320 and maxHeight 50 give AT_MOST 320 and AT_MOST 50
     * specs; with maxWidth 0 the width spec passes through unchanged while the height cap still
     * applies.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (maxWidth > 0 && widthSize > maxWidth) {
            int maxWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            super.onMeasure(maxWidthSpec, (maxHeight > 0 && heightSize > maxHeight) ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, (maxHeight > 0 && heightSize > maxHeight) ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
        }
    }

    /**
     * Both gaining and losing focus drop the current ad view, so on regaining focus a fresh ad is
     * requested rather than the old one restored.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus){

        Log.d("PA","Status of anim : " + (anim != null) + ", custom ad view : " + (customAdView != null));

        cleanCustomAdView();
        removeAllViews();

        if(hasWindowFocus){
            Log.d("PA","In PALayout onWindowFocusChanges() has focus");
            // With no manager or no live Activity the layout simply stays empty until requestAd is
            // called.
            if(pAAdManager != null && activityReference != null) {
                Activity activity = activityReference.get();
                if(activity != null) {
                    // Rebinds the shared manager to the current Activity and this layout, and
                    // marks the view visible, before requesting.
                    pAAdManager.updateReferences(activity, this, gameID);
                    pAAdManager.adViewVisible = true;
                    pAAdManager.requestAd();
                }
            }
        }else{
            Log.d("PA","In PALayout onWindowFocusChanges() has lost focus");
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    // endregion : public methods
    // ====================================================================================================
    // region : setup and ad request methods
    // ====================================================================================================

    private void init(Activity activity, String gameID) {

        // init runs once from every constructor; the manager and statistics singletons may already
        // exist and be shared with other layouts.
        activityReference = new WeakReference<Activity>(activity);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        maxWidth = 0;
        maxHeight = 0;

        customAdView = null;

        // Passing this lets the singleton manager call back into this layout.
        pAAdManager = PAAdManager.getSingletonManager(activity, this, gameID);
        pAAdManager.adViewVisible = true;
        pAAdStatisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
    }

    /**
     * Same pattern as the other setters: store locally, forward only if a manager exists.
     */
    public void setPATargetingListener(PATargetingParamsListener listener) {
        pATargetingParamsListener = listener;
        if (pAAdManager != null)
            pAAdManager.setPATargetingParamListener(pATargetingParamsListener);
    }

    public void setPATestingListener(PATestingParamsListener listener) {
        pATestingParamsListener = listener;
        if (pAAdManager != null)
            pAAdManager.setPATestingParamsListener(pATestingParamsListener);
    }

    public void setBaseUrl(String baseURl) {
        baseUrl = baseURl;
        if (pAAdManager != null)
            pAAdManager.setBaseUrl(baseUrl);
    }

    public void setPackageId(String packId) {
        // Stored so handOnSettings can pass it to a rebuilt manager; it is forwarded even when
        // null.
        packageId = packId;
        if (pAAdManager != null)
            pAAdManager.setPackageID(packId);

    }

    /**
     * Rebuilds the manager if a stop or total failure cleared it, then either reports total
     * failure or requests with the given repeat flag.
     */
    public void requestAd(boolean repeat) {
        if (pAAdManager == null) {
            // Without a live Activity there is nothing to rebuild the manager against, so the call
            // is dropped silently.
            if (activityReference == null)
                return;
            Activity activity = activityReference.get();
            if (activity == null)
                return;
            pAAdManager = PAAdManager.getSingletonManager(activity, this, gameID);
            pAAdStatisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
            // A freshly fetched singleton has none of the earlier settings, so they are reapplied
            // before the first request.
            handOnSettings();
        }

        if (pAAdManager.totalAdFailure) {
            // notifyTotalAdFailure stops the service and nulls the manager, so the next call here
            // goes through the rebuild path again.
            notifyTotalAdFailure();

        } else {
            pAAdManager.repeatRequest = repeat;
            // A halted cycle is unhalted and flagged to resume; resumeAdCycle acts on
            // shouldResumeAdCycle once the next ad shows with the cycle already started.
            if (pAAdManager.adCycleHalted) {
                pAAdManager.adCycleHalted = false;
                pAAdManager.shouldResumeAdCycle = true;
            }
            pAAdManager.requestAd();
        }
    }

    /**
     * Same rebuild and total-failure handling as requestAd, but asks the manager to move on to the
     * next ad; notifyAdFailure relies on this.
     */
    public void rollOver() {
        if (pAAdManager == null) {
            if (activityReference == null)
                return;
            Activity activity = activityReference.get();
            if (activity == null)
                return;
            pAAdManager = PAAdManager.getSingletonManager(activity, this, gameID);
            pAAdStatisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
            handOnSettings();
        }
        if (pAAdManager.totalAdFailure) {
            notifyTotalAdFailure();

        } else {
            pAAdManager.rollOver();
        }
    }

    /**
     * Only listener, package id and base URL are reapplied; base URL is skipped when null.
     */
    private void handOnSettings() {
        pAAdManager.setPAAdListener(pAAdListener);
        pAAdManager.setPackageID(packageId);
        if (baseUrl != null)
            pAAdManager.setBaseUrl(baseUrl);
    }

    /**
     * Clearing jsonResponse first means a null argument leaves no response, so nothing is
     * displayed and a late image result is ignored by handleGetImageResponse.
     */
    public void setupAdFromJsonString(JSONObject jsonResp) {
        try {
            jsonResponse = null;
            displayAdFromJsonString(jsonResp);
        } catch (CouldNotDisplayAdException e) {
            e.printStackTrace();
            // Any decode or type error from the response turns into the same failure path as a
            // view that failed to display.
            notifyAdFailure();
        }
    }

    // endregion : setup and ad request methods
    // ====================================================================================================
    // region : private methods
    // ====================================================================================================

    private void displayAdFromJsonString(JSONObject jsonResp) throws CouldNotDisplayAdException {
        // A null response is ignored without reporting failure.
        if (jsonResp != null) {
            jsonResponse = jsonResp;
            commonData = new PAAdBannerCommonData(jsonResponse);

            if (commonData.jsonFailure)
                throw new CouldNotDisplayAdException("The ad couldn't be displayed as the response from server couldn't be decoded");

            if (commonData.adNetworkType.equals(kPAAdNetworkTypeHtml)) {
                Log.d("PA", "Is a html ad");
                createAndDisplayHtmlAd();
            } else if (commonData.adNetworkType.equals(kPAAdNetworkTypeBanner)) {
                Log.d("PA", "Is a banner ad");
                // Only starts the image fetch; the ad is built later in handleGetImageResponse.
                createImageBasedAd();
            } else {
                Log.d("PA", "Unknown ad network type " + commonData.adNetworkType);
                throw new CouldNotDisplayAdException("Unknown ad network type received from ZenreTecAd server");
            }
        }
    }

    // region : htmldbasedAdview related methods
    private void createAndDisplayHtmlAd() throws CouldNotDisplayAdException {

        // Returns without building a view or reporting failure when no manager exists.
        if (pAAdManager == null) {
            Log.d("PA", "createAndDisplayHtmlAd():paadmanager is null");
            return;
        }

        String html_snippet;
        int time_chunks;
        try {
            Log.d("PA", "Json html_snippet = " + jsonResponse.getString(kPAAdResponseHtmlSnippet));
            html_snippet = jsonResponse.getString(kPAAdResponseHtmlSnippet);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse the json String for html_snippet");
            e.printStackTrace();
            throw new CouldNotDisplayAdException("The ad couldn't be displayed as the response from server couldn't be decoded");
        }

        PABannerRequestInfo requestInfo;

        // Records which network served this ad for the request at the manager's adIndex; if the
        // lookup throws, the method returns without displaying or notifying failure.
        try {
            requestInfo = pAAdStatisticsManager.getBannerRequestInfo(pAAdManager.adIndex);
            if (requestInfo != null) {
                requestInfo.setAdNetwork(commonData.networkId);
            }
        } catch (Exception e) {
            Log.d("PA", "Error in getting reference of request info object");
            e.printStackTrace();
            return;
        }

        try {
            // Unlike html_snippet, a missing or non-integer time_chunks is not fatal and falls
            // back to 5.
            time_chunks = jsonResponse.getInt(kPAAdResponseTimeChunks);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse json response for time chunks in ad");
            e.printStackTrace();
            time_chunks = kPAAdHtmlBasedAdViewSubBannersDefaultCount;
        }

        // The previous view is cleaned and all children removed before the new one is created, so
        // only one ad view is ever owned.
        cleanCustomAdView();
        removeAllViews();
        // The view receives this layout as its listener, so its outcome arrives at notifyAdSuccess
        // or notifyAdFailure.
        customAdView = new PAHTMLBasedAdView(getContext(), this, html_snippet, time_chunks, commonData.timeout, commonData.closeButtonBlockTimeout, commonData.needsSecondaryClicks);
        customAdView.displayAd();
    }

    // endregion : htmldbasedAdview related methods
    // ====================================================================================================

    private void createImageBasedAd() throws CouldNotDisplayAdException {

        // A missing image_url is fatal, while a null manager only logs and leaves nothing
        // displayed.
        String image_Url;
        try {
            Log.d("PA", "Json image_url = " + jsonResponse.getString(kPAAdResponseImageUrl));
            image_Url = jsonResponse.getString(kPAAdResponseImageUrl);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse the json String for image url");
            e.printStackTrace();
            throw new CouldNotDisplayAdException("The ad couldn't be displayed as the response from server couldn't be decoded");
        }

        if (pAAdManager != null) {
            Log.d("PA", "PAAdManager not null");
            pAAdManager.getImageFromUrl(image_Url);
        } else
            Log.d("PA", "PAAdManager is null");
    }

    private void displayImageBasedAd(Bitmap image) throws CouldNotDisplayAdException {

        // Called from handleGetImageResponse after the fetch, reading click_url from the
        // jsonResponse stored before the fetch.
        if (pAAdManager == null) {
            Log.d("PA", "displayImageBasedAd():paadmanager is null");
            return;
        }

        String click_Url;
        try {
            Log.d("PA", "Json click_url = " + jsonResponse.getString(kPAAdResponseClickUrl));
            click_Url = jsonResponse.getString(kPAAdResponseClickUrl);
        } catch (JSONException e) {
            Log.d("PA", "Couldn't parse the json String for click url");
            e.printStackTrace();
            throw new CouldNotDisplayAdException("The ad couldn't be displayed as the response from server couldn't be decoded");
        }

        PABannerRequestInfo requestInfo;
        // Same statistics bookkeeping as the HTML path; a thrown lookup aborts the display
        // silently.
        try {
            requestInfo = pAAdStatisticsManager.getBannerRequestInfo(pAAdManager.adIndex);
            if (requestInfo != null) {
                requestInfo.setAdNetwork(commonData.networkId);
            }
        } catch (Exception e) {
            Log.d("PA", "Error in getting reference of request info object");
            e.printStackTrace();
            return;
        }
        // Same replace-the-view order as the HTML path, so notifyAdSuccess later attaches this new
        // view.
        cleanCustomAdView();
        removeAllViews();
        customAdView = new PAImageBasedAdView(getContext(), this, click_Url, image, commonData.timeout, commonData.closeButtonBlockTimeout, commonData.needsSecondaryClicks);
        customAdView.displayAd();

    }

    private void startAdRefreshTimer() {

        // Stays -1 when no view exists, and then no refresh timer is started. Example: a view
        // reporting 30 starts the manager's timer with 30.
        int displayTime = -1;

        Log.d("PA", "Ad refresh timer start");

        if (customAdView != null)
            displayTime = customAdView.getDisplayTime();

        if (pAAdManager != null && displayTime != -1)
            pAAdManager.startRefreshTimer(displayTime);
    }

    private void resumeAdCycle() {
        // Resumes with the current view's display time only when requestAd flagged the cycle for
        // resuming.
        if (pAAdManager != null && pAAdManager.shouldResumeAdCycle)
            pAAdManager.resumeAdCycle(customAdView.getDisplayTime());
    }

    private void animateCustomAdView() {

        if (pAAdManager != null) {
            // The random animation is picked only before the ad cycle has started; afterwards the
            // ad shows without animation and the cycle is resumed.
            if (!pAAdManager.adCycleStarted) {

                // The generator lives on the manager, so it is shared by all layouts using that
                // singleton and is recreated after the manager is destroyed.
                if(pAAdManager.animationRandomGenerator == null)
                    pAAdManager.animationRandomGenerator = new Random();

                // nextInt(7) yields 0 to 6; for example 3 selects the curl-down animation. Each
                // case registers this layout so onAnimationEnd runs the post-display steps.
                int animationType = pAAdManager.animationRandomGenerator.nextInt(kPAAdBannerAnimationTypesCount);

                Log.d("PA", "Animate custom ad view, anim object exits : " + (anim != null) + " animation type : " + animationType);

                switch (animationType) {
                    case kPAAdBannerAnimationTypeFlipFromLeft:
                        // Show flip from left to right animation
                        Log.d("PA", "flip from left anim selected");
                        anim = PAAdAnimation.getFlipLeftToRight();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    case kPAAdBannerAnimationTypeFlipFromRight:
                        // Show flip from right to left animation
                        Log.d("PA", "flip from right anim selected");
                        anim = PAAdAnimation.getFlipRightToLeft();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    case kPAAdBannerAnimationTypeCurlUp:
                        // show curl up animation
                        Log.d("PA", "curl up anim selected");
                        anim = PAAdAnimation.getViewAnimationCurlUp();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    case kPAAdBannerAnimationTypeCurlDown:
                        // show curl down animation
                        Log.d("PA", "curl down anim selected");
                        anim = PAAdAnimation.getViewAnimationCurlDown();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    case kPAAdBannerAnimationTypeSlideFromLeft:
                        // show slide from left animation
                        Log.d("PA", "slide from left anim selected");
                        anim = PAAdAnimation.getSlideLeftToRight();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    case kPAAdBannerAnimationTypeSlideFromRight:
                        // show slide from right animation
                        Log.d("PA", "slide from right anim selected");
                        anim = PAAdAnimation.getSlideRightToLeft();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    case kPAAdBannerAnimationTypeFadeIn:
                        // Show fade in animation of banner contents
                        Log.d("PA", "fade in anim selected");
                        anim = PAAdAnimation.getViewAnimationFadeIn();
                        anim.setAnimationListener(this);
                        customAdView.startAnimation(anim);
                        break;

                    default:
                        // Don't show anything simple display the view
                        Log.d("PA", "Unknown animation type selected");
                        anim = null;
                        break;
                }

                // With no animation to wait for, the steps that onAnimationEnd would run are done
                // here directly: cache when displayAdImmediately is set, start the refresh timer,
                // track the impression.
                if (anim == null) {
                    Log.d("PA", "since anim is null we have to load animation end stuff");
                    if (pAAdManager.displayAdImmediately)
                        pAAdManager.saveBannerToCache(jsonResponse);

                    startAdRefreshTimer();
                    pAAdManager.trackImpression();
                    Log.d("PA", "Displayed ad");
                }
            } else {
                // No impression or refresh timer is started on this branch; only the display state
                // is updated and the cycle resumed.
                Log.d("PA", "Ad Cycle already started");
                pAAdStatisticsManager.setTextInAdDisplayState(
                        "Ad Display Success",
                        Color.GREEN);
                resumeAdCycle();
            }
        }
    }

    // endregion : private methods
    // ====================================================================================================
    // region : response handling and ad service control
    // ====================================================================================================

    public void handleTrackImpressionResponse(PAAdResponse response) {
        if (response != null) {
            if (response.getClass().equals(PAAdResponseError.class)) {
                // Errors from impression tracking are ignored.
            }
        }
    }

    public void handleGetImageResponse(Bitmap image) {
        try {

            // A null image counts as a display failure; a non-null image with no stored response
            // is dropped without notice.
            if (image == null)
                notifyAdFailure();
            else if (jsonResponse != null)
                displayImageBasedAd(image);
        } catch (CouldNotDisplayAdException e) {
            e.printStackTrace();
            notifyAdFailure();
        }
    }

    public void handleTrackClickResponse(PAAdResponse response,
                                         boolean isPrimaryClick) {
        if (response != null) {
            if (response.getClass().equals(PAAdResponseError.class)) {
                // Errors from click tracking are ignored.
            }
        }
    }

    public void stopAdService() {
        // The statistics module is stopped before its singleton is destroyed, and the field keeps
        // the old instance until requestAd or rollOver fetch a new one.
        removeAllViews();
        PAAdStatisticsManager.getSingletonStatisticsManager()
                .stopStatisticsModule();
        PAAdStatisticsManager.destroySingleton();

        // The view is cleaned before requesting stops; after the singleton is destroyed and the
        // field nulled, requestAd and rollOver rebuild it through handOnSettings.
        if (pAAdManager != null) {
            cleanCustomAdView();
            pAAdManager.stopRequesting();
            PAAdManager.destroySingleton();
            pAAdManager = null;
        }
    }

    public void haltAdService() {
        // Unlike stopAdService this keeps the manager; a later requestAd sees adCycleHalted and
        // flags the cycle to resume.
        cleanCustomAdView();
        removeAllViews();

        if (pAAdManager != null)
            pAAdManager.haltAdCycle();
    }

    public void showAdBrowser() {
        Activity activity;
        // Opens PAAdBrowser with no URL and BrowserMode false; launching halts the ad cycle and
        // tells the listener the target is the ad browser.
        if (activityReference != null) {
            activity = activityReference.get();
            if (activity == null)
                Log.d("PA", "Show ad browser: No Activity");
            else
                launchCustomAdBrowser(activity, null, 0, false, false);
        }
    }

    // endregion : response handling and ad service control
    // ====================================================================================================
    // region : private methods
    // ====================================================================================================

    private void cleanCustomAdView() {

        Log.d("PA", "Clean custom Ad view");

        // The running animation is cleared before the view reference is dropped; both fields end
        // null.
        if (anim != null) {
            Log.d("PA", "anim cancel");
            customAdView.clearAnimation();
            Log.d("PA", "Anim status : " + (anim != null));
            anim = null;
        }

        // removeListener is called on the outgoing view before it is discarded, since it was built
        // with this layout as its listener.
        if (customAdView != null) {
            Log.d("PA", "custom Ad view remove listener");
            customAdView.removeListener();
            customAdView = null;
        }

        Log.d("PA", "After clean custom ad view - Status of anim : " + (anim != null) + ", custom ad view : " + (customAdView != null));
    }

    private void launchCustomAdBrowser(Activity activity, String Url,
                                       int CloseButtonBlockTimeout, boolean NeedsSecondaryClicks,
                                       boolean BrowserMode) {
        // Halting and notifying happen before the Activity starts, so the ad cycle is paused while
        // the browser is open.
        notifyNewActivityLaunch(true);
        Intent intent = new Intent(activity, PAAdBrowser.class);
        intent.putExtra("Url", Url);
        intent.putExtra("CloseButtonBlockTimeout", CloseButtonBlockTimeout);
        intent.putExtra("NeedsSecondaryClicks", NeedsSecondaryClicks);
        intent.putExtra("BrowserMode", BrowserMode);
        // Using startActivityForResult with PA_BROWSER_REQUEST_CODE delivers the browser's result
        // to the host Activity under that code.
        activity.startActivityForResult(intent, PAAdListener.PA_BROWSER_REQUEST_CODE);
    }

    /**
     * Will handle mailto, tel, market links
     *
     * @param activity
     * @param url:     the special url
     */
    private void launchSpecialUrl(Activity activity, String url) {
        // Only mailto, tel and market prefixes are handled; any other URL does nothing. The
        // listener is notified only after startActivity succeeds, so a missing handler app leaves
        // the ad cycle running.
        if (url.startsWith("mailto:")) {
            Log.d("PA", "Handling mailto link");
            try {
                MailTo mt = MailTo.parse(url);
                Intent i = PAUtil.newEmailIntent(activity, mt.getTo(),
                        mt.getSubject(), mt.getBody(), mt.getCc());
                activity.startActivity(i);
                // MailTo.parse throws ParseException for a string that is not a mailto URL, which
                // is caught and logged below.
                notifyNewActivityLaunch(false);
            } catch (ParseException pe) {
                Log.d("PA", "Url not of mail to format");
                pe.printStackTrace();
            } catch (ActivityNotFoundException e) {
                Log.d("PA", "Mail activity not found");
                e.printStackTrace();
            }
        } else if (url.startsWith("tel:")) {
            Log.d("PA", "Handling telephone link");
            try {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intent);
                notifyNewActivityLaunch(false);
            } catch (ActivityNotFoundException e) {
                Log.d("PA", "Telephone activity not found");
                e.printStackTrace();
            }
        } else if (url.startsWith("market:")) {
            Log.d("PA", "Handling market link");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                notifyNewActivityLaunch(false);
            } catch (ActivityNotFoundException e) {
                Log.d("PA", "Market activity not found");
                e.printStackTrace();
            }
        }
    }

    /**
     * No more ads can be displayed: stops the ad service and notifies the listener
     */
    public void notifyTotalAdFailure() {
        // The statistics field is used before stopAdService destroys that singleton.
        pAAdStatisticsManager.setTextInAdDisplayState("Total Ad Failure", Color.RED);

        // Extract necessary variables from PAAdManager for later use
        if (pAAdManager != null) {
            // gameID and baseUrl are copied out of the manager before it is destroyed, so
            // requestAd's rebuild passes the same values.
            if (gameID == null)
                gameID = new String(pAAdManager.gameID_PA);

            if (baseUrl == null)
                baseUrl = pAAdManager.getBaseUrl();
        }

        // Stops statistics and destroys the manager; the next requestAd or rollOver then rebuilds
        // both.
        stopAdService();

        pAAdManager = null;

        // The listener hears of total failure only after the service is torn down.
        if (pAAdListener != null)
            pAAdListener.pA_RequestAdFail();
    }

    /**
     * Halts the ad cycle and notifies the listener that a new activity is going to be launched
     */
    private void notifyNewActivityLaunch(boolean ToAdBrowser) {

        // Halting first keeps the refresh timer from replacing the ad while the user is in the
        // other Activity; the flag tells the listener whether that Activity is the ad browser.
        if (pAAdManager != null)
            pAAdManager.haltAdCycle();

        if (pAAdListener != null) {
            Log.d("PA", "about to launch new activity");
            pAAdListener.pA_WillLeaveActivity(ToAdBrowser);
        }
    }

    // endregion : private methods
    // ====================================================================================================
    // region : implementation of PACustomAdViewListener
    // ====================================================================================================

    @Override
    public void notifyAdSuccess() {
        Log.d("PA", "Ad display success");

        // While the cycle is halted the new view is not attached, shown or animated, but it is
        // still cached, timed and counted as an impression.
        if (pAAdManager == null) {
            Log.d("PA", "paadmanager is null");
            return;
        } else if (pAAdManager.adCycleHalted) {
            Log.d("PA", "Ad cycle halted");
            pAAdStatisticsManager.setTextInAdDisplayState(
                    "Ad Display Success",
                    Color.GREEN);

            if (pAAdManager.displayAdImmediately) {
                pAAdManager.saveBannerToCache(jsonResponse);
            }
            startAdRefreshTimer();
            pAAdManager.trackImpression();
            return;
        }

        // Attaches the view built in createAndDisplayHtmlAd or displayImageBasedAd, reports
        // success, then animates; impression tracking follows in animateCustomAdView or
        // onAnimationEnd.
        removeAllViews();
        addView(customAdView);
        customAdView.bringToFront();

        if (pAAdListener != null)
            pAAdListener.pA_RequestAdSuccess();

        animateCustomAdView();
    }

    @Override
    public void notifyAdFailure() {
        Log.d("PA", "Ad display failure");
        // The view and children are cleared even when the ad was already tracked, leaving the
        // layout empty.
        if (pAAdManager == null) {
            Log.d("PA", "paadmanager is null");
            return;
        }

        cleanCustomAdView();
        removeAllViews();

        // An ad already tracked is not marked failed or rolled over; otherwise the request is
        // marked failed and rollOver moves to the next ad, which may end in notifyTotalAdFailure.
        if (!pAAdManager.adTracked) {

            PABannerRequestInfo requestInfo;
            try {
                requestInfo = pAAdStatisticsManager
                        .getBannerRequestInfo(pAAdManager.adIndex);
                if (requestInfo != null) {
                    requestInfo.setBannerFailed();
                }
                pAAdStatisticsManager.setTextInAdDisplayState(
                        "Ad Display Failure",
                        Color.RED);
            } catch (Exception e) {
                Log.d("PA", "Error in getting reference of request info object");
                e.printStackTrace();
                // If the request info lookup throws, the failure is not rolled over.
                return;
            }
            rollOver();
        }
    }

    @Override
    public void notifyAdTapped() {
        Log.d("PA", "Ad tapped");
        // true marks this as the primary click to the manager's click tracking.
        if (pAAdManager == null)
            Log.d("PA", "paadmanager is null");
        else
            pAAdManager.trackClick(true);
    }

    @Override
    public void loadAdUrl(String Url, int CloseButtonBlockTimeout,
                          boolean NeedsSecondaryClicks) {
        // Needs both a manager and an Activity reference; either missing drops the request after
        // logging.
        if (pAAdManager == null) {
            Log.d("PA", "paadmanager is null");
            return;
        } else if (activityReference == null) {
            Log.d("PA", "PACustomAdViewListener loadUrl: Activity reference is null");
            return;
        }
        Activity activity = activityReference.get();
        // tel, mailto and market links go to launchSpecialUrl; every other URL opens PAAdBrowser
        // with BrowserMode true and the view's close-button timeout and secondary-click flag.
        if (activity == null)
            Log.d("PA", "PACustomAdViewListener loadAdUrl: No Activity");
        else if (Url.startsWith("tel:") || Url.startsWith("mailto:") || Url.startsWith("market:"))
            launchSpecialUrl(activity, Url);
        else
            launchCustomAdBrowser(activity, Url, CloseButtonBlockTimeout,
                    NeedsSecondaryClicks, true);
    }

    // endregion : implementation of PACustomAdViewListener
    // ====================================================================================================
    // region : implementation of AnimationListener
    // ====================================================================================================

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("PA", "Animation ended");
        // Clearing anim first means cleanCustomAdView will not clear a finished animation; the
        // steps below match the no-animation branch of animateCustomAdView.
        anim = null;
        pAAdStatisticsManager.setTextInAdDisplayState(
                "Ad Display Success",
                Color.GREEN);
        // Skipped when the manager was destroyed during the animation.
        if (pAAdManager != null) {
            if (pAAdManager.displayAdImmediately)
                pAAdManager.saveBannerToCache(jsonResponse);
            startAdRefreshTimer();
            pAAdManager.trackImpression();
            Log.d("PA", "Displayed ad");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Log.d("PA", "Animation repeated");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("PA", "Animation started");
    }

    // endregion : implementation of AnimationListener
    // ====================================================================================================
}
