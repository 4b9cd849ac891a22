/*
 * Shows one doctor's profile. It reads the doctor id, location id, optional origin screen and
 * optional photo bytes from the fragment arguments, loads the doctor record, and builds text rows,
 * a profile image and a list of clinic rows from it. onCreateView only looks up the views.
 * onActivityCreated must run after it, because it fills those views and registers this fragment as
 * their click listener. The loaded doctor is later read by onClick, which dials a number, returns
 * the choice to a booking screen, starts a patient-selection flow, or toggles care-team membership
 * through the hosting XtrMasterScreen activity.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.model.CareTeam;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.Location;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMapActivity;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.List;

/**
 * Serves as the click listener for its own header and action buttons, so onClick tells the clicks
 * apart by view id.
 */
public class DoctorDetailsFragment extends BaseFragment implements View.OnClickListener {

	private XtrRoundedImageView profileImage;
	private TextView nameView, subHeaderView, headerView, clinicSectionLabel;
	private LinearLayout detailsContainer, clinicListContainer,clinicsContainer;
	private RelativeLayout subHeaderLayout;
	private Context appContext;
	private LayoutInflater layoutInflater;
	/**
	 * Null when no record matches the id and location. populateDoctorDetails and the call, book
	 * and heart branches all check for null first.
	 */
	Doctor doctor;
	private LinearLayout titleContainer;
	private ImageButton backButton, addToCareTeamButton;
	/**
	 * Encoded image passed in through the arguments. When it is null or cannot be decoded, a
	 * gender-based placeholder is shown instead.
	 */
	private byte[] imageBytes;
	/**
	 * Simple class name of the screen that opened this one. It stays empty when no "from" argument
	 * is given, and then the book button does nothing.
	 */
	private String fromScreen = "";
	private String selectedDoctorId;
	private long locationId;
	/**
	 * Must be set through setTargetFragment before booking from BookAppointmentFragment, because
	 * the result is delivered straight to it.
	 */
	private Fragment targetFragment;
	private Activity activity;
	private Button btnCall, btnBook;

	public static DoctorDetailsFragment newInstance() {
		return new DoctorDetailsFragment();
	}

	public DoctorDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//inflate the new layout.
		layoutInflater = inflater;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View convertView = inflater.inflate(R.layout.fragment_doctor_details, container, false);
		clinicListContainer = (LinearLayout) convertView.findViewById(R.id.lnrClinicListContainer);
		detailsContainer = (LinearLayout) convertView.findViewById(R.id.lnrDetails);
		btnCall = (Button) convertView.findViewById(R.id.btnCall);
		btnBook = (Button) convertView.findViewById(R.id.btnBook);
		headerView = (TextView) convertView.findViewById(R.id.txtHeader);
		subHeaderLayout = (RelativeLayout) convertView.findViewById(R.id.rltSubHeader);
		subHeaderView = (TextView) convertView.findViewById(R.id.txtSubHeader);
		profileImage = (XtrRoundedImageView) convertView.findViewById(R.id.imgProfile1);
		clinicSectionLabel = (TextView) convertView.findViewById(R.id.txtClinicSectionLabel);
		titleContainer = (LinearLayout) convertView.findViewById(R.id.lnrTitleContainer);
		clinicsContainer=(LinearLayout) convertView.findViewById(R.id.lnrClinics);

		nameView = (TextView) convertView.findViewById(R.id.txtName);

		backButton = (ImageButton) convertView.findViewById(R.id.imgLeft);
		backButton.setVisibility(View.VISIBLE);

		addToCareTeamButton = (ImageButton) convertView.findViewById(R.id.imgAddToCareTeam);

		return convertView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments must exist, since the doctor id and location id are read without a check.
		// A missing location id comes back from getLong as 0.
		activity = getActivity();
		appContext = activity.getApplicationContext();
		selectedDoctorId = getArguments().getString("selectedDoctorId");
		locationId = getArguments().getLong("locationId");
		if (this.getArguments().containsKey("from")) {
			fromScreen = this.getArguments().getString("from");
		}
		if (this.getArguments().containsKey("imageBytes")) {
			imageBytes = this.getArguments().getByteArray("imageBytes");
		}

