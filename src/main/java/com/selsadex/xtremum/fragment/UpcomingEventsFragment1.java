/*
 * Shows the family's appointments as a list, with a placeholder image, text and a "Book Now"
 * action when the list is empty. onCreateView inflates the layout and sets the placeholder.
 * onActivityCreated then builds an adapter over the inherited items, takes the controller from the
 * host XtrMasterScreen, loads data for the current mode and refreshes the list. The static
 * pendingActiveReset flag forces the next creation back to Active mode and is cleared once it is
 * read. A tapped item opens an EventsDetailFragment, and the action view opens member and hospital
 * selection, both through the host's switchMenuFragment.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.selsadex.model.Account;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Member;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.AppointmentsAdapter;

public class UpcomingEventsFragment1 extends FamilyDetailsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The list mode chosen on an event detail screen. */
    public DataListMode selectedMode;

    /**
     * Static, so it outlives any one instance; onActivityCreated reads it and clears it, so the
     * Active mode is forced only on the first creation after it is set.
     */
    public static boolean pendingActiveReset = false;
    private Button rightButton;
    private TextView headerText;
    private Context appContext;

    public UpcomingEventsFragment1()
    {
        super();
        // The animation type is set in the constructor, so every instance uses UP_DOWN.
        this.setAnimationType(TransitionAnimation.UP_DOWN);
    }

        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The base onCreateView runs first, but its return value is not used; the inherited
        // rootView is replaced by this layout and returned.
        rootView = inflater.inflate(R.layout.fragment_upcoming_event_1, container, false);

        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        setPlaceHolderWithAction(true);
        setActionText("Book Now");
        setActionTextColor(R.color.xtr_color_3);
        setPlaceHolderString(getActivity().getString(R.string.NoUpcomingEventsPlaceholder));
        setListOnCreateView();
        setPlaceHolderImage(R.drawable.ic_no_upcoming_event);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.Close));
        headerText.setText(getString(R.string.Events));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the divider conversion below and the member MRN lookup in onItemClick.
        appContext = activity.getApplicationContext();
        adapter = new AppointmentsAdapter(activity,items);
        ((AppointmentsAdapter) adapter).setFamilyMemberMap(((XtrMasterScreen)getActivity()).getFamilyList().getFamilyMemberMap());
        showOrHidePlaceHolder(items,listLayout);
        controller = ((XtrMasterScreen)getActivity()).getAppointmentList();
        setController();
        // Example: if pendingActiveReset is true and mode was Inactive, the flag becomes false and
        // the list loads Active (upcoming) items.
        if(pendingActiveReset) {
            pendingActiveReset = false;
            this.mode = DataListMode.Active;
        }
        // With no appointment list from the host, nothing is loaded, but refreshListByMode still
        // runs on the current items.
        if(controller!=null)
            controller.loadDataByCriteria(this.mode,"");
        refreshListByMode();
        // The divider height is 5.0 passed through convertPxToDp with the application context.
        listView.setDividerHeight(DeviceUtilities.convertPxToDp(appContext, 5.0F));
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // getMember may return null when the item's patient is not in the family member map.
        Object object = adapter.getItem(position);
        EventsDetailFragment details;
        Member member = ((AppointmentsAdapter)adapter).getMember(object);
        // Items of this appointment type are described by their own patient name, date and time
        // joined by one space, procedure and doctor; all other items are treated as
        // PatientAppointment.
        if(object instanceof QikwellAppointment){
            details = new EventsDetailFragment(((QikwellAppointment)object).getPatient_name(),
                    ((QikwellAppointment)object).getDate() + " " +((QikwellAppointment)object).getTime(),
                    ((QikwellAppointment)object).getProcedure(),
                    ((QikwellAppointment)object).getDoctor());
        } else {
            long appointmentId = ((PatientAppointment) object).getAppointmentId();
            // The member's full name is passed only when a member was found, otherwise null.
            details = new EventsDetailFragment(appointmentId,member != null ? member.getFullName() : null,((PatientAppointment)object).getPatientMRN());
        }
        if (member != null) {
            // The location id is turned into a string by appending "" (12 becomes "12") to look up
            // the account code, which then selects the member's MRN.
            String accountCode = Account.getHandler().getAccountCodeByLocationId(((PatientAppointment) object).getLocationId() + "");
            String fCareId = member.getFCareMrn(appContext, accountCode);
            details.setfCareId(fCareId);
        }

        ((XtrMasterScreen) getActivity()).switchMenuFragment(details);
    }


    @Override
    public void onClick(View v) {
        // The close button pops the screen, the action view opens selection with "from" set to
        // "HomeFragment", and any other view goes to the base class.
        int id = v.getId();
        if (id == R.id.btnRight) {
            getActivity().onBackPressed();
        }else if(id == R.id.txtAction){
            SelectFamilyMemberHospitalFragment selectFragment = new SelectFamilyMemberHospitalFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from","HomeFragment");
            selectFragment.setArguments(bundle);
            ((XtrMasterScreen) getActivity()).switchMenuFragment(selectFragment);
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public String[] getFilterLabel() {
        // Example: in Active mode the labels are the UpcomingEvents and Upcoming strings; modes
        // other than Active and Inactive use the base labels.
        switch(this.mode){
            case Active:
                return new String[]{getString(R.string.UpcomingEvents),getString(R.string.Upcoming)};
            case Inactive:
                return new String[]{getString(R.string.PastEvents),getString(R.string.Past)};
            default:
                return super.getFilterLabel();
        }
    }

    @Override
    public String[] getListFilterLabel() {
        // Two labels in a fixed order, Upcoming then Past.
        return new String[]{getString(R.string.Upcoming),getString(R.string.Past)};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
    }


}
