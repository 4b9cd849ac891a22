/*
 * Lists the user's upcoming appointments, with a header showing their count and a close button
 * that goes back. onActivityCreated gathers the appointments from two sources held by the
 * application context, the stored appointments first and the second source after them. It binds
 * the combined list, together with the family-member map from the host activity, to an
 * AppointmentsAdapter.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.AppointmentsAdapter;

import java.util.ArrayList;

public class UpcomingEventsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private TextView noDataText;
    private ArrayList<Object> appointments;
    private ListView appointmentsList;
    private Button closeButton;
    private AppointmentsAdapter appointmentsAdapter;
    private TextView headerText;

    /**
     * Selects the UP_DOWN transition animation for this screen.
     */
    public UpcomingEventsFragment() {
        setAnimationType(TransitionAnimation.UP_DOWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upcoming_event, container, false);

        noDataText = (TextView) rootView.findViewById(R.id.txtNoData);
        appointmentsList = (ListView) rootView.findViewById(R.id.lstAppointments);
        closeButton = (Button) rootView.findViewById(R.id.btnRight);
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText(getString(R.string.Close));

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
        // The application context must be a CoreSystemContext and the activity an XtrMasterScreen,
        // or the casts below fail.
        context = getActivity().getApplicationContext();
        headerText.setText(getString(R.string.UpcomingEvents));
        appointments = new ArrayList<Object>();
        appointmentsAdapter = new AppointmentsAdapter(getActivity(), new ArrayList());
        closeButton.setOnClickListener(this);
        appointments.addAll(((CoreSystemContext) context).getAllAppointmentsFromStorage());
        appointments.addAll(((CoreSystemContext) context).getAllQikwellAppointments());

        // Example: two stored appointments and one from the second source make the header read "3"
        // followed by the events title. With none, the plain title stays and the empty-data text
        // shows.
        if (appointments.size() > 0) {
            headerText.setText(appointments.size() + " " + getString(R.string.UpcomingEvents));
            noDataText.setVisibility(View.GONE);
            appointmentsList.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            appointmentsList.setVisibility(View.GONE);
        }

        // The adapter starts with an empty list and receives the combined list here, even when it
        // is empty.
        appointmentsAdapter.setAppointmentList(appointments);
        appointmentsAdapter.setFamilyMemberMap(((XtrMasterScreen) getActivity()).getFamilyList().getFamilyMemberMap());
        appointmentsList.setAdapter(appointmentsAdapter);
    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the close button, the only view given this listener.
        if (view == closeButton)
            getActivity().onBackPressed();

    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
