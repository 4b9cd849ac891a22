/*
 * Shows one day's bookable time slots in three grids (morning, afternoon, evening) and hands the
 * chosen slot back to the fragment that asked for it. The enclosing TimeSlotTabFragment supplies
 * the booking parameters. onActivityCreated builds a TimeSlotList from them, subscribes to it and
 * starts the fetch for this fragment's date, and updateOnChangeInList later fills or hides each
 * grid. A tap toggles the slot's checked flag and may check a per-day appointment limit against
 * the local database. It then sends date, price and duration to the parent's target fragment and
 * navigates back.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.TimeSlot;
import com.selsadex.model.TimeSlotList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrGridView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Date;

public class TimeSlotFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

    private Context context;
    private int accountId;
    /**
     * Copied from the parent in onActivityCreated. The value Reschedule (any case) skips the
     * per-day booking limit in onItemClick.
     */
    private String from;
    private TimeSlotList timeSlotList;
    private FrameLayout morningSlotsFrame, afternoonSlotsFrame, nightSlotsFrame;
    private XtrTextView noMorningSlotText, noAfternoonSlotText, noNightSlotText;
    private XtrGridView morningSlotsGrid, afternoonSlotsGrid, nightSlotsGrid;
    private SlotAdapter morningAdapter, afternoonAdapter, nightAdapter;
    private ProgressBar morningProgressBar, afternoonProgressBar, nightProgressBar;
    /**
     * Day whose slots are shown. It is set by the Date constructor and read back from the
     * arguments in onCreateView.
     */
    private Date date;

    /**
     * Used when the system recreates the fragment; the day is then read from the arguments.
     */
    public TimeSlotFragment() {
    }

    /**
     * The date is also stored in the arguments under "date", so an instance recreated through the
     * empty constructor can read it back in onCreateView.
     */
    public TimeSlotFragment(Date date) {
        super();
        this.date = date;
        Bundle arguments = new Bundle();
        arguments.putSerializable("date", date);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take precedence over the field, so a recreated instance still knows its day.
        if (getArguments() != null)
            date = (Date) getArguments().getSerializable("date");
        View rootView = inflater.inflate(R.layout.fragment_time_slot, container, false);
        morningSlotsFrame = (FrameLayout) rootView.findViewById(R.id.frmMorningSlots);
        afternoonSlotsFrame = (FrameLayout) rootView.findViewById(R.id.frmAfternoonSlots);
        nightSlotsFrame = (FrameLayout) rootView.findViewById(R.id.frmNightSlots);
        morningSlotsGrid = (XtrGridView) rootView.findViewById(R.id.gvMorningSlots);
        afternoonSlotsGrid = (XtrGridView) rootView.findViewById(R.id.gvAfternoonSlots);
        nightSlotsGrid = (XtrGridView) rootView.findViewById(R.id.gvNightSlots);
        morningSlotsGrid.setExpanded(true);
        afternoonSlotsGrid.setExpanded(true);
        nightSlotsGrid.setExpanded(true);
        morningProgressBar = (ProgressBar) rootView.findViewById(R.id.pbMorning);
        afternoonProgressBar = (ProgressBar) rootView.findViewById(R.id.pbAfternoon);
        nightProgressBar = (ProgressBar) rootView.findViewById(R.id.pbNight);
        // All three spinners stay visible until the first list update, which hides them whether or
        // not any slots arrive.
        morningProgressBar.setVisibility(View.VISIBLE);
        afternoonProgressBar.setVisibility(View.VISIBLE);
        nightProgressBar.setVisibility(View.VISIBLE);

        noMorningSlotText = (XtrTextView) rootView.findViewById(R.id.txtNoMorningSlot);
        noAfternoonSlotText = (XtrTextView) rootView.findViewById(R.id.txtNoAfternoonSlot);
        noNightSlotText = (XtrTextView) rootView.findViewById(R.id.txtNoNightSlot);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

        /* (non-Javadoc)
         * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
         */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // SlotAdapter's constructor reads this context to get its inflater, so it must be set
        // before the adapters are created on the next lines.
        context = getActivity().getApplicationContext();
        morningAdapter = new SlotAdapter();
        afternoonAdapter = new SlotAdapter();
        nightAdapter = new SlotAdapter();
        morningSlotsGrid.setOnItemClickListener(this);
        afternoonSlotsGrid.setOnItemClickListener(this);
        nightSlotsGrid.setOnItemClickListener(this);
        // The parent must be a TimeSlotTabFragment, or this cast fails. Its getters carry the
        // account, location, doctor user, visit and person details used for the fetch.
        TimeSlotTabFragment fragment = ((TimeSlotTabFragment) getParentFragment());
        accountId = fragment.getAccountId();
        timeSlotList = new TimeSlotList(context, fragment.getAccountId(), fragment.getmLocationId(), fragment.getDoctorUserId(),
                fragment.getReasonForVisitCode(), fragment.getAppointmentType(), fragment.getVisitType(),
                fragment.getPersonId());
        // Subscribing comes before fetchTimeSlots, so this fragment is already registered when the
        // fetch reports back through updateOnChangeInList.
        timeSlotList.subscribe(this);
        timeSlotList.fetchTimeSlots(date);

        from = fragment.getFrom();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Backs one slot grid. The list holds TimeSlot objects, which getItem casts. selectedPosition
     * stays -1 until the first tap.
     */
    public class SlotAdapter extends BaseAdapter {

        private ArrayList<?> slots;
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private SlotViewHolder holder;

        public SlotAdapter() {
            slots = new ArrayList();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSlotList(ArrayList<?> list) {
            // Replaces the list reference. Callers set the adapter on the grid again afterwards so
            // the new rows are drawn.
            slots = list;
        }

        @Override
        public int getCount() {
            return slots.size();
        }

        @Override
        public TimeSlot getItem(int position) {
            return (TimeSlot) slots.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; callers work with the position instead.
            return 0;
        }

        /**
         * Flips the tapped slot and, if a different slot was tapped before, flips that one too.
         * Example: tapping 2 checks slot 2; tapping 5 then checks slot 5, flips slot 2 to
         * unchecked and sets selectedPosition to 5. Tapping the same position twice flips it back
         * to unchecked.
         */
        public void toggleItemSelection(int position) {
            TimeSlot listItem = getItem(position);

            listItem.setChecked(!listItem.isChecked());

            if (selectedPosition != -1 && selectedPosition != position) {
                TimeSlot prevItem = getItem(selectedPosition);
                prevItem.setChecked(prevItem.isChecked() ? false : true);
            }
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeSlot slot = getItem(position);

            // Grid rows are recycled. A new row stores its holder as the view tag, so a reused row
            // skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_time_slot, parent, false);
                holder = new SlotViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.btnTimeSlot);
                convertView.setTag(holder);
            } else {
                holder = (SlotViewHolder) convertView.getTag();
            }
            // The button must not take clicks or focus; otherwise it would consume the tap and the
            // grid's onItemClick would not fire.
            holder.button.setClickable(false);
            holder.button.setFocusable(false);
            holder.button.setId(position);

            holder.button.setText(slot.getTimeSlot());
            // The background follows the checked flag, so notifyDataSetChanged after a toggle
            // redraws the selection.
            if (slot.isChecked()) {
                holder.button.setBackgroundResource(R.drawable.row_action_button_bg);
            } else
                holder.button.setBackgroundResource(R.drawable.row_action_button_1_bg);

            return convertView;
        }

    final class SlotViewHolder {
        Button button;
    }
  }

    @Override
    public void onClick(View view) {
        // Only imgLeft has an action, which goes back; btnRight does nothing.
        switch (view.getId()) {
            case R.id.btnRight:
                break;
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;
        }

    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, Action action, long refId) {
        // A null activity means the fragment is no longer attached, and the update is dropped. The
        // passed list is not read; the three bands come from timeSlotList, and all view changes
        // are posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    morningProgressBar.setVisibility(View.GONE);
                    afternoonProgressBar.setVisibility(View.GONE);
                    nightProgressBar.setVisibility(View.GONE);
                    // Each band is handled the same way. A non-empty list hides its no-slot text,
                    // shows its grid and binds the list to its adapter; an empty list does the
                    // reverse.
                    if (timeSlotList.getMorningTimeSlots().size() > 0) {
                        noMorningSlotText.setVisibility(View.GONE);
                        morningSlotsFrame.setVisibility(View.VISIBLE);
                        morningAdapter.setSlotList(timeSlotList.getMorningTimeSlots());
                        morningSlotsGrid.setAdapter(morningAdapter);
                    } else {
                        noMorningSlotText.setVisibility(View.VISIBLE);
                        morningSlotsFrame.setVisibility(View.GONE);
                    }
                    if (timeSlotList.getAfternoonTimeSlots().size() > 0) {
                        noAfternoonSlotText.setVisibility(View.GONE);
                        afternoonSlotsFrame.setVisibility(View.VISIBLE);
                        afternoonAdapter.setSlotList(timeSlotList.getAfternoonTimeSlots());
                        afternoonSlotsGrid.setAdapter(afternoonAdapter);
                    } else {
                        noAfternoonSlotText.setVisibility(View.VISIBLE);
                        afternoonSlotsFrame.setVisibility(View.GONE);
                    }
                    if (timeSlotList.getEveningTimeSlots().size() > 0) {
                        noNightSlotText.setVisibility(View.GONE);
                        nightSlotsFrame.setVisibility(View.VISIBLE);
                        nightAdapter.setSlotList(timeSlotList.getEveningTimeSlots());
                        nightSlotsGrid.setAdapter(nightAdapter);
                    } else {
                        noNightSlotText.setVisibility(View.VISIBLE);
                        nightSlotsFrame.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Counts this person's non-deleted appointments with the selected doctor at this location on
     * this fragment's day, matching appointmentDate against a yyyy-MM-dd prefix. With four or
     * more, a dialog appears and false is returned. With zero to three, the selection is returned
     * and the method gives true. slotDate is only passed on and is not used in the query.
     */
    public boolean checkSlotSelectionAllowed(String slotDate, String price, String duration) {

        String dateString= XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "yyyy-MM-dd");
        // String ids go through sqlValue and the date prefix through sqlEscapeString, so quotes
        // inside them are escaped. locationId is a long and is appended as is.
        String whereClause = " where doctorId = " + sqlValue(((TimeSlotTabFragment) getParentFragment()).getmSelectedDoctorId()) +
                " and locationId = " + ((TimeSlotTabFragment) getParentFragment()).getmLocationId()+ " and personId = " + sqlValue(((TimeSlotTabFragment) getParentFragment
                ()).getPersonId())+" and isDeleted = 0 " +
                "and appointmentDate like " + DatabaseUtils.sqlEscapeString(dateString + "%");

        // more than three existing appointments on that day block another booking
        if (new PatientAppointment().getAll(whereClause, false).size() > 3) {
            // The dialog's OK handler is empty, so closing the dialog leaves the user on the slot
            // screen.
            DeviceUtilities.showConfirmationDialog(getActivity(),null,context.getString(R.string.SlotSelectionNotAllowed), context
                    .getString(R.string.OK),null,new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            },null);
            return false;
        }
        returnSelection(slotDate, price, duration);
        return true;
    }
    /**
     * A null becomes the unquoted SQL literal null; any other value is quoted and escaped.
     */
    private static String sqlValue(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Hands the result to the target fragment of the parent TimeSlotTabFragment by calling its
     * onActivityResult directly, with RESULT_OK and that target's own target request code, then
     * goes back. The parent must have a target fragment set.
     */
    private void returnSelection(String slotDate, String price, String duration) {
        Intent data = new Intent();
        data.putExtra("selectedDate", slotDate);
        data.putExtra("price", price);
        data.putExtra("duration", duration);

        Fragment targetFragment = (Fragment) getParentFragment().getTargetFragment();
        targetFragment.onActivityResult(targetFragment.getTargetRequestCode(), Activity.RESULT_OK,
                data);

        getActivity().onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is identified by its view id. Its adapter supplies the slot and toggles the
        // slot's checked state before the result is built.
        TimeSlot slot = null;
        if (parent.getId() == R.id.gvMorningSlots) {
            slot = morningAdapter.getItem(position);
            morningAdapter.toggleItemSelection(position);
        } else if (parent.getId() == R.id.gvAfternoonSlots) {
            slot = afternoonAdapter.getItem(position);
            afternoonAdapter.toggleItemSelection(position);
        } else if (parent.getId() == R.id.gvNightSlots) {
            slot = nightAdapter.getItem(position);
            nightAdapter.toggleItemSelection(position);
        }
        // The returned date string is the day in dd MMM, yyyy format, then a space, then the
        // slot's own time text.
        String selectedDateString = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "dd MMM, yyyy") + " " + slot.getTimeSlot();

        // this app build limits new bookings per day, except when rescheduling
        if(context.getApplicationContext().getPackageName().equalsIgnoreCase("com.selsadex.xtremum.manipal")
                &&(TextUtils.isEmpty(from) ||!from.equalsIgnoreCase("Reschedule"))){

            // When the limit blocks the slot, its checked flag is cleared again. When the limit
            // allows it, the selection has already been returned.
            if(!checkSlotSelectionAllowed(selectedDateString, slot.getPrice(), slot.getDuration())) {
                slot.setChecked(false);
            }

        }else{
            returnSelection(selectedDateString, slot.getPrice(),slot.getDuration());
        }
    }

}
