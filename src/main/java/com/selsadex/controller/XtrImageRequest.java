/*
 * Volley image request that adds a client type header and, when a token is set, an Authorization
 * header. It runs at IMMEDIATE priority unless changed.
 */
package com.selsadex.controller;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class XtrImageRequest extends ImageRequest
{
    String token;
	private Priority priority = Priority.IMMEDIATE;
	
    // The decode config argument is not passed on; the default config is used
    public XtrImageRequest( String url, Response.Listener<Bitmap> listener, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) 
    {
        // A width and height of zero leave Volley to decode the image at its full size.
        super(url, listener, 0, 0, null, errorListener);        
    }
    
    @Override
    public Priority getPriority() {
    	
      // The request queue uses this value to order pending requests.
      return priority;     
    }
    
    public void setPriority(Priority priority) {
    	this.priority = priority;
    }	
	
	public void setToken(String token)
    {
    	this.token = token;
    }
	
    @Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();	
		
		headers.put("clientType", "apa");
		
		// A null, empty or all-space token adds no Authorization header. Otherwise the token is
		// sent as given, with no prefix.
		if(token != null && token.trim().length() > 0)		
			headers.put("Authorization", token);
		return headers;
	}
	
}
