/*
 * Shows an action card where a family member's breakfast, lunch and dinner times are picked and
 * then saved as their day schedule. The schedule object and the three displayed times are kept in
 * fields, so picks survive a rebind of the view. getView binds each meal row through
 * bindScheduleRow, which shows the current time and opens a time picker on tap. setScheduleTime
 * formats a time, shows it in the row and writes it both into daySchedule and into the matching
 * time field. handleDoneClick calls add() on the schedule, attaches it to the member and dismisses
 * the card.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.TimePickerFragment;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.Member;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.util.Calendar;

public class XtrDayScheduleActionCardItem extends XtrActionCardItem {
    
    private static final String 			simpleName = XtrDayScheduleActionCardItem.class.getSimpleName();
    
    private Activity 						activity;

    /**
     * Created in the constructor with snacks at 5:00 pm; its patient id is set on each getView and
     * meal times only through setScheduleTime.
     */
    private PatientDaySchedule                      daySchedule;

    /**
     * Shown times, starting at these defaults and replaced by each pick; getView passes them
     * through setScheduleTime, so Done without any pick still saves the defaults.
     */
    private String                                  breakfastTime = "8:00 am";

    private String                                  lunchTime = "1:00 pm";

    private String                                  dinnerTime = "8:00 pm";
    
    
    
    public XtrDayScheduleActionCardItem(Activity activity, long dataAccessId) {
        
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
        // As a DATA card, the base getView also shows profile completion; the cast below requires
        // the application context to be a CoreSystemContext.
        this.cardType = ACTION_CARD_TYPE.DATA;
        this.member = ((CoreSystemContext)appContext).getFamilyMemberList().getFamilyMemberById(dataAccessId);

        daySchedule = new PatientDaySchedule();
        daySchedule.setSnacks("5:00 pm");
    }    

    @Override
    public boolean equals(Object action) {
        // Equal only to another day-schedule card with the same dataAccessId.
        return  (action instanceof XtrDayScheduleActionCardItem) && (getDataAccessId() == ((XtrDayScheduleActionCardItem) action).getDataAccessId());
    }
    
    @Override
    public int hashCode() {
        int hash = 31;
        // The long id is narrowed into the int sum, e.g. id 5 gives 36.
        hash += dataAccessId;        
        return hash;
    }
    
    /**
     * Get a View that displays the data at the specified position in the data set. 
     * @param inflater LayoutInflater to inflate card layout
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param viewType The existing card layout type to reuse, if possible.
     * @return Returns a View corresponding to the data at the specified position.
     */
    @Override
    public View getView(LayoutInflater inflater, final Activity activity, View convertView, ViewGroup parent, int position, int viewType) {
        
        if(convertView != null && viewType == VIEW_TYPE.BLOOD_GROUP.ordinal()) {
            cardView = convertView;
        } else {
            // We create a new view using the inflater
            cardView = inflater.inflate(R.layout.card_data_fill_up, null);
        }
        Member m = (Member) member;
        // Copied on every bind, so once getView has run the schedule carries this member's patient
        // id when Done is clicked.
        daySchedule.setPatientId(m.getPatientId());
        XtrTextView txtTitle = (XtrTextView) cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView) cardView.findViewById(R.id.imgRight);
        
        // Set the data on UI elements
        txtTitle.setText(m.getFirstAndLastName() + "'s day schedule");
        imgRight.setImageResource(R.drawable.ic_card_book_appt);
        

        View timeLayout = null;
        ViewStub stubSchedule = (ViewStub) cardView.findViewById(R.id.stubDayScheduleCard);
        // Inflating the stub replaces it in the hierarchy; on a reused view it is gone, so the
        // inflated layout is looked up by its id instead.
        if(stubSchedule == null) {
            timeLayout = cardView.findViewById(R.id.lnrSchedules);
        } else {
            timeLayout = stubSchedule.inflate();
        }
        LinearLayout lnrBreakfast = (LinearLayout) timeLayout.findViewById(R.id.lnrBreakfast);
        LinearLayout lnrLunch = (LinearLayout) timeLayout.findViewById(R.id.lnrLunch);
        LinearLayout lnrDinner = (LinearLayout) timeLayout.findViewById(R.id.lnrDinner);
        
        
        /// Set Options
        // Breakfast
        bindScheduleRow(activity, lnrBreakfast, appContext.getString(R.string.Breakfast), breakfastTime);
        
        // Lunch
        bindScheduleRow(activity, lnrLunch, appContext.getString(R.string.Lunch), lunchTime);
        
        // Dinner
        bindScheduleRow(activity, lnrDinner, appContext.getString(R.string.Dinner), dinnerTime);
        
        return super.getView(inflater, activity, convertView, parent, position, viewType);
    }
    
    /**
     * Fills one meal row with its label, time and click listener; the meal label is also the key
     * setScheduleTime uses to pick which meal field to update.
     */
    private void bindScheduleRow(final Activity activity, LinearLayout scheduleLayout, final String meal, String defaultScheduleTime) {
        final XtrTextView txtMeal = (XtrTextView) scheduleLayout.findViewById(R.id.txtScheduleLabel);
        final XtrTextView txtTime = (XtrTextView) scheduleLayout.findViewById(R.id.txtScheduleTime);
        final XtrTextView txtAmPm = (XtrTextView) scheduleLayout.findViewById(R.id.txtAmPm);
        txtMeal.setText(meal);
        // A null or empty default leaves the row's time views as they are and writes nothing into
        // daySchedule.
        if(!TextUtils.isEmpty(defaultScheduleTime)) {
            Calendar calendar = XtrDateFormatHandler.getFormatterInstance().getCalendarFromDateString(defaultScheduleTime, "hh:mm a");
            setScheduleTime(calendar, txtTime, txtAmPm, meal);
        }
        scheduleLayout.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
               // The null check uses the constructor's activity, but the picker is shown with the
               // activity passed to getView, which must be a BaseActivity or the cast fails.
               if(XtrDayScheduleActionCardItem.this.activity != null) {
                   TimePickerFragment timePicker = new TimePickerFragment();
                   timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Starts from now and replaces only hour and minute; setScheduleTime reads
                        // just hour, minute and AM/PM, so 13:05 shows "01:05" with "pm".
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        setScheduleTime(cal, txtTime, txtAmPm, meal);
                    }

                });
                timePicker.show(((BaseActivity)activity).getSupportFragmentManager(), "TimePicker");
               }
            }
        });
    }
    
    
    /**
     * Zero-pads single digits to two characters: 7 gives "07", while 10 and above are returned
     * unchanged.
     */
    private static String pad(int c) {
        if (c >= 10)
           return String.valueOf(c);
        else
           return "0" + String.valueOf(c);
    }
    
    private void setScheduleTime(Calendar calendar, XtrTextView txtTime, XtrTextView txtAMPM, String meal) {
        // Calendar.HOUR runs 0 to 11; hour 0 is shown as 12, so 12:30 pm shows "12:30" with "pm".
        int hour = calendar.get(Calendar.HOUR);
        // Midnight works the same way: hour 0 with minute 15 in the morning shows "12:15" with
        // "am".
        txtTime.setText(pad(hour == 0 ? 12 : hour) + ":" + pad(calendar.get(Calendar.MINUTE)));
        txtAMPM.setText(calendar.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");
        // Rebuilt from the two text views, so a default of "8:00 am" is stored as "08:00 am".
        String time = txtTime.getText().toString() + " " + txtAMPM.getText().toString();
        // Labels are matched to the meal name strings, ignoring case. A label matching none of
        // them leaves daySchedule unchanged.
        if(meal.equalsIgnoreCase(appContext.getString(R.string.Breakfast))) {
            daySchedule.setBreakfast(time);
            // Keeping the field in step means a later rebind shows this pick rather than the
            // original default.
            breakfastTime = time;
        } else if(meal.equalsIgnoreCase(appContext.getString(R.string.Lunch))) {
            daySchedule.setLunch(time);
            lunchTime = time;
        } else if(meal.equalsIgnoreCase(appContext.getString(R.string.Dinner))) {
            daySchedule.setDinner(time);
            dinnerTime = time;
        }
    }

    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskDaySchedule);
    }

    @Override
    public String getWhyWeAskMessage() {
        return appContext.getString(R.string.WhyWeAskDayScheduleMsg);
    }
    
    @Override
    public void handleDoneClick(View parent, View view, int position) {
        // Only the schedule gets add(); the member object itself is given the schedule here but is
        // not added or updated by this method.
        daySchedule.add();
        ((Member) this.member).setDaySchedule(daySchedule);
        ((XtrSwipeListView) parent).dismiss(position);        
    }

    
    @Override
    public void onActionCardDismiss(View parent, View view, int position) {        
    }
}
