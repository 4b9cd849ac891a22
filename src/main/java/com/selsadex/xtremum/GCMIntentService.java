/*
 * Turns each incoming push message into an optional system notification. The message's action
 * extra picks the text, a notification id (the ordinal of NOTIFICATION_TYPE_ID) and the activity
 * the notification opens. Some actions also store a PushNotification record, write a news
 * Recognition, or start background threads that reload a family member or save new contact
 * details. The token and preferenceManager fields are set at the start of onHandleIntent and read
 * later by addPushNotification and updateMemberContact, so those helpers rely on onHandleIntent
 * having run first. A message with no action, or with the add-appointment action, posts nothing.
 */
package com.selsadex.xtremum;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PushNotification;
import com.selsadex.model.Recognition;
import com.selsadex.model.ShareData;

import java.lang.reflect.Type;
import java.util.List;

public class GCMIntentService extends IntentService{
	
	/**
	 * Holds the stored TOKEN for the current message. When it is null, addPushNotification returns
	 * false, and that hides the notification for every branch that calls it.
	 */
	private String token;
	/**
	 * The ordinals become notification ids and PendingIntent request codes, so reordering or
	 * inserting constants changes those ids. Each type keeps a single notification, and a newer
	 * message of the same type replaces the older one.
	 */
	protected static enum NOTIFICATION_TYPE_ID{
		NEWS,
		SHARE_PRES,
		SHARE_H_SUMMARY,
		IMPORT_DATA,
		ADD_MEMBER_YES,
		ADD_MEMBER_NO,
		IMPORT_REQUEST_ACCEPT,
		IMPORT_REQUEST_DENIED,
		IMPORT_REQUEST_NO_DATA,
		EM_UPDATE,
		CP_UPDATE,
	}
	private SharedPreferenceManager preferenceManager;

