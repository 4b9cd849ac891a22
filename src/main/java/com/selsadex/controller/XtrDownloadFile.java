/*
 * Downloads a file's bytes over HTTPS on a background thread and passes them, with the file id, to
 * an XtrFileDownloadObserver. One entry point fetches a given URL with no credentials. The other
 * builds a document URL from the server address, versionId, owner id and document id, and sends
 * the stored TOKEN preference as Authorization. Both go through downloadBytes, which returns null
 * on a non-200 status or an I/O failure, so observers receive null in those cases.
 */
package com.selsadex.controller;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class XtrDownloadFile extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener {

	/**
	 * Each download call stores its observer here, but the worker threads notify the observer
	 * passed in as the argument.
	 */
	XtrFileDownloadObserver observer;

	String fileType = "file";

	public void addXtrFileDownloadObserver(XtrFileDownloadObserver observer) {

		this.observer = observer;

	}

	public void downLoadFileByS3URL(final Context context, final String fileId, final String url,
			final XtrFileDownloadObserver observer) {

		this.observer = observer;
		new Thread(new Runnable() {

			public void run() {
				// The token is null, so no Authorization or clientType header is sent.
				byte[] downloadedBytes = downloadBytes(url, null);
				// The notification runs on the worker thread, not the main thread.
				if (observer != null) {

					observer.notifyFileData(downloadedBytes, fileId);

				}
			}
		}).start();
	}
    
    /**
     * Returns null when TLS setup fails, and downloadBytes then keeps the connection's default
     * socket factory.
     */
    private static SSLContext createSslContext() {
        TrustManager[] trustManagers = DeviceUtilities.getTrustManager();
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, null);
            return context;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static byte[] downloadBytes(String urlString, String authToken) {

        URL url = null;
        HttpsURLConnection conn = null;
        byte[] downloadedBytes = null;

        InputStream is = null;
        try {

            url = new URL(urlString);

            // The cast limits this method to https URLs.
            conn = (HttpsURLConnection) url.openConnection();
            SSLContext context = createSslContext();
            if (context != null) {
                conn.setSSLSocketFactory(context.getSocketFactory());
            }

            conn.setRequestMethod("GET");

            // Both headers are sent only for a non-empty token.
            if (!TextUtils.isEmpty(authToken)) {

                conn.setRequestProperty("Authorization", authToken);
                conn.setRequestProperty("clientType", "apa");
            }

            conn.setUseCaches(false);

            // Any other status skips reading the body and returns null.
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in chunks of up to 4096 bytes until read returns -1 at end of stream.
                byte[] byteChunk = new byte[4096];
                int n;
                while ((n = is.read(byteChunk)) != -1) {
                    baos.write(byteChunk, 0, n);
                }
                downloadedBytes = baos.toByteArray();
                if (is != null) {
                    is.close();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return downloadedBytes;
    }

	public void downLoadFileByFileId(final Context context, final String fileId, final String ownerId,
			final String documentId, final XtrFileDownloadObserver observer) {

		this.observer = observer;

		// With versionId v1, ownerId 7 and documentId 42, this gives the ipaddress resource
		// followed by "XtrWS/services/v1/document/7/42".
		final String URL = context.getString(R.string.ipaddress) + "XtrWS/services/" + Constants.versionId + "/document/" + ownerId
				+ "/" + documentId;
		new Thread(new Runnable() {
			public void run() {
				// The token is read on the worker thread when the download starts, not when this
				// method is called.
				String token = SharedPreferenceManager.getPreferenceManagerInstance(context)
						.getStringValue("TOKEN");
				byte[] downloadedBytes = downloadBytes(URL, token);

				if (observer != null) {
					observer.notifyFileData(downloadedBytes, fileId);
				}
			}
		}).start();
	}

	@Override
	public void onResponse(String responseString, String methodName) {

		// Only sets the inherited action field to GET; the response body is not used.
		action = Action.GET;

	}

	@Override
	public void onError(VolleyError error) {

	}

}
