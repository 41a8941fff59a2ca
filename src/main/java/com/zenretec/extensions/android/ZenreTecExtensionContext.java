/*
 * Bridges ActionScript calls to a native Android banner ad. getFunctions maps each ffi name to an
 * inner FREFunction, which unpacks its arguments, calls the matching public method, logs any
 * exception and returns null. initZenreTec should run first, because the banner is built from the
 * stored appId and the targeting listener hands back the stored params. Only one banner is kept:
 * createBannerAd tears down any earlier one, and setAppId rebuilds it with the last position and
 * offsets. Ad library callbacks arrive through the listener methods and are forwarded to
 * ActionScript as async status events.
 */
package com.zenretec.extensions.android;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zenretec.ads.PAAdListener;
import com.zenretec.ads.PACrossPromotion;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.PATargetingParamsListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZenreTecExtensionContext extends FREContext implements PAAdListener, PATargetingParamsListener {

   private PALayout adLayout;
   private String appId;
   private JSONObject userTargetingParams;
   /**
    * Position flags and offsets are remembered so that setAppId can rebuild the banner in the same
    * place.
    */
   private int position;
   private int offsetX;
   private int offsetY;
   /**
    * Kept even while no banner exists, so that createBannerAd applies them to the next one;
    * initZenreTec resets visibility to true.
    */
   private boolean requestedAnimation;
   private boolean requestedVisibility;

   private static final String TAG = "[ZenreTecEx]";
   private static final String AD_PACKAGE_ID = "plugin-package-air-android";

   private static final String EVENT_AD_LOADED = "PP_AD_LOADED";
   private static final String EVENT_AD_FAILED = "PP_AD_FAILED";
   private static final String EVENT_WILL_LEAVE = "PP_WILL_LEAVE_APPLICATION";
   private static final String EVENT_FULL_SCREEN_MODAL_PRESENTED = "PP_FULL_SCREEN_MODAL_PREVENTED";
   private static final String EVENT_FULL_SCREEN_MODAL_DISMISSED = "PP_FULL_SCREEN_MODAL_DISMISSED";

   /**
    * Bit flags that are ORed into the position argument; for example, TOP|CENTER = 17 aligns the
    * banner to the top and centres it horizontally.
    */
   private static final int TOP = 1;
   private static final int LEFT = 2;
   private static final int RIGHT = 4;
   private static final int BOTTOM = 8;
   private static final int CENTER = 16;

   public ZenreTecExtensionContext() {
      super();
   }

   /** 
    * Initialize the ad with application id and any targeting params
    */
   public void initZenreTec(String id, JSONObject targetingParams) {
      this.appId = id;
      this.userTargetingParams = targetingParams;
      this.requestedAnimation = false;
      this.requestedVisibility = true;

      PACrossPromotion.trackInstallation(getActivity(), id);
   }

   /**
    * Create a banner ad with the given parameters
    */
   public void createBannerAd(int position, int offsetX, int offsetY) {
      this.position = position;
      this.offsetX = offsetX;
      this.offsetY = offsetY;

      // Removes the old views and listeners before the field is overwritten, so two banners never
      // stack.
      if (adLayout != null) {
         destroyBannerAd();
      }

      adLayout = new PALayout(getActivity(), appId);
      Activity activity = getActivity();

      RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      RelativeLayout rl = new RelativeLayout(activity);

      Display display = activity.getWindowManager().getDefaultDisplay();
      int realWidth = display.getWidth();
      int realHeight = display.getHeight();
      // Using the shorter side makes the size choice the same in portrait and landscape.
      int screenWidth = Math.min(realWidth, realHeight);
      int adWidth = 320;
      int adHeight = 50;

      // A shorter side of 768 or more picks 768x90; anything smaller keeps 320x50.
      if (screenWidth >= 768) {
         adWidth = 768;
         adHeight = 90;
      }
      
      // The sizes are in dp, and density turns them into pixels, for example 320 * 2.0 = 640 px.
      float density = activity.getResources().getDisplayMetrics().density;
      adLayout.setMaxWidth((int) (adWidth * density));
      adLayout.setMaxHeight((int) (adHeight * density));

      // Runs after adLayout is assigned, so the remembered visibility reaches the new layout.
      setVisibility(requestedVisibility, requestedAnimation);

      rl.addView(adLayout);

      RelativeLayout wrapper = new RelativeLayout(activity);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

      // Only one horizontal rule is applied, LEFT winning over RIGHT and RIGHT over CENTER; with
      // none set, the view stays at the parent's left edge.
      if (isPositionAligned(position, LEFT)) {
         adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      } else if (isPositionAligned(position, RIGHT)) {
         adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      } else if (isPositionAligned(position, CENTER)) {
         adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      }

      // TOP wins over BOTTOM if both bits are set.
      if (isPositionAligned(position, TOP)) {
         adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      } else if (isPositionAligned(position, BOTTOM)) {
         adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }

      // The sign picks the edge: offsetX = 10 gives leftMargin 10, while offsetX = -10 gives
      // rightMargin 10.
      if (offsetX >= 0) {
         adParams.leftMargin = offsetX;
      } else {
         adParams.rightMargin = offsetX * -1;
      }

      if (offsetY >= 0) {
         adParams.topMargin = offsetY;
      } else {
         adParams.bottomMargin = offsetY * -1;
      }

      wrapper.addView(rl, adParams);
      // The match-parent wrapper covers the whole content area, so the alignment rules place the
      // banner against the screen edges above the app's own views.
      activity.addContentView(wrapper, params);
      // Listeners are attached before requestAd, so the first load result and targeting query
      // reach this context.
      adLayout.setPackageId(AD_PACKAGE_ID);
      adLayout.setPAAdListener(this);
      adLayout.setPATargetingListener(this);
      adLayout.requestAd(true);
   }

   /**
    * Destroy the existing banner ad
    */
   public void destroyBannerAd() {
      if (adLayout != null) {
         // Stops the service and detaches the listeners first, so no callback reaches this context
         // after teardown.
         adLayout.stopAdService();
         adLayout.setPAAdListener(null);
         adLayout.setPATargetingListener(null);

         // Walks up the hierarchy built by createBannerAd: adLayout inside rl, inside wrapper,
         // inside the activity content view.
         ViewGroup rl = (ViewGroup) adLayout.getParent();
         ViewGroup wrapper = (ViewGroup) rl.getParent();
         ViewGroup contentView = (ViewGroup) wrapper.getParent();

         rl.removeView(adLayout);

         if (wrapper != null && rl != null) {
            wrapper.removeView(rl);
         }

         if (contentView != null && wrapper != null) {
            contentView.removeView(wrapper);
         }
      }

      // Cleared so that refresh, visibility and dispose see that no banner exists.
      this.adLayout = null;
   }

   /**
    * Refresh the existing banner ad
    */
   public void refreshBannerAd() {
      // Does nothing when no banner exists.
      if (adLayout != null) {
         adLayout.requestAd(true);
      }
   }

   /**
    * Set the app id in the current context
    * @param id The new app id
    */
   public void setAppId(String id) {
      this.appId = id;

      // The app id is only passed into the PALayout constructor, so a live banner has to be
      // rebuilt to use it.
      if (adLayout != null) {
         destroyBannerAd();
         createBannerAd(position, offsetX, offsetY);
      }
   }

   /**
    * Adjust the visibility of the banner
    * @param visible To be visible or not to be visible
    * @param withAnimation Whether animation was requested
    */
   public void setVisibility(boolean visible, boolean withAnimation) {
      requestedVisibility = visible;
      requestedAnimation = withAnimation;

      if (adLayout != null) {
         // GONE rather than INVISIBLE, so the hidden banner takes up no layout space;
         // withAnimation is only recorded.
         adLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
   }

   // PATargetingParamsListener

   @Override
   public JSONObject targetingParams() {
      // Stays null until initZenreTec has run.
      return userTargetingParams;
   }

   // PAAdListener

   @Override
   public void pA_RequestAdSuccess() {
      dispatchStatusEventAsync(EVENT_AD_LOADED, "");
   }

   @Override
   public void pA_RequestAdFail() {
      dispatchStatusEventAsync(EVENT_AD_FAILED, "");
   }

   @Override
   public void pA_WillLeaveActivity(boolean adbrowser) {
      // True means the ad leaves the app; otherwise a full-screen modal is reported with the
      // payload "false".
      if (adbrowser) {
         dispatchStatusEventAsync(EVENT_WILL_LEAVE, "");
      } else {
         dispatchStatusEventAsync(EVENT_FULL_SCREEN_MODAL_PRESENTED, "false");
      }
   }

   @Override
   public void pA_WillDismissAdBrowser() {
      dispatchStatusEventAsync(EVENT_FULL_SCREEN_MODAL_DISMISSED, "");
   }

   // FREContext Implementations

   @Override
   public void dispose() {
      // Releases the banner views and listeners when the runtime disposes the context.
      if (adLayout != null) {
         destroyBannerAd();
      }
   }

   @Override
   public Map<String, FREFunction> getFunctions() {
      // Builds a new map on each call; the keys are the names ActionScript uses to invoke these
      // functions.
      Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

      functionMap.put("ffiInitZenreTec", new PPInitFunction());
      functionMap.put("ffiCreateBannerAd", new PPCreateBannerAdFunction());
      functionMap.put("ffiDestroyBannerAd", new PPDestroyBannerAdFunction());
      functionMap.put("ffiRefreshBannerAd", new PPRefreshBannerAdFunction());
      functionMap.put("ffiSetAppId", new PPSetAppIdFunction());
      functionMap.put("ffiSetVisibility", new PPSetVisibilityFunction());

      return functionMap;
   }

   // Private Class Methods

   private boolean isPositionAligned(int position, int align) {
      // Tests one bit, for example position 10 (LEFT|BOTTOM): 10 & 2 and 10 & 8 are non-zero, but
      // 10 & 1 is 0.
      return (position & align) != 0;
   }

   // Private Classes

   private class PPInitFunction implements FREFunction {
      @Override
      public FREObject call(FREContext context, FREObject[] args) {
         try {
            // Expects the app id followed by parallel name and value arrays; values are read at
            // each index of names, so values must be at least as long. A repeated name keeps its
            // last value.
            String id = args[0].getAsString();
            FREArray names = (FREArray) args[1];
            FREArray values = (FREArray) args[2];
            JSONObject params = new JSONObject();

            for (int i = 0; i < names.getLength(); i++) {
               params.put(names.getObjectAt(i).getAsString(), values.getObjectAt(i).getAsString());
            }

            initZenreTec(id, params);
         } catch (Exception e) {
            // Bad argument counts or types end here: the error is logged and the caller just gets
            // null.
            Log.e(TAG, e.getMessage());
         }

         return null;
      }
   }

   private class PPCreateBannerAdFunction implements FREFunction {
      @Override
      public FREObject call(FREContext context, FREObject[] args) {
         try {
            // Argument order is position flags, offsetX and offsetY; the offsets become layout
            // margins in pixels.
            int position = args[0].getAsInt();
            int offsetX = args[1].getAsInt();
            int offsetY = args[2].getAsInt();

            createBannerAd(position, offsetX, offsetY);
         } catch (Exception e) {
            Log.e(TAG, e.getMessage());
         }

         return null;
      }
   }

   private class PPDestroyBannerAdFunction implements FREFunction {
      @Override
      public FREObject call(FREContext context, FREObject[] args) {
         try {
            // Also works when no banner exists, leaving adLayout null.
            destroyBannerAd();
         } catch (Exception e) {
            Log.e(TAG, e.getMessage());
         }

         return null;
      }
   }

   private class PPRefreshBannerAdFunction implements FREFunction {
      @Override
      public FREObject call(FREContext context, FREObject[] args) {
         try {
            refreshBannerAd();
         } catch (Exception e) {
            Log.e(TAG, e.getMessage());
         }

         return null;
      }
   }

   private class PPSetAppIdFunction implements FREFunction {
      @Override
      public FREObject call(FREContext context, FREObject[] args) {
         try {
            // Rebuilds any live banner with the new id.
            String id = args[0].getAsString();

            setAppId(id);
         } catch (Exception e) {
            Log.e(TAG, e.getMessage());
         }

         return null;
      }
   }

   private class PPSetVisibilityFunction implements FREFunction {
      @Override
      public FREObject call(FREContext context, FREObject[] args) {
         try {
            // The first argument is visibility and the second is the animation flag.
            boolean visible = args[0].getAsBool();
            boolean withAnimation = args[1].getAsBool();

            setVisibility(visible, withAnimation);
         } catch (Exception e) {
            Log.e(TAG, e.getMessage());
         }

         return null;
      }
   }

}
