/*
 * Shows patient imaging entries in the row_fragment_list layout: the description as the title, a
 * completed or planned label on the right, and a subtitle that joins a "done on" or "to do on"
 * string with the date. A verified icon marks items that came from sharing. Each inflated row
 * caches its views in a RadiologyViewHolder on its tag.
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
import com.selsadex.model.PatientImaging;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class RadiologyAdapter extends BaseAdapter {
	ArrayList<PatientImaging> imagings = new ArrayList<PatientImaging>();
	private LayoutInflater inflater;
	/**
	 * Used to load the label strings from resources in getView.
	 */
	Context context;

	public RadiologyAdapter(Context context, ArrayList<PatientImaging> imagings) {
		this.context = context;
		this.imagings = imagings;
		inflater = LayoutInflater.from(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return imagings.size();
	}

	@Override
	public PatientImaging getItem(int position) {
		return imagings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RadiologyViewHolder holder = null;
		// Views are looked up only for a newly inflated row; recycled rows take their holder from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_fragment_list, parent,
					false);
			holder = new RadiologyViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.txtTitleName);
			holder.subTitleText = (TextView) convertView
					.findViewById(R.id.txtSubTitle1);
			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.imgState);
			holder.verifiedIcon = (ImageView) convertView
					.findViewById(R.id.imgVerified);
			holder.rightTitleText = (TextView) convertView
					.findViewById(R.id.txtRightTitle);
			convertView.setTag(holder);
		} else {
			holder = (RadiologyViewHolder) convertView.getTag();
		}
		PatientImaging item = getItem(position);
		String name = item.getDescription();
		String date = item.getonDate();
		// A null or empty date becomes ""; otherwise "dd MMM, yyyy hh:mm:ss a" is reduced to "dd
		// MMM, yyyy", dropping the time.
		date = DeviceUtilities.isNullOrEmpty(date) ? "" : XtrDateFormatHandler
				.getFormatterInstance().changeDateFormat(date,
						"dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
		// Visibility is set both ways so that a recycled row does not keep the icon from an
		// earlier item.
		if (item.isFromSharing()) {
			holder.verifiedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.verifiedIcon.setVisibility(View.GONE);
		}
		String subTitle = "";
		// Only COMPL counts as completed; any other status, null included, shows planned. With an
		// empty date the subtitle is the label string followed by a single space.
		if(item.getStatus() == PatientImaging.IMAGING_STATUS.COMPL){
			holder.rightTitleText.setText(context.getString(R.string.completed));
			subTitle = context.getString(R.string.done_on) + " " + date;
		} else{
			holder.rightTitleText.setText(context.getString(R.string.planned));
			subTitle = context.getString(R.string.toDo_on) + " " + date;
		}
		holder.titleText.setText(name);
		holder.subTitleText.setText(subTitle);
		return convertView;
	}

	final class RadiologyViewHolder {
		TextView titleText;
		TextView subTitleText;
		ImageView stateIcon;
		ImageView verifiedIcon;
		TextView rightTitleText;
	}
}
