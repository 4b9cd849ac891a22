/*
 * Turns errors from API calls into text for the user. The Object overload picks a branch by the
 * error's runtime type. For server and auth failures, getHttpErrorMessage reads the HTTP body for
 * a code. That code, like the message text of other Volley errors, goes through the String
 * overload, which maps known codes to fixed text. The String overload also reads the account
 * configuration store when the code is 1402, and no state is kept between calls.
 */
package com.selsadex.controller;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsadex.R;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.SelsadexAPIError;
import com.selsadex.utils.DeviceUtilities;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class XtrErrorHelper 
{
	/**
	 * Builds a user facing message for an API or Volley error.
	 * Timeouts yield an empty message.
	 */
	public static String getMessage(Object error, Context contex)
	{
		String message ="";
		// The branches are tested in this order, so a SelsadexAPIError is always handled before any
		// Volley type. Any object that matches none of them must be a VolleyError.
		if(error instanceof SelsadexAPIError)
		{
			// The API error carries its own text, so no code lookup is done.
			message = ((SelsadexAPIError) error).getXtrMessage();
		}
		else if(error instanceof TimeoutError)
		{
			
		}
		else if(error instanceof ServerError || error instanceof AuthFailureError)
		{
			// The status and body decide the code. A 401, 404 or 422 body like {"error":"1401"}
			// yields "You are not authorized to perform this action". A 500 yields "", which the
			// String overload turns into the default server message.
			message = getMessage(XtrErrorHelper.getHttpErrorMessage(error));
		}
		else if(error instanceof NetworkError || error instanceof NoConnectionError)
		{
			message = contex.getString(R.string.NoInternetConnection);
		}
		else
		{
            // The Volley message text is looked up as if it were a code, so any text that is not a
            // listed code gets the default server message.
            String XATrErrorCode=((VolleyError) error).getMessage();
            message = getMessage(XATrErrorCode);
        	if(message == null)
        	{
        		message = "";
        	}
		}		
		return message;
	}	
	
	/**
	 * Maps a server error code to a readable message.
	 */
    public static String getMessage(String xtremumErrorCode)
    {
        // This is the default for a null or unknown code, so the result is never null. Only the
        // first branch that matches a code is used.
        String message = "Error communicating with server.";
        if(xtremumErrorCode != null) {
			if (xtremumErrorCode.equals("1406")) {
				message = "Error communicating with server.";
			} else if (xtremumErrorCode.equals("1500")) {
				message = "Error communicating with server.";
			} else if (xtremumErrorCode.equals("1418")) {
				message = "Insufficent data.";
			} else if (xtremumErrorCode.equals("1400")) {
				message = "Please enter valid data";
			} else if (xtremumErrorCode.equals("1401")) {
				message = "You are not authorized to perform this action";
			} else if (xtremumErrorCode.equals("1716")) {
				message = "Already user exist.";
			} else if (xtremumErrorCode.equals("1406")) {
				message = "Error in parsing data.";
			} else if (xtremumErrorCode.equals("1418")) {
				message = "Insufficent data.";
			} else if (xtremumErrorCode.equals("1402")) {
				// The value is read from the account configuration as minutes, and a value of 60
				// or more is shown in whole hours.
				String timespan = AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCode("USER_ENABLE_TIME_SPAN");
				if((!DeviceUtilities.isNullOrEmpty(timespan)) && Integer.parseInt(timespan)>=60)
				{
					// Integer division drops the remainder: "120" gives 2 hours and "90" gives 1
					// hour.
					message = "We have temporarily locked your account after 3 invalid login attempts. Please try again after "+((Integer.parseInt(timespan))/60)+" hours";
				}
				else{
					// Below 60 the string is shown as stored, so "30" reads "30 minutes".
					message = "We have temporarily locked your account after 3 invalid login attempts. Please try again after " + timespan + " minutes";
				}
			} else if (xtremumErrorCode.equals("1702")) {
				message = "Account does not exist.";
			} else if (xtremumErrorCode.equals("1204")) {
				message = "There is no data to display.";
			} else if (xtremumErrorCode.equals("1713")) {
				message = "Already logged in.";
			}else if (xtremumErrorCode.equals("1718")) {
				message = "Email id is already registered with us, please use forgot password link to reset password.";
			} else if (xtremumErrorCode.equals("1404")) {
				message = "Method not found.";
			} else if (xtremumErrorCode.equals("1730")) {
				message = "User Already Exist.";
			} else if (xtremumErrorCode.equals("1403")) {
				message = "Please select correct user to import this ";
			} else if (xtremumErrorCode.equals("1719")) {
				message = "Username or password incorrect.";
			}else if (xtremumErrorCode.equals("1743")) {
				message = "Can not import health profile as patient's mobile number does not match with registered mobile in hospital";
			}else if (xtremumErrorCode.equals("1744")) {
				message = "Data already imported & updated in patient's profile";
			}else if (xtremumErrorCode.equals("1756")) {
				message = "We are processing your request, you will be notified when completed";
			}else if (xtremumErrorCode.equals("1757")) {
				message = "Import request limit exceeded";
			} else if (xtremumErrorCode.equals("1763")) {
				message = "Patient does not exist.";
			} else if (xtremumErrorCode.equals("1761")) {
				message = "Selected file type is not allowed.";
			}else if (xtremumErrorCode.equals("1762")) {
				message = "Selected file is too big.";
			}
		}
        return message;
   }
    
 // Reads the "error" entry of the JSON body for 401, 404 and 422 responses
 private static  String getHttpErrorMessage(Object error)
 {
     String xtrErrorCode ="";
	 // Both callers' inputs, ServerError and AuthFailureError, are VolleyError subclasses, so the
	 // cast holds for them.
	 VolleyError serverError = (VolleyError) error;
	 NetworkResponse response = serverError.networkResponse;
	 if(response != null) 
	 {
		 // Any other status, such as 500, returns "", which the String overload maps to the
		 // default message.
		 switch(response.statusCode)
	     {
		    
		    case 401:
		    case 404:
		    case 422:
			 
		    	try{
	         		// The body is decoded with the platform default charset, not one named in the
	         		// response headers.
	         		String genericMap = new String(response.data);
	         		Gson gson = new Gson();
	         		Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
	                
	         		// A body that is not a JSON object, for example an array, makes Gson throw,
	         		// and the catch below then falls back to the Volley message.
	         		Map<String, String> newMap = gson.fromJson(genericMap, typeOfHashMap);
	         		
	                if(newMap != null && newMap.containsKey("error"))
	         		{
	                	xtrErrorCode = newMap.get("error");
	         		}
	         		else
	         		{
	         			// Without an "error" entry the Volley message is used. It may be null,
	         			// which the String overload maps to the default message.
	         			xtrErrorCode = serverError.getMessage();
	         		}	
	              }
	         	 catch(Exception e)
	         	 {
	         		e.printStackTrace();
	         		xtrErrorCode = serverError.getMessage();
	         	 }
				 break;
				 
				 default:
					 xtrErrorCode = "";
			  }
	 }
	 else
	 {
		 // A missing response gives "", so the caller shows the default server message.
		 xtrErrorCode = "";
	 }		 
	 return xtrErrorCode;
 }
}
