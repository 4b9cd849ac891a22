/*
 * Volley request that sends a JSON body and parses a JSON object reply, or can instead send a
 * multipart form upload. Attaching a file upload observer switches getHeaders, getBodyContentType
 * and getBody to the multipart entity. That entity is built from the observer's file plus each
 * top-level field of the JSON request body. Without an observer, the body and content type come
 * from the JsonRequest parent. Headers always carry the client type and, for a non-blank token,
 * the token as Authorization.
 */
package com.selsadex.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.selsadex.observer.XtrFileUploadObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class XtrJsonRequest extends JsonRequest<JSONObject> 
{    
	private Priority priority;
	private String token = "";
	/**
	 * Both constructors fill this from a non-null JSON request. Without one it stays "", so
	 * the multipart body holds only the file part.
	 */
	String requestBody = "";
	 // Upload Multipart Entity
    private String boundary = "xtremum";
    /**
     * There is one entity per request. buildMultipartEntity adds parts and none are ever removed,
     * so each call with a non-null observer appends the file and fields again.
     */
    private MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, 
              Charset.forName("UTF-8"));
    private boolean multipartEnabled = false;
    private XtrFileUploadObserver fileUploadObserver = null;
	private Response.Listener<JSONObject> successListener;
    
    public XtrJsonRequest(int method, String url, String token, 
    								JSONObject jsonRequest, Response.Listener<JSONObject> listener, 
                               											   Response.ErrorListener errorListener) 
    {
        // The parent keeps the JSON string as the non-multipart body, and null gives a request
        // without a body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        
        // Kept here because deliverResponse calls this listener directly.
        this.successListener = listener;
        if (jsonRequest != null) {
        	requestBody = jsonRequest.toString();
        }
        this.token = token;        
    }
    
    public XtrJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, 
            							    Response.ErrorListener errorListener) 
    {
        // This constructor leaves the token "", so no Authorization header is sent unless setToken
        // is called.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        
        this.successListener = listener;        
        if (jsonRequest != null) {
        	requestBody = jsonRequest.toString();
        }
               
    }        
    
    public void addXtrFileUploadObserver(XtrFileUploadObserver fileUploadObserver)
    {
    	this.fileUploadObserver = fileUploadObserver;
    	if(this.fileUploadObserver != null)
    	{
        	multipartEnabled = true;
        	// The entity is built at once from requestBody, so the JSON must already be set, which
        	// both constructors do.
        	buildMultipartEntity();
    	}
    	else{
    		// Turns multipart off, but parts already added stay in the entity.
    		multipartEnabled = false;
    	}            	
    }

    @Override
    public  String getBodyContentType() {
    	
        if(multipartEnabled)
        	return multipartEntity.getContentType().getValue();
        
        return super.getBodyContentType();
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
        	String jsonString =new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
        	// A reply that is not a JSON object, such as an array or an empty body, throws
        	// JSONException and reaches the error listener as a ParseError.
        	return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
    
    @Override
    protected void deliverResponse(JSONObject response) {
        successListener.onResponse(response);
    }    
    
    @Override
    public Priority getPriority() {
    	
      // A null priority is replaced with NORMAL and kept for later calls.
      if(priority == null)
        priority=Priority.NORMAL;
      return priority;     
    }
    
    public void setPriority(Priority priority) {
    	this.priority = priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("clientType", "apa");
    	if(!multipartEnabled)
			headers.put("Content-Type", "application/json");
		else
			headers.put("Content-Type", "multipart/form-data;boundary=" + boundary);
		
		if(token != null && token.trim().length() > 0)		
			headers.put("Authorization", token);
		return headers;
	}
    
    public void setToken(String token) {
		this.token = token;
	}
    
    // Adds the observer's file and every field of the JSON request body as parts
    public void buildMultipartEntity() 
    {        
         // This needs a non-null observer. The file part comes first, under the observer's part
         // name.
         ByteArrayBody fileBody = new ByteArrayBody(this.fileUploadObserver.getFileData(), this.fileUploadObserver.getFileNameWithExtension());
         this.multipartEntity.addPart(this.fileUploadObserver.getFILE_PART_NAME(), fileBody);
         JSONObject json;
         try {
	         json = new JSONObject(this.requestBody);
	         Iterator<String> nameItr = json.keys();
	         String dataKey;
	         String dataValue;
	         while(nameItr.hasNext()) 
	         {
	                dataKey = nameItr.next();
	                // getString turns numbers and booleans into text, so {"age":30} becomes a part
	                // named age with the value 30.
	                dataValue = json.getString(dataKey);
	                this.multipartEntity.addPart(dataKey, new StringBody(dataValue));
	            }
         }
         catch(UnsupportedEncodingException e)
         {
             VolleyLog.e("UnsupportedEncodingException");
         }
         catch(Exception j)
         {
        	 
         }
    }

    @Override
    public byte[] getBody() {
        if(multipartEnabled) 
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try 
            {
            	
                // The whole entity is written into memory on each call. On an IOException, the
                // bytes written so far are returned.
                multipartEntity.writeTo(bos);
            }
            catch (IOException e) 
            {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }

            return bos.toByteArray();
        } 
        
        return super.getBody();
    }
    
  
}
