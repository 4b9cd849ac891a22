/*
 * Handles the user session: login, logout, password reset and silent re-login against a web
 * service, mirroring each login reply into SharedPreferenceManager and wiping stored data on
 * logout. One lazily created instance, from getSessionManagerInstance, shares the preferences, the
 * context from its first call, authToken and the logout progressDialog across calls. logIn and
 * validateSession both send the request built by createLoginRequest, but only logIn's own listener
 * writes authToken and preferences. logOut clears data only after the server answers successfully,
 * while clearSessionData does the same cleanup at once, without a server call.
 */
package com.selsadex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.IntentCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.XtrCrypto;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.controller.XtrJsonRequest;
import com.selsadex.controller.reminder.XtrAlarmManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager
{
	/**
	 * The single shared instance, created on the first getSessionManagerInstance call and kept for
	 * the process afterwards.
	 */
	public static SessionManager sessionManagerInstance;
	private final static String logTag = SessionManager.class.getSimpleName();
	/**
	 * Last path segments of the login and logout URLs, appended after "/user/".
	 */
	private String loginMethod = "login";
	private String logoutMethod = "logout";
	/**
	 * Method names handed to XtrAPIRequestHandler.createRequest; resetPassword uses
	 * forgotPasswordMethod.
	 */
	private static String forgotPasswordMethod = "forgotPassword";
	private static String resetUserPasswordMethod = "resetUserPassword";
	private static String getFamilyListMethod = "getFamilyListWithDetails";
	public static boolean isSessionActive = false;
	/**
	 * Created only by logOut and closed through dismissProgressDialog, so it stays null until the
	 * first logout.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Assigned from the "token" field on a successful logIn reply and set to null on a rejected
	 * one; validateSession hands out this value.
	 */
	public String authToken;
	private SharedPreferenceManager preferences;
	private Context context;
	/**
	 * Whether the login reply's userId equals the stored USERID; it is set and read within the
	 * same logIn callback.
	 */
	private boolean sameUser;

	
	/**
	 * Leaves preferences and context null, so methods that read either of them cannot be used on
	 * an instance built this way.
	 */
	public SessionManager()
	{
		
	}
	
	public SessionManager(Context context)
	{
		super();
		preferences = SharedPreferenceManager.getPreferenceManagerInstance(context);
		this.context = context;
	}
	
	/**
	 * Lazy creation without synchronization; the context given on the first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static SessionManager getSessionManagerInstance(Context context)
	{
		if(sessionManagerInstance == null)
			sessionManagerInstance = new SessionManager(context);
		return sessionManagerInstance;
	}
	
	/**
	 * Executes the login api. As Login API is asynchronous in nature, an object of activity is expected to know 
	 * the status of request i.e. SUCCESS or FAILED 
	 * @param username login username
	 * @param password login password
	 */
	public void logIn(final Activity activity, final ProgressBar progressBar, final String username, final String password)
	{
		// The application context must be a CoreSystemContext, since it is cast to one to queue
		// the request and reset request state.
		final Context appContext = activity.getApplicationContext();
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		
		// The response is handled asynchronously; the caller learns the outcome only through the
		// screen this callback opens or the toast it shows.
		XtrJsonRequest request = createLoginRequest(activity, username, password, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					// Stays true unless the reply carries isCellPhoneVerified=false, so an older
					// reply without that field skips the OTP screen.
					boolean phoneVerified = true;
					// Success is decided by comparing msgToClient with the R.string.success
					// resource text; any other text is treated as a rejected login.
					if(response.getString("msgToClient").equals(appContext.getResources().getString(R.string.success)))
					{
						if (activity != null)
						{
							// Closing the login screen is posted to the UI thread before the reply
							// is parsed, so it happens even if parsing fails later.
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (progressBar != null)
										progressBar.setVisibility(View.GONE);
									
									activity.finish();
								}
							});
						}
						
						String replyObject = response.getString("reply");
						// The "reply" field holds JSON as a string, so it is parsed a second time
						// to reach token, userId and the other fields.
						JSONObject reply = new JSONObject(replyObject);
						authToken = reply.getString("token");
						PrxLogger.e("response", "login response received");
						((CoreSystemContext) appContext).setCancelAllRequests(false);

						((CoreSystemContext) appContext.getApplicationContext()).clearPatientDataMaps();
						// The token is committed to preferences together with the user fields by
						// the commitChanges call further down.
						preferences.addStringValue("TOKEN", authToken.toString());
						try
						{
							// A non-numeric userId throws NumberFormatException, which the inner
							// catches don't handle; it reaches the outer catch and shows the
							// generic error toast.
							int userId = Integer.parseInt(reply.getString("userId"));
							PrxLogger.e("personId", "person id after login = " + Integer.parseInt(reply.getString("personId")));
							PrxLogger.e("userId", "user id after login = " + userId);

							String user = preferences.getStringValue("USERID");
							// USERID is absent before the first login, so 0 is used, e.g. stored
							// "42" and reply "42" give sameUser true, while stored "42" and reply
							// "57" give false and local Member records are cleared.
							int oldUserId = user != null ? Integer.parseInt(user) : 0;
							if(userId == oldUserId)
								sameUser = true;
							else
								sameUser = false;
							
							if(!sameUser)
							{
								Member mem = new  Member();
								mem.deleteAllRecord();
							}
							
							// Optional fields are stored only when present, so values from an
							// earlier login remain otherwise.
							if(reply.has("isCellPhoneVerified"))
							{
								phoneVerified = reply.getBoolean("isCellPhoneVerified");
								preferences.setBooleanValue("IS_PHONE_VERIFIED", phoneVerified);
							}
							
							if(reply.has("isEmailVerified"))
							{
								preferences.setBooleanValue("IS_EMAIL_VERIFIED", reply.getBoolean("isEmailVerified"));
							}
							
							// isRegistrationPartial, userId and personId are required: a missing
							// one throws JSONException, which skips every later write, including
							// commitChanges and storePass.
							preferences.setBooleanValue("IS_REGISTERPARTIAL", reply.getBoolean("isRegistrationPartial"));
							preferences.addStringValue("USERID", (reply.getString("userId")).toString());
							preferences.addStringValue("PERSONID", (reply.getString("personId")).toString());
							preferences.addStringValue("USER_NAME", username);
							if(reply.has("fname"))
								preferences.addStringValue("FIRSTNAME", reply.getString("fname"));
							if(reply.has("lname"))
								preferences.addStringValue("LASTNAME", reply.getString("lname"));
							if(reply.has("personalCellPhone"))
								preferences.addStringValue("USER_PHONE", reply.getString("personalCellPhone"));
							if (reply.has("personalEmail")) {
								preferences.addStringValue("USER_EMAIL", reply.getString("personalEmail"));
							}
							if(reply.has("accountId"))
								preferences.addStringValue("ACCOUNT_ID", reply.getString("accountId"));
							if(reply.has("doctorId")) {
								preferences.addStringValue("DOCTOR_ID", reply.getString("doctorId"));
							}
							if(reply.has("roles")) {
								preferences.addStringValue("DOCTOR_ROLES", reply.getString("roles"));
							}
							if(reply.has("specializationId")) {
								preferences.addStringValue("SPECIALIZATION_ID", reply.getString("specializationId"));
							}
							// storePass keeps the password for validateSession, which rebuilds the
							// login request from USER_NAME and the stored password.
							preferences.commitChanges();
							preferences.storePass(password);
						}
						catch (Resources.NotFoundException e)
						{
							e.printStackTrace();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						// For a different user, the cached family list is reset and reloaded, and
						// the social profile keys left from the previous user are cleared.
						if(!sameUser)
						{
							((CoreSystemContext) context).setFamilyMemberList(null);
							((CoreSystemContext) context).getFamilyMemberList(context);
							
							preferences.addStringValue("socialuserID", null);
							preferences.addStringValue("socialUserFName", null );
							preferences.addStringValue("socialUserLName", null);
							preferences.addStringValue("socialuserGender", null);
							preferences.addStringValue("socialuserDOB", null);
							preferences.addStringValue("socialuserEmail",null);
							preferences.commitChanges();
							Member mem = new  Member();
							mem.deleteAllRecord();
						}
						
						// Defaults to false when the reply has no resetPassword field.
						boolean resetPassword = reply.has("resetPassword") ? reply.getBoolean("resetPassword") : false;

						final int REQ_PICK_FAMILY_MEMBER = Constants.pickFamilyMemberRequestCode;
						
						// In case of Selsadex Connect, going to home directly
						if (context.getPackageName().equalsIgnoreCase("com.selsadex.praxifyconnect"))
						{
							// Under the package name checked above, login goes straight to that
							// build's home screen, skipping the phone and password checks in the
							// other branch.
							Class<?> masterScreenClass = null;
							try
							{
								masterScreenClass = Class.forName("com.selsadex.praxifyconnect.ui.HomeActivity");
							}
							catch (ClassNotFoundException e)
							{
								e.printStackTrace();
							}
							Intent intent = new Intent(context, masterScreenClass);
							activity.startActivity(intent);
							activity.finish();
						}
						else
						{
							try
							{
								// Order of precedence: an unverified phone goes to OTP setup
								// first, then a required password reset, and only then the main
								// screen.
								if(!phoneVerified)
								{
									Class<?> otpActivity = Class.forName("com.selsadex.xtremum" + ".SetOTPActivity");
									Intent intent = new Intent(context, otpActivity);
									intent.putExtra("from", "Login");
									intent.putExtra("stagingType", "ACT_MOB");
									activity.startActivity(intent);
								}
								else if(resetPassword)
								{
									Class<?> setPassword = Class.forName("com.selsadex.xtremum" + ".SetPasswordActivity");
									Intent intent = new Intent(context, setPassword);
									activity.startActivity(intent);
								}
								else
								{
									Class<?> masterScreenClass = Class.forName("com.selsadex.xtremum" + ".XtrMasterScreen");
									Intent intent = new Intent(context, masterScreenClass);
									intent.getComponent();
									// CLEAR_TOP with NEW_TASK drops activities above the main
									// screen if it is already in the task.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							}
							catch (ClassNotFoundException e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// A rejected login clears any earlier token and shows the message
						// XtrErrorHelper maps from msgToClient.
						PrxLogger.i("TOKEN", "token in else loop = " + (authToken != null));
						authToken = null;
						Toast.makeText(context, XtrErrorHelper.getMessage(response.getString("msgToClient")),
								Toast.LENGTH_LONG).show();
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					// A reply without a field that this login needs ends here: the user is told.
					e.printStackTrace();
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					// A null message makes XtrErrorHelper choose its default text.
					Toast.makeText(appContext, XtrErrorHelper.getMessage((String) null), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Transport or HTTP failures end here; authToken and preferences stay untouched.
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				Toast.makeText(appContext, XtrErrorHelper.getMessage(error, appContext), Toast.LENGTH_LONG).show();
			}
		});

		((CoreSystemContext) appContext).addToRequestQueue(request, logTag);
	}


	/**
	 * @param username login username
	 * @param password login password
	 * @return XtrJsonRequest request created of type Login 
	 */
	public XtrJsonRequest createLoginRequest(Context context, String username, String password, Response.Listener<JSONObject> listener, Response.ErrorListener error)
	{
		// DEVICE_ID and GCM_REG_ID come from preferences and may be null if never stored.
		JSONObject params = new JSONObject();
		String deviceId = preferences.getStringValue("DEVICE_ID");
		String gcmRegID = preferences.getStringValue("GCM_REG_ID");
		String urlUserLogin = "";
		try
		{
			params.put("userName", username);
			params.put("password", password);
			params.put("pushDeviceId", gcmRegID);
			params.put("deviceId", deviceId);

			// URL is the ipaddress resource followed by XtrWS/services/, Constants.apiServiceName,
			// /user/ and loginMethod.
			urlUserLogin = context.getResources().getString(R.string.ipaddress)
					+ "XtrWS/services/"
					+ Constants.apiServiceName
					+ "/user/"
					+ loginMethod;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		// If building the parameters or reading the resource fails, the request is still created,
		// with the URL left empty.
		XtrJsonRequest request = new XtrJsonRequest(Request.Method.POST, urlUserLogin, params, listener, error);
		// IMMEDIATE priority lets the login request go ahead of requests already queued at lower
		// priority.
		request.setPriority(Request.Priority.IMMEDIATE);
		return request;
	}

	/**
	 * Builds a restart intent for the package's splash activity; makeRestartActivityTask clears
	 * the task so that activity becomes its root, and the "from" extra tells it this came from
	 * logout.
	 */
	private void restartApp(Activity activity) throws ClassNotFoundException
	{
		String className = context.getPackageName() + ".SplashScreenForManipal";
		Class<?> splash = Class.forName(className);
		Intent intent = IntentCompat.makeRestartActivityTask(new Intent(context, splash).getComponent());
		intent.putExtra("from", "Logout");
		activity.startActivity(intent);
	}
	
	/**
	 * Shows a blocking dialog, posts a logout request with the push device id, and wipes the
	 * session only when the server answers successfully; on an error response only the dialog is
	 * closed and all stored data stays.
	 */
	public void logOut(final Activity activity, ProgressBar progressBar)
	{
		final Context appContext = activity.getApplicationContext();

		if (activity != null)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(context.getResources().getString(R.string.please_wait));
			progressDialog.setMessage(context.getResources().getString(R.string.LoggingOut));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			// Not cancellable, so the user cannot leave the screen while the request is pending.
			progressDialog.show();
		}

		try
		{
			String gcmRegID = preferences.getStringValue("GCM_REG_ID");
			JSONObject params = new JSONObject();
			params.put("pushDeviceId", gcmRegID);
			final String urlUserLogout = appContext.getResources().getString(R.string.ipaddress)
					+ "XtrWS/services/"
					+ Constants.apiServiceName
					+ "/user/"
					+ logoutMethod;
			XtrJsonRequest request = new XtrJsonRequest(Request.Method.POST, urlUserLogout, params, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					PrxLogger.i("Tag", "SESSION, Logged out successfully");
					dismissProgressDialog(activity);
					
					// The crypto secret key is reset before any stored record is touched.
					XtrCrypto.resetSecretKey();
					
					preferences.setBooleanValue("ENABLE_ALL_REMINDER", false);
					preferences.commitChanges();
					
					((CoreSystemContext) appContext).setCancelAllRequests(true);
					((CoreSystemContext) appContext).cancelAllPendingRequests();
					((CoreSystemContext) appContext).clearPatientDataMaps();
					
					// To clear secure user data
					preferences.addStringValue("TOKEN", null);
					preferences.addStringValue("LOGIN_TYPE", null);

					preferences.setBooleanValue("IS_REGISTERPARTIAL", false);
					// IS_EMAIL_VERIFIED is restored to true, not removed.
					preferences.setBooleanValue("IS_EMAIL_VERIFIED", true);
					preferences.addStringValue("FIRSTNAME", null);
					preferences.addStringValue("LASTNAME", null);
					preferences.addStringValue("USER_PHONE", null);
					preferences.addStringValue("location_id", null);
					preferences.commitChanges();
					
					((CoreSystemContext)context).setFamilyMemberList(null);
					
					// Each model type's deleteAllRecord is called in turn; reminder alarms are
					// cancelled before the Reminder and ReminderTime records are deleted.
					Member mem = new Member();
					mem.deleteAllRecord();
					new CareTeam().deleteAllRecord();
					XtrAlarmManager.getMyAlarmManagerInstance(appContext).cancelAllReminders();
					new Reminder().deleteAllRecord();
					new ReminderTime().deleteAllRecord();
					new PushNotification().deleteAllRecord();
					new ObjectAttachment().deleteAllRecord();
					new PatientAllergy().deleteAllRecord();
					new PatientAppointment().deleteAllRecord();
					new PatientDaySchedule().deleteAllRecord();
					new PatientDocument().deleteAllRecord();
					new PatientImaging().deleteAllRecord();
					new PatientImagingReport().deleteAllRecord();
					new PatientImagingTextReport().deleteAllRecord();
					new PatientLabtest().deleteAllRecord();
					new PatientLabtestReport().deleteAllRecord();
					new PatientLabtestResult().deleteAllRecord();
					new PatientMRN().deleteAllRecord();
					new PatientMedication().deleteAllRecord();
					new PatientProblem().deleteAllRecord();
					new PatientTestPackage().deleteAllRecord();
					new PatientTestPackageReport().deleteAllRecord();
					new PatientVisitHistory().deleteAllRecord();
					new PatientVital().deleteAllRecord();
					new PersonFeedback().deleteAllRecord();
					new PushNotification().deleteAllRecord();
					new SocialDetail().deleteAllRecord();
					
					if (activity != null)
					{
						// The current activity is finished before the login or splash screen is
						// started.
						activity.finish();
						
						// In case of common class package com.selsadex.praxifyconnect we need to redirect to
						// XtrLoginActivity
						if (appContext.getPackageName().equalsIgnoreCase("com.selsadex.praxifyconnect"))
						{
							// Create reference of next activity using class name
							Class<?> nextActivity = null;
							try
							{
								nextActivity = Class.forName("com.selsadex.praxifyconnect.ui.XtrLoginActivity");
							}
							catch (ClassNotFoundException e)
							{
								e.printStackTrace();
							}
							Intent intent = new Intent(context, nextActivity);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
						else
						{
							try
							{
								restartApp(activity);
							}
							catch (ClassNotFoundException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}, new Response.ErrorListener()
			{
				// Failed logout leaves the token and records in place, so the user stays logged in
				// locally.
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// dismiss the progress dialog
					dismissProgressDialog(activity);
				}
			});
			request.setPriority(Request.Priority.IMMEDIATE);

			((CoreSystemContext) appContext).addToRequestQueue(request, logTag);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Any other failure while building the request clears only the token, login type,
			// names, phone and location preferences, and leaves records and the dialog untouched.
			e.printStackTrace();
			// To clear secure user data
			preferences.addStringValue("TOKEN", null);
			preferences.addStringValue("LOGIN_TYPE", null);

			preferences.addStringValue("FIRSTNAME", null);
			preferences.addStringValue("LASTNAME", null);
			preferences.addStringValue("USER_PHONE", null);
			preferences.addStringValue("location_id", null);
			preferences.commitChanges();
		}
	}
	
	/**
	 * Posted to the UI thread, and does nothing if no dialog was ever created or the activity is
	 * null.
	 */
	public void dismissProgressDialog(final Activity activity)
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Sends the forgot-password request; the username goes in the "email" field together with
	 * Constants.enterpriseCode.
	 */
	public void resetPassword(String userName,XtrAPIRequestHandler.XtrAPIResponseListener XtrAPIResponseListener)
	{
		JSONObject jsonRequestData = new JSONObject();
		try
		{
			jsonRequestData.put("email", userName);
			jsonRequestData.put("enterpriseCode", Constants.enterpriseCode);
		}
		catch(JSONException e)
		{
			
		}
		XtrAPIRequestHandler.createRequest(context, jsonRequestData, Request.Method.POST, forgotPasswordMethod,
				Constants.accountSetupAccess, logTag, false, Request.Priority.IMMEDIATE, XtrAPIResponseListener);
	}
	
	
	/**
	 * Sends a PUT to user/reset_password for the USER_NAME stored by the last login, always
	 * marking isNewUser true.
	 */
	public void setNewPassword(String newPassword, final XtrAPIRequestHandler.XtrAPIResponseListener XtrAPIResponseListener)
	{
		JSONObject jsonRequestData = new JSONObject();
		try
		{
			jsonRequestData.put("userName", preferences.getStringValue("USER_NAME")); 
			jsonRequestData.put("newPassword", newPassword);  
			jsonRequestData.put("isNewUser", true);  
		}
		catch(JSONException e)
		{
			
		}
		XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
		apiRequestHandler.addXtrAPIResponseListener(XtrAPIResponseListener);
		apiRequestHandler.PUT(context, "user", null,"reset_password", null, jsonRequestData, "");
	}

	/**
	 * Re-sends the login with the stored username and password; the caller's listeners receive the
	 * reply, so authToken is not updated here, and the value returned is the one held before this
	 * call.
	 */
	public String validateSession(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener error)
	{
		XtrJsonRequest request = createLoginRequest(context, preferences.getStringValue("USER_NAME"), 
				preferences.getStoredPass(), listener, error);
		
		((CoreSystemContext) context).addToRequestQueue(request, logTag);
		
		return authToken;
	}

	/**
	 * Returns the in-memory token only, with no request; the context argument is not used.
	 */
	public String validateSession(Context context)
	{
		return authToken;
	}
	
	/**
	 * Runs the same cleanup and navigation as a successful logOut, at once and on the calling
	 * thread, without contacting the server or showing a dialog.
	 */
	public void clearSessionData(Activity activity)
	{
		final Context appContext = activity.getApplicationContext();
		
		XtrCrypto.resetSecretKey();
		
		preferences.setBooleanValue("ENABLE_ALL_REMINDER", false);
		preferences.commitChanges();
		
		((CoreSystemContext) appContext).setCancelAllRequests(true);
		((CoreSystemContext) appContext).cancelAllPendingRequests();
		((CoreSystemContext) appContext).clearPatientDataMaps();
		
		// To clear secure user data
		preferences.addStringValue("TOKEN", null);
		preferences.addStringValue("LOGIN_TYPE", null);

		preferences.setBooleanValue("IS_REGISTERPARTIAL", false);
		preferences.setBooleanValue("IS_EMAIL_VERIFIED", true);
		preferences.addStringValue("FIRSTNAME", null);
		preferences.addStringValue("LASTNAME", null);
		preferences.addStringValue("USER_PHONE", null);
		preferences.addStringValue("location_id", null);
		preferences.commitChanges();
		
		((CoreSystemContext)context).setFamilyMemberList(null);
		
		Member mem = new Member();
		mem.deleteAllRecord();
		new CareTeam().deleteAllRecord();
		XtrAlarmManager.getMyAlarmManagerInstance(appContext).cancelAllReminders();
		new Reminder().deleteAllRecord();
		new ReminderTime().deleteAllRecord();
		new PushNotification().deleteAllRecord();
		new ObjectAttachment().deleteAllRecord();
		new PatientAllergy().deleteAllRecord();
		new PatientAppointment().deleteAllRecord();
		new PatientDaySchedule().deleteAllRecord();
		new PatientDocument().deleteAllRecord();
		new PatientImaging().deleteAllRecord();
		new PatientImagingReport().deleteAllRecord();
		new PatientImagingTextReport().deleteAllRecord();
		new PatientLabtest().deleteAllRecord();
		new PatientLabtestReport().deleteAllRecord();
		new PatientLabtestResult().deleteAllRecord();
		new PatientMRN().deleteAllRecord();
		new PatientMedication().deleteAllRecord();
		new PatientProblem().deleteAllRecord();
		new PatientTestPackage().deleteAllRecord();
		new PatientTestPackageReport().deleteAllRecord();
		new PatientVisitHistory().deleteAllRecord();
		new PatientVital().deleteAllRecord();
		new PersonFeedback().deleteAllRecord();
		new PushNotification().deleteAllRecord();
		new SocialDetail().deleteAllRecord();
		
		if (activity != null)
		{
			activity.finish();
			
			// In case of common class package com.selsadex.praxifyconnect we need to redirect to
			// XtrLoginActivity
			if (appContext.getPackageName().equalsIgnoreCase("com.selsadex.praxifyconnect"))
			{
				// Create reference of next activity using class name
				Class<?> nextActivity = null;
				try
				{
					nextActivity = Class.forName("com.selsadex.praxifyconnect.ui.XtrLoginActivity");
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
				Intent intent = new Intent(context, nextActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
			else
			{
				try
				{
					restartApp(activity);
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
