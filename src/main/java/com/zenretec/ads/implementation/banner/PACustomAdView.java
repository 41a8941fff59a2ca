/*
 * Base layout for custom ad views: it fills and centres in its parent and keeps the listener,
 * close-button block timeout and secondary-click flag for subclasses. displayAd does nothing and
 * getDisplayTime returns 0 here. Each touch-down seen while intercepting is reported to the
 * listener as a tap until removeListener clears it.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PACustomAdView extends RelativeLayout {

    protected PACustomAdViewListener pACustomAdViewListener = null;
    protected int closeButtonBlockTimeout;
    protected boolean needsSecondaryClicks;

    // Methods

    public PACustomAdView(Context context, PACustomAdViewListener adViewListener, int closeButtonBlockTimeout, boolean needsSecondaryClicks) {
        super(context);
        this.pACustomAdViewListener = adViewListener;
        this.needsSecondaryClicks = needsSecondaryClicks;
        this.closeButtonBlockTimeout = closeButtonBlockTimeout;
        // FILL_PARENT is the older name for MATCH_PARENT, so the view takes the parent's full
        // width and height.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.setLayoutParams(params);
    }

    public void displayAd() {

    }

    public int getDisplayTime() {
        return 0;
    }

    /**
     * After this, adTapped's null check means later touches report nothing.
     */
    public void removeListener() {
        this.pACustomAdViewListener = null;
    }

    protected void adTapped() {
        // trigger event
        if (this.pACustomAdViewListener != null) {
            this.pACustomAdViewListener.notifyAdTapped();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adTapped();
                break;
            default:
                break;
        }
        // Returning false only observes the touch, so child views still receive the whole gesture.
        return false;
    }
}
