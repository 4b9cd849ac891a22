/*
 * Shows a searchable, paged picker for one kind of pre-registration lookup (city area, city,
 * nationality, speciality, doctor, country of residence, pin code or state), chosen by the
 * searchType extra, and returns the picked item through setResult with a code for its type.
 * onCreate picks the backing list and adapter, then runs a first search with an empty query. After
 * that, each edit URL-encodes the text into searchQuery, clears the list through resetList and
 * schedules runSearch after a 500 ms pause. runSearch dispatches to one of eight request methods.
 * Each one builds a query string from searchQuery, pageNo and pageSize, sends a GET, appends
 * parsed items to the shared list and hands the view update to the UI thread. Scrolling to the end
 * asks for the next page while canLoadMore holds, and searchGeneration makes responses that arrive
 * after a reset be ignored.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.model.Constants;
import com.selsadex.preregistration.adapters.SearchPreRegAdapter;
import com.selsadex.preregistration.model.SavedPinCode;
import com.selsadex.preregistration.model.SearchCity;
import com.selsadex.preregistration.model.SearchCityArea;
import com.selsadex.preregistration.model.SearchCountryOfResidence;
import com.selsadex.preregistration.model.SearchDoctor;
import com.selsadex.preregistration.model.SearchNationality;
import com.selsadex.preregistration.model.SearchPinCode;
import com.selsadex.preregistration.model.SearchSpeciality;
import com.selsadex.preregistration.model.SearchState;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the text watcher for the search field, the click listener for the close
 * button and the item listener for result rows.
 */
public class SearchPreRegistrationEntityActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Application context taken in onCreate and passed to every adapter and request; it is null
     * until onCreate has run.
     */
    private transient Context appContext;
    /**
     * Set to Action.GET at the start of each request method.
     */
    protected Action action;
    private EditText searchEditText;
    private XtrListView resultList;
    private ProgressBar loadingProgress;
    /**
     * resetList replaces this on every reset, but each adapter wraps the same list object for the
     * search type. Response handlers append to that list and then call notifyDataSetChanged on
     * whichever adapter is current, so the two stay in step.
     */
    private SearchPreRegAdapter adapter;
    /**
     * Empty-state message; resetList fills it with the no-record text plus the typed text (or the
     * pin code message).
     */
    private XtrTextView noDataText;
    /**
     * Save action for the pin code search. resetList shows it when the list is empty, and a pin
     * code response that finds rows hides it.
     */
    private XtrTextView saveText;
    /**
     * Header label; onCreate sets it to the same text as the field hint.
     */
    private XtrTextView headerText;
    private Button closeButton;
    /**
     * Sent as pageSize in every request and used as the threshold for canLoadMore: a list that
     * still holds fewer than 15 items after a response stops further paging.
     */
    private int pageSize = 15;
    /**
     * One-based page number sent in every request; resetList sets it back to 1 and the scroll
     * listener sets it to the page it asks for.
     */
    private int pageNo = 1;
    /**
     * Hint chosen in onCreate for the search type; it stays empty when searchType matches none of
     * the branches.
     */
    private String searchHint = "";
    /**
     * One backing list per search type. Only the list matching searchType is filled, and it grows
     * across pages until resetList clears it in place.
     */
    private LinkedList<SearchCity> cities = new LinkedList<SearchCity>();
    private LinkedList<SearchSpeciality> specialities = new LinkedList<SearchSpeciality>();
    private LinkedList<SearchCityArea> cityAreas = new LinkedList<SearchCityArea>();
    private LinkedList<SearchNationality> nationalities = new LinkedList<SearchNationality>();
    private LinkedList<SearchDoctor> doctors = new LinkedList<SearchDoctor>();
    private LinkedList<SearchCountryOfResidence> countries = new LinkedList<SearchCountryOfResidence>();
    private LinkedList<SearchPinCode> pinCodes = new LinkedList<SearchPinCode>();
    private LinkedList<SearchState> states = new LinkedList<SearchState>();
    /**
     * Read from the searchType extra, 0 if absent. It selects the list, adapter, hint, request
     * method, reset branch and, through the row class, the result code.
     */
    private int searchType;
    /**
     * Filter codes from the launching intent, put into the query strings as they are. accountCode
     * goes to all eight endpoints; each other code goes only to the endpoint it narrows:
     * nationality for states, state for cities, city for city areas, speciality for doctors.
     */
    private String accountCode = "";
    private String nationalityCode = "";
    /**
     * URL-encoded text of the search field, written by afterTextChanged. It is empty on the first
     * search from onCreate, so that request carries an empty searchQuery.
     */
    String searchQuery = "";
    /**
     * The activity is constructed on the main thread, so this no-argument Handler posts
     * searchRunnable to the main looper and runSearch runs there.
     */
    private Handler debounceHandler = new Handler();
    private String specialityCode = "";
    private String cityCode = "";
    private String stateCode = "";
    /**
     * Cleared by a response that leaves the list under pageSize items and set back by resetList.
     * While it is false, onLoadMore still updates pageNo but sends no request.
     */
    private boolean canLoadMore = true;
    /**
     * Counts list resets; a response is used only if no reset happened since its request.
     */
    private int searchGeneration = 0;
    /**
     * afterTextChanged posts this with a delay. Because each edit removes and reposts it, only the
     * last edit in a quick burst leads to a search.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            runSearch();
        }
    };

    /** Characters accepted by {@link #allowedCharsFilter}. */
    private String allowedChars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789- ";

    /**
     * Filter to restrict the characters.
     */
    private InputFilter allowedCharsFilter = new InputFilter() {

        // Returning null keeps the inserted text as typed, and returning "" drops the whole
        // insertion. A leading or trailing space is refused while the field is still empty. Any
        // insertion is refused when any of its characters is outside allowedChars.
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Example: typing "ab!" offers one insertion in which "!" is outside allowedChars, so
            // "" is returned and none of the three characters are added. Pasting " 12" into an
            // empty field is dropped for its leading space, but a space typed after "12" is kept.
            boolean keepOriginal = true;

            // An empty source is a deletion, which is always kept because keepOriginal stays true.
            if (!TextUtils.isEmpty(source)) {

                // dest is the text before the change, so its length is 0 only for the first
                // insertion; spaces between words later on are allowed.
                if (dest.toString().length() == 0
                        && (source.toString().startsWith(" ") || source
                        .toString().endsWith(" "))) {
                    keepOriginal = false;
                }
                // Check for the unsupported character
                for (int i = start; i < end; i++) {
                    // Builds a one-character string to test membership. The loop does not stop at
                    // a miss, but a single miss is enough to drop the whole insertion.
                    if (!allowedChars.contains("" + source.charAt(i))) {
                        keepOriginal = false;
                    }
                }
            }

            if (keepOriginal) {
                return null;
            } else {
                return "";
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        setAnimationType(TransitionAnimation.UP_DOWN);
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(SearchPreRegistrationEntityActivity.this);
        setContentView(R.layout.search_pre_reg_entity);
        appContext = getApplicationContext();
        searchEditText = (EditText) findViewById(R.id.edtSearch);
        headerText = (XtrTextView) findViewById(R.id.txtHeader);
        closeButton = (Button) findViewById(R.id.btnRight);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText(getString(R.string.Close));
        resultList = (XtrListView) findViewById(R.id.lstSearch);
        // loadMoreListener is set by a field initialiser, so it already exists here even though it
        // is declared further down.
        resultList.setOnScrollListener(loadMoreListener);
        loadingProgress = (ProgressBar) findViewById(R.id.pbLoading);
        noDataText = (XtrTextView) findViewById(R.id.txtNodata);
        saveText = (XtrTextView) findViewById(R.id.txtSave);
        Intent intent = getIntent();
        // getIntExtra gives 0 when the extra is missing.
        searchType = intent.getIntExtra("searchType", 0);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle. Bundle.getString gives null for any key it lacks.
        accountCode = intent.getExtras().getString("accountCode");
        specialityCode = intent.getExtras().getString("specialityCode");
        cityCode = intent.getExtras().getString("cityCode");
        nationalityCode = intent.getExtras().getString("nationalityCode");
        stateCode = intent.getExtras().getString("stateCode");
        // Each branch pairs a hint with an adapter over the matching list. runSearch and resetList
        // branch on the same codes, and onItemClick maps row classes to result codes.
        if (searchType == Constants.codeEight) {
            searchHint = getString(R.string.searchCityArea);
            adapter = new SearchPreRegAdapter<>(appContext, cityAreas);
        } else if (searchType == Constants.codeNine) {
            searchHint = getString(R.string.searchCity);
            adapter = new SearchPreRegAdapter<>(appContext, cities);
        } else if (searchType == Constants.codeTen) {
            searchHint = getString(R.string.searchNationality);
            adapter = new SearchPreRegAdapter<>(appContext, nationalities);
        } else if (searchType == Constants.codeEleven) {
            searchHint = getString(R.string.searchSpeciality);
            adapter = new SearchPreRegAdapter<>(appContext, specialities);
        } else if (searchType == Constants.codeTwelve) {
            searchHint = getString(R.string.searchDoctor);
            adapter = new SearchPreRegAdapter<>(appContext, doctors);
        } else if (searchType == Constants.codeFourteen) {
            searchHint = getString(R.string.searchCountryOfResidence);
            adapter = new SearchPreRegAdapter<>(appContext, countries);
        } else if (searchType == Constants.codeFifteen) {
            // Only the pin code field gets the 11-character cap and the character filter.
            // LengthFilter trims input that would exceed 11, while allowedCharsFilter drops a
            // whole insertion.
            searchEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11), allowedCharsFilter});
            searchHint = getString(R.string.searchPinCode);
            // Lets the typed pin code be returned without picking a row. resetList makes this
            // action visible whenever the list is empty.
            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // searchQuery holds the URL-encoded text. Among the allowed characters only
                    // the space changes, becoming "+", so its length equals the typed length and
                    // this 2..11 bound lines up with the LengthFilter(11) on the field. The typed
                    // text itself is returned.
                    if (searchQuery.length() >= 2 && searchQuery.length() <= 11) {
                        // Result code 2007 and the searchPinCode key match those used for a tapped
                        // pin code row in onItemClick, so both paths reach the caller the same
                        // way. Example: typing 12345 returns a SavedPinCode whose code and name
                        // are both 12345.
                        Intent intent = new Intent();
                        SearchPinCode searchPinCode = new SavedPinCode();
                        searchPinCode.setPinCode(searchEditText.getText().toString());
                        searchPinCode.setPinCodeName(searchEditText.getText().toString());
                        intent.putExtra("searchPinCode", searchPinCode);
                        SearchPreRegistrationEntityActivity.this.setResult(2007, intent);
                        finish();
                    } else {
                        // With fewer than 2 characters the activity stays open and a toast asks
                        // for a correct pin code.
                        DeviceUtilities
                                .showToastWithMessage(
                                        SearchPreRegistrationEntityActivity.this,
                                        getString(R.string.please_enter_pin_correct));
                    }
                }
            });
            // The pin code list starts empty; server rows and saved pin codes are added by
            // searchPinCodePreRegistration.
            adapter = new SearchPreRegAdapter<>(appContext, pinCodes);
        } else if (searchType == Constants.codeSixteen) {
            searchHint = getString(R.string.searchState);
            adapter = new SearchPreRegAdapter<>(appContext, states);
        }

        // With no matching type, searchHint is still empty, so both the hint and the header are
        // blank.
        searchEditText.setHint(searchHint);
        headerText.setText(searchHint);
        DeviceUtilities.closeSoftKeyBoard(searchEditText, this);
        resultList.setAdapter(adapter);
        // The spinner stays up until a response arrives. onError does nothing, so a failed first
        // request leaves it showing.
        loadingProgress.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        // The first search runs at once with an empty searchQuery and pageNo 1, with no debounce.
        runSearch();
        // The watcher is added after the first search, so later edits go through
        // afterTextChanged's reset and debounce instead of this direct call.
        searchEditText.addTextChangedListener(this);
        closeButton.setOnClickListener(this);

    }

    /**
     * Sends one request for the current type using the shared searchQuery and pageNo. onCreate,
     * the debounce runnable and the scroll listener call it. Responses append to the list rather
     * than replace it, so a caller that wants a fresh list must call resetList first, as
     * afterTextChanged does.
     */
    private void runSearch() {
        if (searchType == Constants.codeEight) {
            searchCityAreaPreRegistration(appContext, accountCode, cityCode);
        } else if (searchType == Constants.codeNine) {
            searchCityPreRegistration(appContext, accountCode, stateCode);
        } else if (searchType == Constants.codeTen) {
            searchNationalityPreRegistration(appContext, accountCode);
        } else if (searchType == Constants.codeEleven) {
            searchSpecialityPreRegistration(appContext, accountCode);
        } else if (searchType == Constants.codeTwelve) {
            searchDoctorPreRegistration(appContext, accountCode, specialityCode);
        } else if (searchType == Constants.codeFourteen) {
            searchCountryOfResidence(appContext, accountCode);
        } else if (searchType == Constants.codeFifteen) {
            searchPinCodePreRegistration(appContext, accountCode);
        } else if (searchType == Constants.codeSixteen) {
            searchStatePreRegistration(appContext, accountCode, nationalityCode);
        }
        // Every search sets the same item listener again, replacing the previous registration.
        // Rows become clickable once the first search has been sent.
        resultList.setOnItemClickListener(this);
    }

    /**
     * Fetches one page of states for the given nationality and appends them to states. The seven
     * other request methods follow the same steps: build the query, capture the generation, GET,
     * then parse, update canLoadMore and update the views on the UI thread.
     */
    public void searchStatePreRegistration(Context context,
                                           final String accountCode, final String nationalityCode) {
        action = Action.GET;
        // searchQuery is already URL-encoded by afterTextChanged; the codes are appended as they
        // are. Example: the text "new york" on page 2 gives
        // searchQuery=new+york&...&pageNo=2&pageSize=15.
        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&nationalityCode=" + nationalityCode + "&pageNo=" + pageNo
                + "&pageSize=" + pageSize;
        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        // Captured now and compared in onResponse. Any resetList call in between, such as from
        // typing, bumps searchGeneration, so a page for old text is never appended to the list of
        // a newer query. Example: a request is sent at generation 3, the user types, the
        // generation becomes 4, and the response is dropped.
        final int requestGeneration = searchGeneration;
        requestHandler.GET(context, "external", null, "state", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        // A response to a request made before the list was last reset is dropped.
                        if (requestGeneration != searchGeneration) {
                            return;
                        }

                        try {
                            // A body that is not a JSON array throws JSONException, which is
                            // logged, and the list stays as it was. An element missing a key also
                            // throws, but elements added before it stay in the list.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchState searchState = new SearchState();
                                searchState.setStateCode(jsonObject
                                        .getString("stateCode"));
                                searchState.setStateName(jsonObject
                                        .getString("stateName"));
                                states.add(searchState);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Compares the whole accumulated list, not this page alone. A first page
                        // of 9 states gives 9 < 15 and stops paging, while a list of 15 or more
                        // leaves paging on.
                        if (states.size() < pageSize) {
                            canLoadMore = false;
                        }
                        // runOnUiThread runs the block at once when already on the UI thread and
                        // queues it otherwise, so the view changes always happen on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On an empty result the spinner is hidden and the no-records
                                // text is shown.
                                if (states.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    // On an empty result the state search hides the list and
                                    // repeats the typed text. The other types only show
                                    // noDataText, which keeps whatever text it last had.
                                    noDataText.setText(getString(R.string.no_record_found) + " "
                                            + searchEditText.getText().toString() + " ");
                                }
                            }
                        });

                    }

                    // Errors are ignored: the spinner, list, messages and canLoadMore keep their
                    // current state.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });

    }


    /**
     * Same steps as the state search, against the pincode endpoint. Saved pin codes are merged
     * into the first page, and the save action is hidden once anything is listed.
     */
    public void searchPinCodePreRegistration(Context context, final String accountCode) {
        action = Action.GET;
        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;
        requestHandler.GET(context, "external", null, "pincode", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }

                        try {
                            // An empty body skips parsing without an exception, so the saved pin
                            // codes below are still added.
                            if(!TextUtils.isEmpty(response)) {
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    SearchPinCode searchPinCode = new SearchPinCode();
                                    searchPinCode.setPinCode(jsonObject
                                            .getString("pincodeCode"));
                                    searchPinCode.setPinCodeName(jsonObject
                                            .getString("pincodeName"));
                                    pinCodes.add(searchPinCode);
                                }
                            }
                            // Locally saved pin codes matching the query go first, on the first page
                            if (pageNo == 1) {
                                // Inserted at index 0 after the server rows, so saved entries come
                                // first. The lookup uses the raw field text, not the encoded
                                // searchQuery. If the server body threw a JSONException, this step
                                // is skipped.
                                pinCodes.addAll(0, new SavedPinCode().getSearchPinCodeByName(searchEditText.getText().toString()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Saved pin codes count toward this check. A first page of 10 server rows
                        // plus 5 saved entries gives 15, so paging stays on.
                        if (pinCodes.size() < pageSize) {
                            canLoadMore = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pinCodes.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                    // The save action from resetList is hidden because a row can
                                    // now be picked instead.
                                    saveText.setVisibility(View.GONE);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    // With nothing found, saveText keeps its current visibility,
                                    // so after a reset the typed text can still be saved.
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });

    }

    /**
     * Fetches a page of countries of residence narrowed only by account and search text, then
     * appends them to countries.
     */
    public void searchCountryOfResidence(Context context, final String accountCode) {
        action = Action.GET;
        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;
        requestHandler.GET(context, "external", null, "country", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        try {
                            // A non-array body or an element without countryCode or countryName
                            // throws JSONException; rows added before it stay.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchCountryOfResidence searchCountryOfResidence = new SearchCountryOfResidence();
                                searchCountryOfResidence.setCountryCode(jsonObject
                                        .getString("countryCode"));
                                searchCountryOfResidence.setCountryName(jsonObject
                                        .getString("countryName"));
                                countries.add(searchCountryOfResidence);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same whole-list check against pageSize as in the other searches, for
                        // example 4 countries on the first page stops paging.
                        if (countries.size() < pageSize) {
                            canLoadMore = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countries.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    // An empty result only shows noDataText; the list visibility
                                    // is left as resetList or the previous response set it.
                                    loadingProgress.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * Fetches doctors for a speciality and appends them to doctors. runSearch passes the
     * specialityCode field, and it goes after pageSize in the query.
     */
    public void searchDoctorPreRegistration(Context context, final String accountCode,
                                            String specialityCode) {
        action = Action.GET;
        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&pageNo=" + pageNo + "&pageSize=" + pageSize
                + "&specialityCode=" + specialityCode;

        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;
        requestHandler.GET(context, "external", null, "doctor", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        try {
                            // Parses doctorCode and doctorName from each element; a parse failure
                            // keeps the rows already added.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchDoctor searchDoctor = new SearchDoctor();
                                searchDoctor.setDoctorCode(jsonObject
                                        .getString("doctorCode"));
                                searchDoctor.setDoctorName(jsonObject
                                        .getString("doctorName"));
                                doctors.add(searchDoctor);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Whole-list check: fewer than 15 doctors in total after this response
                        // turns paging off.
                        if (doctors.size() < pageSize) {
                            canLoadMore = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (doctors.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {
                    }
                });
    }

    /**
     * Fetches cities within the given state and appends them to cities; stateCode comes from the
     * launching intent by way of runSearch.
     */
    public void searchCityPreRegistration(Context context, final String accountCode, String stateCode) {
        action = Action.GET;

        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&stateCode=" + stateCode + "&pageNo=" + pageNo
                + "&pageSize=" + pageSize;

        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;
        requestHandler.GET(context, "external", null, "city", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        try {
                            // Each element supplies cityCode and cityName; a missing key ends
                            // parsing, with earlier rows kept.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchCity searchCity = new SearchCity();
                                searchCity.setCityCode(jsonObject
                                        .getString("cityCode"));
                                searchCity.setCityName(jsonObject
                                        .getString("cityName"));
                                cities.add(searchCity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Whole-list check against pageSize, as in the other searches.
                        if (cities.size() < pageSize) {
                            canLoadMore = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cities.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * Fetches specialities narrowed by account and search text and appends them to specialities.
     */
    public void searchSpecialityPreRegistration(Context context, final String accountCode) {
        action = Action.GET;
        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;

        requestHandler.GET(context, "external", null, "speciality", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        try {
                            // Each element supplies specialityCode and specialityName; a
                            // JSONException is logged and earlier rows stay.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchSpeciality searchSpeciality = new SearchSpeciality();
                                searchSpeciality.setSpecialityCode(jsonObject
                                        .getString("specialityCode"));
                                searchSpeciality.setSpecialityName(jsonObject
                                        .getString("specialityName"));
                                specialities.add(searchSpeciality);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Whole-list check against pageSize, as in the other searches.
                        if (specialities.size() < pageSize) {
                            canLoadMore = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (specialities.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * Fetches areas within the given city and appends them to cityAreas. Here cityCode is placed
     * before accountCode in the query string.
     */
    public void searchCityAreaPreRegistration(Context context,
                                              final String accountCode, final String cityCode) {

        action = Action.GET;
        String queryString = "searchQuery=" + searchQuery + "&cityCode=" + cityCode
                + "&accountCode=" + accountCode + "&pageNo=" + pageNo
                + "&pageSize=" + pageSize;

        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;

        requestHandler.GET(context, "external", null, "city_area", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {

                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchCityArea searchCityArea = new SearchCityArea();
                                // The area name comes from the cityArea key and the code from
                                // cityAreaCode; a missing key ends parsing, with earlier rows
                                // kept.
                                searchCityArea.setCityArea(jsonObject
                                        .getString("cityArea"));
                                searchCityArea.setCityAreaCode(jsonObject
                                        .getString("cityAreaCode"));
                                cityAreas.add(searchCityArea);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Whole-list check against pageSize, as in the other searches.
                        if (cityAreas.size() < pageSize) {
                            canLoadMore = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cityAreas.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    loadingProgress.setVisibility(View.GONE);
                                    resultList.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * Fetches nationalities narrowed by account and search text and appends them to nationalities.
     */
    public void searchNationalityPreRegistration(Context context,
                                                 final String accountCode) {
        action = Action.GET;
        String queryString = "searchQuery=" + searchQuery + "&accountCode="
                + accountCode + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.setPriority(Request.Priority.IMMEDIATE);
        final int requestGeneration = searchGeneration;
        requestHandler.GET(context, "external", null, "nationality", queryString,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String response, final String result) {
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchNationality searchNationality = new SearchNationality();
                                // The name comes from the nationality key and the code from
                                // nationalityCode.
                                searchNationality.setNationality(jsonObject
                                        .getString("nationality"));
                                searchNationality.setNationalityCode(jsonObject
                                        .getString("nationalityCode"));
                                nationalities.add(searchNationality);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Whole-list check against pageSize, as in the other searches.
                        if (nationalities.size() < pageSize) {
                            canLoadMore = false;
                        }
                        // This update goes through the inherited activity reference rather than
                        // this activity's own runOnUiThread, and it is skipped when that reference
                        // is null, leaving the spinner and views as they were.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (nationalities.size() > 0) {
                                        adapter.notifyDataSetChanged();
                                        resultList.setVisibility(View.VISIBLE);
                                        noDataText.setVisibility(View.GONE);
                                        loadingProgress.setVisibility(View.GONE);
                                    } else {
                                        loadingProgress.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }

                    // Errors are ignored; the views and canLoadMore stay as they are.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }

    /**
     * Load more listener for list items.
     */
    XtrLoadMoreScrollListener loadMoreListener = new XtrLoadMoreScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            PrxLogger.i("TAG", "LIST, totalItemsCount = " + totalItemsCount);
            // page comes from the scroll listener. pageNo is stored even when paging is off, and
            // resetList later sets it back to 1.
            pageNo = page;
            // After a short list has turned paging off, no request is sent. Otherwise runSearch
            // appends the next page to the same list.
            if (canLoadMore) {
                runSearch();
            }
        }
    };

    /**
     * Returns the tapped row to the caller with an extra key and result code chosen by the row's
     * class, then closes the activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // adapter is always the current one, so index refers to the list as last reset and filled.
        Object o = adapter.getItem(index);
        Intent intent = new Intent();
        // Checks go by class in this order. SavedPinCode rows prepended by the pin code search are
        // SearchPinCode instances, so they also return 2007 under searchPinCode.
        if (o instanceof SearchCity) {
            intent.putExtra("searchCity", ((SearchCity) o));
            setResult(2001, intent);
        } else if (o instanceof SearchCityArea) {
            intent.putExtra("searchCityArea", ((SearchCityArea) o));
            setResult(2002, intent);
        } else if (o instanceof SearchNationality) {
            intent.putExtra("searchNationality", ((SearchNationality) o));
            setResult(2003, intent);
        } else if (o instanceof SearchSpeciality) {
            intent.putExtra("searchSpeciality", ((SearchSpeciality) o));
            setResult(2004, intent);
        } else if (o instanceof SearchDoctor) {
            intent.putExtra("searchDoctor", ((SearchDoctor) o));
            setResult(2005, intent);
        } else if (o instanceof SearchCountryOfResidence) {
            intent.putExtra("searchCountryOfResidence",
                    ((SearchCountryOfResidence) o));
            setResult(2006, intent);
        } else if (o instanceof SearchPinCode) {
            intent.putExtra("searchPinCode", ((SearchPinCode) o));
            setResult(2007, intent);
        } else if (o instanceof SearchState) {
            intent.putExtra("searchState", ((SearchState) o));
            setResult(2008, intent);
        }
        // finish runs even when no branch matched, and in that case no result is set.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes without setResult, so the caller gets Activity's default canceled result.
        finish();
        backPressAnim();
    }

    /**
     * Required by TextWatcher; all the work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Required by TextWatcher; intentionally empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Turns every edit into a fresh search: encode the text into searchQuery, clear the list, then
     * schedule runSearch 500 ms later, replacing any search still pending.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (searchType == Constants.codeFifteen) {
                // For pin codes, text over 11 characters shows a toast and leaves searchQuery at
                // its previous value, so the pending search repeats the last accepted query.
                if (searchEditText.getText().toString().length() > 11) {
                    DeviceUtilities.showToastWithMessage(
                            activity, getString(R.string.invalid_pin_code));
                } else {
                    searchQuery = URLEncoder.encode(searchEditText.getText().toString(), "UTF-8");
                }
            } else {
                // URLEncoder turns spaces into + and escapes characters such as &, so "a&b"
                // becomes "a%26b" and cannot split the query string built by the request methods.
                searchQuery = URLEncoder.encode(searchEditText.getText().toString(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this catch is not expected to
            // run; if it did, searchQuery would keep its old value.
            e.printStackTrace();
        }

        // An empty field restores the hint and resets. The unconditional resetList below then runs
        // as well, bumping searchGeneration a second time.
        if (searchQuery.length() <= 0) {
            searchEditText.setHint(searchHint);
            resetList();
            resultList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.INVISIBLE);
        }
        // Scrolls back to the top before the list is rebuilt for the new text.
        resultList.setSelection(0);
        // Clearing now shows the empty state at once and bumps searchGeneration, so responses to
        // earlier text are dropped when they arrive.
        resetList();
        // Debounce: search only after typing pauses
        debounceHandler.removeCallbacks(searchRunnable);
        // Example: typing "par" within 500 ms cancels the searches queued for "p" and "pa", so
        // only one request, for "par", is sent.
        debounceHandler.postDelayed(searchRunnable, 500);
    }

    /**
     * Empties the current type's list in place, attaches a new adapter over it and hides the
     * spinner. Because the list is now empty, it also hides the list and shows the no-record text.
     * Every branch returns paging to page 1, and the tail re-enables paging and bumps
     * searchGeneration.
     */
    private void resetList() {
        if (searchType == Constants.codeEight) {
            cityAreas.clear();
            adapter = new SearchPreRegAdapter<>(appContext,
                    cityAreas);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            // The list was just cleared, so this check always passes and the empty state stays on
            // screen until the next response fills the list.
            if (cityAreas.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString());
            }
            pageNo = 1;
        } else if (searchType == Constants.codeNine) {
            cities.clear();
            adapter = new SearchPreRegAdapter<>(appContext, cities);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (cities.size() <= 0) {
                // Same empty state as the city-area branch; this message ends with a trailing
                // space after the typed text.
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString() + " ");
            }
            pageNo = 1;
        } else if (searchType == Constants.codeTen) {
            nationalities.clear();
            adapter = new SearchPreRegAdapter<>(appContext,
                    nationalities);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (nationalities.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString() + " ");
            }
            pageNo = 1;
        } else if (searchType == Constants.codeEleven) {
            specialities.clear();
            adapter = new SearchPreRegAdapter<>(appContext,
                    specialities);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (specialities.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString() + " ");
            }
            pageNo = 1;
        } else if (searchType == Constants.codeTwelve) {
            doctors.clear();
            adapter = new SearchPreRegAdapter<>(appContext, doctors);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (doctors.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString() + " ");
            }
            pageNo = 1;
        } else if (searchType == Constants.codeFourteen) {
            countries.clear();
            adapter = new SearchPreRegAdapter<>(appContext, countries);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (countries.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString() + " ");
            }
            pageNo = 1;
        } else if (searchType == Constants.codeFifteen) {
            pinCodes.clear();
            adapter = new SearchPreRegAdapter<>(appContext, pinCodes);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (pinCodes.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                // Pin codes show their own not-found message without the typed text, and the save
                // action is revealed so the text can be returned.
                noDataText.setText(getString(R.string.NoPinCodefound));
                saveText.setVisibility(View.VISIBLE);
            }
            pageNo = 1;
        } else if (searchType == Constants.codeSixteen) {
            states.clear();
            adapter = new SearchPreRegAdapter<>(appContext, states);
            resultList.setAdapter(adapter);
            loadingProgress.setVisibility(View.GONE);
            if (states.size() <= 0) {
                resultList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_record_found) + " "
                        + searchEditText.getText().toString() + " ");
            }
            pageNo = 1;
        }
        // Paging is turned back on for every type, since the list starts again from page 1.
        canLoadMore = true;
        // Invalidates every request sent before this point; each request method compares the value
        // it captured against this one in onResponse.
        searchGeneration++;

    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled. It finishes without a result, like back, but does not
        // call backPressAnim.
        if (v == closeButton) {
            finish();
        }
    }

}
