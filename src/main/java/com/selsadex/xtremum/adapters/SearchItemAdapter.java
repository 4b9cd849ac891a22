/*
 * Binds a mixed list of search results (doctors, ambulances, laboratories, pharmacies, hospitals)
 * to recycled list rows. Each row's name, detail lines, weekday strip, buttons and placeholder
 * image are chosen by the item's runtime type. getView stores the current row's ViewHolder,
 * location and phone values in instance fields, and the helpers bindItemName, loadLocation and
 * loadCellPhone read and write those fields, so they only make sense during a getView call. Photos
 * are requested through XtrImageHandler with the item as tag and this adapter as listener.
 * imageLoaded then decodes the bytes and replaces the placeholder on the UI thread.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.Mlov;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that shows a list of search items.
 * 
 * @see BaseAdapter
 */

public class SearchItemAdapter extends BaseAdapter implements XtrImageHandler.ImageLoaderListener {
	
	/**
	 * Backing list for getCount and getItem. setDoctorList swaps the reference, while addItems and
	 * removeItems change it in place. None of them notify observers, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	private List<SearchItem> items = new ArrayList<SearchItem>();
	private Context context;
	LayoutInflater inflater;
	private String searchText;
	private View firstRowElement;
	/**
	 * Day numbers 1 to 7 mapped to one-letter labels. Because the map is keyed by number, the
	 * repeated letters "T" and "S" stay separate entries.
	 */
	private HashMap<Integer, String> weekdayLabels;
	
	private Activity activity;
	/**
	 * Scratch values for the row getView is currently binding. They are reset at the start of each
	 * call and filled by loadLocation and loadCellPhone.
	 */
	private String cellPhone, name, area, city;
	private long locationId;
	
	/**
	 * The Class ViewHolder. This views are used for UI rendering of item rows.
	 */
	private final class ViewHolder {

		/** The name view which shows the name of item. */
		TextView nameView;

		/** The profile image. This image is set as per gender by default. If any photo is found then it is displayed. */
		ImageView profileImage;
		
		/** The selsadex badge which shows if the doctor is from Selsadex. */
		ImageView selsadexBadge;
		
		/** The details layout which shows details of the item. */
		LinearLayout detailsLayout;
		
		/** The weekdays layout which shows weekly visit period of the item. */
		LinearLayout weekdaysLayout;
		
		/** The add to care team button, hidden in this list. */
		XtrImageButton addToCareTeamButton;
		
		/** The book button. */
		Button bookButton;
		
		/** The call button. To make call to the mentioned cell phone number */
		Button callButton;
		
		/** The menu button to show the options menu on the item.*/
		XtrImageButton menuButton;
		
	}
	
	/**
	 * Holder of the row being bound, kept as a field so bindItemName can set its name view. It is
	 * replaced on every getView call.
	 */
	ViewHolder holder;
	
