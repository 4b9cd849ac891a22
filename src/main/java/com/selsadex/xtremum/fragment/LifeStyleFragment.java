/*
 * Builds one page of a profile-completion flow as a lifestyle questionnaire: each top-level
 * TemplateCategoryOption becomes a labelled spinner of its child options, preset to the member's
 * saved SocialDetail answer. Two maps keyed by the question's template-category-option id link the
 * steps: the saved Option per question, and the SocialDetail to send per question. Spinner picks
 * update the detail map and record which saved answers were replaced. Next writes the map into the
 * member's SocialDetailList and calls updateSocialDetails, moving to the next page on success. The
 * fragment subscribes to that list and rebuilds every row when data for the same patient arrives.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.Member;
import com.selsadex.model.Option;
import com.selsadex.model.OptionsType;
import com.selsadex.model.SocialDetail;
import com.selsadex.model.SocialDetailList;
import com.selsadex.model.TemplateCategoryOption;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class LifeStyleFragment extends BaseFragment implements View.OnClickListener, XtrListObserver {
    private LayoutInflater layoutInflater;
    /**
     * The selected member's answer list; it stays null when there is no member or the member
     * returns none.
     */
    SocialDetailList socialDetails;
    private Member selectedMember;
    private Context context;
    private LinearLayout questionsContainer;
    private ProgressBar progressBar, nextProgressBar;
    /**
     * Question id to saved Option; a value can be null when no matching option row was found.
     */
    private HashMap<Long, Option> selectedOptionsByParentId;
    private HashMap<Long, LinkedList<Option>> optionsByParentId;
    /**
     * Question id to the detail that Next will send, seeded from saved answers and extended by new
     * picks.
     */
    HashMap<Long, SocialDetail> socialDetailsByParentId;
    private OptionsType optionsType;
    private Option option;
    private Button nextButton, previousButton;
    /**
     * Previous template-category-option ids of saved details that a pick replaced; picking on the
     * same question twice adds it twice.
     */
    ArrayList<Long> changedDetailIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_life_style, container, false);
        layoutInflater = inflater;
        questionsContainer = (LinearLayout) rootView.findViewById(R.id.lnrQuestions);
        nextButton = (Button) rootView.findViewById(R.id.btnNext);
        previousButton = (Button) rootView.findViewById(R.id.btnPrevious);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        nextProgressBar = (ProgressBar) rootView.findViewById(R.id.pbNextLoader);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        changedDetailIds = new ArrayList<>();
        socialDetailsByParentId = new HashMap<>();
        selectedOptionsByParentId = new HashMap<>();
        optionsByParentId = new HashMap<>();
        optionsType = new OptionsType();
        option = new Option();
        // The parent must be a ProfileCompletionTabFragment, or this cast fails.
        selectedMember = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();
        if(selectedMember != null){
            socialDetails = selectedMember.getSocialDetails(context);
            if(socialDetails != null) {
                socialDetails.subscribe(LifeStyleFragment.this);
                // The loader shows only while the list is empty and still loading;
                // updateOnChangeInList hides it again.
                if (socialDetails.size() == 0 && socialDetails.getState() == State.DATA_LOADING) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            // Rows are built even when socialDetails is null, just with no saved answers. The
            // buttons get listeners only when a member exists.
            populateQuestions();
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void populateQuestions(){
        if(socialDetails != null) {
            ArrayList<SocialDetail> socialDetailList = socialDetails.getSocialDetailList();
            for (int i = 0; i< socialDetailList.size(); i++){
                SocialDetail socialDetail = socialDetailList.get(i);
                Option selectedOption = null;
                try {
                    // The nested query finds the option whose id is the child_option_id of the
                    // detail's chosen template-category-option. An empty result makes get(0)
                    // throw, which is caught, so selectedOption stays null.
                    selectedOption = (Option) option.getAll(" where isDeleted = 0 and opt_id IN (Select child_option_id" +
                            " from TemplateCategoryOption where template_category_option_id = " +
                            socialDetail.getTemplateCategoryOptionId() + ")", false).get(0);
                }catch (IndexOutOfBoundsException ex){
                    ex.printStackTrace();
                }
                // Keyed by the question's id, so each question keeps one answer and a later detail
                // for the same question overwrites an earlier one.
                selectedOptionsByParentId.put(socialDetail.getParentTemplateCategoryOptionId(),  selectedOption);
                socialDetailsByParentId.put(socialDetail.getParentTemplateCategoryOptionId(),  socialDetail);
            }
        }

        // Rows with a null or empty parent_option_id are the questions; each one becomes a row of
        // the page.
        String topLevelQuery = " where isDeleted = 0 and (parent_option_id IS NULL or parent_option_id = '')";
        LinkedList<TemplateCategoryOption> templateCategoryOptions =
                new TemplateCategoryOption().getAll(topLevelQuery, false);
        for(final TemplateCategoryOption templateCategoryOption : templateCategoryOptions){
            final long child_option_id = templateCategoryOption.getChild_option_id();
            String optionQuery = " where isDeleted = 0 and opt_id = "+ child_option_id;
            LinkedList<Option> options = option.getAll(optionQuery, false);
            // The first matching option supplies the question's label.
            Option questionOption = options.get(0);
            // Looked up by this question's template_category_option_id, the same key populated
            // from each detail's parent id above.
            final Option selectedOption = selectedOptionsByParentId.get(templateCategoryOption.getTemplate_category_option_id());
            String childOptionsQuery = "SELECT * from Option where opt_id IN (SELECT child_option_id" +
                    " FROM TemplateCategoryOption where isDeleted = 0 and parent_option_id = " + child_option_id + ")";
            // Passed as a full SELECT with true, whereas the where-clause-only queries above pass
            // false.
            LinkedList<Option> childOptions = option.getAll(childOptionsQuery, true);
            // Adds one because the "Select" placeholder sits at adapter index 0. A saved answer at
            // child index 2 selects position 3. With no saved answer the result is 0, the placeholder.
            final int selectedChildOptionIndex = selectedOption == null ? 0 : childOptions.indexOf(selectedOption) + 1;

            String optionTypesQuery = "SELECT * from OptionsType where option_type_id IN (SELECT child_option_type" +
                    " FROM TemplateCategoryOption where isDeleted = 0 and parent_option_id = " + child_option_id + ")";
            LinkedList<OptionsType> optionsTypes = optionsType.getAll(optionTypesQuery, true);
            // The first options type gives the question's input code; only the "SNG" code gets a
            // working spinner below.
            final OptionsType optionType = optionsTypes.get(0);
            final long template_category_option_id = templateCategoryOption.getTemplate_category_option_id();


            String label = questionOption.getOption_name();
            final String code = optionType.getCode();
            // Inflated with no parent; it is attached through questionsContainer.addView at the
            // end of the loop.
            View spinnerLayout = layoutInflater.inflate(R.layout.include_layout_profile_add_row, null);
            TextView txtSpinnerLabel = (TextView) spinnerLayout.findViewById(R.id.txtLabel);
            final Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
            txtSpinnerLabel.setText(label);

            // Copied so that inserting the placeholder leaves childOptions unchanged, since its
            // indexes were used for the preselection.
            final ArrayList<Option> adapterOptions = new ArrayList<>(childOptions);
            Option placeholderOption = new Option();
            // The opt_id of -1 marks the placeholder, which the selection listener ignores.
            placeholderOption.setOpt_id(-1L);
            placeholderOption.setOption_name(getString(R.string.Select));
            adapterOptions.add(0, placeholderOption);

            // For any other code the row is still added, but its spinner gets no adapter and its
            // visibility is left as inflated.
            if(code.equals("SNG")) {
                spinner.setVisibility(View.VISIBLE);
                final SpinnerAdapter<Option> spinnerAdapter = new SpinnerAdapter<>(context, R.layout.spinner_selected_left_aligned_item,
                        R.layout.spinner_dropdown_item, adapterOptions);
                spinner.setAdapter(spinnerAdapter);
                spinner.setSelection(selectedChildOptionIndex, true);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Option chosenOption = spinnerAdapter.getItem(position);
                        // Picking the placeholder leaves the map unchanged, so choosing "Select"
                        // does not clear a saved answer.
                        if(chosenOption.getOpt_id() != -1L) {
                            String templateOptionQuery = " where isDeleted = 0 and child_option_id = " + chosenOption.getOpt_id();
                            LinkedList<TemplateCategoryOption> templateOptions =
                                    new TemplateCategoryOption().getAll(templateOptionQuery, false);
                            // The picked option's own template-category-option row; its id becomes
                            // the stored answer.
                            TemplateCategoryOption templateCategoryOptionChild = templateOptions.get(0);
                            SocialDetail socialDetail;
                            if(socialDetailsByParentId.containsKey(template_category_option_id)) {
                                socialDetail = socialDetailsByParentId.get(template_category_option_id);
                                changedDetailIds.add(Long.valueOf(socialDetail.getTemplateCategoryOptionId()));
                            } else {
                                socialDetail = new SocialDetail();
                            }
                            if (socialDetails != null) {
                                socialDetail.setPatientId(socialDetails.getPatientId());
                            }
                            socialDetail.setParentTemplateCategoryOptionId(template_category_option_id);
                            socialDetail.setTemplateCategoryOptionId(templateCategoryOptionChild.getTemplate_category_option_id());
                            socialDetail.setSelOptionTypeCode(code);
                            socialDetailsByParentId.put(template_category_option_id, socialDetail);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            questionsContainer.addView(spinnerLayout);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnNext:
                // With no list or no answers, nothing is saved and the flow just advances.
                if(socialDetails != null && socialDetailsByParentId.size() > 0) {
                    // Replaces the list contents with the map's values, which come in HashMap
                    // order rather than question order.
                    socialDetails.setSocialDetailList(new ArrayList<>(socialDetailsByParentId.values()));
                    ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember().setSocialDetails(socialDetails);
                    // Next is hidden until a callback restores it, so it cannot be pressed again
                    // while the update runs.
                    nextButton.setVisibility(View.GONE);
                    nextProgressBar.setVisibility(View.VISIBLE);
                    socialDetails.updateSocialDetails(changedDetailIds, new XtrObjectNotifyListener() {
                        @Override
                        public void notifyObjectOnSucess(Action action) {
                            // The callback may arrive after the fragment has detached, so it is
                            // skipped when there is no activity; the view changes are posted to
                            // the UI thread.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextButton.setVisibility(View.VISIBLE);
                                        nextProgressBar.setVisibility(View.GONE);
                                        ((ProfileCompletionTabFragment) getParentFragment()).moveToNextPage();
                                    }
                                });
                            }
                        }

                        @Override
                        public void notifyObjectOnError(Action action) {
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error only the button is restored, and the page stays
                                        // where it is.
                                        nextButton.setVisibility(View.VISIBLE);
                                        nextProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                }else{
                    ((ProfileCompletionTabFragment)getParentFragment()).moveToNextPage();
                }
                break;

            case R.id.btnPrevious:
                ((ProfileCompletionTabFragment)getParentFragment()).moveToPreviousPage();
                break;
        }
    }

    @Override
    public void updateOnChangeInList(ArrayList<?> objectArrayList, Action action, final long patientId) {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressBar!=null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Fetched again from the member rather than taken from objectArrayList.
                    socialDetails = selectedMember.getSocialDetails(context);
                    // Rebuilds only for non-empty data of the same patient. removeAllViews comes
                    // first because populateQuestions appends rows and would otherwise duplicate
                    // them.
                    if(socialDetails.size() > 0  && patientId ==socialDetails.getPatientId()) {
                        questionsContainer.removeAllViews();
                        populateQuestions();
                    }
                }
            });
        }
    }
}