	public GCMIntentService() {
		super(Constants.blankB);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();

		PrxLogger.i("GCMIntentService", "DATA, Received message");
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		token = preferenceManager.getStringValue("TOKEN");
		
		Bundle extras = intent.getExtras();
		// Every later branch compares this value with equals, so it must be checked for null
		// first, as the next line does.
		String action = extras.getString(Constants.actionKey);
		PrxLogger.i("TAG", "NOTIFY, action = "+action);
		if (action==null || action.equalsIgnoreCase(Constants.addApptAction))
			return;
		
		String notification="";
		int notificationId = 0;
		// This holds the recognition id and is parsed into retryCount. An empty or missing value
		// gives 0, and a value that is not a number throws NumberFormatException.
		String recognition_id = extras.getString(Constants.recognitionIdKey);
		int retryCount = 0;
		if(!TextUtils.isEmpty(recognition_id)){
			retryCount = Integer.parseInt(recognition_id);
		}
		// Only the news branch uses this NEWS type id, when it builds its Recognition.
		int  recognitionType = new Mlov().getMlovIdByMlovCode("NEWS");
		Recognition recognition= null;
		PrxLogger.i("GCMIntentService", "DATA, Received message, action = "+action);
		PrxLogger.i("GCMIntentService", "DATA, Received message, recognitionId = "+retryCount);
		Class className = null;
		// These defaults stay in place for news actions and unknown actions, and also for an
		// import reply that matches none of the expected values.
		notification = "Notifications from "+getResources().getString(R.string.app_name);
		notificationId = NOTIFICATION_TYPE_ID.NEWS.ordinal();
		String sharedBy=null;
		long share_log_id=0, patientId = 0;
		String personId = "";
		String memberName; 
		// The news branch and the fallback branch never call addPushNotification, so they always
		// post a notification, even when there is no token.
		boolean showNotification = true;
		if(action.equals(Constants.summaryType) || action.equals(Constants.prescriptionType)){
			// With no token, a shared summary or prescription is dropped without storing anything
			// or posting a notification.
			if (token ==null) return;
			notificationId = NOTIFICATION_TYPE_ID.SHARE_H_SUMMARY.ordinal();
			// shareLogId must be present and numeric, or Long.parseLong throws and the service
			// stops handling this message.
			share_log_id = Long.parseLong(extras.getString("shareLogId"));
			sharedBy = extras.getString(Constants.sharedByKey);
			if(extras.containsKey("autoImport")){
				Boolean.parseBoolean(extras.getString("autoImport"));
			}				
			String pid = extras.getString("pid");
			if(!TextUtils.isEmpty(pid)){
				patientId = Long.parseLong(pid);
			}						
			PrxLogger.i("TAG", "BASE HOME SCREEN, received action"+action);
			// When pid is missing, patientId stays 0. reloadMember ignores a null member, so no
			// reload happens in that case.
			Member patient = ((CoreSystemContext)context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
			reloadMember(context, patient);

			// objects is a JSON array of template names. Lab-report templates are removed first,
			// so an empty list means the share held only lab reports.
			String objects = extras.getString("objects", null);
			if(objects!=null){
				Type list = new TypeToken<List<String>>(){}.getType();
				Gson gson = new Gson();
				List<String> names = gson.fromJson(objects, list);
				names.remove(ShareData.ClinicalTemplate.PT_PCKG.toString());
				names.remove(ShareData.ClinicalTemplate.LTRP.toString());
				names.remove(ShareData.ClinicalTemplate.LTRS.toString());
				if(names.size()==0){
					if(sharedBy!=null && sharedBy.trim().length()>0) {
						notification= appendDoctorName("Lab reports shared", sharedBy);
					}else{
						notification= "Lab reports received.";
					}
				}else{
					// A radiology template takes priority over the summary and prescription texts.
					if(names.contains(ShareData.ClinicalTemplate.RADRPT.toString())||names.contains(ShareData.ClinicalTemplate.RADRP.toString())){
						notification = "Radiology Report Received.";
						// Rewriting the action means addPushNotification stores the record as a
						// radiology report, and the opened activity receives that action in its
						// extras.
						action = Constants.radReportType;
					}else {
						if(action.equals(Constants.summaryType)){
							notification = "Health summary shared" ;
						}else{
							notification = "Prescription shared" ;
						}
					}
					notification = appendDoctorName(notification, sharedBy);
				}
			}else{
				if(action.equals(Constants.summaryType)){
					notification = "Health summary shared" ;
				}else{
					notification = "Prescription shared" ;
				}	
				notification = appendDoctorName(notification, sharedBy);
			}
			// This is false only when there is no token. Because of the return on the token check
			// above, the share branch always gets true here.
			showNotification = addPushNotification(notificationId, action,sharedBy, share_log_id, patientId, null,null);
			className = ThingsToDoActivity.class;
		}
		else if(action.equals(Constants.addMemberAction)){

			String memberActionRes = extras.getString("actionValue");
			memberName = extras.getString("patientName");
			// suid must be numeric, or the message throws.
			patientId = Long.parseLong(extras.getString("suid"));
			className = ThingsToDoActivity.class;
			// Any reply other than yesValue, compared without regard to case, is treated as the
			// member not being added.
			if(memberActionRes.equalsIgnoreCase(Constants.yesValue)){
				notificationId = NOTIFICATION_TYPE_ID.ADD_MEMBER_YES.ordinal();
				notification = memberName+" "+getString(R.string.ntfc_member_added_msg);
				((CoreSystemContext)context).getFamilyMemberList(context);
			}else{
				notificationId = NOTIFICATION_TYPE_ID.ADD_MEMBER_NO.ordinal();
				notification = memberName+" "+getString(R.string.ntfc_member_not_added_msg);
			}
			showNotification = addPushNotification(notificationId, action,null, share_log_id, patientId, memberActionRes, memberName);
		} else if (action.equals(Constants.newsAddAction) ||
					action.equals(Constants.newsUpdateAction) ||
					action.equals(Constants.newsDeleteAction))
		{
			// This local token hides the field but reads the same preference. With no token, the
			// notification opens a splash screen loaded by class name, and falls back to
			// XtrMasterScreen when that class is not in the build.
			String token = preferenceManager.getStringValue("TOKEN");
			if(token == null){
				try {
					className = Class.forName("com.selsadex.xtremum.manipal.SplashScreenForManipal");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					className = XtrMasterScreen.class;
				}
			}else{
				className = NewsAndUpdateActivity.class;
			}

			// The Recognition carries the pushed recognition id, the NEWS type and the NEW status.
			recognition = new Recognition();
			recognition.setRecognition_id(retryCount);
			recognition.setRecognition_type(recognitionType);
			recognition.setStatus(Recognition.EventStatus.NEW.ordinal());
			recognition.setIsDeleted(false);

			((CoreSystemContext)getApplicationContext()).forceRefresh = true;
			((CoreSystemContext)getApplicationContext()).retryCount = retryCount;

			// A delete action removes the row and an update action stores it. An add action writes
			// nothing and only shows the notification.
			if(action.equals(Constants.newsDeleteAction)){
				recognition.deleteByRow(null);
                showNotification = true;
            }else if(action.equals(Constants.newsUpdateAction)){
				recognition.add();
			}
			else if(action.equals(Constants.newsAddAction)){
                showNotification = true;
			}
		} else if (action.equals(Constants.importRequestAction)){
			memberName = extras.getString("patientName");
			String replyKey = extras.getString("actionValue");
			patientId = Long.parseLong(extras.getString("suid"));
			className = ThingsToDoActivity.class;
			// If the reply matches none of the three values, the default NEWS id and text are
			// used, but the record is still passed on to addPushNotification.
			if(replyKey.equalsIgnoreCase(Constants.yesValue)){
				notificationId =  NOTIFICATION_TYPE_ID.IMPORT_REQUEST_ACCEPT.ordinal();
				notification = memberName+" "+getString(R.string.ntfc_member_accept_import_request);
			}else if(replyKey.equalsIgnoreCase(Constants.noValue)) {
				notificationId =  NOTIFICATION_TYPE_ID.IMPORT_REQUEST_DENIED.ordinal();
				notification = memberName+" "+getString(R.string.ntfc_member_reject_import_request);
			}else if(replyKey.equalsIgnoreCase(Constants.noDataValue)){
				notificationId =  NOTIFICATION_TYPE_ID.IMPORT_REQUEST_NO_DATA.ordinal();
				notification = getString(R.string.ntfc_no_data_found);
			}
			showNotification = addPushNotification(notificationId, action,null, share_log_id, patientId, replyKey,memberName);
		} else if (action.equals(Constants.importDataAction)){
			String pid = extras.getString("patientId");
			if(!TextUtils.isEmpty(pid)){
				patientId = Long.parseLong(pid);
			}			
			Member patient = ((CoreSystemContext)context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
			reloadMember(context, patient);
			className = ThingsToDoActivity.class;
			
			notificationId =  NOTIFICATION_TYPE_ID.IMPORT_DATA.ordinal();
			notification = getString(R.string.ntfc_data_imported);
			showNotification = addPushNotification(notificationId, action,null, share_log_id, patientId, null,null);
		} else if (action.equals(Constants.emergencyUpdateAction)) {
			memberName = extras.getString("patientName");
			String pid = extras.getString("patientId");
			if(!TextUtils.isEmpty(pid)){
				patientId = Long.parseLong(pid);
			}
			String memberEmail = extras.getString("contact");
			notificationId =  NOTIFICATION_TYPE_ID.EM_UPDATE.ordinal();
			// The string resource is a format pattern filled with the member name.
			notification = String.format(getString(R.string.ntfc_email_update),memberName);
			className = ThingsToDoActivity.class;
			showNotification = addPushNotification(notificationId, action,null, share_log_id, patientId, null,memberName);
			// The contact is saved on its own thread, so the notification can appear before the
			// member record changes.
			updateMemberContact(context, action, memberEmail, patientId);
			
		}
		else if (action.equals(Constants.carePlanUpdateAction)) {
			memberName = extras.getString("patientName");
			String pid = extras.getString("patientId");
			if(!TextUtils.isEmpty(pid)){
				patientId = Long.parseLong(pid);
			}
			String memberMobile = extras.getString("contact");			
			notificationId =  NOTIFICATION_TYPE_ID.CP_UPDATE.ordinal();
			notification = String.format(getString(R.string.ntfc_cellphone_update),memberName);
			className = ThingsToDoActivity.class;
			showNotification = addPushNotification(notificationId, action,null, share_log_id, patientId, null,memberName);
			updateMemberContact(context, action, memberMobile, patientId);
			
		}
		else {
			// Unknown actions open XtrMasterScreen and show the default text under the NEWS id.
			className = XtrMasterScreen.class;
		}
		
		if(showNotification){
		
			int icon = R.drawable.app_icon;
			long when = System.currentTimeMillis();
			Intent notificationIntent = new Intent(context, className); 	
			notificationIntent.putExtra("from", "Notification");
			// Branches that never set these values pass 0 for shareLogId and patientId, and null
			// for sharedBy.
			notificationIntent.putExtra("shareLogId", share_log_id);
			notificationIntent.putExtra("sharedBy", sharedBy);
			notificationIntent.putExtra("patientId", patientId);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
			// activity and removes the activities above it, instead of stacking a new copy.
			notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(personId.trim().length()>0)
				notificationIntent.putExtra("personId", Long.parseLong(personId));

			
			notificationIntent.putExtra("action", action);

			// The notification id is the request code, so each notification type keeps its own
			// PendingIntent, and a newer message of the same type updates that type's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
					icon);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentIntent(contentIntent)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(notification)
					.setDefaults(NotificationCompat.DEFAULT_ALL)
					.setAutoCancel(true)
					.setLargeIcon(largeIcon)
					.setSmallIcon(R.drawable.app_icon)
					.setTicker(notification)
					.setWhen(when)
					.setColor(Color.WHITE);

			Notification n = builder.build();
			// Posting under an id already in use replaces the earlier notification of that type.
			nm.notify(notificationId, n);
		}
	}
	
	/**
	 * The member's data is fetched on a new thread, so this returns at once. A null member makes
	 * the thread do nothing.
	 */
	private void reloadMember(Context context, final Member patient){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(patient!=null){
					patient.fetchAllData(context);
				}				
			}
		});
		
		thread.start();
	}
	
	/**
	 * Example: ("Health summary shared", "X") gives "Health summary shared by Dr.X", while "Dr X"
	 * is appended as is. A null or empty name leaves the text unchanged.
	 */
	private static String appendDoctorName(String notification, String doctorName){
		if(!TextUtils.isEmpty(doctorName)){
			if(doctorName.trim().toLowerCase().matches("dr\\b.*")){
				notification = notification + " by "+doctorName;
			}else{
				notification = notification + " by Dr."+doctorName;
			}
		}
		return notification;
	}

	/**
	 * Returns false only when there is no token, and true otherwise, even when no record is
	 * stored. Sharing, import-data and radiology actions store the sharer, patient, time and share
	 * log id. Contact updates store the reply text and name. Add-member and import-request replies
	 * are stored only when the stored USERID equals patientId. For example, with USERID "42",
	 * patientId 42 stores a record and patientId 7 stores nothing, yet both return true.
	 */
	private boolean addPushNotification(int notificationId, String action,String sharedBy,long share_log_id,long patientId,String isApprovedText, String suidName){
		if(token==null){
			return false;
		}
		PushNotification pushNotification =null;
		if(action.equals(Constants.prescriptionType) ||
				action.equals(Constants.summaryType)	||
					action.equals(Constants.importDataAction) ||
					action.equals(Constants.radReportType)){
        	pushNotification = new PushNotification(notificationId,action,sharedBy,patientId,System.currentTimeMillis(),share_log_id);
        } else if (action.equals(Constants.emergencyUpdateAction) ||
                   action.equals(Constants.carePlanUpdateAction)){
        	pushNotification = new PushNotification(notificationId,action,isApprovedText,suidName);
        }else{
        	
        	String familyKey = preferenceManager.getStringValue("USERID");
        	// A USERID that is not numeric throws here.
        	if(!TextUtils.isEmpty(familyKey) && Long.parseLong(familyKey) == patientId){
        		if(action.equals(Constants.addMemberAction)){
        			pushNotification = new PushNotification(notificationId,action,isApprovedText,suidName);        			
        		}else if(action.equals(Constants.importRequestAction)){
        			pushNotification = new PushNotification(notificationId,action,isApprovedText,suidName);
        		}
        	}
        }
		if(pushNotification != null){
			pushNotification.add();
		}
		return true;
	}
	
	/**
	 * Runs off the service thread. The emergency action writes the email and any other action
	 * writes the phone number, to the member, and to the preferences when the member is the
	 * signed-in user. An unknown patientId changes nothing.
	 */
	private void updateMemberContact(Context context,final String action, final String memberContact, final long patientId){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Member selectedMember = ((CoreSystemContext)context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
				if(selectedMember!=null){
					// Relation id 0 marks the member as the signed-in user, whose contact details
					// are also kept in the preferences.
					boolean isOwner = selectedMember.getRelationId() == 0;
					if(action.equals(Constants.emergencyUpdateAction)){
						selectedMember.setEmail(memberContact);
						if(isOwner) preferenceManager.addStringValue("USER_EMAIL", memberContact);
					}else{
						selectedMember.setCellPhoneNo(memberContact);
						if(isOwner) preferenceManager.addStringValue("USER_PHONE", memberContact);
					}
					preferenceManager.commitChanges();
					selectedMember.add();
				}
			}
		});
		thread.start();
	}
}
