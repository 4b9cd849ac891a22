/*
 * Lets the user search one kind of medical record, chosen by an intent extra, and returns the
 * picked record to the caller. Typing restarts the search from page one after a short pause, and
 * scrolling requests further pages. Results arrive through the notify callback, which fills two
 * parallel lists: the record objects and the display strings shown by the adapter. A page shorter
 * than the page size marks the end of the results. Tapping a row sends that row's record back and
 * closes the screen.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrSearchNotifier;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.SearchMedicalAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchMedicalEntityActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, XtrSearchNotifier {

	private Context appContext;
	private EditText searchInput;
	private ListView resultList;
	private ProgressBar progressBar;
	private XtrAPIRequestHandler searchList;
	private String searchKey = "search";
	/**
	 * pageNo starts at 1 and is reset to 1 on each edit; pageSize also drives the end-of-results
	 * test.
	 */
	private int searchType, pageSize = 20, pageNo = 1;
	private SearchMedicalAdapter adapter;
	private String logTag = getClass().getName(), searchQuery = "", searchHint = "";
	private int startIndex = 0;
	/**
	 * results and displayItems stay index-aligned, so a row position picks its record.
	 */
	private ArrayList<XtrSQLWrapper> results = new ArrayList<XtrSQLWrapper>();
	private ArrayList<String> displayItems = new ArrayList<String>();
	/**
	 * hasMore turns false after a short page and becomes true again on each edit.
	 */
	private boolean hasMore = true, isAllergySearch;
	private Handler handler = new Handler();
	/**
	 * Posted with a delay from afterTextChanged, so the search runs on the main thread once typing
	 * pauses.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			requestSearch();
		}
	};
	private XtrTextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAnimationType(TransitionAnimation.UP_DOWN);
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.search_medical_entity);
		searchInput = (EditText) findViewById(R.id.edtSearch);
		resultList = (ListView) findViewById(R.id.lstSearch);
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		adapter = new SearchMedicalAdapter(this, displayItems);
		emptyView = (XtrTextView) findViewById(R.id.txtNodata);
		appContext = getApplicationContext();
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		resultList.setOnScrollListener(scrollListener);
		// The extra picks both the list handler and the hint; 0 is used when the extra is absent.
		searchType = getIntent().getIntExtra("searchType", 0);
		if (searchType == Constants.codeFour) {
			searchList = new PatientMedicationList(appContext, startIndex);
			searchHint = getString(R.string.searchMedication);
		} else if (searchType == Constants.codeFive) {
			searchList = new PatientProblemList(appContext, startIndex);
			searchHint = getString(R.string.searchProblem);
		} else if (searchType == Constants.codeSix) {
			// Only this type sets isAllergySearch, which adds the brand-name flag to every query.
			searchList = new PatientAllergyList(appContext, startIndex);
			((PatientAllergyList) searchList).setSearch(true);
			isAllergySearch=true;
			searchHint = getString(R.string.searchAllergy);
		} else if (searchType == Constants.codeSeven) {
			searchList = new PatientImagingList(appContext, startIndex);
			((PatientImagingList) searchList).setSearch(true);
			searchHint = getString(R.string.searchRadiology);
		} else if (searchType == Constants.modeTwo) {
			searchList = new PatientLabtestList(appContext, startIndex);
			((PatientLabtestList) searchList).setSearch(true);
			searchHint = getString(R.string.searchLabTestHint);
		}
		searchInput.setHint(searchHint);
		DeviceUtilities.closeSoftKeyBoard(searchInput, this);
		// Results come back through notify, so the listener is registered before the first
		// request.
		searchList.addSearchNotifyListener(this);

		progressBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// The first request uses an empty query on page 1.
		requestSearch();
		searchInput.addTextChangedListener(this);
	}

	private void requestSearch() {
		PrxLogger.i("TAG", "onScroll, pageNo = " + pageNo);
		String query = "";
		// For example, typing "head ache" and scrolling to page 2 gives
		// "searchQuery=head+ache&pageNo=2&pageSize=20&searchAllergy=false".
		query = "searchQuery=" + searchQuery + "&pageNo=" + pageNo
				+ "&pageSize=" + pageSize + "&searchAllergy=" + isAllergySearch;
		if(isAllergySearch){
			query=query+"&brandNameSearch=true";
		}
		searchList.setAction(Action.GET);
		searchList.setPriority(Request.Priority.HIGH);
		searchList.GET(getApplicationContext(), null, null, searchKey, query,
				null);
	}

	@Override
	public void afterTextChanged(Editable inputText) {
		try {
			// Encoded here so spaces and symbols are safe inside the query string.
			searchQuery = URLEncoder.encode(searchInput.getText().toString(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (searchQuery.length() <= 0) {
			searchInput.setHint(searchHint);
		}
		// Old results and paging are cleared before the new search; otherwise new pages would be
		// appended to the previous query's rows.
		resultList.setSelection(0);
		results.clear();
		displayItems.clear();
		adapter.setList(displayItems);
		pageNo = 1;
		hasMore = true;
		// restart the debounce so only the last edit triggers a search
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, 300);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	XtrLoadMoreScrollListener scrollListener = new XtrLoadMoreScrollListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			PrxLogger.i("TAG", "LIST, totalItemsCount = " + totalItemsCount);
			pageNo = page;
			if (hasMore) {
				requestSearch();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions beyond the loaded records are ignored.
		if (position < results.size()) {
			PrxLogger.e("Size of", results.size() + "");
			// Result code 2000 carries the chosen record's intent data back to the caller.
			setResult(2000, XtrIntentDataHandler.getIntentData(results.get(position)));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		backPressAnim();
	}

	@Override
	public void notify(List<?> list) {
		PrxLogger.i("TAG", "LIST size = " + list.size());
		// With pageSize 20, a page of 13 records sets hasMore to false and stops further loads; a
		// page of exactly 20 keeps paging on.
		if (list.size() < pageSize) {
			hasMore = false;
		}
		final List<?> finalList = list;
		// List and view updates run on the main thread through runOnUiThread, whichever thread
		// calls notify.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Object data : finalList) {
					results.add((XtrSQLWrapper) data);
					XtrSQLWrapper sqlObj = (XtrSQLWrapper) data;
					// Each record is cast to the type matching searchType, in the same branch
					// order as in onCreate.
					if (searchType == Constants.codeFour) {
						PatientMedication pm = (PatientMedication) sqlObj;
						String brandName = pm.getBrandName();
						String s = pm.getStrengthValue();
						StringBuffer str = new StringBuffer("");
						// For example, brand "Amox", strength "500mg" and form "Capsule" give
						// "Amox(500mg) - Capsule"; a missing strength or form drops that part.
						str.append(s != null && s.length() > 0 ? brandName + "(" + s + ")" : brandName);
						s = pm.getForm();
						str.append(s != null && s.length() > 0 ? " - " + s : "");
						displayItems.add(str.toString());
					} else if (searchType == Constants.codeFive) {
						PatientProblem pp = (PatientProblem) sqlObj;
						String shortName = pp.getShortName();
						// Falls back to the description when the short name is empty.
						shortName = TextUtils.isEmpty(shortName) ? pp.getDescription() : shortName;
						displayItems.add(shortName);
					} else if (searchType == Constants.codeSix) {
						PatientAllergy pa = (PatientAllergy) sqlObj;
						displayItems.add(pa.getAllergyName());
					} else if (searchType == Constants.codeSeven) {
						PatientImaging pi = (PatientImaging) sqlObj;
						displayItems.add(pi.getDescription());
					} else if (searchType == Constants.modeTwo) {
						PatientLabtest pl = (PatientLabtest) sqlObj;
						displayItems.add(pl.getDescription());
					}
				}
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// An empty result hides the list and shows the no-records message with the typed
				// text.
				if (displayItems == null || displayItems.size() <= 0) {
					resultList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.no_record_found) + " '" + searchInput.getText().toString() + "' ");
				} else {
					resultList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				PrxLogger.e("Size of", results.size() + "");

			}
		});
	}
}
