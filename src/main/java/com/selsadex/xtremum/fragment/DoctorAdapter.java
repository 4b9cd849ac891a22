/*
 * Adapter for a list of doctor search results or care-team members, holding items of either Doctor
 * or CareTeam type in one list. getView inflates or reuses a row, reads the fields from whichever
 * model the item is, fills the name, detail lines and photo or placeholder, and wires the call,
 * book, menu and heart buttons, whose visibility and behaviour depend on sourceTag. When a
 * Selsadex item has no image bytes, a background thread asks XtrImageHandler for the photo once
 * per user id. imageLoaded then stores the bytes on the item and, on the UI thread, shows them
 * only if the image view's tag still holds that item's id. The list mutators do not call
 * notifyDataSetChanged themselves, so callers must call it after changing the list.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.CareTeam;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is unconstrained, but every branch below only reads Doctor or CareTeam items.
 */
public class DoctorAdapter<T> extends BaseAdapter implements XtrImageHandler.ImageLoaderListener {
	
	Activity activity;
	LayoutInflater inflater;
	/**
	 * setDoctorList swaps in the caller's list object, so later add, remove and clear calls change
	 * that same list.
	 */
	private List<T> items = new ArrayList<T>();
	private String sourceTag;
	private Fragment parentFragment;
	private Context context;
	/**
	 * User ids whose photo fetch has already started. clearList leaves this set untouched, so each
	 * id is requested at most once for the life of the adapter.
	 */
	private Set<String> requestedUserIds = new HashSet<String>();
	/**
	 * Reassigned on every getView call, so it only describes the row currently being bound.
	 */
	ViewHolder holder;
	/**
	 * Set only when the row at position 0 is in the care team; stays null until then.
	 */
	private View firstRowView;

	/**
	 * The activity must be an XtrMasterScreen, because getView and the click handlers cast it. The
	 * application context is used for inflation and for the detail text views.
	 */
	public DoctorAdapter(Activity activity, String sourceTag, Fragment fragment) {
		this.activity = activity;
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.sourceTag = sourceTag;
		this.parentFragment = fragment;
	}

	public int getCount() {
		return items.size();
	}
	
	public void setDoctorList(List<T> doctors) {
		this.items = doctors;
	}

	public void addItems(List<T> doctors) {
		items.addAll(doctors);
	}

	public void addItem(T doctor) {
		items.add(doctor);
	}

	public void clearList() {
		items.clear();
	}
	
	/**
	 * Removal uses each element's equals, so every matching entry is dropped.
	 */
	public void removeItems(List<?> doctors) {
		items.removeAll(doctors);
	}

	public Object getItem(int pos) {
		return items.get(pos);
	}

	/**
	 * Returns 0 for every row, so item ids cannot tell rows apart.
	 */
	public long getItemId(int pos) {
		return 0;
	}

	private final class ViewHolder {
		TextView nameText;
		XtrRoundedImageView profileImage;
		LinearLayout detailsLayout;
		ImageButton addToCareTeamButton;
		Button bookButton;
		Button callButton;
		LinearLayout weekdaysLayout;
		ImageButton menuButton;
		
	}
	

	// Adds one line of detail text below the doctor's name
	private void addDetailRow(LinearLayout detailsLayout, String text) {
		// The top margin comes from passing 5.0 through DeviceUtilities.convertPxToDp, which
		// separates each detail line from the one above.
		XtrTextView textView = new XtrTextView(context);
		textView.setTextAppearance(context, R.style.row_sub_text_style);
		textView.setCustomFont(context, "");
		textView.setText(text);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DeviceUtilities.convertPxToDp(context, 5.0f);
		textView.setLayoutParams(lp);
		detailsLayout.addView(textView);
	}
	
	public View getFirstRowElement(){
		return firstRowView;
	}

