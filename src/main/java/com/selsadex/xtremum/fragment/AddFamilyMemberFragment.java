/*
 * Lets the user start adding a family member by choosing between having an MRN and not having one,
 * with a back button in the header. Both choice rows reuse the same row layout. onCreateView hides
 * that layout's subtitle, verified icon and frequency parts, and onActivityCreated sets the row
 * titles and click listeners. A tap on either row builds an AddFamilyDetailsFragment that is told
 * whether an MRN is expected. The parent MyFamilyContainerFragment then swaps it in.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

public class AddFamilyMemberFragment extends FamilyDetailsBaseFragment implements View.OnClickListener {
    private RelativeLayout  withMrnRow;
    private RelativeLayout  withoutMrnRow;
    private ImageButton     backButton;
    private Activity        hostActivity;
    private Context         appContext;
    private XtrTextView     headerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context and the host activity are captured before inflation.
        // hostActivity supplies strings in onActivityCreated and is cast for the back action in
        // onClick.
        this.appContext = getActivity().getApplicationContext();
        hostActivity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_addfamily_member, container, false);
        this.withMrnRow = (RelativeLayout) rootView.findViewById(R.id.rltWithMRN);
        this.withoutMrnRow = (RelativeLayout) rootView.findViewById(R.id.rltWithoutMRN);
        LinearLayout lnrHeader = (LinearLayout) rootView.findViewById(R.id.inHeader);
        // The back button and header text are looked up inside the included header layout, not
        // across the whole root view.
        backButton = (ImageButton) lnrHeader.findViewById(R.id.imgLeft);
        backButton.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        headerText = (XtrTextView) lnrHeader.findViewById(R.id.txtHeader);
        // Both rows contain the same child IDs, so the same three parts are hidden in each. Only
        // the title text stays visible in a row.
        this.withMrnRow.findViewById(R.id.txtSubTitle1).setVisibility(View.GONE);
        this.withMrnRow.findViewById(R.id.imgVerified).setVisibility(View.GONE);
        this.withMrnRow.findViewById(R.id.lnrFrequency).setVisibility(View.GONE);
        this.withoutMrnRow.findViewById(R.id.txtSubTitle1).setVisibility(View.GONE);
        this.withoutMrnRow.findViewById(R.id.imgVerified).setVisibility(View.GONE);
        this.withoutMrnRow.findViewById(R.id.lnrFrequency).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The titles are read from the txtTitleName view inside each row and are set after the
        // views exist, together with the listeners for both rows and the back button.
        XtrTextView withMRNText = (XtrTextView) this.withMrnRow.findViewById(R.id.txtTitleName);
        XtrTextView withOutMRNText = (XtrTextView) this.withoutMrnRow.findViewById(R.id.txtTitleName);
        withMRNText.setText(hostActivity.getString(R.string.ihavemrnnumber));
        withOutMRNText.setText(hostActivity.getString(R.string.idonthavemrnnumber));
        headerText.setText(hostActivity.getString(R.string.AddFamilyMember));
        this.withMrnRow.setOnClickListener(this);
        this.withoutMrnRow.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AddFamilyDetailsFragment addFragment;
        // The two choice rows share one branch and differ only in the flag. The back button asks
        // the host XtrMasterScreen to go back, so the host must be that activity.
        if (view.getId() == R.id.rltWithoutMRN || view.getId() == R.id.rltWithMRN) {
            // hasMRN is true only for the with-MRN row; tapping rltWithoutMRN gives false.
            boolean hasMRN = view.getId() == R.id.rltWithMRN;
            addFragment = new AddFamilyDetailsFragment(hasMRN);
            // The cast requires this fragment to sit inside a MyFamilyContainerFragment; any other
            // parent throws a ClassCastException.
            MyFamilyContainerFragment parent = (MyFamilyContainerFragment) getParentFragment();
            parent.switchBetweenNestedFragment(addFragment);

        } else if (view.getId() == R.id.imgLeft) {
            ((XtrMasterScreen) hostActivity).backPressed();
        }
    }
}
