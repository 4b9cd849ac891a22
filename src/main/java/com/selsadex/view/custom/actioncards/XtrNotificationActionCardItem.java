/*
 * Shows one push notification as a card. A fixed set of actions gets a status message about family
 * members, data imports or contact changes; every other action is shown as a shared health record
 * of a patient with the sender and the time elapsed. getView picks the branch from the
 * notification's action and fills the views stored in the fields. The go button calls
 * handleDoneClick, which dismisses the card. For the add-member, prescription and summary actions
 * it also opens a screen by class name and finishes the current activity. equals and hashCode use
 * dataAccessId, which the constructor leaves unset, so they depend on setDataAccessId having been
 * called.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.PushNotification;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

public class XtrNotificationActionCardItem extends XtrActionCardItem
{
	private static final String classTag = XtrNotificationActionCardItem.class.getSimpleName();
	private PushNotification notification;
	private Member patientMember;
	/**
	 * Taken from the notification in the constructor and read again at each getView;
	 * handleDoneClick uses whatever value is stored here.
	 */
	private String notificationAction;
	private XtrTextView titleView;
	private XtrTextView shareByLabel;
	private XtrTextView sharedByName;
	private XtrTextView notificationTime;
	private XtrButton goButton;
	private XtrRoundedImageView leftImage;
	private ImageView rightImage;
	/**
	 * Set on each getView; handleDoneClick skips the navigation step while it is still null.
	 */
	private Activity activity;

	public XtrNotificationActionCardItem(Context context, PushNotification notification)
	{
		appContext = context.getApplicationContext();
		cardType = ACTION_CARD_TYPE.NOTIFICATION;
		this.notification = notification;
		this.notificationAction = notification.getAction();
	}

	/**
	 * The id is supplied after construction; equals and hashCode compare and hash this value.
	 */
	@Override
	public void setDataAccessId(long id)
	{
		this.dataAccessId = id;
	}

	@Override
	public View getView(LayoutInflater inflater, Activity activity, View convertView, final ViewGroup parent, final int position, int viewType)
	{
		this.activity = activity;
		final View cardView;

		// A recycled view is used only when its view type is NOTIFICATION; otherwise
		// card_notification is inflated.
		if (convertView == null || viewType != VIEW_TYPE.NOTIFICATION.ordinal())
		{
			cardView = inflater.inflate(R.layout.card_notification, null);
			this.cardView = cardView;
		}
		else
		{
			cardView = convertView;
			this.cardView = cardView;
		}

		titleView = (XtrTextView) cardView.findViewById(R.id.txtTitle);
		shareByLabel = (XtrTextView) cardView.findViewById(R.id.txtShareByLabel);
		sharedByName = (XtrTextView) cardView.findViewById(R.id.txtSharedByName);
		notificationTime = (XtrTextView) cardView.findViewById(R.id.txtNotificationTime);
		goButton = (XtrButton) cardView.findViewById(R.id.btnGo);
		leftImage = (XtrRoundedImageView) cardView.findViewById(R.id.imgLeft);
		notificationAction = notification.getAction();
		rightImage = (ImageView) cardView.findViewById(R.id.imgRight);

		// These five actions, matched ignoring case, get a fixed message card; every other action
		// falls to the shared-record branch below.
		if (notificationAction.equalsIgnoreCase(Constants.addMemberAction) || notificationAction.equalsIgnoreCase(Constants.importRequestAction)
				|| notificationAction.equalsIgnoreCase(Constants.emergencyUpdateAction) || notificationAction.equalsIgnoreCase(Constants.importDataAction)
				|| notificationAction.equalsIgnoreCase(Constants.carePlanUpdateAction))
		{
			rightImage.setImageResource(R.drawable.ic_card_add_member);
			String action = notificationAction;
			sharedByName.setVisibility(View.VISIBLE);
			shareByLabel.setVisibility(View.GONE);
			notificationTime.setVisibility(View.GONE);
			leftImage.setImageResource(R.drawable.app_icon);

			String titleTextView = "";
			String message = "";
			// For addMember, any value other than yes gives the not-added message. For
			// importRequest, a value matching none of yes, no or noData leaves the message empty.
			String actionValue = notification.getActionValue();
			String name = notification.getPatientName();
			SharedPreferenceManager.getPreferenceManagerInstance(appContext).getStringValue("FIRSTNAME");
					
			if(action.equalsIgnoreCase(Constants.addMemberAction))
			{
				titleTextView = appContext.getString(R.string.family_member);
				if(actionValue.equalsIgnoreCase(Constants.yesValue))
				{
					message = String.format(appContext.getString(R.string.member_added_msg), name);
				}
				else
				{
					message = String.format(appContext.getString(R.string.member_not_added_msg), name);
				}
			}
			else if(action.equalsIgnoreCase(Constants.importRequestAction))
			{
				titleTextView = appContext.getString(R.string.data_import);
					
				if(actionValue.equalsIgnoreCase(Constants.yesValue))
				{
					message = String.format(appContext.getString(R.string.member_accepted_import_request_msg), name);
				}
				else if(actionValue.equalsIgnoreCase(Constants.noValue))
				{
					message = String.format(appContext.getString(R.string.member_rejected_import_request_msg), name);
				}
				else if(actionValue.equalsIgnoreCase(Constants.noDataValue))
				{
					message = appContext.getString(R.string.ntfc_no_data_found);
				}
			}
			else if(action.equalsIgnoreCase(Constants.emergencyUpdateAction) || action.equalsIgnoreCase(Constants.carePlanUpdateAction))
			{
				titleTextView = appContext.getString(R.string.contact_update);
				
				// This match ignores case. Anything else, including
				// carePlanUpdateAction, gets the cellphone update text.
				if(action.equalsIgnoreCase(Constants.emergencyUpdateAction))
				{
					message = String.format(appContext.getString(R.string.ntfc_email_update), name);
				}
				else
				{
					message = String.format(appContext.getString(R.string.ntfc_cellphone_update), name);
				}	
			}
			else if(action.equalsIgnoreCase(Constants.importDataAction))
			{
				titleTextView = appContext.getString(R.string.data_import);
				message = appContext.getString(R.string.ntfc_data_imported);
			}
			
			// The message is shown in the sharedByName view, with the "shared by" label and the
			// time hidden above.
			sharedByName.setText(message);
			titleView.setText(titleTextView);
			goButton.setText(appContext.getString(R.string.GotIt));
		}
		else
		{
			rightImage.setImageResource(R.drawable.ic_card_share);
			this.shareByLabel.setVisibility(View.VISIBLE);
			this.sharedByName.setVisibility(View.VISIBLE);
			this.notificationTime.setVisibility(View.VISIBLE);

			long patientId = notification.getPatientId();
			String sharedByNameStr = this.notification.getSharedBy();
			long sharedLogTime = this.notification.getSharedTime();

			// The in-memory family list is checked first, then the stored members. If neither has
			// the patient, the title, sender and image are cleared.
			this.patientMember = ((CoreSystemContext) this.appContext).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
			if (this.patientMember == null)
				this.patientMember = new Member().getMemberByPatientId(patientId);

			if (patientMember != null)
			{
				// The title defaults to the health prescription wording; only the radiology report
				// type switches both the title and the button text to "OK".
				String title = this.patientMember.getFirstAndLastName() + appContext.getString(R.string._s_health_prescription);

				if (this.notificationAction.equalsIgnoreCase(Constants.radReportType))
				{
					title = this.patientMember.getFirstAndLastName() + appContext.getString(R.string._s_radiology_report);
					this.goButton.setText("OK");
				}
				else
					this.goButton.setText(appContext.getString(R.string.ViewData));

				this.titleView.setText(title);
				
				// TextUtils.isEmpty treats null and "" alike, so both hide the label and the name.
				if (TextUtils.isEmpty(sharedByNameStr))
				{
					this.shareByLabel.setVisibility(View.GONE);
					this.sharedByName.setVisibility(View.GONE);
				}
				else
				{
					this.shareByLabel.setVisibility(View.VISIBLE);
					this.sharedByName.setVisibility(View.VISIBLE);
					this.shareByLabel.setText(appContext.getString(R.string.SharedBy));
					this.sharedByName.setText(sharedByNameStr);
				}		
				
				// The stored profile bytes are decoded when present; otherwise a placeholder is
				// chosen from the member's relation and gender.
				if (patientMember.getImageBytes() != null)
				{
					Bitmap profileImage = XtrBitmapUtil.getBitmapFromBytes(patientMember.getImageBytes());
					this.leftImage.setImageBitmap(profileImage);
				}
				else
				{
					int placeHolderId = XtrBitmapUtil.getFamilyPlaceHolder(patientMember.getRelation(), patientMember.getGender());
					this.leftImage.setImageDrawable(appContext.getResources().getDrawable(placeHolderId));
				}
			}
			else
			{
				// With no member found, the title is blanked and the image cleared, so a recycled
				// view shows no data from an earlier card.
				this.titleView.setText("");
				this.goButton.setText(this.notificationAction.equalsIgnoreCase(Constants.radReportType) ? "OK" : appContext.getString(R.string.ViewData));
				this.shareByLabel.setVisibility(View.GONE);
				this.sharedByName.setVisibility(View.GONE);
				this.leftImage.setImageDrawable(null);
			}
			long currentTimeMillis = System.currentTimeMillis();
			// The elapsed time picks the largest unit below it, with integer division. For
			// example, 90 seconds lands in the minute branch as "1 minute ago", and 150 minutes
			// gives "2 hours ago"; hours are never rolled up into days.
			long diffTimeLong = (currentTimeMillis - sharedLogTime);

			String diffTimeString = "";
			
			if (diffTimeLong < Constants.msPerMinute)
			{
				long diffTimeSeconds = (diffTimeLong / Constants.msPerSecond);
				diffTimeString = diffTimeSeconds + " " + appContext.getString(R.string.second);
			}
			else if (diffTimeLong < Constants.msPerHour)
			{
				long diffTimeMinutes = (diffTimeLong / Constants.msPerMinute);
				// The plural form is used only above 1, so exactly 1 takes the singular string.
				diffTimeString = diffTimeMinutes + " " + ((diffTimeMinutes > 1) ? appContext.getString(R.string.minutes) : appContext.getString(R.string.minute));
			}
			else
			{
				long diffTimeHours = (diffTimeLong / Constants.msPerHour);
				diffTimeString = diffTimeHours + " " + ((diffTimeHours > 1) ? appContext.getString(R.string.hours) : appContext.getString(R.string.hour));
			}

			diffTimeString += (" " + appContext.getString(R.string.ago));
			this.notificationTime.setText(diffTimeString);

		}

		// The listener is set again on every bind, so it captures this bind's parent, card view
		// and position.
		goButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleDoneClick(parent, cardView, position);
			}
		});

		return super.getView(inflater, activity, convertView, parent, position, viewType);
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof XtrNotificationActionCardItem) && (getDataAccessId() == ((XtrNotificationActionCardItem) o).getDataAccessId());
	}

	@Override
	public int hashCode()
	{
		return (int) (31 + this.dataAccessId);
	}

	@Override
	public void onActionCardDismiss(View dismissView, View listView, int position)
	{
	}
	
	@Override
	public void handleDoneClick(View listView, View cardView, int position)
	{
		((XtrSwipeListView) listView).dismiss(position);
		
		if(activity != null)
		{
			String activityName = null;

			// These checks use equals, which is case sensitive, while getView matches actions
			// ignoring case; the action has to match the constant exactly to navigate.
			if (this.notificationAction.equals(Constants.addMemberAction))
			{
				activityName = "com.selsadex.xtremum.XtrMasterScreen";
			}
			else if (this.notificationAction.equals(Constants.prescriptionType) || this.notificationAction.equals(Constants.summaryType))
			{
				activityName = "com.selsadex.xtremum.SharedDataPreviewActivity";
			}

			if (activityName != null)
			{
				try
				{
					// The screen is resolved by name at run time; if the class is missing, the
					// error is only printed and the card stays dismissed.
					Class<?> cls = Class.forName(activityName);
					Intent i = new Intent(appContext, cls);
					
					// SINGLE_TOP with CLEAR_TOP reuses an instance of the target already in the
					// task, closing the activities above it, instead of stacking a new one.
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("shareLogId", this.notification.getSharedLogId());
					i.putExtra("patientId", this.notification.getPatientId());
					
					this.activity.startActivity(i);
					// The current activity is finished right after the launch, so going back does
					// not return to it.
					this.activity.finish();
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}		
		}
	}

	@Override
	public String getWhyWeAskMessage()
	{
		return "";
	}

	@Override
	public String getWhyWeAskTitle()
	{
		return "";
	}
}
