/*
 * Lists the application's hospitals and adds one text row at the end. When a hospital is tapped,
 * the activity returns RESULT_OK with the hospital's index in the application's hospital list,
 * under "indexOfHospital". Tapping the text row does nothing. Pressing back closes the screen
 * without setting a result.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.Hospital;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class HospitalSelectionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView hospitalListView;
	private HospitalAdapter adapter;
	private Context appContext;
	/**
	 * This list mixes Hospital objects with a single trailing String. The adapter and the click
	 * handler tell them apart with instanceof.
	 */
	private ArrayList<Object> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_hopital_selection);
		appContext = getApplicationContext();
		
		items = new ArrayList<Object>();
		adapter = new HospitalAdapter();
		
		ArrayList<Hospital> hospitalList = ((CoreSystemContext)appContext).getHospitalList();
		// Hospitals are added first, so the text row is always the last position.
		items.addAll(hospitalList);
		items.add(getString(R.string.AllManipalHospital));
		hospitalListView = (ListView) findViewById(R.id.lstHospital);
		hospitalListView.setAdapter(adapter);
		hospitalListView.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
			// No result is set here, so the caller receives RESULT_CANCELED.
			finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Object object = items.get(position);
			if(object instanceof Hospital){
				// The index is looked up again in the application's list with indexOf, which
				// depends on Hospital equality, rather than using the list position.
				int indexOfHospital = ((CoreSystemContext)appContext).getHospitalList().indexOf(object);
				Intent intent = new Intent();
				intent.putExtra("indexOfHospital", indexOfHospital);
				setResult(RESULT_OK, intent);
				finish();
			}	
	}
	
	public class HospitalAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public HospitalAdapter() {
			inflater = getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must rely on the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, which avoids inflating the layout
			// and looking up the views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_hospital_selection_section, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.txtLabelName);
				holder.subNameView = (TextView) convertView.findViewById(R.id.txtSubLabelName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object object = getItem(position);
			if(object instanceof String){
				holder.nameView.setText((String)object);
				// The text row hides the subtitle. Hospital rows must set it visible again,
				// because a recycled view may still have it hidden.
				holder.subNameView.setVisibility(View.GONE);
			}else{	
				holder.subNameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(((Hospital)object).getHospitalName());
				holder.subNameView.setText(((Hospital)object).getArea());
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView nameView;
			TextView subNameView;
		}
	}
}
