/*
 * Shows the logged-in user's profile summary: name, phone and email from shared preferences,
 * completion progress and percent from the member model, and a profile picture. It also has menu
 * rows that open linked hospitals, settings, profile completion, about and help screens inside the
 * parent ProfileContainerFragment. onActivityCreated subscribes to the activity's family list and
 * then calls refreshMemberDetails. That method finds the member by the stored PERSONID and
 * subscribes to it, so list changes repeat the lookup, while member property or image changes
 * update the text, bar and picture. Observer callbacks post their UI work through runOnUiThread,
 * and drawing the picture is delayed by 200ms.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.helpshift.Helpshift;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRelativeLayout;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, MemberPropertyObserver, XtrListObserver{
	
	private Context appContext ;
	private XtrTextView nameText ;
	private XtrTextView contactNumberText ;
	private XtrTextView emailText ;
	private XtrTextView headerText ;
	private XtrTextView emailVerifiedText ;
	private XtrTextView completionStatusText ;
	private XtrRoundedImageView profileImage ;
	private XtrRelativeLayout detailsContainer ;
	private LinearLayout completionStatusLayout ;
	private LinearLayout linkedHospitalsLayout ;
	private LinearLayout familyMembersLayout ;
	private LinearLayout emailLayout ;
	private LinearLayout contactNumberLayout ;
	private LinearLayout settingsLayout ;
	private LinearLayout aboutAppLayout ;
	private LinearLayout reportProblemLayout;
	private Member member ;
	private SharedPreferenceManager preferenceManager ;
	private DatabaseHandler dbHandler ;
	private FamilyMemberList familyList ;
	private ProgressBar progressBar ;
	private Activity hostActivity;
	CoreSystemContext coreContext ;
	Helpshift helpshift ;

	public ProfileFragment() {
	}
	
	/* (non-Javadoc)
	 * @see com.selsadex.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		progressBar = (ProgressBar)view.findViewById(R.id.pbProfileCompletion);
		// Progress values from the member are read against the Constants.defaultIntBD maximum.
		progressBar.setMax(Constants.defaultIntBD);
		nameText = (XtrTextView)view.findViewById(R.id.txtName);
		contactNumberText = (XtrTextView)view.findViewById(R.id.txtContactNumber);
		emailText = (XtrTextView)view.findViewById(R.id.txtEmail);
		headerText = (XtrTextView)view.findViewById(R.id.txtHeader);
		completionStatusText = (XtrTextView)view.findViewById(R.id.txtProfileCompletionStatus);
		emailVerifiedText = (XtrTextView)view.findViewById(R.id.txtEmailVerified);
		detailsContainer = (XtrRelativeLayout)view.findViewById(R.id.rltProfileDetailsContainer);
		linkedHospitalsLayout = (LinearLayout)view.findViewById(R.id.lnrLinkedHospitals);
		settingsLayout = (LinearLayout)view.findViewById(R.id.lnrSettings);
		familyMembersLayout = (LinearLayout)view.findViewById(R.id.lnrFamilyMembers);
		aboutAppLayout = (LinearLayout)view.findViewById(R.id.lnrAboutApp);
		completionStatusLayout = (LinearLayout)view.findViewById(R.id.lnrCompletionStatus);
		contactNumberLayout = (LinearLayout)view.findViewById(R.id.lnrContactNumber);
		emailLayout = (LinearLayout)view.findViewById(R.id.lnrEmail);
		reportProblemLayout = (LinearLayout)view.findViewById(R.id.lnrReportAProblem);
		profileImage =(XtrRoundedImageView)view.findViewById(R.id.imgProfileImage);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		hostActivity = getActivity();
		appContext = hostActivity.getApplicationContext() ;
		// The application object must be a CoreSystemContext, since both this cast and the one
		// from getApplication depend on it.
		dbHandler =  ((CoreSystemContext) appContext).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		familyList = ((XtrMasterScreen)getActivity()).getFamilyList();
		// The list subscription comes before the first lookup, so a later list change re-runs
		// refreshMemberDetails.
		familyList.subscribe(this);
		coreContext = (CoreSystemContext)hostActivity.getApplication() ;
		helpshift = coreContext.helpshift;
		refreshMemberDetails() ;
		
		headerText.setText(getString(R.string.profile_screen_header));
		
		linkedHospitalsLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		aboutAppLayout.setOnClickListener(this);
		familyMembersLayout.setOnClickListener(this);
		detailsContainer.setOnClickListener(this);
		reportProblemLayout.setOnClickListener(this);
		// Missing name parts read as empty strings, so a stored first name alone shows that name
		// followed by a trailing space.
		String name = preferenceManager.getStringValue("FIRSTNAME", "") + " " + preferenceManager.getStringValue("LASTNAME", "") ;
		 nameText.setText(name);
		 // Rows are hidden only when the preference key is absent; a key stored with an empty
		 // value still shows its row with blank text.
		 if(preferenceManager.contains("USER_PHONE")){
			 contactNumberText.setText(preferenceManager.getStringValue("USER_PHONE"));
		 }else{
			 contactNumberLayout.setVisibility(View.GONE);
		 }
		 if(preferenceManager.contains("USER_EMAIL")){
			 emailText.setText(preferenceManager.getStringValue("USER_EMAIL"));
		 }else{
			 emailLayout.setVisibility(View.GONE);
		 }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked in onResume rather than once, so the verified badge is current every time the
		// screen comes back to the front.
		if(preferenceManager.getBooleanValue("IS_EMAIL_VERIFIED", false)){
			emailVerifiedText.setVisibility(View.VISIBLE);
		}else{
			emailVerifiedText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This method is used for getting the details of a logged in member.
	 */
	private void refreshMemberDetails() {
		String personId = preferenceManager.getStringValue("PERSONID");
		// PERSONID must hold a numeric string for parseLong; if no family member matches, the
		// progress, percent and picture are left untouched.
		member = familyList.getFamilyMemberById(Long.parseLong(personId));
		if(member != null){
			// Social details are fetched by the member's patient id and attached to the member
			// before its progress is drawn.
			member.setSocialDetails(((CoreSystemContext)appContext).getSocialDetails(appContext, member.getPatientId()));
			progressBar.setProgress(member.getProfileCompletionProgress());
			completionStatusText.setText(member.getProfileCompletionProgressPercentage()+"% ");
			// Each refresh subscribes again, so property and image changes of the current member
			// reach this fragment.
			member.subscribe(this) ;
			showProfileImage(member.getImageBytes());
		}
	}
	
	
	/**
	 * This method is used for displaying the user profile image. If no profile image is available then 
	 * it will display the placeholder image depending upon member relation and gender.
	 * @param imageBytes
	 */
	private void showProfileImage(final byte[] imageBytes){
		// Shown after a delay of 200ms.
		profileImage.postDelayed(new Runnable(){

			@Override
			public void run() {
				// decodeByteArray returns null for bytes it cannot decode, which leaves the view
				// with no bitmap; only null input falls back to the placeholder.
				if(imageBytes != null){
					Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					profileImage.setImageBitmap(image);
				}else{
					// member is read when the delayed task runs, 200ms after the call, not when it
					// is posted.
					int drawable = XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(), member.getGender());
					profileImage.setImageResource(drawable);
				}
			}}, 200);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lnrLinkedHospitals:
			FamilyListFragment linkedHospitalsFragment = new FamilyListFragment();
			Bundle bundle = new Bundle() ;
			// The hospitals screen is given this class's simple name under the key from.
			bundle.putString("from",ProfileFragment.class.getSimpleName());
			linkedHospitalsFragment.setArguments(bundle) ;
			((ProfileContainerFragment)getParentFragment()).switchBetweenNestedFragment(linkedHospitalsFragment);
			break;
		case R.id.lnrSettings:
			SettingsFragment settingsFragment = new SettingsFragment();
			((ProfileContainerFragment)getParentFragment()).switchBetweenNestedFragment(settingsFragment);
			break;
		case R.id.rltProfileDetailsContainer:
			// The logged-in user's PERSONID is passed so the completion screen opens on that
			// member; the tap is then recorded as an analytics event.
			String personId = preferenceManager.getStringValue("PERSONID");
			ProfileCompletionTabFragment profileCompletionTabFragment = new ProfileCompletionTabFragment(personId);
			((ProfileContainerFragment)getParentFragment()).switchBetweenNestedFragment(profileCompletionTabFragment);
			//google analytics
			XtrGoogleAnalytics.setEvent(appContext, getString(R.string.cat_Profile_Completion), 
					getString(R.string.event_Profile_Completion),
					getString(R.string.label_Profile_Completion));
			break;
			
		case R.id.lnrAboutApp:
			AboutUsFragment aboutUsFragment = new AboutUsFragment();
			((ProfileContainerFragment)getParentFragment()).switchBetweenNestedFragment(aboutUsFragment);
			break;
		case R.id.lnrReportAProblem:
			HelpFragment helpFragment = new HelpFragment();
			((ProfileContainerFragment)getParentFragment()).switchBetweenNestedFragment(helpFragment);
			break;	
		}
	}

	@Override
	public void updateMemberProfileImage(final byte[] imageBytes) {
		// A detached fragment skips the update; otherwise the picture, bar and percent are redrawn
		// on the UI thread from the member's current state.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					showProfileImage(imageBytes);
					progressBar.setProgress(member.getProfileCompletionProgress());
					completionStatusText.setText(member.getProfileCompletionProgressPercentage()+"% ");
				}
				
			});
		}
	}

	@Override
	public void updateMemberPropertyChange(final String propertyName, final String oldValue,
			final String newValue) {
		// Update the UI
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the property names email and cellPhoneNo, matched ignoring case, change
					// visible text; every change, including an empty name, still refreshes the bar
					// and percent.
					if(!TextUtils.isEmpty(propertyName)){
						if(propertyName.equalsIgnoreCase("email")){
							emailText.setText(newValue);
						}else if(propertyName.equalsIgnoreCase("cellPhoneNo")){
							contactNumberText.setText(newValue);
						}
					}
					progressBar.setProgress(member.getProfileCompletionProgress());
					completionStatusText.setText(member.getProfileCompletionProgressPercentage()+"% ");
				}
			});
		}
		
	}

	/* (non-Javadoc)
	 * @see com.selsadex.observer.XtrListObserver#updateOnChangeInList(java.util.ArrayList, com.selsadex.subject.Action, long)
	 */
	@Override
	public void updateOnChangeInList(ArrayList<?> changedList, Action action,
			long index) {
		// A list change repeats the member lookup on the UI thread, so a replaced member object is
		// found and subscribed to again.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshMemberDetails() ;	
				}
			});
		}
	}

}
