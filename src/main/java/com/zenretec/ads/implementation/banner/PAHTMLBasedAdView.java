/*
 * Shows an ad given as an HTML snippet in a hidden, JavaScript-enabled WebView that fills this
 * view, and reports the outcome to the listener from the WebView callbacks. The loadError field is
 * shared between displayAd and those callbacks. It is cleared when setup starts, set on any load
 * error, and checked when the page finishes, so success is reported and the page shown only if no
 * error came first. Link taps are not followed inside the WebView but handed to the listener,
 * together with the close-button timeout and secondary-click flag.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class PAHTMLBasedAdView extends PACustomAdView {
    private WebView webview = null;
    private String html_snippet = null;

    private int timeOut;
    private int timeChunks;

    /**
     * Written by displayAd, displayHtmlBasedAd and the WebView callbacks; read in onPageFinished
     * to decide between showing the page and staying silent.
     */
    private boolean loadError;

    public PAHTMLBasedAdView(Context context, PACustomAdViewListener adViewListener, String htmlAdSnippet, int timeChunks, int timeOut, int closeButtonBlockTimeout, boolean needsSecondaryClicks) {
        super(context, adViewListener, closeButtonBlockTimeout, needsSecondaryClicks);

        this.html_snippet = htmlAdSnippet;
        this.timeChunks = timeChunks;
        this.timeOut = timeOut;
    }

    @Override
    public void displayAd() {
        // The error flag is set before notifying, so later callbacks also treat this ad as failed.
        if (!displayHtmlBasedAd()) {
            this.loadError = true;
            if (this.pACustomAdViewListener != null) {
                this.pACustomAdViewListener.notifyAdFailure();
            }
        }
    }

    public int getDisplayTime() {
        // The two values are only ever used as this product, for example timeOut 5 and timeChunks
        // 3 give 15.
        return timeOut * timeChunks;
    }

    private boolean displayHtmlBasedAd() {
        // Reset first so that an error left over from an earlier display does not block the
        // success report for this load.
        this.loadError = false;
        this.webview = new WebView(this.getContext());
        // Kept invisible until onPageFinished sees no error, so a failed or half-loaded page is
        // never shown.
        this.webview.setVisibility(View.INVISIBLE);
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        this.webview.loadDataWithBaseURL(null, html_snippet, "text/html", null, null);

        this.webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("PA", "Html ad webview load error with error code : " + errorCode + " with description : " + description);
                // Set before notifying so that an onPageFinished call that follows the error takes
                // no success path.
                PAHTMLBasedAdView.this.loadError = true;
                if (PAHTMLBasedAdView.this.pACustomAdViewListener != null) {
                    PAHTMLBasedAdView.this.pACustomAdViewListener.notifyAdFailure();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("PA", "HTML ad on click url : " + url);
                if (PAHTMLBasedAdView.this.pACustomAdViewListener != null) {
                    PAHTMLBasedAdView.this.pACustomAdViewListener.loadAdUrl(url, PAHTMLBasedAdView.this.closeButtonBlockTimeout, PAHTMLBasedAdView.this.needsSecondaryClicks);
                }
                // Returning true stops the WebView from navigating, so only the listener acts on
                // the URL; with no listener the tap does nothing.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("PA", "Html ad webview load finished with error : " + PAHTMLBasedAdView.this.loadError);

                // Unqualified loadError is the outer view's field, the same flag set in
                // onReceivedError.
                if (!loadError) {
                    PAHTMLBasedAdView.this.webview.setVisibility(View.VISIBLE);
                    if (PAHTMLBasedAdView.this.pACustomAdViewListener != null) {
                        PAHTMLBasedAdView.this.pACustomAdViewListener.notifyAdSuccess();
                    }
                }
                super.onPageFinished(view, url);
            }
        });

        // Fills and centres in the parent; bringToFront then draws it above any other children of
        // this layout.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.webview, params);
        this.webview.bringToFront();
        return true;
    }
}
