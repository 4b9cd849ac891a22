package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.Member;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

/**
 * Reminder card: one fired time of a medication, lab test, imaging or appointment reminder.
 * AlarmReceiver sets the time's canShow flag when it posts the notification; Done, and
 * onActionCardDismiss when the list drops the card, clear it again so the card is not shown on
 * the next visit.
 */
public class XtrReminderActionCardItem extends XtrActionCardItem {

	private final Reminder reminder;
	private final ReminderTime reminderTime;

	public XtrReminderActionCardItem(Context context, Reminder reminder, ReminderTime reminderTime) {
		this.appContext = context.getApplicationContext();
		this.cardType = ACTION_CARD_TYPE.REMINDER;
		this.reminder = reminder;
		this.reminderTime = reminderTime;
		this.dataAccessId = reminder.getDataAccessId();
		// The in-memory family list first, then the stored members. With no member the card is
		// shown without the profile picture.
		Member m = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberByPatientId(reminder.getPatientId());
		this.member = m != null ? m : new Member().getMemberByPatientId(reminder.getPatientId());
	}

	@Override
	public boolean equals(Object action) {
		// Several times of one reminder share its dataAccessId, so cards are told apart by time.
		return (action instanceof XtrReminderActionCardItem)
				&& reminderTime.getReminderTimeId() == ((XtrReminderActionCardItem) action).reminderTime.getReminderTimeId();
	}

	@Override
	public int hashCode() {
		return (int) (31 + reminderTime.getReminderTimeId());
	}

	@Override
	public View getView(LayoutInflater inflater, Activity activity, View convertView, final ViewGroup parent, final int position, int viewType) {
		if (convertView != null && viewType == VIEW_TYPE.REMINDER.ordinal()) {
			cardView = convertView;
		} else {
			cardView = inflater.inflate(R.layout.card_notification, null);
		}
		final View card = cardView;
		XtrTextView txtTitle = (XtrTextView) card.findViewById(R.id.txtTitle);
		XtrTextView txtMessage = (XtrTextView) card.findViewById(R.id.txtSharedByName);
		XtrTextView txtTime = (XtrTextView) card.findViewById(R.id.txtNotificationTime);
		ImageView imgRight = (ImageView) card.findViewById(R.id.imgRight);
		XtrButton btnDone = (XtrButton) card.findViewById(R.id.btnGo);

		// Same texts and icons as the notification AlarmReceiver posts for this reminder.
		String name = reminder.getPatientName();
		switch (Reminder.REMINDER_TYPE.valueOf(reminder.getReminderType())) {
		case APPOINTMENT_REMINDER:
			txtTitle.setText(name + appContext.getString(R.string._s_appointment_reminder));
			imgRight.setImageResource(R.drawable.ic_appt_ntfn);
			break;
		case MEDICATION_REMINDER:
			txtTitle.setText(name + appContext.getString(R.string._s_medication_reminder));
			imgRight.setImageResource(R.drawable.ic_med_ntfn);
			break;
		case LABTEST_REMINDER:
			txtTitle.setText(name + appContext.getString(R.string._s_labtest_reminder));
			imgRight.setImageResource(R.drawable.ic_lab_ntfn);
			break;
		case IMAGING_REMINDER:
			txtTitle.setText(name + appContext.getString(R.string._s_radiology_reminder));
			imgRight.setImageResource(R.drawable.ic_lab_ntfn);
			break;
		}
		card.findViewById(R.id.txtShareByLabel).setVisibility(View.GONE);
		txtMessage.setText(reminder.getMessage());
		txtMessage.setVisibility(TextUtils.isEmpty(reminder.getMessage()) ? View.GONE : View.VISIBLE);
		txtTime.setText(XtrDateFormatHandler.getFormatterInstance().getStringDateFromMillis(reminderTime.getReminderTime(),
				"dd MMM, yyyy hh:mm a"));
		btnDone.setText(appContext.getString(R.string.Done));
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDoneClick(parent, card, position);
			}
		});

		if (member == null)
			return card;
		return super.getView(inflater, activity, convertView, parent, position, viewType);
	}

	@Override
	public String getWhyWeAskTitle() {
		return "";
	}

	@Override
	public String getWhyWeAskMessage() {
		return "";
	}

	@Override
	public void handleDoneClick(View parent, View view, int position) {
		markShown();
		((XtrSwipeListView) parent).dismiss(position);
	}

	@Override
	public void onActionCardDismiss(View parent, View view, int position) {
		markShown();
	}

	/**
	 * Clears canShow on the stored time row, so Reminder.getAllReminderToShow leaves it out.
	 */
	private void markShown() {
		reminderTime.setCanShow(false);
		reminderTime.addInSync(true);
	}
}