		// The cast requires the host activity to be an XtrMasterScreen. The result only picks the
		// initial heart icon.
		boolean isDoctorAddedInCareTeam = ((XtrMasterScreen) getActivity()).isDoctorAddedInCareTeam(selectedDoctorId);

		// The location id is passed as text through concatenation, so 42 becomes "42".
		doctor = new Doctor().getDoctorByDoctorId(appContext, selectedDoctorId, "" + locationId);

		if (isDoctorAddedInCareTeam) {
			addToCareTeamButton.setImageResource(R.drawable.ic_heart_selected);
		} else {
			addToCareTeamButton.setImageResource(R.drawable.ic_heart);
		}
		// Runs after the doctor is loaded and before the listeners are attached, so the views are
		// filled before any click can read them.
		populateDoctorDetails();

		headerView.setText(getString(R.string.doctor_details_screen_header));

		// Hide the sub header
		subHeaderLayout.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnBook.setOnClickListener(this);
		titleContainer.setOnClickListener(this);
		addToCareTeamButton.setOnClickListener(this);
	}

	public void setTargetFragment(Fragment fragment) {
		targetFragment = fragment;
	}

	/**
	 * Appends views to detailsContainer and clinicListContainer without clearing them, and does
	 * nothing at all when the doctor is null.
	 */
	private void populateDoctorDetails() {
		if (doctor != null) {
			// Doctor name
			String doctorName = "Dr. ";
			// A null or empty last name is left out, so first name "A" with last name "B" gives
			// "Dr. A B", and without a last name gives "Dr. A".
			doctorName += doctor.getfNameDoctor();
			if (!TextUtils.isEmpty(doctor.getlNameDoctor())) {
				doctorName += " " + doctor.getlNameDoctor();
			}
			nameView.setText(doctorName);

			// Specialised
			String specialisedInDetails = doctor.getDoctorSpecialization();
			String organInDetails = doctor.getOrgan();
			if (!DeviceUtilities.isNullOrEmpty(specialisedInDetails)) {
				String specialisedIn;
				if (DeviceUtilities.isNullOrEmpty(organInDetails)) {
					specialisedIn = specialisedInDetails;

				} else {
					// The organ is appended in brackets with no space, so "Cardiology" with
					// "Heart" gives "Cardiology(Heart)".
					specialisedIn = specialisedInDetails + "(" + organInDetails + ")";

				}
				addDetailRow(specialisedIn);
			}

			// Address: the city is shown only when no area is present
			String addressLine1InDetails = doctor.getArea();
			String addressLine = "";
			if (!DeviceUtilities.isNullOrEmpty(addressLine1InDetails)) {
				addressLine = addressLine1InDetails;

			} else {
				addressLine = doctor.getCity();
			}
			// If both the area and the city are empty, addDetailRow drops the row.
			addDetailRow(addressLine);

			PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
			String gender = doctor.getGender();
			if (imageBytes != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				PrxLogger.i("TAG", "BITMAP, imageBitmap = " + bitmap);
				if (bitmap == null) {
					// The female placeholder is used only when the gender is non-empty and not
					// exactly "Male". Null, empty or "Male" gives the male one, and the comparison
					// is case-sensitive.
					if (!DeviceUtilities.isNullOrEmpty(gender) && !gender.equals("Male")) {
						profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
					} else {
						profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
					}
					PrxLogger.i("TAG", "BITMAP, in else = " + bitmap);

				} else {
					profileImage.setImageBitmap(bitmap);
					// Requests a redraw so the decoded bitmap is shown.
					profileImage.postInvalidate();
				}
			} else {
				if (!DeviceUtilities.isNullOrEmpty(gender) && !gender.equals("Male")) {
					profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
				} else {
					profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
				}
			}

			if(!DeviceUtilities.isNullOrEmpty(doctor.getFee())){
				// The fee is prefixed with the currency, so "500" shows as "INR 500".
				addDetailRow("INR "+doctor.getFee());
			}

			// Clinics

			String clinicQuery = "select * from Location where location_id in  (select location_id from UserLocation where is_deleted = 0 and user_id = "
					+ doctor.getUserID() + ")";

			// Fetches the clinics linked to the doctor's user id through UserLocation rows that
			// are not marked deleted.
			List clinicLocations = new Location().getAll(clinicQuery, true);

			if (clinicLocations.size() > 0) {
				clinicsContainer.setVisibility(View.VISIBLE);
				// The count goes before the localized label, for example 2 clinics gives "2 "
				// followed by the CLINICS string.
				clinicSectionLabel.setText(clinicLocations.size()+" "+getString(R.string.CLINICS));
				for (int i = 0; i < clinicLocations.size(); i++) {
					final Location location = Location.class.cast(clinicLocations.get(i));
					View clinicRowView = layoutInflater.inflate(R.layout.row_clinic_location, null);
					TextView clinicName = (TextView) clinicRowView.findViewById(R.id.txtClinicName);
					Button directionButton = (Button) clinicRowView.findViewById(R.id.btnDirection);
					// The parts are joined with commas and only the country has no trailing comma.
					// Area "X" and city "Y" without state or country give "X,Y,".
					String locationString = "";
					if (!DeviceUtilities.isNullOrEmpty(location.getArea())) {
						locationString += location.getArea() + ",";
					}
					if (!DeviceUtilities.isNullOrEmpty(location.getCity())) {
						locationString += location.getCity() + ",";
					}
					if (!DeviceUtilities.isNullOrEmpty(location.getState())) {
						locationString += location.getState() + ",";
					}
					if (!DeviceUtilities.isNullOrEmpty(location.getCountry())) {
						locationString += location.getCountry();
					}
					clinicName.setText(locationString);

					// A final copy is needed because the anonymous listener captures it, and
					// locationString is reassigned above.
					final String finalLocationString = locationString;
					directionButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PrxLogger.i("TAG", "Parent Fragment, " + getParentFragment());

							// Opens the map screen with the clinic coordinates and the same
							// address text shown in the row.
							Intent mapIntent = new Intent(getActivity(), XtrMapActivity.class);
							mapIntent.putExtra("latitude",location.getLatitude() );
							mapIntent.putExtra("longitude",location.getLongitude() );
							mapIntent.putExtra("address",finalLocationString);
							startActivity(mapIntent);
						}
					});

					clinicListContainer.addView(clinicRowView);
					// Dividers go only between rows, so n clinics get n-1 dividers, each 1dp tall
					// converted to pixels.
					if (i < clinicLocations.size() - 1) {
						View divider = new View(appContext);
						LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtilities.convertDpToPx(1, getActivity()));
						divider.setLayoutParams(dividerLayoutParams);
						divider.setBackgroundColor(getResources().getColor(R.color.list_divider_color));
						clinicListContainer.addView(divider);
					}
				}
			}else{
				clinicsContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null or empty details are skipped, so callers can pass optional fields without checking them
	 * first.
	 */
	private void addDetailRow(String detail) {
		if (!DeviceUtilities.isNullOrEmpty(detail)) {
			XtrTextView detailsTxtv = new XtrTextView(appContext);
			detailsTxtv.setTextAppearance(appContext, R.style.row_sub_text_style);
			detailsTxtv.setCustomFont(appContext, "");
			detailsTxtv.setText(detail);
			detailsContainer.addView(detailsTxtv);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnCall:
				if (doctor == null) {
					break;
				}
				// The cell phone is preferred and the work phone is the fallback. A toast is shown
				// only when both are empty.
				String phoneNumber = doctor.getCell_phone();
				if(DeviceUtilities.isNullOrEmpty(phoneNumber)){
					phoneNumber = doctor.getWork_phone();
				}
				if (!DeviceUtilities.isNullOrEmpty(phoneNumber)) {
					DeviceUtilities.dialCall(activity, phoneNumber);
				}else {
					DeviceUtilities.showToastWithMessage(activity,getString(R.string.NoContactAvailable));
				}
				break;
			case R.id.btnBook:
				if (doctor != null) {
					// Booking needs a known origin screen. The first branch returns a result to
					// the booking form, and any other origin starts the patient-selection flow.
					if (!TextUtils.isEmpty(fromScreen)) {
						// The doctor's ids, name, location, user id and fees are packed into a
						// result intent. The current fragments are removed, RESULT_OK is delivered
						// to targetFragment with its own request code, and the back press then
						// leaves this screen.
						if (fromScreen.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("doctorId", doctor.getDoctorID());
							resultIntent.putExtra("personId", doctor.getPersonID());
							String fname = "";
							String lName = "";
							if (doctor instanceof Doctor) {
								Doctor doc = doctor;
								fname = doc.getfNameDoctor();
								lName = doc.getlNameDoctor();

							} else if ((Object) doctor instanceof CareTeam) {
								CareTeam doc = (CareTeam) (Object) doctor;
								fname = doc.getFname();
								lName = doc.getLname();
							}
							// A null last name becomes empty and trim removes the trailing space,
							// so "Dr. A " is sent as "Dr. A".
							String doctorName = "Dr. " + fname + " " + (lName == null ? "" : lName);
							resultIntent.putExtra("doctorName", doctorName.trim());
							resultIntent.putExtra("locationId",doctor.getLocationId());
							resultIntent.putExtra("userId",doctor.getUserID());
							resultIntent.putExtra("doctorConsultFee",doctor.getDoctorConsultFee());
							resultIntent.putExtra("doctorEvisitFee",doctor.getDoctorEvisitFee());

							((XtrMasterScreen)activity).removeCurrentFragment();
							((XtrMasterScreen)activity).removeCurrentModelFragment();
							targetFragment.onActivityResult(targetFragment.getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
							activity.onBackPressed();

						} else {
							// Vendor data is loaded asynchronously, and the next screen is chosen
							// only once the success callback fires.
							doctor.getVendorData(activity, new XtrObjectNotifyListener() {
								@Override
								public void notifyObjectOnSucess(Action action) {
                  // Long.parseLong throws if the doctor id is not numeric. The parent fragment
                  // must implement IParentFragmentController to receive the chosen screen.
                  Fragment fragment;
                  // Pre-Registration
                  if(DeviceUtilities.isConfigFlagEnable(Constants.enablePreRegFlag)){
                    // With pre-registration enabled, the hospital family-member picker is used and
                    // marked as coming from "DoctorAdapter". Otherwise the plain family list is
                    // used.
                    fragment = new SelectFamilyMemberHospitalFragment(Long.parseLong(doctor.getDoctorID()),doctor.getLocationId(),
                            doctor.getVendorId(),doctor.getVendorClinicId());
                    Bundle bundle = new Bundle();
                    bundle.putString("from","DoctorAdapter");
                    fragment.setArguments(bundle);
                  }else{
                    fragment = new FamilyListFragment(Long.parseLong(doctor.getDoctorID()),doctor.getLocationId(),
                            doctor.getVendorId(),doctor.getVendorClinicId());
                  }
									((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(fragment);
                }

                @Override
                public void notifyObjectOnError(Action action) {
                }
              });
						}
					}
				}
				break;

			case R.id.imgLeft:
				// Delegates to the activity's back handling, so this fragment is popped like a
				// system back press.
				getActivity().onBackPressed();
				break;

			case R.id.imgAddToCareTeam:
				if (doctor == null) {
					break;
				}
				// Membership is checked again at click time, so each click toggles between remove
				// and add and swaps the heart icon to match.
				if (((XtrMasterScreen) getActivity()).isDoctorAddedInCareTeam(selectedDoctorId)) {
					((XtrMasterScreen) getActivity()).deleteDoctorFromCareTeam(selectedDoctorId);
					addToCareTeamButton.setImageResource(R.drawable.ic_heart);
				} else {
					((XtrMasterScreen) getActivity()).addDoctorToCareTeam(doctor);
					addToCareTeamButton.setImageResource(R.drawable.ic_heart_selected);
					// After adding a doctor when opened from the care-team doctor search, the
					// screen closes and the user returns to that search.
					if (fromScreen != null && fromScreen.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
						((XtrMasterScreen)getActivity()).backPressed();
					}
				}
				break;
		}
	}
}
