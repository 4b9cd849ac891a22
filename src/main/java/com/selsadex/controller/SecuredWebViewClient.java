/*
 * Intercepts WebView requests whose URL starts with one fixed https prefix and loads them itself
 * over HttpsURLConnection; any other URL falls through to the default WebViewClient handling. The
 * constructor builds a TLS SSLContext from the trust managers that DeviceUtilities returns, and
 * fetchResponse applies it to each connection. The query field is shared state: while it is null
 * or empty every intercepted page is fetched by GET, otherwise its text is POSTed as the body. The
 * MIME type and charset for the WebView are parsed from the response's Content-Type header.
 */
package com.selsadex.controller;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsadex.PrxLogger;
import com.selsadex.utils.DeviceUtilities;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class SecuredWebViewClient extends WebViewClient {

    /**
     * Stays null if init throws, and fetchResponse then keeps the connection's default socket
     * factory.
     */
    private SSLContext ssl_ctx;
    /**
     * Applies to every intercepted URL until it is changed, so callers set it before a load and
     * clear it to go back to GET.
     */
    private String query;

    public SecuredWebViewClient() {

        TrustManager[] tm = DeviceUtilities.getTrustManager();
        try {

            ssl_ctx = SSLContext.getInstance("TLS");
            ssl_ctx.init(null, tm, null);
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        } catch (KeyManagementException e) {

            e.printStackTrace();
        }
    }

    /**
     * Only the URL is read from the request; its method and headers are not passed on to
     * fetchResponse.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        final String url = request.getUrl().toString();

        if (url.startsWith("https://www.clinic-portal.example/")) {

            return fetchResponse(request.getUrl());
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        if (url.startsWith("https://www.clinic-portal.example/")) {

            return fetchResponse(Uri.parse(url));
        }

        return super.shouldInterceptRequest(view, url);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Returns a response with a body stream only on HTTP 200; on a GET error status the header's
     * MIME type is still returned, but with a null stream.
     */
    private WebResourceResponse fetchResponse(Uri url) {

        InputStream inputStream = null;
        String encoding = "";
        String mime = "";

        try {

            URL obj = new URL(url.toString());
            // The cast holds because only URLs that passed the https prefix check reach this
            // method.
            HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
            if (ssl_ctx != null) {

                connection.setSSLSocketFactory(ssl_ctx.getSocketFactory());
            }

            // Without a query the page is fetched by GET, otherwise the query is POSTed
            if (TextUtils.isEmpty(this.query)) {

                connection.setRequestMethod("GET");
                connection.setUseCaches(false);

                int responseCode = connection.getResponseCode();
                System.out.println("GET Response Code :: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    inputStream = connection.getInputStream();
                } else {

                    System.out.println("GET request not worked");
                }

                // May be null, in which case the block below is skipped and the all-null fallback
                // response is returned.
                mime = connection.getContentType();
                // This value is overwritten with null or the charset below whenever mime is
                // non-null, so Content-Encoding never reaches the WebView.
                encoding = connection.getContentEncoding();
            } else {

                connection.setUseCaches(false);
                // The 60 second connect and read timeouts apply only to POST; GET uses the
                // connection defaults.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                byte[] postData = this.query.getBytes("UTF-8");

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int responseCode = connection.getResponseCode();
                System.out.println("POST Response Code :: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) { //success

                    inputStream = connection.getInputStream();
                    mime = connection.getContentType();
                    encoding = connection.getContentEncoding();
                } else {

                    // mime stays "" here, so a response with an empty MIME type and a null stream
                    // is returned.
                    System.out.println("POST request not worked");
                }
            }

            // Example: "text/html; charset=\"UTF-8\"" gives mime "text/html" and encoding "UTF-8";
            // with no charset parameter encoding stays null, and if there are several, the last
            // one wins.
            if (mime != null) {

                encoding = null;
                if (mime.contains(";")) {

                    String[] parts = mime.split(";");
                    mime = parts[0].trim();
                    for (int i = 1; i < parts.length; i++) {

                        String part = parts[i].trim();
                        if (part.toLowerCase().startsWith("charset=")) {

                            encoding = part.substring(8).replace("\"", "").trim();
                        }
                    }
                }

                return new WebResourceResponse(mime, encoding, inputStream);
            }
        } catch (SSLHandshakeException e) {

            PrxLogger.e("TAG", "SSLHandshakeException e = " + e);
        } catch (Exception e) {

            PrxLogger.e("TAG", "Exception e = " + e);
        }
        // A non-null response is returned even on failure, so the WebView gets an empty response
        // in place of loading the URL itself.
        return new WebResourceResponse(null, null, null);
    }
}
