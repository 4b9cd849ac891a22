/*
 * Runs a paged search against the server's search endpoint and sends the parsed results to one of
 * two places: a subscribed observer, or, when the user scrolls near the end of a list, the end of
 * that existing list. The caller sets a filter, may subscribe an observer, and wires a list view,
 * item list and adapter. It then calls fetchFromServer, which builds a query string from the
 * filter and issues a GET with this controller as the response listener. The scroll listener,
 * onResponse and onError share the pageLoading and userScrolled flags and the filter's page
 * number, which they use to advance or roll back paging.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.XtrSearchFilter;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.BloodBank;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own response listener, so each request it sends returns to onResponse or onError
 * below.
 */
public class XtrSearchController extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener {
    private static final String logTag = XtrSearchController.class.getSimpleName();
    private final String searchEndpoint = "search";
    private XtrListObserver listObserver;
    private XtrListView listView;
    private BaseAdapter adapter;
    private List<SearchItem> itemList;
    private XtrSearchFilter searchFilter;
    /**
     * True from the moment a scroll triggers a next-page request until its response or error
     * arrives, and blocks further page requests meanwhile.
     */
    private boolean pageLoading = false;
    /**
     * Set only by a touch scroll, so onScroll calls made while the list first lays out never load
     * a page; cleared when a page request finishes.
     */
    private boolean userScrolled = false;
    private Activity activity;

    public XtrSearchController() {
    }

