/*
 * Wraps a Volley request whose body is decoded as text and handed to one success listener, with
 * optional form parameters and fixed headers. The constructors store the listener and parameter
 * map and set a thirty-second timeout with no retries. When sending, Volley calls getHeaders and
 * getParams. It then calls parseNetworkResponse off the main thread to decode the bytes and
 * deliverResponse to pass the string on. On failure, parseNetworkError replaces the error with one
 * whose message is the server's response body when one exists. Priority reads as NORMAL until
 * setPriority supplies another value.
 */
package com.selsadex.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class XtrAPIRequest extends Request<String> {
	
    private Response.Listener<String> responseListener;
    private HashMap<String, String> params;
    private Priority priority;

    public XtrAPIRequest(int method, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // An empty map rather than null lets getParams and getHeaders call size and isEmpty on
        // params without a null check.
        this(method, url, new HashMap<String, String>(), responseListener, errorListener);
    }

    public XtrAPIRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseListener = responseListener;
        this.params = params;
        // 30 second timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // The charset is taken from the response's Content-Type header, and the cache entry is
            // built from the response headers.
            result = Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        responseListener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
    	 // Lazily filled in, so a request whose priority was never set, or was set to null,
    	 // reports NORMAL.
    	 if (priority == null) {
             priority = Priority.NORMAL;
         }
    	return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
    //pass params
    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
    	params.size();
        return params;
    }
    //set the headers
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "apa");
        // With no parameters the request is labelled JSON; otherwise it uses Volley's form-encoded
        // body content type, matching how getParams is encoded.
        headers.put("Content-Type", params.isEmpty() ? "application/json" : getBodyContentType());
        
        return headers;
    }
    
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only errors that carry a response body are rewrapped, and the new error keeps just the
        // body text as its message, so the returned error no longer holds the status code or
        // network response.
        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
            volleyError = error;
        }

        return volleyError;
    }
}
