/*
 * Renders patient visit history rows. Each row has an encounter-type label on the right, a title
 * from the chief complaint or doctor name, a doctor-name subtitle, a verified icon for shared
 * visits and a date. The caller sets opdId through setOPDID before rows are drawn, because getView
 * compares each visit's encounter type against it.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class VisitHistoryAdapter extends BaseAdapter {
	ArrayList<PatientVisitHistory> visits = new ArrayList<PatientVisitHistory>();
	Context context;
	private LayoutInflater inflater;
	int ipdId;
	int opdId;
	
	public int getIPDID() {
		return ipdId;
	}

	public int getOPDID() {
		return opdId;
	}

	public void setIPDID(int ipdId) {
		this.ipdId = ipdId;
	}
	
	public void setOPDID(int opdId) {
		this.opdId = opdId;
	}
	
	public VisitHistoryAdapter(Context context, ArrayList<PatientVisitHistory> items) {
		this.context = context;
		this.visits = items;
		
		inflater = LayoutInflater.from(context.getApplicationContext());
	}
	@Override
	public int getCount() {
		return visits.size();
	}

	@Override
	public PatientVisitHistory getItem(int position) {
		return visits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	final class ViewHolder {
		TextView titleView;
		TextView rightTitleView;
		TextView subtitleOne;
		TextView subtitleTwo;
		ImageView stateIcon;
		ImageView verifiedIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row_fragment_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.txtTitleName);
			viewHolder.subtitleOne = (TextView) convertView.findViewById(R.id.txtSubTitle1);
			viewHolder.subtitleTwo = (TextView) convertView.findViewById(R.id.txtSubTitle2);
			viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.imgState);
			viewHolder.verifiedIcon = (ImageView) convertView.findViewById(R.id.imgVerified);
			viewHolder.rightTitleView = (TextView) convertView.findViewById(R.id.txtRightTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PatientVisitHistory patientHistory = getItem(position);
		
		String ipdValue = context.getString(R.string.IPD);
		
		String opdValue = context.getString(R.string.OPD);
		
		// Only opdId is compared. A match shows the OPD label, and any other encounter type shows
		// IPD. opdId is 0 until setOPDID is called.
		if (patientHistory.getEncounterTypeId() == opdId) {
			viewHolder.rightTitleView.setText(opdValue);
		} else {
			viewHolder.rightTitleView.setText(ipdValue);
		}
		
		// Visibility is set both ways because recycled rows may carry the previous visit's state.
		if (patientHistory.isFromSharing()) {
			viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.verifiedIcon.setVisibility(View.GONE);
		}
		
		// trim runs before the length check, so a complaint made only of spaces counts as empty
		// and falls through to the doctor name.
		if (patientHistory.getChiefComplaint() != null && patientHistory.getChiefComplaint().trim().length() > 0) {
			viewHolder.titleView.setText(patientHistory.getChiefComplaint());
		} else if (patientHistory.getDoctorName() != null && patientHistory.getDoctorName().trim().length() > 0) {
			viewHolder.titleView.setText(patientHistory.getDoctorName());
			viewHolder.subtitleOne.setVisibility(View.GONE);
		} else {
			viewHolder.titleView.setText("");
		}
		
		// Shown whenever the doctor name is non-blank and hidden otherwise, so each bind sets this
		// view afresh.
		if (patientHistory.getDoctorName() != null && patientHistory.getDoctorName().trim().length() > 0) {
			viewHolder.subtitleOne.setText(patientHistory.getDoctorName());
			viewHolder.subtitleOne.setVisibility(View.VISIBLE);
		} else {
			viewHolder.subtitleOne.setVisibility(View.GONE);
		}
		
		String date = patientHistory.getOnDate();
		String formattedDate = "";
		// The date is parsed with a day, short month, year and 12-hour time pattern, then
		// rewritten without the time. A null or empty date leaves the subtitle blank.
		if (!DeviceUtilities.isNullOrEmpty(date)) {
			formattedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
		}
		viewHolder.subtitleTwo.setText(formattedDate);
		viewHolder.subtitleTwo.setVisibility(View.VISIBLE);
		
		return convertView;
	}

}
