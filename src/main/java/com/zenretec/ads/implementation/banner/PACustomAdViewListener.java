/*
 * Callbacks an ad view uses to report taps, success and failure, and to ask for a URL to be
 * loaded.
 */
package com.zenretec.ads.implementation.banner;

public interface PACustomAdViewListener {
    void notifyAdTapped();

    void notifyAdSuccess();

    void notifyAdFailure();

    void loadAdUrl(String url, int closeButtonBlockTimeout, boolean needsSecondaryClicks);
}
