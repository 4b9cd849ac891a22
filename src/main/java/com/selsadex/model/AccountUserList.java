/*
 * Requests an account's users from the server and passes the parsed reply to searchNotifier. init
 * records the account id and calls fetchFromServer, which sends a GET with this object as
 * listener, so the reply returns through onResponse or onError. Observers can subscribe and
 * unsubscribe through a plain list.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountUserList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

	private Context context;
	private long accountId;
	private String logTag = "AccountUserList";

	ArrayList<AccountUser> accountUsers = null;

	private ArrayList<XtrListObserver> observers;

	// API actions
	private String apiAction2 = "users";

	public AccountUserList(Context context) {
		this.context = context;
		observers = new ArrayList<XtrListObserver>();
		accountUsers = new ArrayList<AccountUser>();
	}

	@Override
	protected String getAPIAction() {
		return apiAction2;
	}

	public void init(long accId) {
		accountId = accId;
		fetchFromServer(accId);
	}

	public void fetchFromServer(long accId) {
		// Sends "getLocationInfo=false" as the query and uses the accId argument rather than the
		// stored accountId field.
		GET(context, "account", String.valueOf(accId), null, "getLocationInfo=false", this);
	}

	@Override
	public void subscribe(XtrListObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unsubscribe(XtrListObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> list, Action action) {
	}

	@Override
	public void onResponse(String response, String lastModifiedDate) {
		PrxLogger.i(logTag, "Account Users Response =" + response);
		try {
			// The reply is parsed here only to log the array length; a JSONException is printed
			// and the method carries on.
			JSONArray replyArray = new JSONArray(response);
			PrxLogger.i("Json Array Count", "replyArray =" + replyArray.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty or all-whitespace reply is not passed on.
		if (response != null && response.trim().length() > 0) {
			if (searchNotifier != null) {
				// searchNotifier is not declared in this class, and a blank AccountUser parses the
				// whole reply.
				searchNotifier.notify(new AccountUser().parseJSONResponse(response));
			}
		}
	}

	@Override
	public void onError(VolleyError error) {

	}

}