    /**
     * Appends each non-empty filter field as name=value, with searchType always first and no
     * leading question mark. Only the name is URL-encoded, and isVerified is added only when the
     * filter reports that flag as set. Example: type DOCTOR, pageSize 10 and pageNo 1 give
     * searchType=DOCTOR&pageSize=10&pageNo=1. With no filter the result is an empty string.
     */
    private String buildQueryString() {
        String URL = "";

        if (searchFilter == null) {
            PrxLogger.e(logTag, "XtrSearchFilter should not be null ");
            return URL;
        }

        URL = URL + "searchType=" + searchFilter.getSearchType();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getCity()))
            URL = URL + "&city=" + searchFilter.getCity();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getDistance()))
            URL = URL + "&distance=" + searchFilter.getDistance();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getEnterpriseCode()))
            URL = URL + "&enterpriseCode=" + searchFilter.getEnterpriseCode();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getLatitiude()))
            URL = URL + "&latitiude=" + searchFilter.getLatitiude();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getLocationId()))
            URL = URL + "&locationId=" + searchFilter.getLocationId();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getLongitude()))
            URL = URL + "&longitude=" + searchFilter.getLongitude();


        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getName())) {
            String encodedName = "";
            try {
                encodedName = URLEncoder.encode(searchFilter.getName(), "Utf-8");
            } catch (Exception e) {
            }
            URL = URL + "&name=" + encodedName;
        }


        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getSpecializationId()))
            URL = URL + "&specializationId=" + searchFilter.getSpecializationId();


        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getPageSize()))
            URL = URL + "&pageSize=" + searchFilter.getPageSize();


        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getPageNo()))
            URL = URL + "&pageNo=" + searchFilter.getPageNo();

        if (searchFilter.isFltrSetForVerifiedNonVerified())
            URL = URL + "&isVerified=" + searchFilter.isVerified();

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getGenderId()))
            URL = URL + "&genderId=" + searchFilter.getGenderId();


        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getSortBy()))
            URL = URL + "&sortBy=" + searchFilter.getSortBy();


        return URL;
    }

    @Override
    protected String getAPIAction() {
        return "location";
    }

    /**
     * Stores the activity for UI-thread posts and for scroll-triggered fetches, so this must run
     * once before paging can start; the query is rebuilt from the filter's current state on every
     * call.
     */
    public void fetchFromServer(Activity activity) {
        this.activity = activity;
        GET(activity.getApplicationContext(), null, null, searchEndpoint, buildQueryString(), this);
    }

    @Override
    public void onResponse(String response, String id) {
        SearchItem searchItem = null;
        // valueOf is case-sensitive and throws for a search type that is not exactly a constant
        // name of SEARCH_ITEMS_TYPE; a null filter also fails here.
        SEARCH_ITEMS_TYPE searchItemsType = SEARCH_ITEMS_TYPE.valueOf(searchFilter.getSearchType());

        switch (searchItemsType) {
            case DOCTOR:
                searchItem = new Doctor();
                break;
            case AMBULANCE:
                searchItem = new Ambulance();
                break;
            case HOSPITAL:
                searchItem = new Hospital();
                break;
            case BLOODBANK:
                searchItem = new BloodBank();
                break;
            case LABORATORY:
                searchItem = new Laboratory();
                break;
            case PHARMACY:
                searchItem = new Pharmacy();
                break;
        }

        if (searchItem != null) {
            // The new instance serves only as the parser for its type, turning the raw response
            // into a list of items.
            List<SearchItem> items = searchItem.parseJSONResponse(response);
            // The observer gets its own copy, while the append path adds the parsed items into the
            // list given through addItemList.
            ArrayList<SearchItem> cloneItems = new ArrayList<>(items);
            PrxLogger.d(logTag, "doctor size : " + items.size());

            // A page requested while scrolling is appended to the existing list
            if (userScrolled && pageLoading) {
                // Both flags are cleared first so the next qualifying scroll can request another
                // page.
                userScrolled = false;
                pageLoading = false;

                if (itemList == null) {
                    PrxLogger.d(logTag, "itemList cant be null");
                } else {
                    // Grows the shared list in place, then notifies the adapter on the UI thread,
                    // where adapter changes must be reported.
                    itemList.addAll(itemList.size(), items);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // A response that did not come from scrolling is delivered whole to the observer
                // with SUCCESS; with no subscriber it is dropped.
                if (listObserver != null) {
                    listObserver.updateOnChangeInList(cloneItems, Action.SUCCESS, 0L);
                }
            }

        }
    }

    @Override
    public void onError(VolleyError err) {
        // A failed scroll page is undone so the next scroll can request it again.
        if (pageLoading) {
            userScrolled = false;
            pageLoading = false;
            // Example: pageNo 3 goes back to 2, so page 3 is requested again on the next
            // qualifying scroll.
            if (searchFilter != null && !TextUtils.isEmpty(searchFilter.getPageNo()))
                searchFilter.setPageNo(String.valueOf(Integer.parseInt(searchFilter.getPageNo()) - 1));
        }

        // The observer hears of every error, including failed scroll pages.
        if (listObserver != null) {
            listObserver.updateOnChangeInList(null, Action.ERROR, 0L);
        }

        if (err != null) {
            PrxLogger.d(logTag, "err : " + (err.getMessage()));
        } else {
            PrxLogger.d(logTag, "err : not define");
        }

    }

    public void setXtrSearchFilter(XtrSearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    public void subscribed(XtrListObserver listObserver) {
        this.listObserver = listObserver;
    }

    public void unSubscribed() {
        this.listObserver = null;

    }

    /**
     * The scroll listener reads the filter, flags and stored activity at scroll time, so those may
     * be set after this call.
     */
    public void addListView(XtrListView listView, Context context) {
        if (listView == null) {
            throw new NullPointerException("ListView can't be null");
        }

        this.listView = listView;

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger drag marks user intent; fling and idle states leave the flag
                // unchanged.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState && !userScrolled){
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Paging is skipped unless the filter has both a page size and a page number.
                if (searchFilter != null && !TextUtils.isEmpty(searchFilter.getPageSize())
                        && !TextUtils.isEmpty(searchFilter.getPageNo())) {

                    // Load the next page when fewer than a page of items remain below the visible ones
                    if((totalItemCount - (firstVisibleItem + visibleItemCount)) < Integer.parseInt(searchFilter.getPageSize()))
                        if (userScrolled && !pageLoading) {
                            // Example: with page size 10, 30 items, first visible 15 and 8
                            // visible, 7 remain below, fewer than 10, so pageNo goes from 2 to 3
                            // and that page is fetched.
                            searchFilter.setPageNo(String.valueOf(Integer.parseInt(searchFilter.getPageNo()) + 1));
                            // Set before the request so scroll callbacks during the fetch cannot
                            // send duplicates.
                            pageLoading = true;
                            fetchFromServer(XtrSearchController.this.activity);
                        }
                }
            }
        });
    }

    /**
     * Kept by reference; onResponse appends scrolled pages to this same list.
     */
    public void addItemList(List<SearchItem> searchItemList) {
        this.itemList = searchItemList;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Constant names must equal the filter's search type string for onResponse to choose a parser.
     */
    public enum SEARCH_ITEMS_TYPE {
        BLOODBANK, DOCTOR, HOSPITAL, LABORATORY, PHARMACY, AMBULANCE
    }
}