	/**
	 * Binds one row. Every visibility, image and listener is set again here because a recycled
	 * view still carries the previous item's state.
	 */
	public View getView(final int position, View view, final ViewGroup parent) {

		if (view == null) {

			view = inflater.inflate(R.layout.row_searched_doctor, null, false);

			holder = new ViewHolder();

			holder.nameText = (TextView) view.findViewById(R.id.txtName);
			holder.detailsLayout = (LinearLayout) view
					.findViewById(R.id.lnrDetails);

			holder.weekdaysLayout = (LinearLayout) view
					.findViewById(R.id.lnrWeekdays);

			holder.addToCareTeamButton = (ImageButton) view
					.findViewById(R.id.imgAddToCareTeam);
			holder.bookButton = (Button) view.findViewById(R.id.btnBook);
			holder.callButton = (Button) view.findViewById(R.id.btnCall);
			holder.profileImage = (XtrRoundedImageView) view
					.findViewById(R.id.imgNext);
			holder.menuButton = (ImageButton) view.findViewById(R.id.imgMenu);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The heart button is tagged with its position so that findViewWithTag can locate it when
		// setting firstRowView.
		holder.addToCareTeamButton.setTag(position);
		// Recycled rows still hold the previous item's detail lines, which would otherwise pile
		// up.
		holder.detailsLayout.removeAllViews();
		
		final Object item = getItem(position);


		String fee = "";
		float distance = 0;
		String spec = "";
		String organ = "";

		String phone = "";

		boolean isDoctorAddedToCareTeam = false;
		boolean isSelsadexResult = false;
		String gender = "";
		String location = "";
		String city = "";
		// Stays "0" for items that are neither Doctor nor CareTeam.
		String userId = "0";
		String doctorId = "";
		byte[] imageBytes = null;
		if (item instanceof Doctor) {
			Doctor doctor = (Doctor) item;

			spec = doctor.getDoctorSpecialization();
			fee = doctor.getFee();
			organ = doctor.getOrgan();
			distance = doctor.getDistance();
			// Selsadex doctors are keyed by doctor id and others by person id. imageLoaded applies
			// the same rule, so its key matches the tag set on the image below.
			if (doctor.isFromSelsadex()) {
				doctorId = doctor.getDoctorID();
			} else {
				doctorId = doctor.getPersonID();
			}
			// Membership is looked up in the activity's care-team state on every bind.
			isDoctorAddedToCareTeam = ((XtrMasterScreen) activity)
					.isDoctorAddedInCareTeam(doctorId);
			phone = doctor.getCell_phone();
			location = doctor.getLocation_name();
			city = doctor.getCity();
			imageBytes = doctor.getProfileImageBytes();
			isSelsadexResult = doctor.isFromSelsadex();
			doctor.isHasPhoto();
			userId = doctor.getUserID();
			gender = doctor.getGender();
			doctor.getLocationId();
		}

		else if (item instanceof CareTeam) {
			CareTeam ct = (CareTeam) item;
			spec = ct.getSpecialization();
			fee = ct.getFee();
			organ = ct.getOrgan();
			distance = ct.getDistance();
			phone = ct.getCellPhone();
			gender = ((CareTeam) item).getGender();

			// This per-item choice can be overridden by the sourceTag block further down whenever
			// sourceTag is non-empty.
			if (DeviceUtilities.isNullOrEmpty(phone)) {
				holder.callButton.setVisibility(View.GONE);
			} else {
				holder.callButton.setVisibility(View.VISIBLE);
			}

			if (ct.isFromSelsadex()) {
				doctorId = ct.getDoctorId();
			} else {
				doctorId = ct.getPersonId();
			}
			location = ct.getLocation_name();
			city = ct.getCity();
			imageBytes = ct.getImageBytes();
			isSelsadexResult = ct.isFromSelsadex();
			ct.isHasPhoto();
			userId = ct.getUserId();
			ct.getLocation_id();
			// Every CareTeam item is already a member, so its heart is always drawn filled.
			isDoctorAddedToCareTeam = true;
		}
		// imageLoaded compares against this tag to detect that the view now shows another item.
		holder.profileImage.setTag(doctorId);
		String doctorName = getDoctorName(item);
		holder.nameText.setText(doctorName);

		if (isDoctorAddedToCareTeam) {
			holder.addToCareTeamButton
					.setImageResource(R.drawable.ic_heart_selected);
			if (position == 0) {
				firstRowView = view.findViewWithTag(position);
			}
		} else {
			holder.addToCareTeamButton.setImageResource(R.drawable.ic_heart);
		}

		// A null or empty gender, or exactly "Male", gives the male placeholder; any other value
		// gives the female one.
		if (imageBytes == null) {
			if (DeviceUtilities.isNullOrEmpty(gender) || gender.equals("Male")) {
				holder.profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
			}
			// Female
			else {
				holder.profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
			}

			// Only Selsadex results are fetched, and only if this user id has not been requested
			// before.
			if (isSelsadexResult && !requestedUserIds.contains(userId)) {
				final String userIdForImage = userId;
				// the holder field may point to another row by the time the thread runs
				final XtrRoundedImageView targetImage = holder.profileImage;
				// The id is recorded before the thread starts, so rebinding the row before the
				// reply arrives starts no second request.
				requestedUserIds.add(userIdForImage);
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userId",
									userIdForImage);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The item and this adapter travel with the request, and the result comes
						// back through imageLoaded.
						XtrImageHandler.GET_IMAGE(context, "user",
								userIdForImage, "photo", null,
								targetImage, item,
								DoctorAdapter.this);
					}
				}).start();
			}
		} else {

			Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
			if (bm != null) {
				holder.profileImage.setImageBitmap(bm);
			}

		}

		// A location of "Central" and a city of "Pune" give "Central, Pune". With an empty
		// location, the city is shown alone.
		if (!DeviceUtilities.isNullOrEmpty(location)) {
			city = location + ", " + city;
		}
		String fullDetail = "";

		// The organ is appended without a space, so "Cardiology" and "Heart" give
		// "Cardiology(Heart)". The organ is ignored when the specialization is empty.
		if (!DeviceUtilities.isNullOrEmpty(spec)) {
			fullDetail = spec;
			if (!DeviceUtilities.isNullOrEmpty(organ)) {
				fullDetail += "(" + organ + ")";
			}
			addDetailRow(holder.detailsLayout, fullDetail);
		}
		// Set distance and fee
		if (!DeviceUtilities.isNullOrEmpty(fee)) {
			addDetailRow(holder.detailsLayout, "INR " + fee);
		}
		if (distance > 0) {
			String distanceString = "";
			// 2500 gives "2.5 Km" and 2000 gives "2.0 Km". Distances under 1000 stay in meters,
			// for example 500 gives "500.0 Meter".
			if (distance >= 1000) {
				DecimalFormat df = new DecimalFormat("#.0");
				distance = distance / 1000;
				distanceString = df.format(distance) + " Km";
			} else {
				distanceString = distance + " Meter";
			}
			addDetailRow(holder.detailsLayout, distanceString);
		}

		// The city line is added in every case, even when it is empty.
		addDetailRow(holder.detailsLayout, city);

		final String phoneNum = phone;
		holder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!DeviceUtilities.isNullOrEmpty(phoneNum)) {
					DeviceUtilities.dialCall(activity, phoneNum);
				}
				
			}
		});

		// For the BookAppointment source only the book button shows. For ByDoctorCareTeamSearch,
		// none of the three buttons show. For any other non-empty tag, book and heart show. With
		// an empty tag, the visibilities are left as they were.
		if (!TextUtils.isEmpty(sourceTag)) {
			if (sourceTag.equalsIgnoreCase(BookAppointmentFragment.class
					.getSimpleName())) {
				holder.bookButton.setVisibility(View.VISIBLE);
				holder.addToCareTeamButton.setVisibility(View.GONE);
				holder.callButton.setVisibility(View.GONE);
			} else if (sourceTag.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
					.getSimpleName())) {
				holder.bookButton.setVisibility(View.GONE);
				holder.addToCareTeamButton.setVisibility(View.GONE);

				holder.callButton.setVisibility(View.GONE);
			}
			else{
				holder.bookButton.setVisibility(View.VISIBLE);
				holder.addToCareTeamButton.setVisibility(View.VISIBLE);
				holder.callButton.setVisibility(View.GONE);
			}
		}

		// A CareTeam item is turned into a new Doctor carrying only its ids and names. Any other
		// type ends the click without action.
		holder.bookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Doctor doctor;
				if (item instanceof Doctor) {
					doctor = (Doctor) item;
				} else if (item instanceof CareTeam) {
					doctor = new Doctor();
					doctor.setUserID(((CareTeam) item).getUserId());
					doctor.setLocationId(((CareTeam) item).getLocation_id());
					doctor.setDoctorID(((CareTeam) item).getDoctorId());
					doctor.setfNameDoctor(((CareTeam) item).getFname());
					doctor.setlNameDoctor(((CareTeam) item).getLname());
					doctor.setPersonID(((CareTeam) item).getPersonId());
				} else {
					return;
				} 
				if(doctor!= null) {

					if (!TextUtils.isEmpty(sourceTag)) {
						if (sourceTag.equalsIgnoreCase(BookAppointmentFragment.class
								.getSimpleName())) {
							Intent intent = new Intent();
							intent.putExtra("doctorId", doctor.getDoctorID());
							intent.putExtra("personId", doctor.getPersonID());
							intent.putExtra("doctorName", getDoctorName(doctor));
							intent.putExtra("locationId", doctor.getLocationId());
							intent.putExtra("userId", doctor.getUserID());
							intent.putExtra("doctorConsultFee", doctor.getDoctorConsultFee());
							intent.putExtra("doctorEvisitFee", doctor.getDoctorEvisitFee());
							// The result goes to the target fragment of the parent fragment's
							// parent, so that chain must be set up before this row is clicked.
							Fragment target = parentFragment.getParentFragment().getTargetFragment();
							target.onActivityResult(target.getTargetRequestCode(), Activity.RESULT_OK, intent);
							activity.onBackPressed();
						} else {
							// The next screen is opened only after the vendor data call reports
							// success; an error leaves the screen unchanged.
							doctor.getVendorData(activity, new XtrObjectNotifyListener() {
								
								@Override
								public void notifyObjectOnSucess(Action action) {
									Fragment nextFragment = null;
									
									// The pre-registration flag chooses between the
									// hospital-selection screen, which is told it came from this
									// adapter, and the family list. In both cases the doctor id is
									// parsed as a long, so it must be numeric.
									if (DeviceUtilities.isConfigFlagEnable(Constants.enablePreRegFlag)) {
										nextFragment = new SelectFamilyMemberHospitalFragment(Long.parseLong(doctor.getDoctorID()),
												doctor.getLocationId(), doctor.getVendorId(), doctor.getVendorClinicId());
										Bundle bundle = new Bundle();
										bundle.putString("from", DoctorAdapter.class.getSimpleName());
										nextFragment.setArguments(bundle);
									}
									else {
										nextFragment = new FamilyListFragment(Long.parseLong(doctor.getDoctorID()),
												doctor.getLocationId(), doctor.getVendorId(), doctor.getVendorClinicId());
									}
									((IParentFragmentController)((XtrMasterScreen)activity).currentContainerFragment).switchBetweenNestedFragment(nextFragment);
									
								}
								
								@Override
								public void notifyObjectOnError(Action action) {
									
								}
							});
						}
					}
				}
			}
		});

		// The menu dialog is built by the activity for this item. Its click handler dispatches on
		// the id of the tapped view; the write-review entry does nothing.
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((XtrMasterScreen) activity).loadAndShowDocumentView(
						XtrMasterScreen.MENU_DIALOG_ID.DOCTOR_SEARCH_MENU_DAILOG, item,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int id = v.getId();
								if (id == R.id.lnrCallDoctor) {
									String phoneNumber = getPhoneNumber(item);
									if (!DeviceUtilities
											.isNullOrEmpty(phoneNumber)) {
										DeviceUtilities.dialCall(activity,
												phoneNumber);
									}
								} else if (id == R.id.lnrWriteReview) {

								} else if (id == R.id.lnrSendEmail) {
									// Any item that is not a CareTeam is cast to Doctor to read
									// the email.
									String email = item instanceof CareTeam ? ((CareTeam) item)
											.getEmail() : ((Doctor) item)
											.getEmail();
									DeviceUtilities.sendEmail(activity, "", "",
											new String[] { email });

								} else if (id == R.id.rltSendSms) {
									String phoneNumber = getPhoneNumber(item);
									if (!DeviceUtilities
											.isNullOrEmpty(phoneNumber)) {
										DeviceUtilities.sendSms(activity,
												phoneNumber);
									}

								}
							}
						});
			}
		});

		// These values are captured at bind time, so a tap acts on the state the row showed when
		// it was bound.
		final boolean inCareTeamFinal = isDoctorAddedToCareTeam;
		final String personOrDoctorIdFinal = doctorId;

		// For a Doctor, the heart toggles removal or addition, and after an add from
		// ByDoctorCareTeamSearch the screen goes back. For a CareTeam, the entry is always deleted
		// and dropped from this list. In both cases notifyDataSetChanged rebinds rows so that
		// hearts reflect the activity's updated state.
		holder.addToCareTeamButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item instanceof Doctor) {

							Doctor doctor = (Doctor) item;
							if (inCareTeamFinal) {
								((XtrMasterScreen) activity)
										.deleteDoctorFromCareTeam(personOrDoctorIdFinal);
							} else {
								((XtrMasterScreen) activity)
										.addDoctorToCareTeam(doctor);
								if (sourceTag != null && sourceTag
										.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
												.getSimpleName())) {
									((XtrMasterScreen) activity).backPressed();
								}
							}
						} else if (item instanceof CareTeam) {
							CareTeam ct = (CareTeam) item;
							((XtrMasterScreen) activity)
									.deleteDoctorFromCareTeam(personOrDoctorIdFinal);
							items.remove(ct);
						}
						notifyDataSetChanged();
					}
				});

		return view;
	}

	/**
	 * Builds "Dr. " + first name + " " + last name, then trims. A null last name becomes empty, so
	 * a lone first name leaves no trailing space.
	 */
	private static String getDoctorName(Object item) {
		String firstName = "";
		String lastName = "";
		if (item instanceof Doctor) {
			firstName = ((Doctor) item).getfNameDoctor();
			lastName = ((Doctor) item).getlNameDoctor();
		} else if (item instanceof CareTeam) {
			firstName = ((CareTeam) item).getFname();
			lastName = ((CareTeam) item).getLname();
		}
		String fullName = "";
		if (lastName == null) {
			lastName = "";
		}

		fullName = "Dr. " + firstName + " " + lastName;

		return fullName.trim();
	}

	/**
	 * Any item that is not a CareTeam is read as a Doctor.
	 */
	private static String getPhoneNumber(Object item) {
		return (item instanceof CareTeam ? ((CareTeam) item).getCellPhone()
				: ((Doctor) item).getCell_phone());
	}

	/**
	 * Callback from XtrImageHandler. All view work is posted to the UI thread with runOnUiThread.
	 * Null bytes are ignored, and because the user id stays in requestedUserIds, no new request is
	 * made for it.
	 */
	@Override
	public void imageLoaded(final ImageView imageView, final byte[] imageBytes,
			final Object item) {

		if (item != null) {

			final String uniqueId;
			if (item instanceof Doctor) {
				Doctor doctor = ((Doctor) item);
				if (doctor.isFromSelsadex()) {
					uniqueId = doctor.getDoctorID();
				} else {
					uniqueId = doctor.getPersonID();
				}
			} else {
				CareTeam ct = (CareTeam) item;
				if (ct.isFromSelsadex()) {
					uniqueId = ct.getDoctorId();
				} else {
					uniqueId = ct.getPersonId();
				}
			}

			// The tag was set to this same id in getView. It is compared on the UI thread below; a
			// mismatch means the view was recycled, and only the item keeps the image.
			if (imageBytes != null) {
				
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
						if (imageBytes != null) {
							Bitmap imageBitmap = BitmapFactory.decodeByteArray(
									imageBytes, 0, imageBytes.length);
							String gender = "";

							// The bytes are saved on the item before the tag check, so a later
							// bind decodes them directly instead of fetching again.
							if (item instanceof CareTeam) {
								((CareTeam) item).setImageBytes(imageBytes);
								gender = ((CareTeam) item).getGender();
							} else if (item instanceof Doctor) {
								((Doctor) item).setProfileImageBytes(imageBytes);
								gender = ((Doctor) item).getGender();
							}

							if (!uniqueId.equalsIgnoreCase((String) imageView.getTag())) {
								return;
							}

							PrxLogger.i("TAG", "BITMAP, imageBitmap = "
									+ imageBitmap);
							// Bytes that do not decode fall back to the same gender-based
							// placeholder that getView uses.
							if (imageBitmap == null) {
								if (DeviceUtilities.isNullOrEmpty(gender)
										|| gender.equals("Male")) {
									imageView
											.setImageResource(R.drawable.ic_placeholder_male_doctor);
								} else {
									imageView
											.setImageResource(R.drawable.ic_placeholder_female_doctor);
								}
								PrxLogger.i("TAG", "BITMAP, in else = "
										+ imageBitmap);
							} else {
								imageView
										.setImageBitmap(imageBitmap);
							}
						}
					}
				});
				
			}

		}

	}
}
