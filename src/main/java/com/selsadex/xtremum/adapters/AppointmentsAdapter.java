/*
 * Binds a mixed list of QikwellAppointment and PatientAppointment items into appointment cards,
 * looking up each item's family member by person id. Clinic items resolve location names,
 * visit-type codes and payment-status codes from local tables, caching location names and visit
 * types in maps that last as long as the adapter. Each card's cancel button opens a dialog
 * offering to call a contact number. For e-visits, a start button fetches meeting details and then
 * opens a Zoom meeting. setFamilyMemberMap must be called before drawing, since cards show
 * appointment details and buttons only when the member is found.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.adapters.FamilyDataAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.Account;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import us.zoom.sdk.MeetingServiceListener;

public class AppointmentsAdapter extends FamilyDataAdapter {
	/**
	 * Members keyed by person id and read by getMember; an item whose person id has no entry gets
	 * no appointment details and no buttons.
	 */
	private HashMap<Long, Member> familyMemberMap = new HashMap<Long, Member>();
	/**
	 * Replaced by reference in setAppointmentList, not copied.
	 */
	ArrayList<Object> appointments = new ArrayList<Object>();

	Context appContext;
	private LayoutInflater inflater;
	private Account account;
	/**
	 * Cache of visit-type Mlov rows by id, filled on first lookup in getView, so a found id hits
	 * the table once; an id with no row is looked up again on every bind.
	 */
	private HashMap<Integer, Mlov> visitTypeMlovMap = new HashMap<>();
	/**
	 * Cache of location names by location id, filled the same way; an id with no matching row is
	 * queried again each time its card is bound.
	 */
	private HashMap<Long, String> locationNameMap = new HashMap<>();
	Activity activity;
	public AppointmentsAdapter(Activity context, ArrayList<XtrSQLWrapper> values) {
		super(context, values);
		this.activity = context;
		appContext = context.getApplicationContext();
		inflater = LayoutInflater.from(appContext.getApplicationContext());
		account = Account.getHandler();
	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show on the next
	 * redraw.
	 */
	public void setFamilyMemberMap(HashMap<Long, Member> familyMemberMap) {
		this.familyMemberMap = familyMemberMap;
	}

	public void setAppointmentList(ArrayList<Object> appointments) {
		this.appointments = appointments;
	}

	/**
	 * Any item that is not a QikwellAppointment is cast to PatientAppointment, so another type
	 * throws ClassCastException; null is returned when the person id has no entry.
	 */
	public Member getMember(Object item) {
		Member member = null;
		if (item instanceof QikwellAppointment)
			member = familyMemberMap.get(((QikwellAppointment) item)
					.getPersonId());
		else
			member = familyMemberMap.get(((PatientAppointment) item)
					.getPersonId());
		return member;
	}
	/**
	 * Keeps one row's child views in the row's tag so recycled rows skip findViewById; because
	 * rows are reused, getView resets each visibility and strike-through an earlier item may have
	 * changed.
	 */
	final class AppointmentViewHolder {
		XtrTextView patientName;
		XtrTextView doctorName;
		XtrTextView dateText;
		XtrTextView clinicAddressText;
		XtrTextView statusText;
		XtrTextView paymentStatusText;
		XtrButton cancelButton;
		XtrButton startButton;
		ImageView iconImage, nextImage;
		RelativeLayout bottomBar;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AppointmentViewHolder holder;
		// A null view means a new row is inflated using the parent for layout params without
		// attaching it; otherwise the recycled row's holder is read back from its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.row_appointment_list, parent, false);
			holder = new AppointmentViewHolder();
			holder.patientName = (XtrTextView) view.findViewById(R.id.txtPatientName);
			holder.doctorName = (XtrTextView) view.findViewById(R.id.txtDoctorName);
			holder.clinicAddressText = (XtrTextView) view.findViewById(R.id.txtClinicAddress);
			holder.dateText = (XtrTextView) view.findViewById(R.id.txtDate);
			holder.statusText = (XtrTextView) view.findViewById(R.id.txtAppointmentStatus);
			holder.paymentStatusText = (XtrTextView) view.findViewById(R.id.txtPaymentStatus);
			holder.cancelButton = (XtrButton) view.findViewById(R.id.btnCancel);
			holder.startButton = (XtrButton) view.findViewById(R.id.btnStart);
			holder.iconImage = (ImageView) view.findViewById(R.id.imgIcon);
			holder.nextImage = (ImageView) view.findViewById(R.id.imgNext);
			holder.bottomBar = (RelativeLayout) view.findViewById(R.id.rltBottomBar);
			view.setTag(holder);
		} else {
			holder = (AppointmentViewHolder) view.getTag();
		}

		final Object item = getItem(position);
		final Member member = getMember(item);
		// Text, icons and status are bound only when the item's member is known.
		if (member != null) {
			if (item instanceof QikwellAppointment) {
				QikwellAppointment appointment = (QikwellAppointment) item;

				// Qikwell cards take the patient name from the appointment, not from the member.
				holder.patientName.setText(appointment.getPatient_name()
						+ "'s Appointment");
				holder.doctorName.setText("With " + appointment.getDoctor());
				// Date and time are joined with a space, parsed as dd/MM/yyyy HH:mm and shown as
				// day, short month, year and 12-hour time with AM/PM.
				String appString = appointment.getDate() + " "
						+ appointment.getTime();
				String formattedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(appString,
						"dd/MM/yyyy HH:mm", "dd MMM, yyyy hh:mm a");
				holder.dateText.setText(formattedDate);
				holder.dateText.setVisibility(View.VISIBLE);

				// Qikwell cards are never struck through; clearing it undoes the state a cancelled
				// clinic card may have left on this recycled view.
				DeviceUtilities.strikeThroughText(holder.patientName, false);
				DeviceUtilities.strikeThroughText(holder.doctorName, false);
				DeviceUtilities.strikeThroughText(holder.clinicAddressText,
						false);
				DeviceUtilities.strikeThroughText(holder.dateText, false);
				holder.paymentStatusText.setVisibility(View.GONE);

				holder.iconImage.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.GONE);

				holder.iconImage.setImageDrawable(ContextCompat.getDrawable(appContext,
						com.selsadex.xtremum.R.drawable.ic_event_appt));
				
			} else {
				holder.paymentStatusText.setVisibility(View.VISIBLE);
				PatientAppointment appointment = (PatientAppointment) item;

				String patientName = member.getFname() + "'s Appointment";

				long locationId = appointment.getLocationId();
				if(!locationNameMap.containsKey(locationId)){
					Location locationModel = new Location();
					LinkedList<Object> locations = locationModel.getAll(" where location_id = " + locationId,false);
					if(locations != null && locations.size() > 0){
						Location location = (Location) locations.get(0);
						locationNameMap.put(locationId, location.getLocation_name());
					}
				}
				String locationName = locationNameMap.get(locationId);

				String appString = appointment.getAppointmentDate();
				String formattedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(appString,"yyyy-MM-dd HH:mm:ss",
						"dd MMM, yyyy hh:mm a");
				// The account code is found from the location id passed as a string; when it is
				// empty the MRN lookup is skipped.
				String accountCode = account.getAccountCodeByLocationId("" + appointment.getLocationId());

				PatientMRN mrnModel = null;
				if (member != null && !TextUtils.isEmpty(accountCode)) {
					// Reads the stored MRNs for the member's patient id under that account code
					// and keeps only the EXMRN entry; when present, its identifier value is set on
					// the appointment.
					LinkedHashMap<String, PatientMRN> patientMRNMap = ((CoreSystemContext) appContext)
							.getPatientMrnsFromStorage(member
									.getPatientId()).getMRNMapByAccountCode(
											accountCode);
					if (patientMRNMap != null)
						mrnModel = patientMRNMap.get("EXMRN");
				}

				if (mrnModel != null)
					appointment.setPatientMRN(mrnModel.getIdentifierValue());
				long id = appointment.getAppointmentId();

				if (id != 0L){
					holder.clinicAddressText.setText("Appointment ID : " + id);
		  	}
				holder.clinicAddressText.setVisibility(View.GONE);
				// appString is reused as the date line: the location name and a comma come before
				// the formatted date, or the date stands alone when no name was found.
				appString = (locationName != null ? locationName + ", " : "") + formattedDate;

				holder.nextImage.setVisibility(View.VISIBLE);

				holder.iconImage.setVisibility(View.VISIBLE);

				String paymentStatString = "";
				int paymentStatBGColor = 0;
				// A transaction status id of 0 shows Unpaid; otherwise the id's Mlov code,
				// compared without case, picks the label and background: INIT or PAYG_PENDING give
				// Unpaid, PAYG_FAIL or PAYG_CAN give PaymentFailed, and PAYG_SUCC gives Paid.
				long trnsacId = appointment.getTransactionStatusId();
				if (trnsacId != 0L) {
					Mlov mlov = Mlov.getMlovTableHandler();
					String paymentCode = mlov.getMlovCodeByMlovId(String
							.valueOf(trnsacId));
					if (paymentCode.equalsIgnoreCase("INIT")
							|| paymentCode
							.equalsIgnoreCase("PAYG_PENDING")) {
						paymentStatString = appContext.getString(R.string.Unpaid);
						paymentStatBGColor = com.selsadex.xtremum.R.color.payment_pending_status_color;
					} else if (paymentCode
							.equalsIgnoreCase("PAYG_FAIL")
							|| paymentCode
							.equalsIgnoreCase("PAYG_CAN")) {
						paymentStatString = appContext.getString(R.string.PaymentFailed);
						paymentStatBGColor = com.selsadex.xtremum.R.color.payment_failed_status_color;
					} else if (paymentCode
							.equalsIgnoreCase("PAYG_SUCC")) {
						paymentStatString = appContext.getString(R.string.Paid);
						paymentStatBGColor = com.selsadex.xtremum.R.color.payment_success_status_color;
					}
				}else{
						paymentStatString = appContext.getString(R.string.Unpaid);
						paymentStatBGColor = com.selsadex.xtremum.R.color.payment_pending_status_color;
				}
				holder.paymentStatusText.setText(paymentStatString);
				holder.paymentStatusText.setBackgroundColor(ContextCompat.getColor(appContext, paymentStatBGColor));

				holder.patientName.setText(patientName);
				String docName = appointment.getDoctorName();
				if(!TextUtils.isEmpty(docName)){
					// The prefix is skipped when the lowercased name already starts with the word "dr".
					// For example, "Andrew" is shown with "Dr.". An empty or null name is set
					// unchanged.
					if(!docName.trim().toLowerCase().matches("dr\\b.*")){
						holder.doctorName.setText("Dr."+docName);
					}else {
						holder.doctorName.setText(docName);
					}
				}else {
					holder.doctorName.setText(docName);
				}
				holder.dateText.setText(appString);
				holder.dateText.setVisibility(View.VISIBLE);
				String visitTypeCode = "";

				// The visit type code stays empty when the id has no Mlov row, which selects the
				// standard appointment icon and keeps the start button hidden.
				int visitTypeId = appointment.getVisitTypeId();
				if (visitTypeMlovMap.containsKey(visitTypeId)){
					visitTypeCode = visitTypeMlovMap.get(visitTypeId).getCode();
				}else{
					Mlov mlovModel = new Mlov();
					Mlov visitTypeMlov = mlovModel.getMlovByMlovId(visitTypeId);
					if (visitTypeMlov != null)
					{
						visitTypeMlovMap.put(visitTypeId ,visitTypeMlov);
						visitTypeCode = visitTypeMlov.getCode();
					}
				}

				if (visitTypeCode.equals("EVISIT")){
					holder.iconImage
							.setImageDrawable(ContextCompat.getDrawable(appContext,
									com.selsadex.xtremum.R.drawable.ic_event_evisit));
				}
				else {
					holder.iconImage
							.setImageDrawable(ContextCompat.getDrawable(appContext,
									com.selsadex.xtremum.R.drawable.ic_event_appt));
				}
			
				// A null cancelled flag counts as not cancelled. Cancelled cards show the status
				// text, hide both buttons and strike through all four text fields.
				if (appointment.getIsCancelled() != null
						&& appointment.getIsCancelled()) {
					holder.statusText.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.startButton.setVisibility(View.GONE);
					DeviceUtilities.strikeThroughText(holder.patientName, true);
					DeviceUtilities.strikeThroughText(holder.doctorName, true);
					DeviceUtilities.strikeThroughText(holder.clinicAddressText,
							true);
					DeviceUtilities.strikeThroughText(holder.dateText, true);
				} else {
					DeviceUtilities.strikeThroughText(holder.patientName, false);
					DeviceUtilities.strikeThroughText(holder.doctorName, false);
					DeviceUtilities.strikeThroughText(holder.clinicAddressText,
							false);
					DeviceUtilities.strikeThroughText(holder.dateText, false);
					holder.statusText.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					
						// The start button and bottom bar appear only for non-cancelled EVISIT
						// cards while the e-visit config flag is enabled; all other cards hide the
						// bar, the button and the status text.
						if ((appointment.getIsCancelled() == null || !appointment.getIsCancelled())
								&& visitTypeCode.equals("EVISIT") &&
								DeviceUtilities.isConfigFlagEnable(Constants.enableEvisitFlag))
						{
								holder.startButton.setVisibility(View.VISIBLE);
								holder.bottomBar.setVisibility(View.VISIBLE);
								// The minute difference between the appointment time, parsed as
								// yyyy-MM-dd HH:mm:ss, and the current date is compared with
								// Constants.fifteenValue. At or below it, the button is enabled
								// and the status text shown; above it, the button is disabled with
								// the disabled background.
								if (DeviceUtilities.getDifferenceBetweenTwoDatesInMinutes(
										XtrDateFormatHandler.getFormatterInstance().getDateFromString(appointment.getAppointmentDate(), "yyyy-MM-dd HH:mm:ss"),
										DeviceUtilities.getCurrentDate()).getDiff() <= Constants.fifteenValue) {
									holder.startButton.setEnabled(true);
									holder.startButton.setTextColor(ContextCompat.getColor(appContext,
											com.selsadex.xtremum.R.color.row_action_disable_button_text_color));
									holder.startButton.setBackgroundResource(com.selsadex.xtremum.R.drawable.row_action_button_bg);
									holder.statusText.setVisibility(View.VISIBLE);
									holder.statusText.setTextColor(ContextCompat.getColor(appContext,
											com.selsadex.xtremum.R.color.htg_bg_3));
								} else {
									holder.startButton.setEnabled(false);
									holder.startButton.setBackgroundResource(com.selsadex.xtremum.R.drawable.row_action_disable_button_bg);
									holder.startButton.setTextColor(ContextCompat.getColor(appContext,
											com.selsadex.xtremum.R.color.row_action_disable_button_text_color));
									holder.statusText.setVisibility(View.GONE);
								}
							}else {
							holder.bottomBar.setVisibility(View.GONE);
							holder.startButton.setVisibility(View.GONE);
								holder.statusText.setVisibility(View.GONE);
							}

				}
			}
			// Qikwell cards never show the status text or the cancel button.
			if (item instanceof QikwellAppointment) {
				holder.statusText.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.GONE);
			}
		}
		// Listeners are set again on every bind, so a recycled row's buttons act on this
		// position's item and member, captured as finals.
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (member != null) {
					member.getPersonId();
					if (item instanceof QikwellAppointment) {
						// The contact number is the QIKWELL_APPT_CAN_CONTACT account configuration
						// read with an empty account code; a missing row or value gives an empty
						// number, which still appears in the message.
						AccountConfiguration accConfiguration = new AccountConfiguration()
								.getAccountConfigurationByCodeAndAccountCode(
										"QIKWELL_APPT_CAN_CONTACT",
										"");
						final String phoneNum = (accConfiguration != null
								&& accConfiguration.getValue() != null) ? accConfiguration
								.getValue() : "";

						String msg = appContext.getString(R.string.QikwellCancelAppointmentMsg)
								+ " " + phoneNum + ".\n" + appContext.getString(R.string.QikwellCancelAppointmentMsgSubpart);

						// The dialog's Call action dials the number; Dismiss is given a null
						// listener.
						DeviceUtilities.showConfirmationDialog(activity,
								appContext.getString(R.string.CancelAppointment), msg,
								appContext.getString(R.string.Call), appContext.getString(R.string.Dismiss),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										DeviceUtilities.dialCall(activity,
												phoneNum);

									}
								}, null);
					} else {
						// For clinic appointments, the number to call is the location's secondary
						// number. A location id with no row gives an empty number.
						Location location = new Location()
								.getLocationByLocationId(((PatientAppointment) item).getLocationId());
						final String phoneNum = location != null ? location.getSecondary_number() : "";

						String msg = appContext.getString(R.string.QikwellCancelAppointmentMsg)
								+ " " + phoneNum + ".\n" + appContext.getString(R.string.QikwellCancelAppointmentMsgSubpart);
						DeviceUtilities.showConfirmationDialog(activity,
								appContext.getString(R.string.CancelAppointment), msg,
								appContext.getString(R.string.Call), appContext.getString(R.string.Dismiss),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DeviceUtilities.dialCall(activity, phoneNum);
									}
								}, null);
					}

				}
			}
		});
		// The cast to PatientAppointment relies on the button being visible only on clinic e-visit
		// cards; it is hidden for Qikwell items and for items without a member.
		holder.startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress dialog stays up while meeting details load and is dismissed by both
				// callbacks; only success goes on to start Zoom with the appointment's meeting id
				// and the member's first name.
				final ProgressDialog dialog = DeviceUtilities.showProgressDialog(activity, "","Loading meeting details...");
				((PatientAppointment) item).getMeetingDetails(appContext, new XtrObjectNotifyListener(){

					@Override
					public void notifyObjectOnSucess(Action action) {
							dialog.dismiss();
							DeviceUtilities.checkAndIntializeZoom(activity,
									new MeetingServiceListener() {
										@Override
										public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
											// Every Zoom meeting event is logged with its event,
											// error and internal error codes.
											PrxLogger.i("TAG","ZOOM, onMeetingEvent, meetingEvent = " + meetingEvent);
											PrxLogger.i("TAG","ZOOM, onMeetingEvent, errorCode = " + errorCode);
											PrxLogger.i("TAG","ZOOM, onMeetingEvent, internalErrorCode = " + internalErrorCode);

											if (meetingEvent != 1 && meetingEvent != 2 && meetingEvent == 3 && errorCode == 4) {
												Toast.makeText(appContext,"Version of ZoomSDK is too low!",Toast.LENGTH_LONG).show();
											}
										}
									},((PatientAppointment) item).getMeetingId(),member.getFname());
					}

					@Override
					public void notifyObjectOnError(Action action) {
							dialog.dismiss();
					}
				});
			}
		});
		// Runs after both branches, so any card for a Qikwell item or an item without a member
		// ends with status, cancel and start hidden, whatever the recycled view showed before.
		if (member == null || item instanceof QikwellAppointment) {
			holder.statusText.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.GONE);
			holder.startButton.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Every position reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

}
