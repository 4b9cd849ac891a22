/*
 * Lets the user set meal times (breakfast, lunch, snacks and dinner) for the member chosen in the
 * parent ProfileCompletionTabFragment, then saves them. onCreateView finds each row's label and
 * time view. onActivityCreated fills the times from the member's stored PatientDaySchedule, or
 * from preset times when there is none, and routes all six clickable views to onClick. Tapping a
 * time opens a TimePickerFragment that writes the picked time back into that view. Done copies the
 * four texts into the schedule on a background thread and sends the member update, while Previous
 * asks the parent to go back a page.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsadex.BaseFragment;
import com.selsadex.controller.TimePickerFragment;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.Member;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.Calendar;

public class DayScheduleFragment extends BaseFragment implements View.OnClickListener {
    private Button previousButton;
    private Button doneButton;

    /**
     * Each meal row uses the same inner layout, so the same two ids are looked up inside every
     * row: txtLeft holds the meal name and txtRight holds its time text.
     */
    private RelativeLayout breakfastRow;
    private RelativeLayout lunchRow;
    private RelativeLayout snacksRow;
    private RelativeLayout dinnerRow;
    private TextView breakfastLabel;
    private TextView lunchLabel;
    private TextView snacksLabel;
    private TextView dinnerLabel;
    private TextView breakfastTimeView;
    private TextView lunchTimeView;
    private TextView snacksTimeView;
    private TextView dinnerTimeView;

    private Context context;
    private Activity activity;
    private Member member;
    /**
     * Schedule edited by this screen. It comes from the member in onActivityCreated, or is a new
     * empty object when there is none, so it is non-null once that method has run.
     */
    private PatientDaySchedule daySchedule;


    // Shows a toast when the given time field is empty.
    private boolean isScheduleFilled(TextView element) {
        // Returns true only for non-empty text. Callers chain it with &&, so only the first empty
        // field in the chain raises a toast.
        boolean isFilled = false;
        if (!DeviceUtilities.isNullOrEmpty(element.getText().toString())) {
            isFilled = true;
        } else {
            DeviceUtilities.showToastWithMessage(activity, getString(R.string.PleaseEnterSchedule));
        }
        return isFilled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_schedule, container, false);

        doneButton = (Button) view.findViewById(R.id.btnDone);
        previousButton = (Button) view.findViewById(R.id.btnPrevious);
        breakfastRow = (RelativeLayout) view.findViewById(R.id.rltBreakfast);
        lunchRow = (RelativeLayout) view.findViewById(R.id.rltLunch);
        snacksRow = (RelativeLayout) view.findViewById(R.id.rltSnacks);
        dinnerRow = (RelativeLayout) view.findViewById(R.id.rltDinner);

        breakfastLabel = (TextView) breakfastRow.findViewById(R.id.txtLeft);
        lunchLabel = (TextView) lunchRow.findViewById(R.id.txtLeft);
        snacksLabel = (TextView) snacksRow.findViewById(R.id.txtLeft);
        dinnerLabel = (TextView) dinnerRow.findViewById(R.id.txtLeft);

        breakfastTimeView = (TextView) breakfastRow.findViewById(R.id.txtRight);
        // Each right-hand text is switched to visible so every row shows a time next to its label.
        breakfastTimeView.setVisibility(View.VISIBLE);

        lunchTimeView = (TextView) lunchRow.findViewById(R.id.txtRight);
        lunchTimeView.setVisibility(View.VISIBLE);

        snacksTimeView = (TextView) snacksRow.findViewById(R.id.txtRight);
        snacksTimeView.setVisibility(View.VISIBLE);

        dinnerTimeView = (TextView) dinnerRow.findViewById(R.id.txtRight);
        dinnerTimeView.setVisibility(View.VISIBLE);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();

        // The cast requires this fragment to be a child of ProfileCompletionTabFragment, and any
        // other parent throws ClassCastException here. A null member leaves daySchedule unset
        // until the else branch below.
        member = ((ProfileCompletionTabFragment) getParentFragment())
                .getSelectedMember();

        if(member != null) {
            daySchedule = member.getDaySchedule();
        }

        breakfastLabel.setText(getString(R.string.Breakfast));
        lunchLabel.setText(getString(R.string.Lunch));
        snacksLabel.setText(getString(R.string.Snacks));
        dinnerLabel.setText(getString(R.string.Dinner));

        // The four time views and the two buttons share one onClick, which tells them apart by
        // identity. Any view other than the two buttons is handled there as a time field.
        breakfastTimeView.setOnClickListener(this);
        lunchTimeView.setOnClickListener(this);
        snacksTimeView.setOnClickListener(this);
        dinnerTimeView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        if (daySchedule != null) {
            breakfastTimeView.setText(daySchedule.getBreakfast());
            lunchTimeView.setText(daySchedule.getLunch());
            snacksTimeView.setText(daySchedule.getSnacks());
            dinnerTimeView.setText(daySchedule.getDinner());
        } else {
            // With no stored schedule, a fresh object is created for Done to fill. The fields get
            // preset times, so all four pass the empty check even if the user never opens a
            // picker.
            daySchedule = new PatientDaySchedule();
            breakfastTimeView.setText("8:00 am");
            lunchTimeView.setText("1:00 pm");
            snacksTimeView.setText("5:00 pm");
            dinnerTimeView.setText("8:00 pm");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            // The save runs on a new thread, and onBackPressed below is called right after
            // start(). The screen therefore closes without waiting for the checks, the add() call
            // or the member update.
            new Thread(new Runnable() {
                @Override
                public void run() {
                if (member == null) {
                    return;
                }
                // Fields are checked in the order breakfast, dinner, lunch, snacks. All four must
                // be non-empty before their texts are copied into the schedule, add() is called
                // and the schedule is attached to the member.
                if (isScheduleFilled(breakfastTimeView) && isScheduleFilled(dinnerTimeView)
                        && isScheduleFilled(lunchTimeView) &&
                        isScheduleFilled(snacksTimeView)) {

                    daySchedule.setPatientId(member.getPatientId());
                    daySchedule.setBreakfast(breakfastTimeView.getText().toString());
                    daySchedule.setDinner(dinnerTimeView.getText().toString());
                    daySchedule.setLunch(lunchTimeView.getText().toString());
                    daySchedule.setSnacks(snacksTimeView.getText().toString());
                    daySchedule.add();
                    member.setDaySchedule(daySchedule);
                }
                // Both callbacks are empty, so neither success nor failure of the update changes
                // anything on this screen.
                member.updateBasicInfo(context, new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(Action action) {

                    }

                    @Override
                    public void notifyObjectOnError(Action action) {

                    }
                });
                }

            }).start();

            getActivity().onBackPressed();
        } else if (v == previousButton) {
            ((ProfileCompletionTabFragment) getParentFragment()).moveToPreviousPage();
        } else {

            // Kept as a final reference so the listener below writes into the view that was
            // tapped.
            final TextView timeView = (TextView) v;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment
                    .setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            // Only the hour and minute are set, so the date and seconds stay at
                            // the current moment, and the hh:mm a pattern leaves them out. For
                            // example, picking 14 and 5 gives a calendar at 14:05 today, which is
                            // then formatted with that pattern.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);

                            timeView.setText(XtrDateFormatHandler.getFormatterInstance()
                                    .getCurrentDateString(calendar, "hh:mm a"));
                        }
                    });
            // The picker is shown through the child fragment manager under the tag timePicker.
            timePickerFragment.show(getChildFragmentManager(), "timePicker");
        }

    }

}
