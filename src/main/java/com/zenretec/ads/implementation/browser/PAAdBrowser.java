/*
 * Full-screen activity that shows an ad's landing page in a shared webview, times the first page
 * load for the ad statistics and reports dismissal back to the ad manager. Setup runs on the first
 * onResume of each instance; later resumes return early. The launching intent supplies the URL,
 * browser mode, secondary-click flag and how many seconds the done button stays disabled. The
 * inner client drives the first-load bookkeeping through the firstLoad flag and hands mailto, tel
 * and market links to other activities. The back key is ignored, so closing always goes through
 * doneButtonAction, from the done button or on return from a launched activity.
 */
package com.zenretec.ads.implementation.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.PAUtil;

import java.util.List;

public class PAAdBrowser extends Activity {

	/**
	 * True from setup until the first page finishes; it gates the load statistics and the one-time
	 * attaching of the webview to the layout.
	 */
	private boolean firstLoad;
	/**
	 * These three flags are set by the toolbar buttons so the navigation they cause is not counted
	 * as a secondary click; onPageFinished clears them.
	 */
	private boolean backPressed;
	private boolean forwardPressed;
	private boolean reloadPressed;
	private RelativeLayout webviewLayout;
	private RelativeLayout toolBar;
	private ProgressBar progressBar;
	private PAAdSingletonWebview webView;
	private Button doneButton;
	private Button backButton;
	private Button forwardButton;
	private Button reloadButton;
	private PAAdManager pAAdManager;
	private String loadUrl;
	private boolean browserMode;
	private boolean needsSecondaryClicks;
	private boolean secondaryClickTracked;
	/**
	 * Size of the shared webview's history before this landing page plus one, used as the step
	 * count when asking whether back is possible.
	 */
	private int stepCorrection;
	/**
	 * Seconds before the done button is enabled if the first page has not finished; defaults to 7.
	 */
	private int closeButtonBlockTimeout;
	/**
	 * Message 0 enables the done button; the field is nulled once cancelled, so cancelling twice
	 * is harmless.
	 */
	private Handler webViewTimer;
	/**
	 * Copied from the manager at setup and used as the key for this ad's banner request info.
	 */
	private int adIndex;
	private final int PA_SPECIAL_ACTIVITY_LAUNCH = 200;
	private PAAdBrowserView pAAdBrowserView;

