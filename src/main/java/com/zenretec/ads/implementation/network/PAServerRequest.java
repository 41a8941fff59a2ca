/*
 * Builds and sends ad-server requests over HttpURLConnection. fetchCommonParameters gathers device
 * identifiers, a timestamp, location, OS, SDK and protocol versions, screen density, banner size,
 * package and any targeting or testing parameters into one JSONObject. httpFunction then sends
 * that object as a POST body or as a GET query string and wraps the resulting connection in a
 * PAAdResponse. handleResponse removes this request from the API manager's connectionArray and
 * disconnects it. startAsyncTask must run first, because it fills userAgent, which every request
 * sends as its User-Agent header; the open connection is kept in a field so abortRequest can close
 * it.
 */
package com.zenretec.ads.implementation.network;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenretec.ads.exceptions.UnsupportedBannerSizeRequestException;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.location.LocationUpdateRunnable;
import com.zenretec.ads.utilities.PAUniqueIdentifier;
import com.zenretec.ads.utilities.PAUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PAServerRequest {
	/**
	 * JSON keys for the common request parameters; fetchCommonParameters writes each value under
	 * one of these names.
	 */
	private final String kPAAdRequestParamAppId = "app_id";
	private final String kPAAdRequestParamUID = "uid";
	private final String kPAAdRequestParamAndroidID = "android_id";
	private final String kPAAdRequestParamMacId = "mac_id";
	private final String kPAAdRequestParamLatitude = "lat";
	private final String kPAAdRequestParamLongitude = "lon";
	private final String kPAAdRequestParamOsVersion = "os_version";
	private final String kPAAdRequestParamSDKVersion = "sdk_version";
	private final String kPAAdRequestParamPlatform = "platform";
	private final String kPAAdRequestParamProtocolVersion = "protocol";
	private final String kPAAdRequestParamDeviceFamily = "device_family";
	private final String kPAAdRequestParamAdSize = "ad_size";
	private final String kPAAdRequestParamPackageId = "package";
	/**
	 * Protected keys, visible to subclasses so they can add request-specific fields under the same
	 * naming scheme.
	 */
	protected final String kPAAdRequestParamRequestId = "request_id";
	protected final String kPAAdRequestParamAdNetwork = "ad_network";
	protected final String kPAAdParamCategory = "category";
	protected final String kPAAdRequestParamType = "type";
	protected final String kPAAdParamTimestamp = "timestamp";

	// Location Params
	private final String kPAAdRequestParamLocCity = "city";
	private final String kPAAdRequestParamLocCountry = "country";
	private final String kPAAdRequestParamLocRegion = "region";
	private final String kPAAdRequestParamLocPostal = "postal";
	private final String kPAAdRequestParamGeoTimestamp = "geo_timestamp";
	private final String kPAAdRequestParamGeoSource = "geo_source";
	/**
	 * Values for geo_source: device when the latitude and longitude come from the device Location,
	 * ip when they come from pAAdLocationInfo.
	 */
	private final String kPAAdGeoSourceDevice = "device";
	private final String kPAAdGeoSourceIP = "ip";

	/**
	 * Sent as the platform parameter on every request.
	 */
	private final String kPAAdPlatform = "Android";
	// Banner size strings
	private final String kPAAdServerBannerSize320x50 = "320x50";
	private final String kPAAdServerBannerSize300x50 = "300x50";
	private final String kPAAdServerBannerSize768x90 = "768x90";

	// ZenreTec Ad Network constants
	protected final String kPAAdRequestParamPublisher = "publisher";

	/**
	 * Timeouts in milliseconds, 3 seconds and 60 seconds, suitable as the connectionTimeout
	 * argument of httpFunction.
	 */
	protected final int kPAAdDefaultInitRequestTimeoutInMillis = 3000;
	protected final int kPAAdDefaultHttpRequestTimeoutInMillis = 60000;
	/**
	 * Fallback User-Agent, used only when the WebView returns a null user agent string.
	 */
	private final String kDefaultUserAgent = "Mozilla/5.0 (Linux; U; Android 2.3.1; en-us; sdk Build/GSI11) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	/**
	 * Held as a plain Context but cast to Activity in getDeviceFamily, fetchCommonParameters and
	 * getUserAgent, so it must be an Activity.
	 */
	private Context context = null;
	/**
	 * Weak references, so get() can return null once the referent is collected; the methods that
	 * read the managers check for that.
	 */
	protected WeakReference<PAAdManager> pAAdManagerReference;
	protected WeakReference<PAAdServerAPIManager> pAAdServerAPIManagerReference;
	protected String baseUrl;
	/**
	 * The connection most recently opened by httpFunction; abortRequest disconnects it and clears
	 * it.
	 */
	private HttpURLConnection connection;
	/**
	 * Null until getUserAgent runs; the GET and POST builders copy it into the User-Agent header.
	 */
	protected String userAgent;

	/**
	 * Constructor for Server request
	 * 
	 * @param context
	 *            activity reference
	 * @param pAAdManager
	 *            PAAdManager reference
	 * @param pAAdServerAPIManager
	 *            PAAdServerAPIManager reference
	 * @param baseUrl
	 *            Base URL string
	 */
	public PAServerRequest(Context context, PAAdManager pAAdManager,
			PAAdServerAPIManager pAAdServerAPIManager, String baseUrl) {
		// Passing a Context that is not an Activity makes the later casts throw
		// ClassCastException.
		this.context = context;
		this.pAAdManagerReference = new WeakReference<PAAdManager>(pAAdManager);
		this.pAAdServerAPIManagerReference = new WeakReference<PAAdServerAPIManager>(
				pAAdServerAPIManager);
		this.baseUrl = baseUrl;
		this.connection = null;
	}

	/**
	 * Gets the SDK version
	 * 
	 * @return The SDK version string
	 */
	private String getSDKVersion() {
		return "0.7.1";
	}

	/**
	 * Gets the device family i.e. its resolution
	 * 
	 * @return device family string
	 */
	private String getDeviceFamily() {
		String deviceFamilyString = null;
		Activity act = (Activity) context;
		int density = act.getResources().getDisplayMetrics().densityDpi;
		// Only the high, medium and low buckets are mapped; any other density, for example xhdpi,
		// falls into default and reports Android-mdpi.
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			deviceFamilyString = "Android-hdpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			deviceFamilyString = "Android-mdpi";
			break;
		case DisplayMetrics.DENSITY_LOW:
			deviceFamilyString = "Android-ldpi";
			break;
		default:
			deviceFamilyString = "Android-mdpi";
		}
		Log.d("PA", "device family = " + deviceFamilyString);
		return deviceFamilyString;
	}

	/**
	 * Gets the protocol version of the server code
	 * 
	 * @return protocol version string
	 */
	private String getProtocolVersion() {
		return "4";
	}

	/**
	 * Gets the banner size string as per server compliance
	 * 
	 * @return string width x height
	 * @throws UnsupportedBannerSizeRequestException
	 */
	private String getBannerSize() throws UnsupportedBannerSizeRequestException {
		String sizeString = null;
		if (pAAdManagerReference == null) {
			Log.d("PA", "PAAdManager in get banner size method is null");
		} else {
			PAAdManager adManager = pAAdManagerReference.get();
			if (adManager == null) {
				Log.d("PA",
						"Referent of PAAdManager in get banner size method is null");
			} else {
				int width = adManager.bannerWidth;
				int height = adManager.bannerHeight;
				Log.d("PA", "Banner size = " + width + "x" + height);
				// A zero width or height throws; fetchCommonParameters catches this, so the
				// request then goes out without ad_size.
				if (width == 0 || height == 0) {
					throw new UnsupportedBannerSizeRequestException(
							"Server supports banner "
									+ "sizes 320x50, 300x50 and 768x90. They can be stretched to fit "
									+ "the container size");
				} else if (width >= 768 && height >= 90) {
					// Tiers are tested largest first and the first one that both dimensions reach
					// wins: 800x100 gives 768x90, 768x60 gives 320x50, 310x60 gives 300x50, and
					// 200x40 reaches no tier and falls to the 300x50 default.
					sizeString = kPAAdServerBannerSize768x90;
				} else if (width >= 320 && height >= 50) {
					sizeString = kPAAdServerBannerSize320x50;
				} else if (width >= 300 && height >= 50) {
					sizeString = kPAAdServerBannerSize300x50;
				} else {
					Log.d("PA", "Default banner size");
					sizeString = kPAAdServerBannerSize300x50;
				}
				Log.d("PA", "Banner Size requesting is : "
						+ sizeString);
			}
		}
		// Null when the manager reference or its referent is gone, which also leaves ad_size out
		// of the request.
		return sizeString;
	}

	/**
	 * Methods which handles function for each and individual request
	 * 
	 * @return PAAdResponse object If the request ended gracefully or
	 *         connection errored else null
	 */
	protected PAAdResponse httpFunction(String urlString,
			JSONObject parameters, final int requestType,
			final int connectionTimeout, final String method) {

		Log.d("PA", "URL : " + urlString);
		Log.d("PA", "JSON Parameters are : " + parameters.toString());

		// Only the reference field is checked here; when it is null nothing is sent and the method
		// returns null.
		if (pAAdServerAPIManagerReference == null) {
			Log.d("PA",
					"pAAdServerAPIManagerReference in httpFunction is null");

		} else {
			// Reset before each request so a failure here cannot hand back the previous request's
			// connection.
			connection = null;
			PAAdResponse requestResponse = null;
			try {

				// Method names are compared exactly: only POST sends the JSON as a body, and any
				// other value takes the query-string path.
				if (method.equals("POST")) {
					connection = getPOSTRequest(urlString, parameters, method,
							connectionTimeout);
				} else {
					connection = getGETRequest(urlString, parameters, method,
							connectionTimeout);
				}

				if (connection != null) {
					// Locks the connection object while the response is read from it.
					synchronized (connection) {
						requestResponse = PAAdResponse.createCustomResponse(
								connection, requestType);
					}
				}

			} catch (final Exception e) {
				Log.d("PA", "Connection Error");
				e.printStackTrace();
				// On an exception the response is still built from whatever connection was opened,
				// so the caller can receive an error response instead of null.
				if (connection != null) {
					synchronized (connection) {
						requestResponse = PAAdResponse.createCustomResponse(
								connection, requestType);
					}
				}
			}

			// Null when no connection could be created.
			return requestResponse;

		}
		return null;
	}

	/**
	 * Gets the connection object for GET type request
	 * 
	 * @param urlString
	 * @param parameters
	 * @param method
	 * @param connectionTimeOut
	 * @return HttpURLConnection parameterized with url string, query params and
	 *         connection timeout
	 */
	private HttpURLConnection getGETRequest(String urlString,
			JSONObject parameters, String method, int connectionTimeOut) {
		URL url;
		HttpURLConnection conn = null;

		try {
			// The parameters become a query string appended to the base URL; getParamString
			// supplies the leading question mark.
			url = new URL(urlString + getParamString(parameters));

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(true);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("User-Agent", userAgent);
			// Only the connect timeout is set from the argument.
			conn.setConnectTimeout(connectionTimeOut);

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalAccessError e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Null when the URL could not be built or opened; on a later failure a partly configured
		// connection is returned.
		return conn;
	}

	/**
	 * Gets the connection object for POST type request
	 * 
	 * @param urlString
	 * @param parameters
	 * @param method
	 * @param connectionTimeOut
	 * @return HttpURLConnection parameterized with url string, POST params and
	 *         connection timeout
	 */
	private HttpURLConnection getPOSTRequest(String urlString,
			JSONObject parameters, String method, int connectionTimeOut) {
		URL url;
		HttpURLConnection conn = null;

		try {
			url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(true);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setConnectTimeout(connectionTimeOut);

			// getOutputStream connects, and the JSON text of parameters is written as the request
			// body; flush pushes the buffered characters to the stream.
			OutputStreamWriter writer = new OutputStreamWriter(
					conn.getOutputStream());
			writer.write(parameters.toString());
			writer.flush();

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalAccessError e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Same return rules as the GET builder: null if opening failed, otherwise the connection,
		// possibly partly configured.
		return conn;
	}

	/**
	 * Retrieves common parameters used by all requests.
	 * 
	 * @return json object containing the params
	 */
	protected JSONObject fetchCommonParameters() {

		Log.d("PA", "In fetch parameters");

		JSONObject parameters = new JSONObject();

		// Casting a null context yields null, which the next check catches; a non-Activity context
		// throws here instead.
		Activity currentActivity = (Activity) context;

		if (currentActivity == null) {
			Log.d("PA", "Activity reference is null");
			return null;
		}
		if (pAAdManagerReference == null) {
			Log.d("PA", "PAAdManager reference is null");
			return null;
		} else {
			PAAdManager adManager = pAAdManagerReference.get();
			if (adManager == null) {
				Log.d("PA",
						"Referent of PAAdManager reference is null");
				return null;
			} else {
				String uniqueDeviceID = PAUniqueIdentifier.uniqueDeviceId(currentActivity);
				String systemAndroidId = PAUniqueIdentifier.systemAndroidID(currentActivity);
				String macID = PAUniqueIdentifier.deviceMacID(currentActivity);
				// The location updater is created lazily on first use and run synchronously on the
				// calling thread, so its first fix is attempted before getLocation is read.
				if(adManager.locationUpdater == null)
				{
					adManager.locationUpdater = new LocationUpdateRunnable(currentActivity, adManager.locationExpiryInterval);
					adManager.locationUpdater.run();
				}
				Location location = adManager.locationUpdater.getLocation();
				String deviceFamily = getDeviceFamily();
				if(deviceFamily == null || deviceFamily.equalsIgnoreCase(""))
				{
					deviceFamily = "Android-hdpi";
				}
				String bannerSize = null;
				// A missing or zero banner size leaves bannerSize null and is only logged, so the
				// parameters are still built.
				try {
					bannerSize = getBannerSize();
				} catch (UnsupportedBannerSizeRequestException e) {
					Log.d("PA", "Unsupported banner size requested");
					e.printStackTrace();
				}
				// Every put is inside one try block, so a JSONException stops the remaining fields
				// from being added while the keys put so far are still returned.
				try {
					// Appending app id
					parameters.put(kPAAdRequestParamAppId,
							adManager.gameID_PA);
					if (uniqueDeviceID != null) {
						parameters
								.put(kPAAdRequestParamUID, uniqueDeviceID);
					}
					if (systemAndroidId != null) {
						parameters.put(kPAAdRequestParamAndroidID,
								systemAndroidId);
					}
					if (macID != null) {
						parameters.put(kPAAdRequestParamMacId, macID);
					}
					// Every request carries a fresh timestamp, even when no location data is sent.
					parameters.put(
										kPAAdParamTimestamp, PAUtil.getTimestampInRFC339Format()
								);
					// City, country, region, postal code and geo timestamp come from
					// pAAdLocationInfo and are sent only when it reports valid info, and each is
					// skipped individually when null.
					if(adManager.pAAdLocationInfo != null && adManager.pAAdLocationInfo.isInfoValid())
					{
						if(adManager.pAAdLocationInfo.city != null)
						{
							parameters.put(
									kPAAdRequestParamLocCity, adManager.pAAdLocationInfo.city
										);
						}
						if(adManager.pAAdLocationInfo.country != null)
						{
							parameters.put(
									kPAAdRequestParamLocCountry, adManager.pAAdLocationInfo.country
										); 
						}
						if(adManager.pAAdLocationInfo.region != null)
						{
							parameters.put(
									kPAAdRequestParamLocRegion, adManager.pAAdLocationInfo.region
										); 
						}
						if(adManager.pAAdLocationInfo.postal != null)
						{
							parameters.put(
									kPAAdRequestParamLocPostal, adManager.pAAdLocationInfo.postal
										); 
						}
						if(adManager.pAAdLocationInfo.timestamp != null)
						{
							parameters.put(
									kPAAdRequestParamGeoTimestamp, adManager.pAAdLocationInfo.timestamp
										); 
						}
					}
					// -1000.0 marks an empty location
					if (location != null
							&& location.getLatitude() != -1000.0
							&& location.getLongitude() != -1000.0) {					
						// A device fix wins over the IP-based info, and geo_source records which
						// source supplied the coordinates.
						parameters.put(kPAAdRequestParamLatitude,
								location.getLatitude());
						parameters.put(kPAAdRequestParamLongitude,
								location.getLongitude());
						parameters.put(kPAAdRequestParamGeoSource, kPAAdGeoSourceDevice);
					} else if(adManager.pAAdLocationInfo != null && adManager.pAAdLocationInfo.isInfoValid()){
						// Fallback when there is no usable device fix: coordinates from
						// pAAdLocationInfo, each sent only if present, tagged with the ip source.
						if(adManager.pAAdLocationInfo.latitude != null)
						{
							parameters.put(kPAAdRequestParamLatitude,
									adManager.pAAdLocationInfo.latitude);
						}
						if(adManager.pAAdLocationInfo.longitude != null)
						{
							parameters.put(kPAAdRequestParamLongitude,
									adManager.pAAdLocationInfo.longitude);
						}
						parameters.put(kPAAdRequestParamGeoSource, kPAAdGeoSourceIP);
					} else {
						Log.d("PA", "Not sending lat lon");
					}
					// Fields sent unconditionally: OS release, the fixed SDK and protocol
					// versions, platform and device family.
					parameters.put(kPAAdRequestParamOsVersion,
							Build.VERSION.RELEASE);
					parameters.put(kPAAdRequestParamSDKVersion,
							getSDKVersion());
					parameters.put(kPAAdRequestParamPlatform, kPAAdPlatform);
					parameters.put(kPAAdRequestParamProtocolVersion,
							getProtocolVersion());
					parameters.put(kPAAdRequestParamDeviceFamily,
							deviceFamily);
					if (bannerSize != null) {
						parameters.put(kPAAdRequestParamAdSize,
								bannerSize);

					}
					if (adManager.getPackageID() != null) {
						parameters.put(kPAAdRequestParamPackageId,
								adManager.getPackageID());
					}
					// Targeting parameters are merged after the common ones, so a targeting key
					// equal to a common key replaces the common value.
					JSONObject paParams = null;
					if (adManager.hasTargetingParams()) {
						paParams = adManager.getTargetParams();
					}
					if (paParams != null) {
						parameters = addTargetParams(parameters, paParams);
					} else {
						Log.d("PA",
								"Target params not provided or is null");
					}

					// Testing parameters are merged last and so override both common and targeting
					// values that share a key.
					JSONObject testParams = null;
					if (adManager.hasTestingParams()) {
						testParams = adManager.getTestingParams();
					}
					if (testParams != null) {
						parameters = addTargetParams(parameters, testParams);
					} else {
						Log.d("PA",
								"Testing Params not provided or is null");
					}

				} catch (final JSONException e) {
					e.printStackTrace();
				}
				Log.d("PA", "Parameters = " + parameters.toString());
				// Returns null only on the three early exits above; otherwise a possibly partial
				// object is returned.
				return parameters;
			}
		}
	}

	/**
	 * Fetches the user-agent string into userAgent. If unable to fetch uses a
	 * default string
	 */
	protected void getUserAgent() {
		userAgent = null;
		// Creating a WebView and adding it to the activity's content modify the view hierarchy, so
		// this must run on the activity's UI thread.
		WebView view = new WebView(this.context);
		Activity currentActivity = (Activity) this.context;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
		// The view is given a 0 by 0 size so it is attached to the activity without taking visible
		// space.
		currentActivity.addContentView(view, lp);
		String uAgentString = view.getSettings().getUserAgentString();
		if (uAgentString != null) {
			Log.d("PA", "User Agent string is :"
					+ uAgentString);
			userAgent = uAgentString;
			// Once the string has been read, the temporary view is detached from whatever parent
			// addContentView gave it.
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		} else {
			Log.d("PA", "User Agent string is null");
			userAgent = kDefaultUserAgent;
		}
	}

	/**
	 * Converts json object to a query string request param
	 * 
	 * @param parameters
	 *            the JSON object with the parameters
	 * @return string with url param format
	 */
	private String getParamString(JSONObject parameters) {
		@SuppressWarnings("unchecked")
		Iterator<String> itr = parameters.keys();
		// Stays null until the first pair is appended, which decides between the leading question
		// mark and an ampersand.
		String urlString = null;
		while (itr.hasNext()) {
			String currentKey = itr.next();
			String valueString = null;
			try {
				valueString = parameters.getString(currentKey);
				// Decoding before encoding stops values that are already percent-encoded from
				// being encoded twice: a%20b decodes to a b and encodes back to a%20b, and a raw a
				// b also becomes a%20b.
				valueString = Uri.decode(valueString);
				currentKey = Uri.decode(currentKey);
				valueString = Uri.encode(valueString);
				currentKey = Uri.encode(currentKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Keys whose value could not be read as a string are left out of the query.
			if (valueString != null) {
				if (urlString == null) {
					urlString = "?" + currentKey + "=" + valueString;
				} else {
					urlString += "&" + currentKey + "=" + valueString;
				}
			}
		}
		Log.d("PA", "String converted from json object: " + urlString);
		// Null when parameters has no keys.
		return urlString;
	}

	/**
	 * Adds the targeting parameters from the app to the request param object
	 * 
	 * @param parameters
	 *            Request parameter object
	 * @param targetParams
	 *            targetting params json object
	 * @return json object after appending target params to the request params
	 */
	private JSONObject addTargetParams(JSONObject parameters,
			JSONObject targetParams) {
		@SuppressWarnings("unchecked")
		Iterator<String> itr = targetParams.keys();
		while (itr.hasNext()) {
			String currentKey = itr.next();
			String currentValue = null;
			try {
				// getString converts any value type to its string form, so numbers and booleans
				// are merged as strings.
				currentValue = targetParams.getString(currentKey);
			} catch (final JSONException e) {
				Log.d("PA", "No value for key");
				e.printStackTrace();
			}
			if (currentValue != null) {
				try {
					// put replaces any existing value under the same key, which is how later
					// parameter sets override earlier ones.
					parameters.put(currentKey, currentValue);
				} catch (final JSONException e) {
					Log.d("PA", "Couldn't append key value pair "
							+ "key : " + currentKey + " value : " + currentValue);
					e.printStackTrace();
				}
			}

		}
		// The same object that was passed in, modified in place; callers reassign it only for
		// convenience.
		return parameters;
	}

	/**
	 * Disconnects and releases the current connection, if any
	 */
	public synchronized void abortRequest() {
		// Synchronized on this request; after the disconnect the field is cleared, so a second
		// call does nothing.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Fetches the user agent. Sub classes override this to build and execute
	 * their async tasks.
	 */
	public void startAsyncTask() {
        // Subclasses that override this are expected to call it or set userAgent themselves, since
        // the request builders read that field.
        getUserAgent();
	}

	/**
	 * Handles the response by disconnecting the connection not used any longer.
	 */
	public void handleResponse(PAAdResponse adResponse) {
        if (pAAdServerAPIManagerReference == null) {
            Log.d("PA",
                    "pAAdServerAPIManagerReference in httpFunction is null");
        } else {
            PAAdServerAPIManager apiManager = pAAdServerAPIManagerReference.get();
            if (apiManager != null) {
                // The API manager is locked so that removal from its shared connectionArray does
                // not race other requests doing the same.
                synchronized (apiManager) {
                    if (apiManager.connectionArray != null) {
                        apiManager.connectionArray.remove(this);
                        // The disconnect happens only when connectionArray exists; otherwise the
                        // connection is left open.
                        abortRequest();
                    }
                }
            }

        }
	}
}
