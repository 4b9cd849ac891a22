package com.selsadex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

/**
 * Base adapter of the family-data lists (visits, allergies, problems, medications, lab tests,
 * radiology, documents). getView inflates the shared row_fragment_list row and points holder at
 * its views; subclasses call super.getView and then fill the holder. The list is kept by
 * reference, so the fragment refills it and calls notifyDataSetChanged.
 */
public class FamilyDataAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<XtrSQLWrapper> dataList;
	private LayoutInflater inflater;
	/**
	 * Holder of the row built by the last getView call.
	 */
	protected ViewHolder holder;

	public FamilyDataAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_fragment_list, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.txtTitleName);
			holder.doctorNameText = (TextView) convertView.findViewById(R.id.txtSubTitle1);
			holder.dateText = (TextView) convertView.findViewById(R.id.txtSubTitle2);
			holder.encounterTypeText = (TextView) convertView.findViewById(R.id.txtRightTitle);
			holder.sharedIndicator = convertView.findViewById(R.id.imgVerified);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Shows a non-blank text in the view and hides the view otherwise.
	 */
	protected static void setTextOrHide(TextView view, String text) {
		if (text != null && text.trim().length() > 0) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a stored "dd MMM, yyyy hh:mm:ss a" value into "dd MMM, yyyy"; null or empty gives "".
	 */
	protected static String formatDate(String storedDate) {
		return DeviceUtilities.isNullOrEmpty(storedDate) ? "" : XtrDateFormatHandler.getFormatterInstance()
				.changeDateFormat(storedDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
	}

	/**
	 * Row of a planned-or-done item (lab test, radiology): the right title says completed or
	 * planned and the first subtitle "Done on" or "To do on" with the date.
	 */
	protected void setStatusRow(String name, String storedDate, boolean completed, boolean fromSharing) {
		String date = formatDate(storedDate);
		if (completed) {
			holder.encounterTypeText.setText(context.getString(R.string.completed));
			holder.doctorNameText.setText(context.getString(R.string.done_on) + " " + date);
		} else {
			holder.encounterTypeText.setText(context.getString(R.string.planned));
			holder.doctorNameText.setText(context.getString(R.string.toDo_on) + " " + date);
		}
		holder.titleText.setText(name);
		holder.doctorNameText.setVisibility(View.VISIBLE);
		holder.dateText.setVisibility(View.GONE);
		setShared(fromSharing);
	}

	protected void setShared(boolean fromSharing) {
		holder.sharedIndicator.setVisibility(fromSharing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Views of the shared row: title, first subtitle (doctor), second subtitle (date), right title
	 * and the shared-data mark.
	 */
	public static class ViewHolder {
		public TextView titleText;
		public TextView doctorNameText;
		public TextView dateText;
		public TextView encounterTypeText;
		public View sharedIndicator;
	}
}
