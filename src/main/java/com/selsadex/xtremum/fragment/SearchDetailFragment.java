/*
 * Shows the details of one search result. The item itself comes from a transient slot on the
 * application context, while the arguments supply only searchType. searchType sets the header and
 * chooses between the booking layout and the call and email buttons. onActivityCreated copies
 * fields by item kind (Doctor; Ambulance, Laboratory or Pharmacy; Hospital), then builds the
 * detail rows, the image and the badge. For a Selsadex doctor that reports a photo but has no
 * bytes yet, it also requests the image. imageLoaded stores the returned bytes on this fragment
 * and on the doctor, then redraws the image.
 */
package com.selsadex.xtremum.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.Mlov;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailFragment extends BaseFragment implements
		XtrImageHandler.ImageLoaderListener {
	private SearchItem searchItem;
	private XtrButton callButton, bookButton, emailButton;
	private String name;
	private String email;

	private String personId;

	private ImageView profileImage;
	private ImageButton addToCareTeamButton, leftButton;

	private XtrTextView headerText, subHeaderText;
	private LinearLayout detailsLayout, sectionContainer;
	private String specialization;

	private String fee;

	private TextView nameText;

	/**
	 * Stays empty unless the arguments carry searchType.
	 */
	private String searchType = "";
	private byte[] profileImageBytes;

	private ImageView selsadexBadge;

	private boolean hasPhoto;
	private String userId;
	private String genderName;
	private String city;

	private long locationId;
	private String area;
	private String doctorId;
	private int genderId;
	private ArrayList<Integer> weekdays;
	private boolean fromSelsadex;
	private LinearLayout bookApptLayout;
	private RelativeLayout actionButtonLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_search_detail, null);
		leftButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);

		subHeaderText = (XtrTextView) rootView.findViewById(R.id.txtSubHeader);
		detailsLayout = (LinearLayout) rootView.findViewById(R.id.lnrDetails);
		actionButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.lnrActionButton);
		bookApptLayout = (LinearLayout) rootView.findViewById(R.id.lnrBookAppt);
		

		sectionContainer = (LinearLayout) rootView
				.findViewById(R.id.lnrSectionContainer);

		callButton = (XtrButton) rootView.findViewById(R.id.btnCall);
		emailButton = (XtrButton) rootView.findViewById(R.id.btnEmail);
		bookButton = (XtrButton) rootView.findViewById(R.id.btnBook);

		profileImage = (ImageView) rootView.findViewById(R.id.imgProfile);
		selsadexBadge = (ImageView) rootView.findViewById(R.id.imgIsSelsadex);

		nameText = (TextView) rootView.findViewById(R.id.txtName);

		addToCareTeamButton = (ImageButton) rootView
				.findViewById(R.id.imgAddToCareTeam);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null
				&& getArguments().containsKey("searchType")) {
			searchType = getArguments()
					.getString("searchType");
		}
		
		// searchType must name a SEARCH_ITEMS_TYPE constant; Enum.valueOf throws
		// IllegalArgumentException for any other string, including the empty default.
		if (XtrSearchController.SEARCH_ITEMS_TYPE.valueOf(searchType) ==  XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR){
			bookApptLayout.setVisibility(View.VISIBLE);
			actionButtonLayout.setVisibility(View.GONE);
			
		} else{
			bookApptLayout.setVisibility(View.GONE);
			actionButtonLayout.setVisibility(View.VISIBLE);

		}

		addToCareTeamButton.setVisibility(View.GONE);

		leftButton.setVisibility(View.VISIBLE);

		leftButton.setVisibility(View.VISIBLE);
		subHeaderText.setVisibility(View.GONE);
		headerText
				.setText(DeviceUtilities.getCamelCase(searchType));

		leftButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		bookButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		// If the slot holds null or another type, no branch below matches and the text fields stay
		// null.
		searchItem = ((CoreSystemContext) getActivity()
				.getApplicationContext()).getTransientSearchItemSearchDetail();

		if (searchItem instanceof Doctor) {

			Doctor doctor = ((Doctor) searchItem);
			// For example, first name A and last name B give "Dr. A B".
			name = "Dr. " + doctor.getfNameDoctor() + " "
					+ doctor.getlNameDoctor();

			specialization = doctor.getDoctorSpecialization();

			fee = doctor.getFee();

			// Selsadex doctors are identified by doctorId and others by personId. Only one of the
			// two is set.
			if (doctor.isFromSelsadex()) {
				doctorId = doctor.getDoctorID();
			} else {
				personId = doctor.getPersonID();

			}
			hasPhoto = doctor.isHasPhoto();
			userId = doctor.getUserID();
			genderId = doctor.getGenderId();
			weekdays = doctor.getWeekdays();
			fromSelsadex = doctor.isFromSelsadex();
			profileImageBytes = doctor.getProfileImageBytes();
			setLocationFields(doctor);
			getCellPhone(doctor);
			// The gender name picks the male or female placeholder in setPlaceholderImage.
			genderName = Mlov.getMlovTableHandler().getMlovValueByMlovId(
					genderId);
		} else if (searchItem instanceof Ambulance
				|| searchItem instanceof Laboratory
				|| searchItem instanceof Pharmacy) {

			bindSearchItem(searchItem);
		} else if (searchItem instanceof Hospital) {

			// A Hospital is bound like the other items, and it also supplies a specialization row.
			Hospital searchedItem = (Hospital) searchItem;

			bindSearchItem(searchedItem);
			specialization = searchedItem.getSpecialization();
		}
		nameText.setText(name);

		// Rows are added in order: specialization, location, fee, each only when it has a value,
		// except location.
		if (!DeviceUtilities.isNullOrEmpty(specialization)) {
			addDetailRow(detailsLayout, specialization);
		}

		// Area is shown when present, otherwise city; the row is added even when both are empty.
		String displayLocation = area;
		if (DeviceUtilities.isNullOrEmpty(displayLocation)) {
			displayLocation = city;
		}
		addDetailRow(detailsLayout, displayLocation);

		if (!DeviceUtilities.isNullOrEmpty(fee)) {
			addDetailRow(detailsLayout,
					getResources().getString(R.string.fee) + fee);
		}

		setPlaceholderImage(searchItem, genderName);

		// INVISIBLE keeps the badge's space in the layout, unlike GONE.
		if (searchItem instanceof Doctor && fromSelsadex) {
			selsadexBadge.setVisibility(View.VISIBLE);
		} else {
			selsadexBadge.setVisibility(View.INVISIBLE);
		}

		// The photo is fetched only for Selsadex doctors that report having one and have no bytes
		// yet. imageLoaded then stores and shows it.
		if (profileImageBytes == null && fromSelsadex && hasPhoto && searchItem instanceof Doctor) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The search item is passed as the tag, and imageLoaded receives it back to cache the
			// bytes on the doctor.
			XtrImageHandler.GET_IMAGE(context, "user", userId, "photo",
					null, profileImage, searchItem, this);
		}
	}

	/**
	 * Appends one styled text row, with a top margin from DeviceUtilities.convertPxToDp for 5.
	 */
	private void addDetailRow(LinearLayout parentView, String rowTitle) {
		XtrTextView detailRow = new XtrTextView(context);
		detailRow.setTextAppearance(context, R.style.row_sub_text_style);
		detailRow.setCustomFont(context, "");
		detailRow.setText(rowTitle);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = DeviceUtilities.convertPxToDp(context, 5.0F);
		detailRow.setLayoutParams(layoutParams);
		parentView.addView(detailRow);
	}

	/**
	 * A doctor shows the loaded bytes if present. Otherwise a null, empty or "Male" gender gives
	 * the male placeholder, and any other gender gives the female one. Other item types get a
	 * fixed per-type icon.
	 */
	private void setPlaceholderImage(SearchItem searchItem, String genderName) {

		if (searchItem instanceof Doctor) {
			if (profileImageBytes != null) {
				profileImage.setImageBitmap(BitmapFactory.decodeByteArray(
						profileImageBytes, 0, profileImageBytes.length));
			} else {
				if (DeviceUtilities.isNullOrEmpty(genderName)
						|| genderName.equals("Male")) {
					profileImage
							.setImageResource(R.drawable.ic_placeholder_male_doctor);
				} else {
					profileImage
							.setImageResource(R.drawable.ic_placeholder_female_doctor);
				}
			}

		} else if (searchItem instanceof Ambulance) {
			profileImage.setImageResource(R.drawable.ic_placeholder_ambulance);
		} else if (searchItem instanceof Hospital) {
			profileImage.setImageResource(R.drawable.ic_placeholder_hospital);
		} else if (searchItem instanceof Laboratory) {
			profileImage.setImageResource(R.drawable.ic_placeholder_lab);
		} else if (searchItem instanceof Pharmacy) {
			profileImage.setImageResource(R.drawable.ic_placeholder_pharmacy);
		}

	}

	private void setLocationFields(SearchItem item) {
		area = item.getArea();
		city = item.getCity();
		locationId = item.getLocationId();
	}

	/**
	 * The argument must be a Doctor or a SearchItem, or the cast throws ClassCastException;
	 * doctors read their number through getCell_phone.
	 */
	private static String getCellPhone(Object searchedItem) {
		if (searchedItem instanceof Doctor) {
			return ((Doctor) searchedItem).getCell_phone();
		} else {
			return ((SearchItem) searchedItem).getCellPhone();
		}
	}

	/**
	 * Fills name, the location fields and email from the shared SearchItem getters, and returns
	 * the name.
	 */
	private String bindSearchItem(SearchItem searchedItem) {
		name = searchedItem.getName();
		setLocationFields(searchedItem);
		getCellPhone(searchedItem);

		email = searchedItem.getEmail();
		return name;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		case R.id.btnCall:

			// The number is read from the item at tap time, and nothing happens when it is empty.
			if (!DeviceUtilities.isNullOrEmpty(getCellPhone(searchItem))) {
				DeviceUtilities.dialCall(activity, getCellPhone(searchItem));
			}
			break;

		case R.id.btnEmail:

			// The address comes from the item itself, not the email field.
			if (!DeviceUtilities.isNullOrEmpty(searchItem.getEmail())) {
				DeviceUtilities.sendEmail(activity, "", "",
						new String[] { searchItem.getEmail() });
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void imageLoaded(ImageView imageView, final byte[] image,
			final Object tag) {

		// A null tag is ignored, so nothing is stored or redrawn.
		if (tag != null) {

			// UI work is posted to the activity's UI thread, since the loader's calling thread is
			// not assumed.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					profileImageBytes = image;
					// Caching the bytes on the Doctor means a later view of the same object finds
					// them and skips the fetch condition in onActivityCreated.
					if (tag instanceof Doctor) {

						((Doctor) tag).setProfileImageBytes(image);
					}
					// With profileImageBytes now set, a doctor takes the decoded-bitmap branch.
					setPlaceholderImage(searchItem, genderName);
				}
			});
		}
	}
}
