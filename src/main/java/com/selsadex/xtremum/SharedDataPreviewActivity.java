/*
 * Shows a preview of the shared data behind one share log. It reads shareLogId and patientId from
 * the intent and asks ShareData to import that data while a non-cancellable progress dialog is
 * shown. On success it fills an ExpandableListView through SharedDataPreviewAdapter. The back
 * arrow, the right button and the system back key all leave through openMasterScreen.
 */
package com.selsadex.xtremum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.selsadex.BaseActivity;
import com.selsadex.model.ShareData;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.fragment.SharedDataPreviewAdapter;

import java.util.LinkedHashMap;

public class SharedDataPreviewActivity extends BaseActivity implements View.OnClickListener{

	private ExpandableListView dataListView;
	private XtrTextView titleText;
	private ProgressDialog progressDialog;
	
	private long shareLogId;
	private long patientId;
	private ImageButton backButton;
	private Button rightButton;
	private Context appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_shared_data_preview);

		appContext = this.getApplicationContext();
		
		Bundle extras = getIntent().getExtras();
		// When there are no extras, both ids keep their default value of 0.
		if (extras != null) {
			 shareLogId = extras.getLong("shareLogId");
			 patientId = extras.getLong("patientId");
		}
		dataListView = (ExpandableListView) findViewById(R.id.elvSharedData);
		titleText = (XtrTextView) findViewById(R.id.txtHeader);
		titleText.setText(getString(R.string.ShareDataPreview));
		
		rightButton = (Button) findViewById(R.id.btnRight);
		backButton = (ImageButton) findViewById(R.id.imgLeft);		
		backButton.setImageResource(R.drawable.ic_back);

		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		
		rightButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		final ShareData shareData = new ShareData(SharedDataPreviewActivity.this, patientId);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(appContext.getResources().getString(R.string.please_wait));
		progressDialog.setMessage(appContext.getResources().getString(R.string.LoadingDetails));
		progressDialog.setIndeterminate(true);
		// Not cancellable, so the dialog stays until one of the listener callbacks dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		shareData.importDataToDisplay(shareLogId, new XtrObjectNotifyListener() {
			
			@Override
			public void notifyObjectOnSucess(Action action) {
				// The adapter is built and set on the UI thread, and getDataLists is read only
				// after the import reports success.
				SharedDataPreviewActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						
						LinkedHashMap dataList = shareData.getDataLists();
						SharedDataPreviewAdapter mAdapter = new SharedDataPreviewAdapter(appContext, dataList);
						dataListView.setAdapter(mAdapter);
					}
				});			
			}
			
			@Override
			public void notifyObjectOnError(Action action) {
				// On error only the dialog is dismissed, and the list is left without an adapter.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		});		
		
		dataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning false leaves child clicks unhandled.
				return false;
			}
		});
		
	}
	
	/**
	 * CLEAR_TOP together with NEW_TASK returns to XtrMasterScreen, and finish removes this screen.
	 */
	private void openMasterScreen(){
		Intent i = new Intent(appContext,XtrMasterScreen.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
	}
	@Override
	public void onBackPressed () {
		openMasterScreen();	
	}

	@Override
	public void onClick(View view) {
		if(view==backButton || view==rightButton){
			openMasterScreen();
		}
	}

}
