/*
 * Collects a free-text problem description and a day count from 1 to 10, and hands both back to
 * the fragment that opened this screen. onActivityCreated builds ten day buttons in two rows of
 * five, preselecting the one that matches prevSelectedDays, and puts any oldProblems argument into
 * the text field. Tapping day buttons keeps a single selection. Done checks the input, passes the
 * result straight to the target fragment's onActivityResult and then closes the screen.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsadex.BaseFragment;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.io.Serializable;
import java.util.ArrayList;

public class DescribeProblemFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = DescribeProblemFragment.class.getSimpleName();

    private Button doneButton;

    private XtrTextView headerText;
    private XtrTextView questionText;

    private XtrEditText searchEdit;

    private Activity activity;
    private Context context;

    private LinearLayout addProblemsContainer;

    private String problemText;
    private ArrayList<String> oldProblemList;
    private String initialProblem;

    /**
     * selectedDays holds the day tapped on this screen and stays 0 until a tap. prevSelectedDays
     * is set from outside, and Done falls back to it.
     */
    private int selectedDays;
    private int prevSelectedDays;


    boolean dayTouched = false;

    private LayoutInflater inflater;


    public DescribeProblemFragment(String initialProblem) {
        super();
        this.initialProblem = initialProblem;
    }

    public DescribeProblemFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_describe_problem, container, false);

        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);

        doneButton = (Button) rootView.findViewById(R.id.btnRight);
        // The header's right button is made visible, then labelled Done later and used to submit.
        doneButton.setVisibility(View.VISIBLE);

        questionText = (XtrTextView) rootView.findViewById(R.id.txtQuestion);

        firstRow = (LinearLayout) rootView.findViewById(R.id.lnrAnswersRow1);
        secondRow = (LinearLayout) rootView.findViewById(R.id.lnrAnswersRow2);

        addProblemsContainer = (LinearLayout) rootView.findViewById(R.id.lnrAddProblemsContainer);

        searchEdit = (XtrEditText) rootView.findViewById(R.id.edtSearch);
        return rootView;
    }

    private LinearLayout firstRow;
    private LinearLayout secondRow;

    private LayoutInflater dayInflater;

    private int minDays = 1;
    private int maxDays = 20;

    private ArrayList<String> problemList;

    private String searchMode = "search";

    private XtrButton selectedDayButton = null;

    private int rowWidth;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        context = activity.getApplicationContext();

        rowWidth = DeviceUtilities.getScreenSize(context).getWidth();
        int padding = DeviceUtilities.convertDpToPx(15, activity);
        rowWidth -= padding;
        problemList = new ArrayList<String>();

        dayInflater = LayoutInflater.from(context);
        addDayButtons();

        // Arguments are optional. When present, the oldProblems string prefills the description
        // field.
        if (this.getArguments() != null) {
            problemText = this.getArguments()
                    .getString("oldProblems");
            searchEdit.setText(problemText);
        }

        doneButton.setText(getString(R.string.Done));
        headerText.setText(getString(R.string.DescribeProblem));
        doneButton.setOnClickListener(this);


    }

    /**
     * Must be called before onActivityCreated for the matching day button to start selected. A
     * value outside 1 to 10 selects no button.
     */
    public void setPrevSelectedDays(int prevSelectedDays) {
        this.prevSelectedDays = prevSelectedDays;
    }

    private void addDayButtons() {

        // Builds buttons 1 to 10. Buttons 1 to 5 go into firstRow and 6 to 10 into secondRow, so
        // each row holds five cells.
        for (int i = 1; i <= 10; i++) {
            LinearLayout topLevelLayout = (LinearLayout) dayInflater.inflate(
                    R.layout.include_selected_day, null, false);

            final XtrButton dayButton = (XtrButton) topLevelLayout
                    .findViewById(R.id.btnDay);
            dayButton.setText(String.valueOf(i));
            final int count = i;
            dayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Keeps a single selection: the earlier button is deselected and its text
                    // colour restored, then this one is marked and remembered in
                    // selectedDayButton.
                    dayTouched = false;
                    selectedDays = count;

                    if (selectedDayButton != null) {
                        selectedDayButton.setSelected(false);
                        selectedDayButton.setTextColor(android.graphics.Color
                                .parseColor("#56717a"));
                    }

                    dayButton.setSelected(true);
                    dayButton.setTextColor(android.graphics.Color
                            .parseColor("#FFFFFF"));
                    selectedDayButton = dayButton;
                }
            });

            // Preselects the button that matches the earlier day count, using the same look and
            // the same selectedDayButton tracking as a tap.
            if (i == prevSelectedDays) {
                dayButton.setSelected(true);
                dayButton.setTextColor(android.graphics.Color
                        .parseColor("#FFFFFF"));
                selectedDayButton = dayButton;
            }


            // Each cell asks for a 50dp square with 2dp margins on every side. Weight 1 lets the
            // five cells in a row share the leftover space equally.
            int width = DeviceUtilities.convertDpToPx(50, context);
            int margin = DeviceUtilities.convertDpToPx(2, context);
            LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(width, width);
            cellLayoutParams.weight = 1;
            cellLayoutParams.setMargins(margin, margin, margin, margin);
            topLevelLayout.setGravity(Gravity.CENTER);
            topLevelLayout.setLayoutParams(cellLayoutParams);

            if (i < 6) {
                firstRow.addView(topLevelLayout);
            } else {

                secondRow.addView(topLevelLayout);
            }

        }
    }

    public void setOldProblems(ArrayList oldProblemList) {
        this.oldProblemList = oldProblemList;
    }



    @Override
    public void onClick(View  v) {
        if (v == doneButton) {
            problemText = searchEdit.getText().toString();

            StringBuffer problemBuffer = new StringBuffer();

            Intent result = new Intent();
            // If text was entered but no day was tapped on this screen, the earlier day count is
            // reused. For example, text fever, selectedDays 0 and prevSelectedDays 3 give 3 days.
            if (!TextUtils.isEmpty(problemText) && selectedDays == 0 && prevSelectedDays > 0) {
                selectedDays = prevSelectedDays;
            }
            // Only a day count with no text is refused, with a toast. Text with no days, or
            // neither, is still returned, with problemDays 0 in both of those cases.
            if (selectedDays > 0 && TextUtils.isEmpty(problemText)) {
                DeviceUtilities.showToast(context,"Please describe your problems.");
            } else {
                result.putExtra("problemDays", selectedDays);
                // The description goes into a StringBuffer, which is Serializable, so the extra is
                // stored as a serializable value rather than a String.
                result.putExtra("problems", (Serializable) problemBuffer.append(problemText));
                // The result goes straight to the target fragment's onActivityResult, using its
                // own request code. This needs setTargetFragment to have been called, because a
                // null target fails here.
                Fragment target = getTargetFragment();
                target.onActivityResult(target.getTargetRequestCode(), Activity.RESULT_OK,
                        result);
                // Back navigation happens only after the result has been delivered. The keyboard
                // is then closed using the tapped view.
                this.getActivity().onBackPressed();
                DeviceUtilities.closeSoftKeyBoard(v, activity);
            }

        }
    }
}
