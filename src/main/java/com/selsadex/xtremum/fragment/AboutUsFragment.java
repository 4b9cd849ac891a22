/*
 * Shows an About screen with rows for the app version, terms and conditions, privacy policy and
 * attributions, plus a back button. onCreateView inflates the layout and caches the rows.
 * onActivityCreated runs later and fills each row's labels, then sets this fragment as the click
 * listener, so every row must already have been found by then. onClick sends the three link rows
 * through openWebView, which opens WebViewActivity with an action key and a header title.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.WebViewActivity;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

/**
 * Each row is a RelativeLayout that holds its own txtLeft label, and the version row also holds a
 * txtRight value, so labels are looked up inside each row rather than in the root view.
 */
public class AboutUsFragment extends BaseFragment implements View.OnClickListener {
    RelativeLayout  termsRow;
    RelativeLayout  privacyRow;
    RelativeLayout  versionRow;
    ImageView       leftButton;
    XtrTextView     headerText;
    Activity        hostActivity;
    RelativeLayout  attributionsRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        hostActivity = getActivity();
        this.versionRow = (RelativeLayout) rootView.findViewById(R.id.rltVersion);
        this.termsRow = (RelativeLayout) rootView.findViewById(R.id.rltTermsCondition);
        this.privacyRow = (RelativeLayout) rootView.findViewById(R.id.rltPrivacyPolicy);
        // imgLeft is cast to ImageButton but stored as an ImageView, which covers the visibility
        // and click-listener calls made on it here.
        this.leftButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        this.headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        attributionsRow = (RelativeLayout) rootView.findViewById(R.id.rltAttributions);
        return rootView;
    }

    /**
     * Passes the action key and the title as extras. FLAG_ACTIVITY_CLEAR_TOP means that if a
     * WebViewActivity is already in the task, the activities above it are closed so it comes back
     * to the top.
     */
    private void openWebView(String action, String title) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        XtrTextView termsText = (XtrTextView) this.termsRow.findViewById(R.id.txtLeft);
        XtrTextView privacyText = (XtrTextView) this.privacyRow.findViewById(R.id.txtLeft);
        XtrTextView attributionsText = (XtrTextView) attributionsRow.findViewById(R.id.txtLeft);

        TextView versionLabel = (TextView) versionRow.findViewById(R.id.txtLeft);
        versionLabel.setText(getString(R.string.version));
        TextView versionValue = (TextView) versionRow.findViewById(R.id.txtRight);
        // The version name is wrapped for display, so a version name of 2.3 shows as V(2.3).
        String version = DeviceUtilities.getAppVersionName(this.hostActivity);
        versionValue.setText("V(" + version + ")");
        termsText.setText(getString(R.string.TermsAndConditions));
        privacyText.setText(getString(R.string.PrivacyPolicy));
        headerText.setText(getString(R.string.AboutTheApp));
        attributionsText.setText(getString(R.string.attributions));
        // The back arrow is hidden by default in the shared header, so it is made visible before
        // its listener is attached.
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        this.privacyRow.setOnClickListener(this);
        this.termsRow.setOnClickListener(this);
        attributionsRow.setOnClickListener(AboutUsFragment.this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgLeft) {
            // Back goes through the activity field rather than hostActivity.
            this.activity.onBackPressed();
        } else if (view.getId() == R.id.rltPrivacyPolicy) {
            // Each row passes its own action key, and the header title comes from a string
            // resource. The attributions row reuses its row label as the title.
            openWebView("LoadPrivacyPolicy", getString(R.string.HeaderPrivacyPolicy));
        } else if (view.getId() == R.id.rltTermsCondition) {
            openWebView("LoadEULA", getString(R.string.HeaderTermsAndCondition));
        } else if (view.getId() == R.id.rltAttributions) {
            openWebView("attribution", getString(R.string.attributions));
        }
    }
}
