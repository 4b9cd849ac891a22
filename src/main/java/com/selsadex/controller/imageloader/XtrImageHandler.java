package com.selsadex.controller.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrImageRequest;
import com.selsadex.model.Constants;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * XtrImageHandler loads images from the server or from a URL and hands them
 * to an {@link ImageLoaderListener}.
 *
 */
public class XtrImageHandler extends XtrAPIRequestHandler {
    public static String className2;
    private static XtrImageHandler instance = null;

    static {
        // Simple class name, passed by the server-path GET_IMAGE as the queue tag for its
        // requests, so they can be found in the queue by that tag.
        className2 = XtrImageHandler.class.getSimpleName();
    }

    /**
     * Gets the single instance of XtrImageHandler.
     *
     * @return single instance of XtrImageHandler
     */
    public static XtrImageHandler getInstance() {
        // Created on first use and reused afterwards; the instance is only needed for the
        // inherited getUrlPart.
        if (instance == null) {
            instance = new XtrImageHandler();
        }
        return instance;
    }

    /**
     * Gets the Bitmap
     *
     * @param moduleName     current module name
     * @param itemId         current item id
     * @param fileExtention  file extension part of the url
     * @param remoteFileName name of remote file
     * @param loaderView     imageView where to load the image
     */
    public static void GET_IMAGE(Context context, String moduleName,
                                 String itemId, String fileExtention, String remoteFileName,
                                 ImageView loaderView, Object responsetag, ImageLoaderListener listner) {
        Request.Priority prority = Request.Priority.IMMEDIATE;
        // The server path is built by the inherited getUrlPart from module, item, extension and
        // file name, then resolved against the configured server in getImage.
        getImage(context, 0, getInstance().getUrlPart(
                        moduleName, itemId, fileExtention, remoteFileName),
                className2, true, prority, loaderView, responsetag, listner);
    }

    /**
     * Gets the Bitmap
     *
     * @param filePath   URL of image
     * @param loaderView imageView where to load the image
     */
    public static void GET_IMAGE(Context context, String filePath,
                                 ImageView loaderView, Object responsetag, ImageLoaderListener listner) {
        Request.Priority prority = Request.Priority.IMMEDIATE;
        getImageByURL(context, filePath, loaderView, listner, responsetag);
    }

    /**
     * Gets the image.
     *
     * @param reqtype        the reqtype value
     * @param urlPart        the url part to make request
     * @param className      request tag
     * @param having_Token   the having_ token in request
     * @param prority        the prority
     * @param listItem       the image view passed back to the listener
     * @param responseTag the tag object passed back to the listener
     */

    public static void getImage(Context context, int reqtype, String urlPart,
                                String className, boolean having_Token, Request.Priority prority,
                                final ImageView listItem, final Object responseTag,
                                final ImageLoaderListener listner) {
        SharedPreferenceManager preferenceManagerInstance = SharedPreferenceManager
                .getPreferenceManagerInstance(context);
        // No separator is inserted before "XtrWS", so the ipaddress string resource has to end
        // with one.
        String URL = context.getString(R.string.ipaddress)
                + "XtrWS/services/"
                + Constants.blankU
                + urlPart;
        // The token is read once when the request is built; a token stored later does not reach a
        // request already queued.
        final String Token = preferenceManagerInstance
                .getStringValue("TOKEN");

        final XtrImageRequest request = new XtrImageRequest(

                URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The buffer stays null when no bitmap came back, and the listener is still called
                // with a null body.
                byte[] buffer = null;
                if (response != null) {
                    // Initial capacity of one byte per pixel is only a size hint, e.g. 200x100
                    // gives 20,000 bytes; the stream grows as needed.
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                            response.getWidth() * response.getHeight());
                    // Recompressed as JPEG at quality 50, so the bytes handed on are lossy and
                    // carry no alpha channel.
                    response.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                    buffer = outStream.toByteArray();
                }

                // Only a successful response reaches the listener; on error the failure is only
                // logged, and imageLoaded is never called.
                listner.imageLoaded(listItem, buffer, responseTag);
            }
        }, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PrxLogger.e("Error", "" + error);
            }
        });
        request.setToken(Token);
        // 1000 seconds gives a 1,000,000 ms timeout; one retry with multiplier 1.0 allows two
        // attempts, both with the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS
                .toMillis(1000), // timeOut time
                1, // retryCount
                1.0f)); // backoff multiplier
        ((CoreSystemContext) context).addToRequestQueue(request, className);
    }

    /**
     * Loads an absolute URL with plain Volley: no server prefix and no token, tagged
     * "GET_IMAGE_BYURL".
     */
    public static void getImageByURL(Context context, String actual_url,
                                     final ImageView listItem, final ImageLoaderListener listner,
                                     final Object responseTag) {
        ImageRequest request = new ImageRequest(actual_url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        byte[] buffer = null;
                        if (response != null) {
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                                    response.getWidth() * response.getHeight());
                            // PNG is lossless, so the quality value 50 has no effect here.
                            response.compress(Bitmap.CompressFormat.PNG, 50, outStream);
                            buffer = outStream.toByteArray();

                        }
                        listner.imageLoaded(listItem, buffer, responseTag);

                    }
                }, 0, // Image width
                0, // Image height
                null, // Image scale type
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PrxLogger.e("Error", "" + error);
                    }
                });

        ((CoreSystemContext) context).addToRequestQueue(request,
                "GET_IMAGE_BYURL");
    }

    /**
     * listItem and the tag object come back exactly as given to the request, so the caller can
     * match each result to its view.
     */
    public interface ImageLoaderListener {
        public void imageLoaded(ImageView listItem, byte[] body,
                                Object response);
    }
}
