package com.selsadex.controller;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Priority;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.SelsadexAPIError;
import com.selsadex.model.SessionManager;
import com.selsadex.model.XtrOfflineRequestHandler;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.observer.XtrSearchNotifier;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request handler over the APIs.
 */
public class XtrAPIRequestHandler {

	public interface XtrAPIResponseListener {
        public void onResponse(String responseObject,String responseTag);
        public void onError(VolleyError error);
    }
	
	public String tag = getClass().getName();
	private XtrAPIResponseListener responseListener = null;
	protected String apiAction = "";
	public Priority priority = Priority.NORMAL;
	private boolean offLineEnabled = false;
	private long key;
	private String className = "";
	private boolean isPrimaryKeyRequiredForGET = false;
	private String errorMessage;
	
	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private boolean isLoaderRequired =false;
	private String documentType = "document";
	private long timeoutSeconds = 1000;
	private XtrFileUploadObserver fileUploadObserver = null;
	public XtrSearchNotifier searchNotifier;
	public XtrObjectNotifyListener objectNotifyListener;
	public Action action;
	
	public JSONObject setAndGetJSONExtraParameter(JSONObject  jsonObject){
		return jsonObject;
	}
	public void addXtrObjectNotifyListener(XtrObjectNotifyListener objectNotifyListener){
		this.objectNotifyListener = objectNotifyListener; 
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void isPrimaryKeyRequiredForGET(boolean value){
		isPrimaryKeyRequiredForGET = value;
	}
	
	public void addXtrFileUploadObserver(XtrFileUploadObserver fileUploadObserver){
		this.fileUploadObserver = fileUploadObserver;
	}

	public long getKey() {
		return key;
	}
	
	public void setKey(long key) {
		this.key = key;
	}
	
	public boolean isOffLineEnabled() {
		return offLineEnabled;
	}

	public void setOffLineEnabled(boolean offLineEnabled) {
		this.offLineEnabled = offLineEnabled;
	}
	
	public void POST(final Context context,final JSONObject jsonObject,final String moduleName,final String objectName,final String actionName,
			final String query, final XtrAPIResponseListener responseListener) {
		createRequest(context,jsonObject, Request.Method.POST, getUrlPart(moduleName,objectName,actionName,query), tag, true, priority, responseListener);
	}
	public void setAction(Action action){
		this.action = action;
	}
	
	public void addSearchNotifyListener(final XtrSearchNotifier searchNotifier){
		this.searchNotifier = searchNotifier;
	}
	
	public void addXtrAPIResponseListener(final XtrAPIResponseListener responseListener){
		this.responseListener = responseListener;
	}
	/**
	 * This method will create a third party API request based on the parameters passed.
	 * @param context - Application context
	 * @param method - Method type (POST,PUT,GET,DELETE) 
	 * @param url - The URL part which is appended to the configured base URL
	 * @param tag - This is a tag which will distinguish the request between other so that we can cancel these separately
	 * @param responseListener - If any action has to be performed on response
	 */
	public static void createThirdPartyApiRequest(final Context context,final int method, String url, final String tag, final Priority priority, final XtrAPIResponseListener responseListener){
		String baseUrl = "";
		//Get the base url from the account configuration
		AccountConfiguration accountConfiguration = new AccountConfiguration();
		accountConfiguration = accountConfiguration.getAccountConfigurationByCodeAndAccountCode("QIKWELL_API_BASE_URL", "");
		if(null != accountConfiguration && accountConfiguration.getValue() != null){
			baseUrl = accountConfiguration.getValue();
			if(!baseUrl.contains("https"))
				baseUrl = baseUrl.replace("http", "https");
		}
		
		url = baseUrl + url;
		
		XtrAPIRequest request = new XtrAPIRequest(method,url,  new Listener<String>() {
	    	
	        @Override
	        public void onResponse(final String response) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (responseListener != null) {
							responseListener.onResponse(response, tag);
						}
					}
				}).start();
	        }
	    }, new Response.ErrorListener() {
	    	
            @Override
            public void onErrorResponse(VolleyError error) {
            	 if (responseListener != null) {
    				responseListener.onError(error);
                }
            }
        });
        
		request.setPriority(priority);
	    ((CoreSystemContext)context).addToRequestQueue(request,tag);
	}
	
	public static String createThirdPartySynchronusApiRequest(final Context context,final int method, final String url, final String tag, final Priority priority, final XtrAPIResponseListener responseListener){
		String responseString = "";
		RequestFuture<String> future = RequestFuture.newFuture();
		XtrAPIRequest request = new XtrAPIRequest(method,url,  future,future);
	    
		request.setPriority(priority);
	    ((CoreSystemContext)context).addToRequestQueue(request,tag);
		try {
			responseString = future.get();
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		}
		
		return responseString;
	}
	
	/**
	 * This method creates a request whose body is sent as an encoded URL parameter.
	 * @param context - Application context object
	 * @param jsonObject - Value of the URL parameter
	 * @param method - Method type (POST,PUT,GET,DELETE) 
	 * @param functionality - Name of the URL parameter, also passed back as the response tag
	 * @param moduleName - Service path of the request
	 * @param requestTag - This is a tag which will distinguish the request between other so that we can cancel these separately
	 * @param isTokenRequired - Token is required or not
	 * @param priority - Request priority order { Priority.LOW, Priority.HIGH, Priority.IMMEDIATE, Priority.NORMAL }
	 * @param responseListener - If any action has to be performed on response
	 */
	public static void createRequest(final Context context,final JSONObject jsonObject,final int method,final String functionality,final String moduleName,final String requestTag,final boolean isTokenRequired,final Priority priority, final XtrAPIResponseListener responseListener) {
	   
		final SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		String url = buildUrl(context, moduleName, functionality,jsonObject, isTokenRequired ? preferenceManager.getStringValue("TOKEN"):null);
		final XtrAPIRequest request = new XtrAPIRequest(method,url,  new Listener<String>() {
	    	
	        @Override
	        public void onResponse(final String response) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!"".equals(response)) {
							PrxLogger.i("TAG", "LOGGER, reponse = " + response);
							PrxLogger.i("TAG", "LOGGER, method name = " + functionality);
							try {
								
								JSONObject responseObj = new JSONObject(response);
								String msgToClient = responseObj.getString("msgToClient");
								final Resources resources = context.getResources();
								// Session expired case
								if (msgToClient.equals(resources.getString(R.string.sessionTimedOut))) {
									final CoreSystemContext coreSystemContext = (CoreSystemContext) context.getApplicationContext();
									
									coreSystemContext.cancelAllPendingRequests();
									
									// Validating the session in order to get the
									// new token.
									SessionManager.getSessionManagerInstance(context).validateSession(context, new Listener<JSONObject>() {
						
										@Override
										public void onResponse(JSONObject response) {
											try {
												String token = null;
												String reply = response.getString("reply");
												JSONObject replyJSONObj = new JSONObject(reply);
												String msgToClient = response.getString("msgToClient");
												
												if (msgToClient.equals(resources.getString(R.string.success))) {
							
													token = replyJSONObj.getString("token");
													PrxLogger.i("TOKEN", "token in if loop received");
													CoreSystemContext coreSystemContext = (CoreSystemContext) context.getApplicationContext();
													
													coreSystemContext.clearPatientDataMaps();
						
												} else {
													PrxLogger.i("TOKEN", "token in else loop = "+ token);
													token = null;
												}
						
												if (token != null && !token.equalsIgnoreCase("")) {
													preferenceManager.addStringValue("TOKEN", token.toString());
														try {
															preferenceManager.addStringValue("USERID", replyJSONObj.getString("userId").toString());
															preferenceManager.addStringValue("FIRSTNAME", replyJSONObj.getString("fname"));
															preferenceManager.addStringValue("LASTNAME", replyJSONObj.getString("lname"));
														} catch (NotFoundException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
														preferenceManager.commitChanges();
													
													// creating request again
													createRequest(context, jsonObject, method, functionality, moduleName,requestTag, isTokenRequired, priority, responseListener);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
									}
								}, null);
							} else if (msgToClient.equals(resources	.getString(R.string.success))|| msgToClient.equals(resources.getString(R.string.successwithresponse))|| msgToClient.equals(resources.getString(R.string.added))) {
													
									if (responseListener != null) {
										String responseString = "";
										
										if(responseObj.has("reply")){
										  responseString = responseObj.getString("reply");
										}
										responseListener.onResponse(responseString,functionality);
									}
								} else {
									SelsadexAPIError apiError = new SelsadexAPIError(msgToClient);
									responseListener.onError(apiError);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (responseListener != null)
									responseListener.onError(new VolleyError(e));
							}
						} else if (responseListener != null) {
							responseListener.onError(new VolleyError("empty reply"));
						}
					}
				}).start();
	        }
	    }, new Response.ErrorListener() {
	    	
            @Override
            public void onErrorResponse(VolleyError error) {
            	 if (responseListener != null) {
    				responseListener.onError(error);
                }
            }
        });
        
		request.setPriority(priority);
	    ((CoreSystemContext)context).addToRequestQueue(request,requestTag);
	}
	
	private static String buildUrl(Context context,
			String moduleName, String paramName,
			final JSONObject jsonObject, String sessionKey) {
		String url = context.getString(R.string.ipaddress)
				+ Constants.webServiceName + "/";
		url = url + moduleName;
		url = url + "?";
		try {
			if (sessionKey != null) {
					url = url + "token=" + sessionKey;
				if (jsonObject != null) {
					if (jsonObject.toString().equals("{}")) {
						url = url + "&" + paramName;
					} else {
						url = url + "&" + paramName + "="
								+ URLEncoder.encode(jsonObject.toString(),"UTF-8");
					}
				}
			} else if (jsonObject != null) {
				if (paramName.length() > 0) {
					url = url + "&" + paramName + "="
							+ URLEncoder.encode(jsonObject.toString(),"UTF-8");
				} else {
					url = url + "=" + URLEncoder.encode(jsonObject.toString(),"UTF-8");
				}
			}
		} catch (final UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * This method creates a request whose body is sent as a parameter map.
	 * @param context - Application context object
	 * @param jsonObject - This is the body of the request
	 * @param method - Method type (POST,PUT,GET,DELETE) 
	 * @param functionality - Name of the body parameter, also passed back as the response tag
	 * @param moduleName - Service path of the request
	 * @param requestTag - This is a tag which will distinguish the request between other so that we can cancel these separately
	 * @param isTokenRequired - Token is required or not
	 * @param priority - Request priority order { Priority.LOW, Priority.HIGH, Priority.IMMEDIATE, Priority.NORMAL }
	 * @param responseListener - If any action has to be performed on response
	 */
	public static void createRequestWithBody(final Context context,final JSONObject jsonObject,int method,final String functionality,final String moduleName,final String requestTag,final boolean isTokenRequired,final Priority priority, final XtrAPIResponseListener responseListener) {
	   
		final SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		String url = buildUrl(context, moduleName, functionality,null, isTokenRequired ? preferenceManager.getStringValue("TOKEN"):null);
		
		HashMap<String, String> mapparams = new HashMap<String, String>();
		
		mapparams.put(functionality, jsonObject.toString());
		JSONObject jsonMap = new JSONObject();
		try {
			jsonMap.put(functionality, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final XtrAPIRequest request = new XtrAPIRequest(method, url, mapparams,
				
				// Response document
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(final String response) {
						
						if (response != null) {
							PrxLogger.i("TAG", "LOGGER, reponse = " + response);
							PrxLogger.i("TAG", "LOGGER, method name = " + functionality);
							try {
								JSONObject responseObj = new JSONObject(response);
								String msgToClient = responseObj
										.getString("msgToClient");
								final Resources resources = context
										.getResources();
								// Session expired case
								if (msgToClient.equals(resources.getString(R.string.sessionTimedOut))) {
								
									PrxLogger.i("TAG", "SESSION, timedOut");
									final CoreSystemContext coreSystemContext = (CoreSystemContext) context
											.getApplicationContext();
									
									coreSystemContext.cancelAllPendingRequests();
									
									SessionManager.getSessionManagerInstance(context).validateSession(context, new Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {
											try {
											String token = null;
													String reply = response.getString("reply");
													JSONObject replyJSONObj = new JSONObject(reply);
													String msgToClient = response.getString("msgToClient");
													
													if (msgToClient.equals(resources.getString(R.string.success))) {
								
														token = replyJSONObj.getString("token");
														PrxLogger.i("TOKEN", "token in if loop received");
														CoreSystemContext coreSystemContext = (CoreSystemContext) context.getApplicationContext();
														
														coreSystemContext.clearPatientDataMaps();
							
													} else {
														PrxLogger.i("TOKEN", "token in else loop = "+ token);
														token = null;
													}
													if (token != null && !token.equalsIgnoreCase("")) {
														preferenceManager.addStringValue("TOKEN", token.toString());
														try {
															preferenceManager.addStringValue("USERID",
																	replyJSONObj.getString("userId").toString());
															preferenceManager.addStringValue("FIRSTNAME",
																	replyJSONObj.getString("fname"));
															preferenceManager.addStringValue("LASTNAME",
																	replyJSONObj.getString("lname"));
														} catch (NotFoundException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
														preferenceManager.commitChanges();
														// creating request again
														createRequestWithBody(context, jsonObject, method, functionality, moduleName,requestTag, isTokenRequired, priority, responseListener);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
										}
									}, null);

								} else if (msgToClient.equals(resources
										.getString(R.string.success))
										|| msgToClient
												.equals(resources
														.getString(R.string.successwithresponse))
												|| msgToClient.equals(resources
														.getString(R.string.added))) {
														if (responseListener != null) {
										
										String responseString = "";
										if(responseObj.has("reply")){
											  responseString = responseObj.getString("reply");
										}
										
										responseListener.onResponse(responseString,functionality);
									}
								}else if (msgToClient.equals(resources
										.getString(R.string.successwithduplicateentry))) {
									// a duplicate entry is neither a response nor an error
								}else {
									SelsadexAPIError apiError = new SelsadexAPIError(msgToClient);
									responseListener.onError(apiError);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (responseListener != null)
									responseListener.onError(new VolleyError(e));
							}
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						 if (responseListener != null) {
		    					responseListener.onError(error);
		                }
					}
				});
	
	        request.setPriority(priority);
		    ((CoreSystemContext)context).addToRequestQueue(request,requestTag);
	}
	
	/**
	 * This method creates a request and blocks until its reply is received.
	 * @param context - Application context object
	 * @param jsonObject - Value of the URL parameter
	 * @param method - Method type (POST,PUT,GET,DELETE) 
	 * @param functionality - Name of the URL parameter
	 * @param moduleName - Service path of the request
	 * @param requestTag - This is a tag which will distinguish the request between other so that we can cancel these separately
	 * @param isTokenRequired - Token is required or not
	 * @param priority - Request priority order { Priority.LOW, Priority.HIGH, Priority.IMMEDIATE, Priority.NORMAL }
	 * @return the reply, or an empty string if the request did not succeed
	 */
	public static String createSynchronousRequest(final Context context,final JSONObject jsonObject,int method,final String functionality,final String moduleName,final String requestTag,final boolean isTokenRequired,final Priority priority) {
	   
		String responseString = "";
		final SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		String url = buildUrl(context, moduleName, functionality,jsonObject, isTokenRequired ? preferenceManager.getStringValue("TOKEN"):null);
		
		RequestFuture<String> future = RequestFuture.newFuture();
		
		final XtrAPIRequest request = new XtrAPIRequest(method,  url, future,future);
		
		request.setPriority(priority);
	    ((CoreSystemContext)context).addToRequestQueue(request,requestTag);
	    try {
			String response = future.get(); // this will block
	    	if (!"".equals(response)) {
				PrxLogger.i("TAG", "LOGGER, reponse = " + response);
				PrxLogger.i("TAG", "LOGGER, method name = " + functionality);
				try {
					JSONObject responseObj = new JSONObject(response);
					String msgToClient = responseObj.getString("msgToClient");
					final Resources resources = context.getResources();
					if (msgToClient.equals(resources.getString(R.string.success))
									|| msgToClient.equals(resources.getString(R.string.successwithresponse))
									|| msgToClient.equals(resources.getString(R.string.added))) {
							   responseString = responseObj.getString("reply");
						}else {
						responseString = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		}
		
		return responseString;
	}
	/**
	 * This method will create an API request based on the parameters passed.
	 * @param context - Application context object
	 * @param jsonObject - This is the body of the request
	 * @param method - Method type (POST,PUT,GET,DELETE) 
	 * @param moduleName - URL part of the request
	 * @param functionality - This is a tag which will distinguish the request between other so that we can cancel these separately, also passed back as the response tag
	 * @param isTokenRequired - Token is required or not
	 * @param priority - Request priority order { Priority.LOW, Priority.HIGH, Priority.IMMEDIATE, Priority.NORMAL }
	 * @param responseListener - If any action has to be performed on response
	 */
	public void createRequest(final Context context,final JSONObject jsonObject,final int method,final String moduleName,final String functionality,final boolean isTokenRequired,final Priority priority, final XtrAPIResponseListener responseListener) {
	  
		final SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		
		String url = context.getString(R.string.ipaddress) + "XtrWS/services/"
				+ Constants.servicePrefix + moduleName;
		final XtrJsonRequest request = new XtrJsonRequest(method, url,jsonObject, new Listener<JSONObject>() {
	    	
	        @Override
	        public void onResponse(final JSONObject response) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							PrxLogger.i("TAG", "LOGGER, reponse = " + String.valueOf(response));
							PrxLogger.i("TAG", "LOGGER, response  = " + moduleName);
							try {
								JSONObject responseObj = response;
								String msgToClient = responseObj.getString("msgToClient");
								final Resources resources = context.getResources();
								// Session expired case
								if (msgToClient.equals(resources.getString(R.string.sessionTimedOut))) {
									final CoreSystemContext coreSystemContext = (CoreSystemContext) context.getApplicationContext();
									
									coreSystemContext.cancelAllPendingRequests();
									
									// Validating the session in order to get the
									// new token.
									SessionManager.getSessionManagerInstance(context).validateSession(context, new Listener<JSONObject>() {
						
										@Override
										public void onResponse(JSONObject response) {
											try {
												String token = null;
												String reply = response.getString("reply");
												JSONObject replyJSONObj = new JSONObject(reply);
												String msgToClient = response.getString("msgToClient");
												
												if (msgToClient.equals(resources.getString(R.string.success))) {
							
													token = replyJSONObj.getString("token");
													PrxLogger.i("TOKEN", "token in if loop received");
													CoreSystemContext coreSystemContext = (CoreSystemContext) context.getApplicationContext();
													
													coreSystemContext.clearPatientDataMaps();
						
												} else {
													PrxLogger.i("TOKEN", "token in else loop = "+ token);
													token = null;
												}
						
												if (token != null && !token.equalsIgnoreCase("")) {
													preferenceManager.addStringValue("TOKEN", token.toString());
														try {
															preferenceManager.addStringValue("USERID", replyJSONObj.getString("userId").toString());
															preferenceManager.addStringValue("FIRSTNAME", replyJSONObj.getString("fname"));
															preferenceManager.addStringValue("LASTNAME", replyJSONObj.getString("lname"));
														} catch (NotFoundException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
														preferenceManager.commitChanges();
													
													// creating request again
													createRequest(context, jsonObject, method, moduleName, functionality, isTokenRequired, priority, responseListener);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
									}
								}, null);
							} else if (msgToClient.equals(resources	.getString(R.string.success))|| msgToClient.equals(resources.getString(R.string.successwithresponse))|| msgToClient.equals(resources.getString(R.string.added))) {
													
									//Remove it from offline queue as the record is posted on server
									new XtrOfflineRequestHandler().deleteByRow("requestId='"+ getKey() + "'");
								
									if (responseListener != null) {
										String responseString = "";
										
										if(responseObj.has("reply")){
										  responseString = responseObj.getString("reply");
										}
										
										responseListener.onResponse(responseString,functionality);
									}
								} else {
									SelsadexAPIError apiError = new SelsadexAPIError(msgToClient);
									if(responseListener != null)
										responseListener.onError(apiError);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (responseListener != null)
									responseListener.onError(new VolleyError(e));
							}
						}
					}
				}).start();
	        }
	    }, new Response.ErrorListener() {
	    	
            @Override
            public void onErrorResponse(VolleyError error) {
            	 if (responseListener != null) {
    				responseListener.onError(error);
                }
            }
        });
        
		if(isTokenRequired)
			request.setToken(preferenceManager.getStringValue("TOKEN"));
		
		request.setPriority(priority);
		
		if(offLineEnabled){
			
			 try {
				 final XtrOfflineRequestHandler offlineHandler = new XtrOfflineRequestHandler();
				 offlineHandler.setBodyParameters(jsonObject.toString().getBytes());
				 offlineHandler.setUrlPart(moduleName.getBytes());
				 offlineHandler.setMethodType(method);
				 offlineHandler.setRequestId(getKey());
				 offlineHandler.setClassName(getClassName());
				 offlineHandler.deleteByRow("requestId='" + getKey() + "'");
				 offlineHandler.add();
				 
				 responseListener.onResponse("","");
					
			} catch (Exception e) {
				 PrxLogger.e(tag, e.getMessage());
			}
		}
		
		request.addXtrFileUploadObserver(this.fileUploadObserver);
		request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    ((CoreSystemContext)context).addToRequestQueue(request,functionality);
	}
	/**
	 * Perform the DELETE action for a given Business Object 
	 * @param context - Application context object
	 * @param xtrObject - Object on which the operation has to be performed
	 * @param module - Module of the object
	 * @param functinality - Business object name
	 * @param params - query or parameters which has to be sent 
	 */
	public void DELETE(Context context, XtrSQLWrapper xtrObject, String module, String functinality, String action, String params,XtrAPIResponseListener responseListener) {
		this.action =Action.DELETE;
		if(responseListener == null)
			responseListener = (XtrAPIResponseListener) this;
		
		String primaryKeyValue = xtrObject.getPrimaryKeyValue();
		String url = getUrlPart(module,functinality, action, null) + "/" + primaryKeyValue;
		
		if (!DeviceUtilities.isNullOrEmpty(params)) {
	    		url = url + "?" + params;
		}
		
		createRequest(context, null, Request.Method.DELETE, url,tag, true,Priority.HIGH,responseListener);
	}
	
	/**
	 * Perform the DELETE action for a given Business Object 
	 * @param context - Application context object
	 * @param module - Module of the object
	 * @param functinality - Business object name
	 * @param action - 
	 * @param params - query or parameters which has to be sent 
	 */
	public void DELETE(Context context, String module, String functinality,String action, String params,XtrAPIResponseListener responseListener) {
		this.action =Action.DELETE;
		
		if(responseListener == null)
			responseListener = (XtrAPIResponseListener) this;
		
		String url = getUrlPart(module,functinality, action,null);
		
		if (!DeviceUtilities.isNullOrEmpty(params)) {
				url = url + "?" + params;
		}
		
		createRequest(context, null, Request.Method.DELETE, url,tag, true,Priority.HIGH,responseListener);
	}
	
	public void GET(Context context,String module,String moduleObject,String action,final String params,XtrAPIResponseListener responseListener) {
		setOffLineEnabled(false);
		this.action =Action.GET;
		if(responseListener == null)
			responseListener = (XtrAPIResponseListener) this;
		
		createRequest(context, null, Request.Method.GET,getUrlPart(module,moduleObject, action,params),tag, true, priority, responseListener);
	}
	
	public void PUT(final Context context,final XtrSQLWrapper xtrObject,final JSONObject body,final String moduleName,final String functionalityName,final String action,final String params) {
		final XtrAPIResponseListener responseListener = (XtrAPIResponseListener) this;
		
		context.getApplicationContext();
		
		createRequest(context,body,Request.Method.PUT,getUrlPart(moduleName, functionalityName,action,params),tag, true,Priority.IMMEDIATE,responseListener);
	}
	public void PUT(final Context context,final String moduleName,final String Action,final String action,final String params,final JSONObject bodyParameters,final String methodName) {
		createRequest(context, bodyParameters, Request.Method.PUT,getUrlPart(moduleName, Action,action,params),methodName, true,Priority.IMMEDIATE,responseListener);
	}
	
	public void PUT(Context context,XtrSQLWrapper xtrObject,String moduleName,String methodName,String objectName,String params) {
		
		if(responseListener == null)
			responseListener = (XtrAPIResponseListener) this;
		
		JSONObject bodyParameters = null;
		if(xtrObject!=null){
			bodyParameters = xtrObject.getJson();
			setAndGetJSONExtraParameter(bodyParameters);
			if (xtrObject.getPrimaryKeyValue() != null && Long.parseLong(xtrObject.getPrimaryKeyValue()) > 0)
				setKey(Long.parseLong(xtrObject.getPrimaryKeyValue()));
			else
				bodyParameters.remove(xtrObject.getPrimaryKey());
			
			setClassName(this.getClass().getName());
		}
		
		context.getApplicationContext();
		
		String url = getUrlPart(moduleName, methodName,objectName,params);
		
		if(this.action == Action.UPDATE){
			if (xtrObject.getPrimaryKeyValue() != null
					&& Long.parseLong(xtrObject.getPrimaryKeyValue()) > 0) {
				url = url + "/" + xtrObject.getPrimaryKeyValue();
			}
		}else{
			setOffLineEnabled(false);
		}
		
		createRequest(context, bodyParameters, Request.Method.PUT,url,tag, true,Priority.IMMEDIATE,responseListener);
	}
	
	public String getClassName() {
		return this.className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
    
    public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public String getUrlPart(String moduleName,String moduleObject,String action,final String params) {
    	
    	String url = "";
    	
    	if(moduleName != null && moduleName.trim().length() > 0)
    		url = "/"+moduleName;
    	
    	if(moduleObject != null && moduleObject.trim().length() > 0)
    		url = url + "/"+moduleObject;
    	
    	if(getAPIAction() != null && getAPIAction().trim().length() > 0)
    		url = url + "/"+getAPIAction();
    	
    	if(getAPIActionValue() != null && getAPIActionValue().trim().length() > 0)
    		url = url + "/"+getAPIActionValue();
    	
    	if(action != null && action.trim().length() > 0)
    		url = url + "/"+action;
    	
    	if(params != null){
    		url = url + "?"+params;
    	}
    	
    	return url;
    }
    
    protected String getAPIAction(){
    	return apiAction;
    }
    
    protected String getAPIActionValue(){
    	return "";
    }
    
    public void setAPIAction(String apiAction){
    	this.apiAction = apiAction;
    }
    
	public static void createMapImageRequest(final Context context,final double latitude,
			final double longitude, final int width, final int height,Listener<Bitmap> responseListener,ErrorListener errorListener) {
	        
		final String url = "http://maps.google.com/maps/api/staticmap?center=" +
	    		  latitude + "," +
	    		  longitude + "&zoom=15&size=" + width + "x" + height + "&sensor=false&markers=color:red|"+latitude+","+longitude;
	    	
	    ImageRequest request = new ImageRequest(url, responseListener, width, height, null, errorListener);
	    
	    ((CoreSystemContext)context).addToRequestQueue(request,"Image");
	}
	
	/**
	 * This method will get called from the Application once we have the GCM message id
	 * @param context
	 * @param responseListener
	 */
	public static void registerGCMOnServer(Context context,XtrAPIResponseListener responseListener){
		JSONObject jsonObject = new JSONObject();
		try {
			SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
				jsonObject.put("deviceId", DeviceUtilities.generateDeviceId(context));
				jsonObject.put("pushDevice", preferenceManager.getStringValue("GCM_REG_ID"));
				jsonObject.put("enterpriseCode", Constants.enterpriseCode);
				jsonObject.put("userId", preferenceManager.getStringValue("USERID"));
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		
		final XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
		apiRequestHandler.setTag("push_device");
		apiRequestHandler.POST(context.getApplicationContext(), jsonObject, null, null, "push_device", null, responseListener);
	}
}
