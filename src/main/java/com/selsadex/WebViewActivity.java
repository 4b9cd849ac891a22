/*
 * Full-screen WebView that shows a page chosen by the "action" extra. Most actions fetch HTML over
 * HTTPS on a background thread with makeHttpGetRequest, then load it on the UI thread with the URL
 * as base. The URL comes from an account-configuration lookup, the "url" extra, or a fixed value.
 * The WebView client sends mailto links to the email helper and hides a progress dialog when a
 * page finishes. PDF downloads go to an external viewer, and the back key walks page history
 * before closing. For "LoadWhatsNew", the update type stored on the application object turns the
 * header buttons into Update and Skip actions.
 */
package com.selsadex;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class WebViewActivity extends BaseActivity implements OnClickListener {

	private WebView webView;

	private String url = "";
	private String action = "";
	private RelativeLayout placeholderLayout;
	/**
	 * Prefix for an embedded document viewer; the shown code never reads it.
	 */
	private String viewerUrl = "https://docs.google.com/gview?embedded=true&url=";
	private ProgressDialog progressDialog;
	private Button rightButton;
	private String comment;
	private Button leftButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseActivity.onCreate reads it to choose the entry
		// transition.
		setAnimationType(TransitionAnimation.UP_DOWN);

		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.survey_web_view);

		Bundle bundle = getIntent().getExtras();

		// Extras must be present and must carry "action"; the dispatch below calls action.equals
		// without a null check.
		action = bundle.getString("action");
		String headerText = bundle.getString("title");
		// Defaults to "" when absent; only the LoadWhatsNew action reads it.
		url = bundle.getString("url", "");
		if (bundle.containsKey("comment")) {
			// Read only by the OpenComment action, which renders it as inline HTML.
			comment = bundle.getString("comment");
		}

		TextView headerView = (TextView) findViewById(R.id.txtHeader);
		headerView.setText(headerText);

		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.Close));
		rightButton.setOnClickListener(this);
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);

		placeholderLayout = (RelativeLayout) findViewById(R.id.rltPlaceholder);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Javascript enabled on WebView
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		// Other webview options
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		// JavaScript and DOM storage are on, and page caching is off. File pages cannot read other
		// file or cross-origin content.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				setProgressVisible(true);
				if (!TextUtils.isEmpty(url) && url.contains("mailto:")) {
					DeviceUtilities.sendEmail(WebViewActivity.this, "", "",
							new String[] { url.substring(url.indexOf(":") + 1) });
					setProgressVisible(false);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(final WebView view,
					WebResourceRequest request) {

				setProgressVisible(true);
				String url = request.getUrl().toString();

				if (!TextUtils.isEmpty(url) && url.contains("mailto:")) {
					DeviceUtilities.sendEmail(WebViewActivity.this, "", "",
							new String[] { url.substring(url.indexOf(":") + 1) });
					setProgressVisible(false);
					return true;
				}
				return super.shouldOverrideUrlLoading(view,request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setProgressVisible(false);
				super.onPageFinished(view, url);
			}
		});
		webView.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so the back key's key-up still returns false. Back
				// goes through page history first and closes the screen only when there is none.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) v;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							onBackPressed();
						}
						return true;
					}
				}
				return false;
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only URLs ending in ".pdf" are handed to an external ACTION_VIEW activity; any
				// other download, or a PDF URL with a query string, is ignored.
				if (url.endsWith(".pdf")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			}
		});

		// The progress dialog exists only on this branch; without a network, setProgressVisible
		// does nothing and the placeholder layout is shown.
		if (DeviceUtilities.isNetworkAvailable(context)) {

			progressDialog = DeviceUtilities.getProgressDialog(
					WebViewActivity.this, "", "Loading Page ...");
			// An action that matches none of the branches leaves the WebView blank.
			if (action.equals("OpenSurvey")) {
				loadRemoteContent("https://docs.google.com/forms/d/YOUR_FORM_ID/viewform");
			} else if (action.equals("LoadHealthLibrary")) {
				// The health library page is shown without the app header.
				findViewById(R.id.inHeader).setVisibility(View.GONE);
				String healthLibraryUrl = getConfigValue(Constants.healthLibraryUrlKey);
				setProgressVisible(true);
				loadRemoteContent(healthLibraryUrl);
			} else if (action.equals("LoadPrivacyPolicy")) {
				String privacyPolicyUrl = getConfigValue("PRIVACY_POLICY_URL");
				loadRemoteContent(privacyPolicyUrl);
			} else if (action.equals("LoadEULA")) {
				String eulaUrl = getConfigValue("EULA_URL");
				setProgressVisible(true);
				loadRemoteContent(eulaUrl);
			} else if (action.equals("LoadWhatsNew")) {
				loadRemoteContent(url);
				// FORCE shows only an Update button on the right. NORMAL also shows a Skip button
				// on the left, and any other type keeps Close.
				if (((CoreSystemContext) context).getUpdateType()
						.equalsIgnoreCase("FORCE")) {
					rightButton.setText("Update");
				} else if (((CoreSystemContext) context).getUpdateType()
						.equalsIgnoreCase("NORMAL")) {
					rightButton.setText("Update");
					leftButton.setVisibility(View.VISIBLE);
					leftButton.setText("Skip");
				}

			} else if (action.equals("LoadHealthExpressConsent")) {
				String healthExpressConsentUrl = getConfigValue("MANIPAL_HEALTH_EXPRESS_CONSENT");
				setProgressVisible(true);
				loadRemoteContent(healthExpressConsentUrl);
			} else if (action.equals("LoadFCRConsent")) {
				String fcrConsentUrl = getConfigValue("MANIPAL_FCR_CONSENT");
				setProgressVisible(true);
				loadRemoteContent(fcrConsentUrl);
			} else if (action.equals("OpenComment")) {
				// Renders the "comment" extra directly, with no network request.
				webView.loadData(comment, "text/html", "utf-8");
			} else if (action.equals("attribution")) {
				String attributionUrl = getConfigValue("ATTRIBUTION_LINK_ANDROID");
				// Falls back to the built-in attribution link when the configuration has no value,
				// which getConfigValue reports as "".
				if (TextUtils.isEmpty(attributionUrl)) {
					attributionUrl = Constants.defaultAttributionLink;
				}
				loadRemoteContent(attributionUrl);
			}

		} else {
			placeholderLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

	}

	public void doBackPress(View v) {
		closeActivity();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		backPressAnim();
	}

	

	/**
	 * Looks up a configuration record by key and the fixed enterprise code, returning "" when
	 * there is no record or its value is null. An empty result makes new URL fail in
	 * makeHttpGetRequest, so the page loads as empty HTML.
	 */
	private static String getConfigValue(String key) {
		AccountConfiguration ac = new AccountConfiguration();

		ac = ac.getAccountConfigurationByCodeAndEnterpriseCode(key, Constants.enterpriseCode);
		if (ac != null && ac.getValue() != null) {
			return ac.getValue();
		} else {
			return "";
		}

	}

	/**
	 * Can be called from any thread, such as WebView callbacks; show and dismiss are posted to the
	 * UI thread, and the call is ignored when no dialog was created.
	 */
	private void setProgressVisible(final boolean visible) {

		if (progressDialog != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (visible) {
						progressDialog.show();
					} else {
						progressDialog.dismiss();
					}
				}
			});

		}

	}

	/**
	 * Blocking GET, so it must run off the main thread, as loadRemoteContent does. The body is
	 * returned only for HTTP 200. Any other status, and every caught exception, returns "", some
	 * of them silently.
	 */
	public String makeHttpGetRequest(String url) {
		URL urlObj;
		HttpsURLConnection con = null;
		int responseCode;
		String responseString = "";

		try {
			urlObj = new URL(url);
			con = DeviceUtilities.getHttpsUrlConnection(urlObj);
			con.setRequestMethod("GET");
			con.setUseCaches(false);
			responseCode = con.getResponseCode();
			System.out.println("GET Response Code :: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) { // success
				responseString = DeviceUtilities.convertStreamToString(con
						.getInputStream());
				System.out.println(responseString);
				return responseString;
			} else {
				System.out.println("GET request not worked");
			}
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (SSLHandshakeException s) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseString;

	}

	/**
	 * Each call starts its own thread. The fetched HTML is loaded with remoteUrl as base so
	 * relative links and resources resolve against the source. The progress shown earlier is
	 * dismissed by onPageFinished.
	 */
	private void loadRemoteContent(final String remoteUrl) {

		new Thread(new Runnable() {
			public void run() {
				final String value = makeHttpGetRequest(remoteUrl);
				WebViewActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// here we should update the value in the View
						// with the http request!, so move on the UI
						// Thread
						webView.loadDataWithBaseURL(remoteUrl, value,
								"text/html", "UTF-8", null);
					}
				});
			}
		}).start();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home item finishes without calling backPressAnim, so the default closing
		// transition plays.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnRight:

			// The constant-first equalsIgnoreCase calls tolerate a null update type.
			String updateType = ((CoreSystemContext) context).getUpdateType();
			if (action.equals("LoadWhatsNew")
					&& ("FORCE".equalsIgnoreCase(updateType) || "NORMAL".equalsIgnoreCase(updateType))) {
				try {
					// Opens the app's store entry through the market: scheme. If no activity
					// handles it, the web store page opens instead, and this screen stays open in
					// both cases.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ context.getPackageName())));
				}
			} else
				closeActivity();
			break;
		case R.id.btnLeft:
			// The left button is visible only for NORMAL updates under LoadWhatsNew, where it acts
			// as Skip and simply closes.
			if (action.equals("LoadWhatsNew")) {
				closeActivity();
			}
			break;
		default:
			break;
		}
	}
}