	/**
	 * Instantiates a new search item adapter. This will create adapter object and set the values of parameters.
	 *
	 * @param activity the activity
	 * @param searchText the search text
	 */
	public SearchItemAdapter(Activity activity, String searchText) {
		this.activity = activity;
		// The application context, not the activity, is used for inflating rows and creating
		// detail views. The activity is kept for dialing, messaging, email and the menu dialog.
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.searchText = searchText;
		
		weekdayLabels = new HashMap<Integer, String>();
		weekdayLabels.put(1, "M");
		weekdayLabels.put(2, "T");
		weekdayLabels.put(3, "W");
		weekdayLabels.put(4, "T");
		weekdayLabels.put(5, "F");
		weekdayLabels.put(6, "S");
		weekdayLabels.put(7, "S");
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Sets the search item list. The list which contains the items. This list will be used to bind adapter.
	 * 
	 * @param listDoctor the new doctor list. To be bind with adapter.
	 */
	public void setDoctorList(List<SearchItem> listDoctor) {
		this.items = listDoctor;
	}

	/**
	 * Appends to whatever list setDoctorList last supplied, so that list must be modifiable.
	 */
	public void addItems(ArrayList<SearchItem> listDoctor) {
		this.items.addAll(listDoctor);
	}
	
	public void removeItems(List<SearchItem> selectedDoctors) {
		// removeAll matches by equals, so every element equal to one in the given list is dropped.
		this.items.removeAll(selectedDoctors);
		
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Adds one styled text line to the details layout, with a top margin of 5 passed through
	 * DeviceUtilities.convertPxToDp. getView calls it once per detail.
	 */
	private void addDetailRow(LinearLayout lnrDetail, String labelText)
	{
		XtrTextView txtDetail = new XtrTextView(context);
		txtDetail.setTextAppearance(context, R.style.row_sub_text_style);
		txtDetail.setCustomFont(context, "");
		txtDetail.setText(labelText);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DeviceUtilities.convertPxToDp(context, 5);
		txtDetail.setLayoutParams(params);
		lnrDetail.addView(txtDetail);
	}
	
	private void addWeekdayRow(LinearLayout lnrDay, ArrayList<Integer> weekdayList)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds one label per entry in weekdayLabels and strikes through days missing from
		// weekdayList. For example, weekdayList [1, 3, 5] leaves M, W and F plain and strikes keys
		// 2 and 4 (T) and 6 and 7 (S).
		for (Map.Entry<Integer, String> item: weekdayLabels.entrySet()) {
			Integer dayId = item.getKey();
			String weekdayName = item.getValue();
			
			XtrTextView txtDetail = new XtrTextView(context);
			txtDetail.setTextAppearance(context, R.style.row_sub_text_style);
			txtDetail.setCustomFont(context, "");
			txtDetail.setText(weekdayName);
			txtDetail.setLayoutParams(params);
			
			if (!weekdayList.contains(dayId)) {
				txtDetail.setPaintFlags(txtDetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			lnrDay.addView(txtDetail);
		}
	}
	
	public View getFirstRowElement() {
		return firstRowElement;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A row is inflated only when there is no view to recycle. Recycled rows reuse the holder
		// stored in the view's tag.
		if (view == null) {
			view = inflater.inflate(R.layout.row_searched_doctor_nch, null, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.txtName);
			holder.detailsLayout = (LinearLayout) view.findViewById(R.id.lnrDetails);
			holder.weekdaysLayout = (LinearLayout) view.findViewById(R.id.lnrWeekdays);
			holder.addToCareTeamButton = (XtrImageButton) view.findViewById(R.id.imgAddToCareTeam);
			holder.bookButton = (Button) view.findViewById(R.id.btnBook);
			holder.callButton = (Button) view.findViewById(R.id.btnCall);
			holder.profileImage = (ImageView) view.findViewById(R.id.imgNext);
			holder.selsadexBadge = (ImageView) view.findViewById(R.id.imgIsSelsadex);
			holder.menuButton = (XtrImageButton) view.findViewById(R.id.imgMenu);
			// The button is hidden once at inflation, and nothing else in this adapter changes its
			// visibility, so recycled rows keep it hidden.
			holder.addToCareTeamButton.setVisibility(View.INVISIBLE);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.addToCareTeamButton.setTag(position);
		// Detail and weekday views are added dynamically, so children left from the row's previous
		// item must be cleared first.
		holder.detailsLayout.removeAllViews();
		holder.weekdaysLayout.removeAllViews();
		
		final SearchItem item = (SearchItem) getItem(position);
		String specialization = "";
		String fee = "";
		String userId = "0";
		String genderName = "";
		int genderId;
		boolean hasPhoto = false;
		ArrayList<Integer> weekdayList = null;
		boolean isFromSelsadex = false;
		
		// These are reset before the type checks, so a type that never calls loadLocation or
		// loadCellPhone does not show the previous row's values.
		cellPhone = "";
		area = "";
		city = "";
		locationId = 0;
		
		if (item instanceof Doctor) {
			final Doctor doctor = (Doctor) item;
			// For doctors, the name is built as "Dr. " plus first and last name instead of going
			// through bindItemName.
			String doctorName = "Dr. " + doctor.getfNameDoctor() +" "+ doctor.getlNameDoctor();
			holder.nameView.setText(doctorName);
			specialization = doctor.getDoctorSpecialization();
			fee = doctor.getFee();
			doctor.getDistance();
			if (doctor.isFromSelsadex()) {
				doctor.getDoctorID();
			} else {
				doctor.getPersonID();
			}
			hasPhoto = doctor.isHasPhoto();
			userId = doctor.getUserID();
			genderId = doctor.getGenderId();
			weekdayList = doctor.getWeekdays();
			isFromSelsadex = doctor.isFromSelsadex();
			loadLocation(doctor);
			loadCellPhone(doctor);
			
			// The gender id is resolved to a display value through the Mlov table. That value
			// later chooses the male or female placeholder.
			genderName = Mlov.getMlovTableHandler().getMlovValueByMlovId(Long.valueOf(genderId));
		} else if (item instanceof Ambulance) {
			bindItemName(item);
		} else if (item instanceof Laboratory) {
			bindItemName(item);
		} else if (item instanceof Pharmacy) {
			bindItemName(item);
		} else if (item instanceof Hospital) {
			Hospital hospital = (Hospital) item;
			bindItemName(hospital);
			hospital.getSpecialization();
		}
		
		if (!DeviceUtilities.isNullOrEmpty(specialization)) {
			addDetailRow(holder.detailsLayout, specialization);
		}
		
		// Area is preferred, and a null or empty area falls back to city. This row is always
		// added, unlike the specialization and fee rows, which need non-empty text.
		String locationTitle = area;
		if (DeviceUtilities.isNullOrEmpty(locationTitle)) {
			locationTitle = city;
		}
		addDetailRow(holder.detailsLayout, locationTitle);
	
		if (!DeviceUtilities.isNullOrEmpty(fee)) {
			// Shown as the localized fee label, a space, then the fee string.
			addDetailRow(holder.detailsLayout, context.getString(R.string.fee) + " " + fee);
		}
		
		if (weekdayList != null && weekdayList.size() > 0) {
			addWeekdayRow(holder.weekdaysLayout, weekdayList);
		}
		
		// Only ambulances get the call button. Every other type shows the book button instead.
		if (item instanceof Ambulance) {
			holder.bookButton.setVisibility(View.GONE);
			holder.callButton.setVisibility(View.VISIBLE);
		} else {
			holder.bookButton.setVisibility(View.VISIBLE);
			holder.callButton.setVisibility(View.GONE);
		}
		
		// Copied to a final local because the click runs later, after other rows have overwritten
		// the cellPhone field.
		final String phone = cellPhone;
		holder.callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!DeviceUtilities.isNullOrEmpty(phone)) {
					DeviceUtilities.dialCall(activity, phone);
				}
			}
		});
		
		holder.bookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity must be an XtrMasterScreen, or this cast fails when the menu is
				// tapped.
				XtrMasterScreen following = (XtrMasterScreen) activity;
				following.loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCTOR_SEARCH_MENU_DAILOG, item, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		    			int viewId = v.getId();
		    			
		    			// The phone is read from the item again at click time, using the same
		    			// Doctor-versus-other rule as loadCellPhone, rather than from the shared
		    			// cellPhone field.
		    			String phone = null;
		    			if (item instanceof Doctor) {
		    				phone = ((Doctor) item).getCell_phone();
		    			} else {
		    				phone = ((SearchItem) item).getCellPhone();
		    			}
		    			
		    			if (viewId == R.id.lnrCallDoctor) {
		    				if (!DeviceUtilities.isNullOrEmpty(phone)) {
		    					DeviceUtilities.dialCall(activity, phone);
		    				}
		    			} else if (viewId == R.id.lnrWriteReview) {
		    				
		    			} else if (viewId == R.id.lnrSendEmail) {
		    				// The item's email is passed as the only recipient, with empty strings
		    				// for the two text arguments.
		    				DeviceUtilities.sendEmail(activity, "", "", new String[] {((SearchItem) item).getEmail()});
		    			} else if (viewId == R.id.rltSendSms) {
		    				if (!DeviceUtilities.isNullOrEmpty(phone)) {
		    					DeviceUtilities.sendSms(activity, phone);
		    				}
		    			}
					}
				});
			}
		});

		
		// The type's placeholder is set on every bind, so a recycled row shows its own type's icon
		// while any photo loads. Doctors with an empty or "Male" gender get the male icon, and any
		// other gender gets the female one.
		if (item instanceof Doctor) {
			if (DeviceUtilities.isNullOrEmpty(genderName) || genderName.equals("Male")) {
				holder.profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
			} else {
				holder.profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
			}
		} else if (item instanceof Ambulance) {
			holder.profileImage.setImageResource(R.drawable.ic_placeholder_ambulance);
		} else if (item instanceof Hospital) {
			holder.profileImage.setImageResource(R.drawable.ic_placeholder_hospital);
		} else if (item instanceof Laboratory) {
			holder.profileImage.setImageResource(R.drawable.ic_placeholder_lab);
		} else if (item instanceof Pharmacy) {
			holder.profileImage.setImageResource(R.drawable.ic_placeholder_pharmacy);
		}
		
		if (hasPhoto) {
			JSONObject jsonRequest = new JSONObject();
            try {
                    jsonRequest.put("userId", userId);
            } catch (JSONException e) {
                    e.printStackTrace();
            }
	
			// The item is passed as the tag so imageLoaded knows which item the bytes belong to.
			// The result arrives later through imageLoaded.
			XtrImageHandler.GET_IMAGE(context, "user", userId, "photo", null, holder.profileImage, item, this);
		}
		
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the same
		// from item to item.
		if (item instanceof Doctor && isFromSelsadex) {
			holder.selsadexBadge.setVisibility(View.VISIBLE);
		} else {
			holder.selsadexBadge.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Sets the name field and the current row's name view, then loads location and phone into the
	 * scratch fields. It relies on getView having set holder first.
	 */
	private String bindItemName(SearchItem item) {
		name = item.getName();
		loadLocation(item);
		loadCellPhone(item);
		holder.nameView.setText(name);
		return name;
	}

	private void loadCellPhone(SearchItem item) {
		// Doctor stores its number under getCell_phone, while every other item uses getCellPhone.
		if (item instanceof Doctor) {
			cellPhone = ((Doctor) item).getCell_phone();
		} else {
			cellPhone = item.getCellPhone();
		}
	}

	private void loadLocation(SearchItem item) {
		area = item.getArea();
		city = item.getCity();
		locationId = item.getLocationId();
	}

	@Override
	public void imageLoaded(final ImageView loadingImageView, final byte[] imageBytes, Object obj) {
		// With no tag there is no item to attach the image to, so nothing changes.
		if (obj == null) {
			return;
		}
		
		final Object tag = obj;
		
		// View updates are posted with runOnUiThread so they run on the UI thread, whichever
		// thread delivered the callback.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
				
				// Null bytes leave in place the placeholder chosen in getView.
				if (imageBytes != null) {
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					String genderName = "";
					// Doctors keep the raw bytes on the model and supply the gender used for the
					// fallback icon.
					if (tag instanceof Doctor) {
						((Doctor) tag).setProfileImageBytes(imageBytes);
						genderName = ((Doctor)tag).getGender();
					}
					
					PrxLogger.i("TAG", "BITMAP, imageBitmap = " + imageBitmap);
					
					// BitmapFactory returns null for bytes it cannot decode, and then the gender
					// placeholder is set instead. Non-doctor tags leave genderName empty, so they
					// get the male doctor icon.
					if (imageBitmap != null) {
						loadingImageView.setImageBitmap(imageBitmap);
					} else {
						if (DeviceUtilities.isNullOrEmpty(genderName) || genderName.equals("Male")) {
							loadingImageView.setImageResource(R.drawable.ic_placeholder_male_doctor);
						} else {
							loadingImageView.setImageResource(R.drawable.ic_placeholder_female_doctor);
						}
						PrxLogger.i("TAG", "BITMAP, in else = " + imageBitmap);
					}
				}
			}
		});
	}
}