	public PAAdBrowser() {
		doneButton = null;
		backButton = null;
		forwardButton = null;
		reloadButton = null;
		webViewTimer = null;
		pAAdManager = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// A non-null view means setup already ran, so returning from another activity does not
		// reload or reset anything.
		if (pAAdBrowserView != null) {
			super.onResume();
			return;
		}

		// create view
		this.pAAdBrowserView = new PAAdBrowserView(this);
		this.setContentView(pAAdBrowserView);
		this.pAAdManager = PAAdManager.getSingletonManager(this, null, null);
		this.pAAdManager.adViewVisible = false;
		// findViewById returns null for an id not present in the view, which would fail at first
		// use.
		this.progressBar = (ProgressBar) pAAdBrowserView
				.findViewById(11);
		this.progressBar.setVisibility(View.GONE);
		Intent launchingIntent = getIntent();
		this.loadUrl = launchingIntent.getStringExtra("Url");
		this.stepCorrection = 0;
		this.needsSecondaryClicks = launchingIntent.getBooleanExtra(
				"NeedsSecondaryClicks", false);
		this.closeButtonBlockTimeout = launchingIntent.getIntExtra(
				"CloseButtonBlockTimeout", 7);
		this.doneButton = (Button) pAAdBrowserView
				.findViewById(2111);
		setDoneButtonState(false);
		this.backButton = (Button) pAAdBrowserView
				.findViewById(2121);
		this.forwardButton = (Button) pAAdBrowserView
				.findViewById(2131);
		this.reloadButton = (Button) pAAdBrowserView
				.findViewById(2141);
		setBrowserButtons(false);
		this.secondaryClickTracked = false;
		this.firstLoad = true;
		this.backPressed = false;
		this.forwardPressed = false;
		this.reloadPressed = false;
		this.adIndex = pAAdManager.adIndex;
		Log.d("PA", "ad index on create : " + adIndex);
		this.webviewLayout = (RelativeLayout) pAAdBrowserView
				.findViewById(1);
		this.toolBar = (RelativeLayout) pAAdBrowserView
				.findViewById(2);
		// The webview is shared, so it may still hang in an earlier parent and carry old history;
		// clearHistory below deals with both.
		this.webView = PAAdSingletonWebview.getSingletonWebview(this);
		this.browserMode = launchingIntent.getBooleanExtra("BrowserMode", true);
		// Without browser mode no client is set, so none of the page callbacks below run and the
		// done button is enabled only by the timer.
		if (!browserMode) {
			webView.setWebViewClient(null);
		} else {
			webView.setWebViewClient(new PAAdBrowserClient());
		}
		webViewTimer = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					setDoneButtonState(true);
					super.handleMessage(msg);
				}

			}
		};
		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doneButtonAction();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				backPressed = true;
				webView.goBack();
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				forwardPressed = true;
				webView.goForward();
			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				reloadPressed = true;
				webView.reload();
			}
		});
		clearHistory();
		// With a URL, the webview is attached only when the first page finishes; without one it is
		// attached now, showing whatever it already holds.
		if (loadUrl != null) {
			formatLandingUrl();
			loadLandingPage();
		} else {
			try {
				webviewLayout.addView(webView);
				webView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.d("PA", "Exception while adding webview");
				e.printStackTrace();
			}
		}
		// With the default of 7 this posts message 0 after 7000 ms; a first page that finishes
		// earlier enables the button and cancels the timer.
		webViewTimer.sendEmptyMessageDelayed(0, closeButtonBlockTimeout * 1000);
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		float widthWeight;
		float heightWeight;
		float totalWeight;
		// Weights split the vertical space between page and toolbar: landscape gives the page 80
		// of 100, portrait 640 of 725, about 88 percent.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			widthWeight = 80;
			heightWeight = 20;
		} else {
			widthWeight = 640;
			heightWeight = 85;
		}
		totalWeight = widthWeight + heightWeight;
		pAAdBrowserView.setWeightSum(totalWeight);
		LinearLayout.LayoutParams webviewLayoutParams = (LinearLayout.LayoutParams) webviewLayout
				.getLayoutParams();
		webviewLayoutParams.weight = widthWeight;
		LinearLayout.LayoutParams toolBarLayoutParams = (LinearLayout.LayoutParams) toolBar
				.getLayoutParams();
		toolBarLayoutParams.weight = heightWeight;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Returning from a mail, dial or market activity closes the browser, whatever the result
		// code.
		if (requestCode == PA_SPECIAL_ACTIVITY_LAUNCH)
			doneButtonAction();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		return;
	}

	private void cancelBlockTimer() {
		if (webViewTimer != null) {
			this.webViewTimer.removeMessages(0);
			webViewTimer = null;
		}
	}

	/**
	 * Stops the close stopwatch, detaches the client so late page events no longer touch the
	 * statistics, then sends the cycle statistics, notifies the manager and finishes.
	 */
	private void doneButtonAction() {
		PAAdStatisticsManager pAAdStatisticsManager = PAAdStatisticsManager
				.getSingletonStatisticsManager();
		Log.d("PA", "ad index on create : " + adIndex);
		PABannerRequestInfo pABannerRequestInfo = pAAdStatisticsManager
				.getBannerRequestInfo(adIndex);
		if (pABannerRequestInfo != null)
			pABannerRequestInfo.stopCloseStopWatch();
		cancelBlockTimer();
		webView.setWebViewClient(null);
		webView.stopLoading();
		// The webview is in the layout only after a first page finished, so it is removed only
		// then.
		if (firstLoad == false) {
			webviewLayout.removeAllViews();
		}
		if (this.pAAdManager != null) {
			this.pAAdManager.startAsyncSendAdCycleStatistics(adIndex);
			this.pAAdManager.notifyAdBrowserDismiss();
		}
		finish();

	}

	/**
	 * Re-encodes the value after dest= and the value after clkpxl= so they travel as single query
	 * values, decoding first so an already encoded value is not encoded twice.
	 */
	private void formatLandingUrl() {
		if (loadUrl.contains("dest=")) {
			int startPos = loadUrl.indexOf("dest=") + 5;
			String destValue = loadUrl.substring(startPos);
			Log.d("PA", "dest value: " + destValue);
			if (destValue != null) {
				String decodedValue = Uri.decode(destValue);
				String encodedValue = Uri.encode(decodedValue);
				if (encodedValue != null)
					loadUrl = loadUrl.replace(destValue, encodedValue);
			}
		}

		if (loadUrl.contains("clkpxl=")) {
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(loadUrl);
			String clickPixel = sanitizer.getValue("clkpxl");
			Log.d("PA", "clkpxl value: " + clickPixel);
			if (clickPixel != null) {
				// The click-pixel value is parsed as a URL in its own right and handled only when
				// it yields exactly one parameter.
				UrlQuerySanitizer test = new UrlQuerySanitizer(clickPixel);
				if (test.getParameterList().size() == 1) {
					List<UrlQuerySanitizer.ParameterValuePair> parameterValuePairs = sanitizer
							.getParameterList();
					String nextParam = null;
					Log.d("PA", "Parameter List size = "
							+ parameterValuePairs.size());
					int count = 0;
					int nextParamCount = -1;
					// Finds the parameter four places after clkpxl; with seven parameters and
					// clkpxl at index 1, 1 is below 7 - 1 - 4 = 2, so the name at index 5 ends the
					// value, while clkpxl at index 2 leaves no end marker.
					for (UrlQuerySanitizer.ParameterValuePair parameterValuePair : parameterValuePairs) {
						Log.d("PA", "count = " + count + " parameter value = "
								+ parameterValuePair.mParameter);
						if (parameterValuePair.mParameter.equals("clkpxl")) {
							int clickedPixel = count;
							Log.d("PA", "click Pixel index = " + clickedPixel);
							if (clickedPixel < (parameterValuePairs.size() - 1)
									- 4) {
								nextParamCount = clickedPixel + 4;
								Log.d("PA", "next param count = "
										+ nextParamCount);
							}
						}
						if (count == nextParamCount) {
							nextParam = parameterValuePair.mParameter;
							Log.d("PA", "next param = " + nextParam);
						}
						count++;
					}
					String subString = null;
					try {
						// With no end marker the value runs to the end of the URL; otherwise it
						// stops before the first "&" plus that parameter name.
						if (nextParam == null)
							subString = loadUrl.substring(loadUrl
									.indexOf("clkpxl=") + 7);
						else
							subString = loadUrl.substring(loadUrl
									.indexOf("clkpxl=") + 7, loadUrl
									.indexOf("&" + nextParam));
					} catch (IndexOutOfBoundsException ex) {
						Log.d("PA",
								"Index Out of bounds for substring to be generated");
						ex.printStackTrace();
					}

					if (subString != null) {
						String encodedSubString = Uri.encode(Uri.decode(subString));
						if (encodedSubString != null)
							loadUrl = loadUrl.replace(subString,
									encodedSubString);
					}
				}

			}

		}

	}

	private void loadLandingPage() {
		// Marks the coming page events as the first load, so they feed the statistics and attach
		// the webview.
		firstLoad = true;
		webView.loadUrl(loadUrl);
	}

	private void clearHistory() {
		Log.d("PA", "Clear Webview history");
		// Stops any load left from earlier use and takes the webview out of its old parent,
		// removing all that parent's children; the page stays inert until the first load finishes.
		webView.stopLoading();
		setDoneButtonState(false);
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			Log.d("PA", "Webview has parent while clearing history");
			parent.removeAllViews();
		}
		webviewLayout.setClickable(false);
		webView.setClickable(false);
		webView.setEnabled(false);
		// For example, an old history of 3 entries gives 4; the landing page becomes index 3, so
		// back is allowed only from index 4 on, never into the old entries.
		stepCorrection = webView.copyBackForwardList().getSize() + 1;
		Log.d("PA", "stepCorrection = " + stepCorrection);
		PAAdStatisticsManager pAAdStatisticsManager = PAAdStatisticsManager
				.getSingletonStatisticsManager();
		pAAdStatisticsManager.setTextInLandingTemplateState(
				"template_state", -1);
	}

	private boolean canGoBack() {
		int backSteps = -stepCorrection;
		Log.d("PA", "back steps = " + backSteps);
		return webView.canGoBackOrForward(backSteps);
	}

	private boolean canGoForward() {
		return webView.canGoForward();
	}

	/**
	 * False disables back and forward outright, true reads them from the webview history.
	 */
	private void setBrowserButtons(boolean isSet) {
		if (isSet) {
			if (canGoBack())
				backButton.setEnabled(true);
			else
				backButton.setEnabled(false);
			if (canGoForward())
				forwardButton.setEnabled(true);
			else
				forwardButton.setEnabled(false);
		} else {
			backButton.setEnabled(false);
			forwardButton.setEnabled(false);
		}
	}

	private void setDoneButtonState(boolean state) {
		doneButton.setEnabled(state);
	}

	private class PAAdBrowserClient extends WebViewClient {

		/**
		 * Reset at the start of each first load so a failure marks only that load.
		 */
		private boolean loadError;

		public PAAdBrowserClient() {
			loadError = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("PA", "PAAdBrowser on page started loading : " + url);
			// Only the first load starts the page and close stopwatches; every load shows the
			// progress bar and disables navigation until it finishes.
			if (firstLoad) {
				loadError = false;
				PAAdStatisticsManager pAAdStatisticsManager = PAAdStatisticsManager
						.getSingletonStatisticsManager();
				Log.d("PA", "ad index on create : " + adIndex);
				PABannerRequestInfo pABannerRequestInfo = pAAdStatisticsManager
						.getBannerRequestInfo(adIndex);
				if (pABannerRequestInfo != null) {
					pABannerRequestInfo.startPageStopWatch();
					pAAdStatisticsManager.setTextInPageState(
							"Started Landing Page Load", Color.YELLOW);
					pABannerRequestInfo.startCloseStopWatch();
				}
			}
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			setBrowserButtons(false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("PA", "PAAdBrowser on page received error : " + failingUrl);
			if (firstLoad) {
				// Recording the failure stops a later onPageFinished from marking the banner a
				// success.
				loadError = true;
				PAAdStatisticsManager pAAdStatisticsManager = PAAdStatisticsManager
						.getSingletonStatisticsManager();
				Log.d("PA", "ad index on create : " + adIndex);
				PABannerRequestInfo pABannerRequestInfo = pAAdStatisticsManager
						.getBannerRequestInfo(adIndex);
				if (pABannerRequestInfo != null) {
					pABannerRequestInfo.stopPageStopWatch();
					pAAdStatisticsManager.setTextInPageState(
							"Error Loading Landing Page", Color.RED);
					pABannerRequestInfo.setPageFailed();
				}
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("PA", "PAAdBrowser on page finished loading : " + url);
			// The first finished page enables done at once, cancels the timer, clears firstLoad
			// and, in browser mode, makes the page interactive and attaches it.
			if (firstLoad) {
				if (loadError == false) {
					PAAdStatisticsManager pAAdStatisticsManager = PAAdStatisticsManager
							.getSingletonStatisticsManager();
					Log.d("PA", "ad index on create : " + adIndex);
					PABannerRequestInfo pABannerRequestInfo = pAAdStatisticsManager
							.getBannerRequestInfo(adIndex);
					if (pABannerRequestInfo != null) {
						pABannerRequestInfo.stopPageStopWatch();
						pAAdStatisticsManager.setTextInPageState(
								"Loaded Landing Page", Color.GREEN);
						pABannerRequestInfo.setBannerSuccess();
					}
				}
				setDoneButtonState(true);
				cancelBlockTimer();
				firstLoad = false;
				if (browserMode == true) {
					webviewLayout.setClickable(true);
					webView.setClickable(true);
					webView.setEnabled(true);
					try {
						webviewLayout.addView(webView);
						webView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Log.d("PA",
								"Exception while adding webview in webview client method");
						e.printStackTrace();
					}
				} else {
					webviewLayout.setClickable(false);
					webView.setClickable(false);
					webView.setEnabled(false);
				}
			}
			setBrowserButtons(true);
			progressBar.setVisibility(View.GONE);
			webView.setClickable(true);
			// Clearing these lets the next user-initiated link be counted once more and stops
			// button presses from carrying over to later pages.
			secondaryClickTracked = false;
			backPressed = false;
			forwardPressed = false;
			reloadPressed = false;
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("PA", "PAAdBrowser should override url loading with url : "
					+ url);
			// A secondary click is counted at most once per page, only after the first load, when
			// the intent asked for it and the navigation was not caused by a toolbar button.
			if ((firstLoad == false) && (needsSecondaryClicks)
					&& (secondaryClickTracked == false)
					&& (reloadPressed == false) && (backPressed == false)
					&& (forwardPressed == false)) {
				Log.d("PA", "track secondary click");
				Log.d(
						"PA",
						"url that is loaded by the async task for secondary click:"
								+ url);
				pAAdManager.trackClick(false);
				secondaryClickTracked = true;
			}
			// mailto, tel and market links go to other activities with the special request code,
			// so returning closes the browser; true is returned even when launching fails, so the
			// webview never tries to load them.
			if (url.startsWith("mailto:")) {
				Log.d("PA", "Handling mailto link");
				try {
					MailTo mt = MailTo.parse(url);
					Intent i = PAUtil.newEmailIntent(PAAdBrowser.this,
							mt.getTo(), mt.getSubject(), mt.getBody(),
							mt.getCc());
					startActivityForResult(i, PA_SPECIAL_ACTIVITY_LAUNCH);
				} catch (ParseException e) {
					Log.d("PA", "Url not of mail to format");
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					Log.d("PA", "Mail activity not found");
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("tel:")) {
				Log.d("PA", "Handling telephone link");
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivityForResult(intent, PA_SPECIAL_ACTIVITY_LAUNCH);
				} catch (ActivityNotFoundException e) {
					Log.d("PA", "Telephone activity not found");
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("market:")) {
				Log.d("PA", "Handling market link");
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivityForResult(intent, PA_SPECIAL_ACTIVITY_LAUNCH);
				} catch (ActivityNotFoundException e) {
					Log.d("PA", "Market activity not found");
					e.printStackTrace();
				}
				return true;
			}
			// False lets the webview load every other URL itself.
			return false;
		}
	}

}
