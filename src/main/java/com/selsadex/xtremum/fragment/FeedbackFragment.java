/*
 * Builds a feedback form with a family-member spinner, a hospital-location spinner and one row per
 * question read from the local questions table, drawn as either a radio group or a text box. Each
 * answer change writes a Feedback into feedbackResponses keyed by question id. onCreateView only
 * finds views and keeps the inflater, and onActivityCreated relies on both to fill the spinners
 * and question rows. Members come from the host screen's family list, either at once or later
 * through updateOnChangeInList while that list is still loading. Submit copies the answers into
 * feedbackAccount, whose person and location ids the spinner selections set, and sends it.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.AccountLocationFeedback;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Feedback;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.Questions;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FeedbackFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,XtrListObserver {

	private Spinner memberSpinner, hospitalSpinner;
	private ArrayList<Member> memberList;
	private SpinnerAdapter<Member> memberAdapter;
	ArrayList<Hospital> hospitalList;
	SpinnerAdapter<Hospital> hospitalAdapter;
	private Context context;
	private Activity activity;
	private RelativeLayout familyMemberLayout, hospitalLocationLayout;
	private TextView memberLabel, hospitalLabel;
	private Member selectedMember;
	private Hospital selectedHospital;
	private LayoutInflater inflater;
	private Button cancelButton, submitButton;
	private LinearLayout questionsContainer;
	/**
	 * Answers keyed by numeric question id; a later answer to the same question replaces the
	 * earlier one, and clearing a text answer removes its entry.
	 */
	private HashMap<Integer, Feedback> feedbackResponses;
	private ArrayList<Questions> questions;
	private SharedPreferenceManager prefManager;
	private TextView headerText;
	/**
	 * Accumulates the selected person id, location id and the responses that are sent on submit.
	 */
	private AccountLocationFeedback feedbackAccount;
	
	public FeedbackFragment() {
		setAnimationType(TransitionAnimation.UP_DOWN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.inflater = inflater;
		// The inflater is also stored in a field because loadQuestions inflates the question rows
		// with it after this method returns.
		View view = inflater.inflate(R.layout.fragment_feedback, container,
				false);
		familyMemberLayout = (RelativeLayout) view.findViewById(R.id.rltFamilyMember);
		hospitalLocationLayout = (RelativeLayout) view.findViewById(R.id.rltHospitalLocation);
		questionsContainer = (LinearLayout) view.findViewById(R.id.lnrQuestionsContainer);
		cancelButton = (Button) view.findViewById(R.id.btnLeft);
		submitButton = (Button) view.findViewById(R.id.btnRight);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		// Both included layouts reuse the ids spinner and txtLeft, so each lookup goes through its
		// own container rather than the root view.
		memberSpinner = (Spinner) familyMemberLayout
				.findViewById(R.id.spinner);
		hospitalSpinner = (Spinner) hospitalLocationLayout
				.findViewById(R.id.spinner);
		memberLabel = (TextView) familyMemberLayout
				.findViewById(R.id.txtLeft);
		hospitalLabel = (TextView) hospitalLocationLayout
				.findViewById(R.id.txtLeft);
		memberSpinner.setVisibility(View.VISIBLE);
		hospitalSpinner.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onStart() {
        super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		questions = new ArrayList<Questions>();
		memberList = new ArrayList<Member>();
		hospitalList = new ArrayList<Hospital>();
		feedbackResponses = new HashMap<Integer, Feedback>();
		feedbackAccount = new AccountLocationFeedback();
		prefManager = SharedPreferenceManager
				.getPreferenceManagerInstance(getActivity());
		cancelButton.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
		cancelButton.setText(getString(R.string.Cancel));
		submitButton.setText(getString(R.string.submit));
		headerText.setText(getString(R.string.Feedback));
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		memberLabel.setText(getString(R.string.Reviewer));
		hospitalLabel.setText(getString(R.string.ManipalHospital));
		
		if (getActivity() != null) {
			// Called from onActivityCreated on the UI thread, so runOnUiThread runs this block
			// immediately rather than queueing it.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// for spinner first field setting as select.
					hospitalList=new Hospital().getHosiptalList();
					// A placeholder "Select" entry with location id "0" goes at position 0, so the
					// spinner starts on it and onClick refuses to submit until a real location is
					// picked.
					Hospital hospital = new Hospital();
					hospital.setHospitalLocationName("Select");
					hospital.setLocation_id("0");
					hospitalList.add(0, hospital);
					hospitalAdapter = new SpinnerAdapter<Hospital>(context,
							R.layout.spinner_selected_item,
							R.layout.spinner_dropdown_item, hospitalList);
					hospitalSpinner.setAdapter(hospitalAdapter);
				}
			});
		}
		
		// The host activity must be an XtrMasterScreen; the family list may still be empty while
		// it loads.
		FamilyMemberList list = ((XtrMasterScreen) getActivity()).getFamilyList();
		if(list.size() > 0) {
			memberList = list.getMemberList();
			populateMemberSpinner();
		} else {
			// An empty list that is still loading is observed, and updateOnChangeInList fills the
			// spinner later; an empty list in any other state leaves the member spinner without an
			// adapter.
			if(list.getState() == State.DATA_LOADING) {
				list.subscribe(this);
			}
		}
		memberSpinner.setOnItemSelectedListener(this);
		hospitalSpinner.setOnItemSelectedListener(this);

		loadQuestions();
	}

	/**
	 * Adds one row per question to questionsContainer and attaches listeners that keep
	 * feedbackResponses current; questions with any code other than SEEK_BAR or TEXT get no row.
	 */
	private void loadQuestions() {
		// The join to mlov supplies the answer-mode code that picks the widget for each question.
		String query = "select q.questions_id,q.question,q.answer_mode_id,q.answer_from_id,q.hasExplaination,m.code from questions q join mlov m on q.answer_mode_id=m.mlov_id where q.isDeleted=0 order by answer_from_id";
		questions = new Questions().getQuestionsListForQuery(query);
		if (questions != null) {
			feedbackResponses.clear();
			for (int i = 0; i < questions.size(); i++) {
				View child = null;
				if (questions.get(i).getMlov_code().equals("SEEK_BAR")) {
					child = inflater.inflate(R.layout.row_feedback_radio_group,
							null, false);
					final TextView questionText = (TextView) child
							.findViewById(R.id.txtQuestion);
					questionText.setText(questions.get(i).getQuestion());
					questionText.setTag(questions.get(i).getQuestions_id());
					final int index = i;
					final RadioGroup radioGroup = (RadioGroup) child
							.findViewById(R.id.rgQuestion);
					// The options for a radio question are the undeleted mlov rows whose type id
					// equals the question's answer_from_id.
					String mlovQuery = "SELECT mlov_id,code,value from mlov where mlov_type_id ="
							+ questions.get(i).getAnswer_from_id()
							+ "  AND isDeleted = 0";
					List<Mlov> mlovs = new Mlov().getAll(mlovQuery, true);
					int counter = -1;
					for (final Mlov offer : mlovs) {
						counter = counter + 1;
						final Mlov mlov;
						// the second-to-last question lists its answers in reverse order
						if(i == (questions.size()-2)) {
							mlov = (Mlov) Mlov.class.cast(mlovs.get(mlovs.size() - 1-counter));
						} else {
							mlov = offer;
						}
						RadioButton button = (RadioButton) inflater.inflate(
								R.layout.include_feedback_radio_button, null,
								false);
						button.setText(mlov.getValue());
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
						button.setLayoutParams(params);
						// Records the chosen option's mlov id as the score id, with an empty score
						// text.
						button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {

									Feedback feedback = new Feedback();
									feedback.setScoreId(String.valueOf(mlov
											.getMlov_id()));
									feedback.setScoreText("");
									feedback.setAnswer_mode_id(questions.get(
											index).getAnswer_mode_id());
									// The question id comes back from the tag set above and must
									// parse as an integer to serve as the map key.
									String questionId = questionText.getTag()
											.toString();
									feedback.setQuestionId(questionId);
									feedbackResponses.put(
											Integer.parseInt(questionId),
											feedback);
								}
							}
						});
						// The first button is re-checked after each add, so each radio question
						// starts with its first option checked and already recorded in
						// feedbackResponses.
						radioGroup.addView(button);
						((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
					}
				} else if (questions.get(i).getMlov_code().equals("TEXT")) {
					child = inflater.inflate(R.layout.row_feedback_input_box,
							null, false);
					final TextView questionText = (TextView) child
							.findViewById(R.id.txtQuestion);
					questionText.setText(questions.get(i).getQuestion());
					questionText.setTag(questions.get(i).getQuestions_id());
					final EditText inputBox = (EditText) child
							.findViewById(R.id.edtInput);
				
					final int index = i;
					inputBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// Whitespace-only text counts as no answer, so its entry is removed
							// instead of being stored empty.
							if (s.toString().trim().length() > 0) {

								Feedback feedback = new Feedback();
								feedback.setScoreId("");
								feedback.setScoreText(inputBox.getText()
										.toString());
								feedback.setAnswer_mode_id(questions.get(index)
										.getAnswer_mode_id());
								String questionId = questionText.getTag()
										.toString();
								feedback.setQuestionId(questionId);
								feedbackResponses.put(
										Integer.parseInt(questionId), feedback);
							} else {
								feedbackResponses.remove(Integer
										.valueOf(Integer.parseInt(questionText
												.getTag().toString())));

							}

						}
					});
					// While the finger is down, the parent is told not to intercept touches so the
					// text box keeps the gesture; ACTION_UP hands control back, and returning
					// false lets the EditText handle the event normally.
					inputBox.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (v.getId() == R.id.edtInput) {
								v.getParent().requestDisallowInterceptTouchEvent(
										true);
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_UP:
									v.getParent().requestDisallowInterceptTouchEvent(
											false);
									break;
								}
							}
							return false;
						}
					});

				}
				if (child != null) {
					questionsContainer.addView(child);

				}
			}
		}
	}

	/**
	 * Builds a new adapter over memberList each time; it is called again when the observer
	 * delivers members.
	 */
	private void populateMemberSpinner() {
		memberAdapter = new SpinnerAdapter<Member>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, memberList);
		memberSpinner.setAdapter(memberAdapter);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLeft) {
			getActivity().onBackPressed();
			
		} else if (id == R.id.btnRight) {
		

			// Nothing happens with no recorded answers; otherwise a member must be selected and
			// the hospital must not be the "Select" placeholder.
			if (feedbackResponses.size() > 0) {
				if (selectedMember == null) {
					DeviceUtilities.showToastWithMessage(activity, "Select family member");
				} else if (selectedHospital == null || selectedHospital.getHospitalLocationName().equalsIgnoreCase("Select")) {
					DeviceUtilities.showToastWithMessage(activity, "Select hospital location");
				} else {
					// The person and location ids were already set on feedbackAccount by
					// onItemSelected.
					feedbackAccount.setAccountLocationFeedbackResponces(feedbackResponses);
					feedbackAccount.sendFeedback(getActivity());
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinner positions index straight into the lists behind the adapters, including the
		// placeholder at hospital position 0.
		if (parent == memberSpinner) {
			selectedMember = memberList.get(position);
			feedbackAccount.setPersonId(selectedMember.getPersonId());
		} else if (parent == hospitalSpinner) {
			selectedHospital = hospitalList.get(position);
			// The location id must parse as a long; the placeholder gives 0.
			feedbackAccount.setLocationId(Long.parseLong(selectedHospital.getLocation_id()));
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * Observer callback from the family list; items are cast unchecked to Member, appended to
	 * memberList, and the spinner is rebuilt on the UI thread.
	 */
	@Override
	public void updateOnChangeInList(final ArrayList<?> items, Action action, long transactionId) {
        // Empty updates and callbacks that arrive after the fragment has lost its activity are
        // ignored.
        if(getActivity() != null && items.size() > 0 ) {
		   getActivity().runOnUiThread(new Runnable() {
		 	public void run() {
		 		memberList.addAll((Collection<? extends Member>) items);
		 		populateMemberSpinner();
		 		}
			});
        }
	}

}
