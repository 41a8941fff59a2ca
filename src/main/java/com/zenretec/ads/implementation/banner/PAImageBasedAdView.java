/*
 * Shows an ad as a bitmap stretched over this view and turns taps into URL loads through the
 * listener. displayAd adds the ImageView and reports success at once, since there is no
 * asynchronous loading. adTapped forwards the click URL with the close-button timeout and
 * secondary-click flag before running the base tap handling.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PAImageBasedAdView extends PACustomAdView {

    private ImageView backGround = null;
    private String click_url = null;
    private Bitmap image = null;
    /**
     * Holds the constructor's timeOut and is returned unchanged by getDisplayTime, with no
     * multiplier as in the HTML ad.
     */
    private int refreshTime;

    public PAImageBasedAdView(Context context, PACustomAdViewListener adViewListener, String clickUrl, Bitmap adImage, int timeOut, int closeButtonBlockTimeout, boolean needsSecondaryClicks) {
        super(context, adViewListener, closeButtonBlockTimeout, needsSecondaryClicks);

        this.click_url = clickUrl;
        this.image = adImage;
        this.refreshTime = timeOut;
    }

    @Override
    public void displayAd() {
        if (displayImageBasedAd()) {
            if (this.pACustomAdViewListener != null) {
                this.pACustomAdViewListener.notifyAdSuccess();
            }
        } else {
            if (this.pACustomAdViewListener != null) {
                this.pACustomAdViewListener.notifyAdFailure();
            }
        }
    }

    @Override
    protected void adTapped() {
        // With no click URL the tap is ignored entirely, including the base-class handling.
        if (this.click_url != null) {

            if (this.pACustomAdViewListener != null) {
                this.pACustomAdViewListener.loadAdUrl(this.click_url, this.closeButtonBlockTimeout, this.needsSecondaryClicks);
            }
            super.adTapped();
        }
    }

    public int getDisplayTime() {
        return refreshTime;
    }

    public boolean displayImageBasedAd() {
        this.backGround = new ImageView(this.getContext());
        RelativeLayout.LayoutParams backGroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        backGroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // FIT_XY stretches the bitmap to the view's bounds on both axes without keeping its aspect
        // ratio.
        this.backGround.setScaleType(ImageView.ScaleType.FIT_XY);
        this.backGround.setImageBitmap(this.image);
        this.addView(this.backGround, backGroundParams);
        this.backGround.bringToFront();
        return true;
    }
}
