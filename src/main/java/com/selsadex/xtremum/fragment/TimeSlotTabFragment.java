/*
 * Hosts a pager of 30 consecutive days, starting today, with one TimeSlotFragment page per date
 * and a custom tab strip showing weekday, day number and month. It holds the booking parameters
 * (doctor, location, account, person, visit details and the from flag) that child pages read
 * through its getters. It saves those parameters in onSaveInstanceState so onActivityCreated can
 * restore them after recreation. It also loads the chosen doctor's record from the local database
 * and tracks which tab view is marked selected.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.model.Doctor;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSlotTabFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private XtrTextView headerText;
    private ImageButton backButton;
    private ViewPager viewPager;
    private long locationId;
    public XtrSlidingTabStrip slidingTabStrip;
    private DayAdapter dayAdapter;
    private ArrayList<Date> dates;
    private String doctorId;
    private String doctorUserId;
    private LayoutInflater inflater;
    private int apptDuration;
    private String personId;
    private String from;
    /**
     * Tab view currently marked selected; onPageSelected replaces it.
     */
    View selectedTab;
    private Doctor selectedDoctor;
    private int accountId;
    private String reasonForVisitCode;
    private String appointmentType;
    private String visitType;

    /**
     * Used when the fragment is recreated; the fields then come back from the saved state in
     * onActivityCreated.
     */
    public TimeSlotTabFragment() {
        super();
    }

    /**
     * Sets only doctor and location; the other fields keep their defaults unless setters run.
     */
    public TimeSlotTabFragment(String doctorId, long locationId) {
        super();
        this.doctorId = doctorId;
        this.locationId = locationId;
    }

    /**
     * Sets apptDuration but no visit details. None of the constructors put values in the
     * arguments, so values survive recreation only through onSaveInstanceState. personId and from
     * are set only through their setters.
     */
    public TimeSlotTabFragment(String doctorId, long locationId, int accountId, String doctorUserId, int apptDuration) {
        this.doctorId = doctorId;
        this.accountId = accountId;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
        this.apptDuration = apptDuration;
    }

    public TimeSlotTabFragment(String doctorId, long locationId, int accountId, String doctorUserId, String
            reasonForVisitCode, String appointmentType, String visitType) {
        this.doctorId = doctorId;
        this.accountId = accountId;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
        this.reasonForVisitCode = reasonForVisitCode;
        this.appointmentType = appointmentType;
        this.visitType = visitType;

    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public int getApptDuration() {
        return apptDuration;
    }

    public void setApptDuration(int apptDuration) {
        this.apptDuration = apptDuration;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getmLocationId() {
        return locationId;
    }

    public void setmLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getReasonForVisitCode() {
        return reasonForVisitCode;
    }

    public void setReasonForVisitCode(String reasonForVisitCode) {
        this.reasonForVisitCode = reasonForVisitCode;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getmSelectedDoctorId() {
        return doctorId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_time_slot_tabs, container, false);
        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        slidingTabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        backButton.setVisibility(View.VISIBLE);
        headerText.setText(getString(R.string.AvailableTimeSlots));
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
        // Saved state is applied only when it contains locationId, a key onSaveInstanceState
        // always writes, so a bundle without it leaves the constructor values in place.
        if (savedInstanceState != null && savedInstanceState.containsKey("locationId")) {
            doctorId = savedInstanceState.getString("doctorId");
            locationId = savedInstanceState.getLong("locationId");
            accountId = savedInstanceState.getInt("accountId");
            doctorUserId = savedInstanceState.getString("doctorUserId");
            apptDuration = savedInstanceState.getInt("apptDuration");
            personId = savedInstanceState.getString("personId");
            from = savedInstanceState.getString("from");
            reasonForVisitCode = savedInstanceState.getString("reasonForVisitCode");
            appointmentType = savedInstanceState.getString("appointmentType");
            visitType = savedInstanceState.getString("visitType");
        }
        context = getActivity().getApplicationContext();
        dates = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();

        // one tab per day, starting today
        for (int i = 0; i < 30; i++) {
            // The first date keeps the current time of day. Each later date is moved forward a day
            // and has its hour, minute and second set to zero. Example: started at 15:42:10 on day
            // D, the list holds D at 15:42:10, then D+1 through D+29 at 00:00:00.
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        // Expects at least one non-deleted doctor row with this id and takes the first one; a null
        // id is written as the SQL literal null. The doctor's location is then overwritten with
        // this fragment's locationId.
        selectedDoctor = (Doctor) new Doctor().getAll(" where isDeleted = 0 and doctorId = "
                + (doctorId == null ? "null" : DatabaseUtils.sqlEscapeString(doctorId)), false).get(0);
        selectedDoctor.setLocationId(locationId);

        // The child fragment manager is used because the day pages are nested inside this
        // fragment.
        dayAdapter = new DayAdapter(getChildFragmentManager());
        slidingTabStrip.setShouldExpand(true);
        slidingTabStrip.setAllCaps(false);
        viewPager.setAdapter(dayAdapter);
        slidingTabStrip.setViewPager(viewPager);
        backButton.setOnClickListener(this);

        // The strip's first child is cast to a LinearLayout whose children are taken as the tab
        // views, in page order. The first tab is marked selected to match the starting page, so
        // this step follows setViewPager.
        selectedTab = ((LinearLayout) slidingTabStrip.getChildAt(0)).getChildAt(0);
        selectedTab.setSelected(true);
        slidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Unselects the previous tab before marking the tab at the new page index.
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                selectedTab = ((LinearLayout) slidingTabStrip.getChildAt(0)).getChildAt(i);
                selectedTab.setSelected(true);

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    public Doctor getSelectedDoctor() {
        return selectedDoctor;
    }

    public void setSelectedDoctor(Doctor selectedDoctor) {
        this.selectedDoctor = selectedDoctor;
    }

    /**
     * One page per entry in dates, with a new TimeSlotFragment created for each date. Tabs use the
     * custom views from getPageTabView, which is why getPageTitle returns an empty string.
     */
    public class DayAdapter extends FragmentStatePagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

        private Calendar calendar;

        public DayAdapter(FragmentManager fm) {
            super(fm);
            calendar = Calendar.getInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Fragment getItem(int position) {
            Date date = dates.get(position);
            return new TimeSlotFragment(date);
        }

        @Override
        public View getPageTabView(final int position) {
            // Inflated without a parent. The shared calendar is set to the page's date on each
            // call. Example: a date on 5 March shows the locale's short weekday name, then "5",
            // then the locale's short name for March.
            View view = inflater.inflate(R.layout.tab_day_view, null);
            Date date = dates.get(position);
            TextView day = (TextView) view.findViewById(R.id.txtDay);
            TextView dateText = (TextView) view.findViewById(R.id.txtDate);
            TextView month = (TextView) view.findViewById(R.id.txtMonth);
            calendar.setTime(date);
            day.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
            dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
            month.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
            return view;
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onActivityCreated. The presence of
        // locationId is what triggers the restore.
        super.onSaveInstanceState(outState);
        outState.putString("doctorId", doctorId);
        outState.putLong("locationId", locationId);
        outState.putInt("accountId", accountId);
        outState.putString("doctorUserId", doctorUserId);
        outState.putInt("apptDuration", apptDuration);
        outState.putString("personId", personId);
        outState.putString("from", from);
        outState.putString("reasonForVisitCode", reasonForVisitCode);
        outState.putString("appointmentType", appointmentType);
        outState.putString("visitType", visitType);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is given this listener here. imgLeft goes back; btnRight does
        // nothing.
        switch (view.getId()) {
            case R.id.btnRight:
                break;
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;
        }
    }
}
