/*
 * Keeps a patient's social-history answers (SocialDetail objects) in memory, loads them from the
 * server and saves edits back. fetchFromServer sends a GET. onResponse parses the reply on a
 * background thread, passes the rows to parseJSONForAdd, then feeds them through addAll, which
 * indexes each detail and notifies subscribed observers. updateSocialDetails may send a DELETE
 * first, then a PUT of the changed details; the PUT reply updates each local detail's response id
 * and reports to the caller's listener. addSocailDetail updates socialDetails and both maps
 * together, and they must stay in step.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialDetailList extends XtrAPIRequestHandler implements
		XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
	private static final String className3 = SocialDetailList.class.getSimpleName();

	/**
	 * Holds one entry per parent template category option id; size() counts this map, so this map
	 * gives the list's count.
	 */
	private HashMap<Long, SocialDetail> detailsByParentOptionId;
	/**
	 * Keyed by server response id; if two kept details share an id, such as 0 before the server
	 * assigns one, only the last one stays here.
	 */
	private HashMap<Long, SocialDetail> detailsByResponseId;
	private ArrayList<XtrListObserver> observers;
	private ArrayList<SocialDetail> socialDetails;
	private Context context;
	private long patientId;
	/**
	 * Starts as IDLE; onResponse sets it back to IDLE before passing parsed rows on.
	 */
	private State state = State.IDLE;
	private DatabaseHandler dbHandler;

	public SocialDetailList(Context context, long patientId) {
		this.context = context;
		this.dbHandler = ((CoreSystemContext) this.context).getDbHandler();
		this.detailsByParentOptionId = new HashMap<Long, SocialDetail>();
		this.detailsByResponseId = new HashMap<Long, SocialDetail>();
		this.observers = new ArrayList<XtrListObserver>();
		this.socialDetails = new ArrayList<SocialDetail>();
		this.patientId = patientId;
	}

	@Override
	public void onResponse(final String response, String requestId) {
		// action is inherited; replies for other actions are ignored here, because saves register
		// their own listeners.
		if (action == Action.GET) {
			// Parsing and storing run off the calling thread, so observers are notified from this
			// background thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					PrxLogger.i("TAG", "RESPONSE = " + response);

					ArrayList<SocialDetail> socialDetails = new ArrayList<SocialDetail>();
					String payload = "";

					List<XtrSQLWrapper> listXtrSQLWrapper = new SocialDetail().parseJSONResponse(response);

					for (XtrSQLWrapper xtrSQLWrapper : listXtrSQLWrapper) {
						SocialDetail socialDetail = SocialDetail.class.cast(xtrSQLWrapper);
						socialDetail.setPatientId(patientId);
						socialDetails.add(socialDetail);
						String json = "" + XtrJsonBuilder.buildJSON(socialDetail);
						if (!payload.isEmpty()) {
							payload += ",";
						}
						payload += json;
					}

					payload = "[" + payload + "]";
					String[] payloadArray = {payload};

					// The whole batch goes through the first detail's parseJSONForAdd; with no
					// rows that call is skipped, but addAll still notifies observers with an empty
					// list.
					if (socialDetails.size() > 0) {
						socialDetails.get(0).parseJSONForAdd(payloadArray);
					}
					setState(State.IDLE);
					addAll(socialDetails);
				}
			});
			thread.start();
		}
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Stores the id before fetching, so later saves and notifications use the same patient.
	 */
	public void init(long patientId) {
		this.patientId = patientId;
		fetchFromServer(patientId);
	}

	public void fetchFromServer(long patientIdleave) {
		// The timestamp is the current date and time moved to 1970; for example "05 Mar, 1970
		// 02:15:30 PM" is URL-encoded to "05+Mar%2C+1970+02%3A15%3A30+PM". If encoding throws, the
		// unencoded text is sent.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 1970);
		String formateDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(cal.getTime(), "dd MMM, yyyy hh:mm:ss a");
		try {
			formateDate = URLEncoder.encode(formateDate, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		objectNotifyListener = null;

		String condition = "lastTimestamp=" + formateDate;

		GET(context, "patient",
				String.valueOf(patientIdleave), "mhx_question_response",
				condition, null);
	}

	/**
	 * A detail's changed flag is cleared only once the server has stored it. Details are
	 * keyed by template category option id, so a later one with the same id replaces an earlier
	 * one.
	 */
	public void updateSocialDetails(ArrayList<Long> deletedSocialDetails, final XtrObjectNotifyListener listener) {
		final HashMap<Long, SocialDetail> tempSocialDetails = new HashMap<Long, SocialDetail>();
		final JSONArray array = new JSONArray();
		// Every detail is mapped, but only those with the changed flag are sent; unchanged ones
		// stay in the map so the PUT reply can still be matched against them.
		for (SocialDetail socialDetail : socialDetails) {
			if (socialDetail.isValueChanged()) {
				array.put(socialDetail.getJson());
			}
			tempSocialDetails.put(socialDetail.getTemplateCategoryOptionId(), socialDetail);
		}

		// Deletions are sent only when there are also changed details; with deletions but nothing
		// changed, the last branch runs and the listener gets success with no request sent.
		if (array.length() > 0 && deletedSocialDetails.size() > 0) {
			String condition = "";
			for (int i = 0; i < deletedSocialDetails.size(); i++) {
				long templateCategoryOptionId = deletedSocialDetails.get(i);
				// Ids are joined with "&" and no trailing one: ids 5 and 9 give
				// "templateCategoryOptionId=5&templateCategoryOptionId=9".
				if (i < deletedSocialDetails.size() - 1) {
					condition += "templateCategoryOptionId"
							+ "=" + templateCategoryOptionId + "&";
				} else {
					condition += "templateCategoryOptionId"
							+ "=" + templateCategoryOptionId;
				}
			}

			// The PUT starts only after the DELETE succeeds. If the DELETE fails, nothing is
			// stored and the listener gets an error.
			DELETE(this.context, "patient",
					String.valueOf(patientId), "mhx_question_response", condition, new XtrAPIResponseListener(){

						@Override
						public void onResponse(String response, String requestId) {
							updateSocialDetails(array, tempSocialDetails, listener);
						}

						@Override
						public void onError(VolleyError error) {
							// on error of deleting older records, do not process storing current records
							if (SocialDetailList.this.context != null) {
								DeviceUtilities.showToast(SocialDetailList.this.context, XtrErrorHelper.getMessage(error, SocialDetailList.this.context));
							}
							listener.notifyObjectOnError(Action.ADD);
						}});
		} else if (array.length() > 0) {
			updateSocialDetails(array, tempSocialDetails, listener);
		} else {
			listener.notifyObjectOnSucess(Action.ADD);
		}
	}

	/**
	 * Sends the changed details as {"mhxQuestionResponses": [...]} in one PUT tagged with
	 * className3. With an empty array, or if building the body throws JSONException, no request is
	 * sent and the listener is not called.
	 */
	public void updateSocialDetails(JSONArray array, final HashMap<Long, SocialDetail> tempSocialDetails, final XtrObjectNotifyListener listener) {
		try {
			if (array.length() > 0) {
				JSONObject postData = new JSONObject();
				postData.put("mhxQuestionResponses", array);

				// The listener is registered before the PUT is issued so that the reply is routed
				// to it.
				this.addXtrAPIResponseListener(new XtrAPIResponseListener() {
					public void onResponse(String response, String requestId) {
						String payload = "";
						SocialDetail sd = new SocialDetail();
						List<XtrSQLWrapper> listSD = sd.parseJSONResponse(response);
						
						for (int i = 0; i < listSD.size(); i++) {
							SocialDetail serverSD = SocialDetail.class.cast(listSD.get(i));
							// Each server row is matched back to its local detail by template
							// category option id, using the map the caller built.
							SocialDetail localSD = tempSocialDetails.get(serverSD.getTemplateCategoryOptionId());
							
							// A nonzero id means the detail already had a stored row; that row is
							// deleted before the new id is set, so it is not kept twice.
							if (localSD.getMhxQuesResponseId() != 0) {
								localSD.deleteByRow(null);
							}
							
							long mhxResponseId = serverSD.getMhxQuesResponseId();
							localSD.setMhxQuesResponseId(mhxResponseId);
							localSD.setPatientId(patientId);
							localSD.setValueChanged(false);

							// Re-adding replaces any detail with the same parent option id in the
							// list and in both maps.
							addSocailDetail(localSD);

							String json = "" + XtrJsonBuilder.buildJSON(localSD);
							if (!payload.isEmpty()) {
								payload += ",";
							}
							payload += json;

							// The family member's notifier fires once, after the last row, not
							// once per row.
							if (i == listSD.size() - 1) {
								Member fm = ((CoreSystemContext) context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
								if (fm != null) {
									fm.invokeNotifier();
								}
							}
						}

						payload = "[" + payload + "]";
						String[] payloadArray = {payload};

						if (listSD.size() > 0) {
							sd.parseJSONForAdd(payloadArray);
						}
						
						listener.notifyObjectOnSucess(Action.ADD);
					}

					public void onError(VolleyError error) {
						if (SocialDetailList.this.context != null) {
							DeviceUtilities.showToast(SocialDetailList.this.context, XtrErrorHelper.getMessage(error, SocialDetailList.this.context));
						}
						listener.notifyObjectOnError(Action.ADD);
					}
				});

				PUT(this.context, "patient",
						String.valueOf(patientId), "mhx_question_response", null,
						postData, className3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null entries are skipped. This list is attached to the patient's family member only when the
	 * batch is not empty. Observers always get the passed batch with Action.GET, not the full
	 * list.
	 */
	public void addAll(ArrayList<SocialDetail> socialDetails) {
		for (SocialDetail socialDetail : socialDetails) {
			if (socialDetail != null) {
				addSocailDetail(socialDetail);
			}
		}

		if (socialDetails.size() > 0) {
			PrxLogger.i("TAG", "FAMILY patientID= " + patientId);
			Member fm = ((CoreSystemContext) context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
			if (fm != null) {
				fm.setSocialDetails(this);
			}
		}

		notifyChangeInList(socialDetails, Action.GET);
	}

	public void removeSocialDetail() {

	}

	public void addSocailDetail(SocialDetail socialDetail) {
		// Deleted details are never indexed, so they do not count toward size().
		if (socialDetail.isDeleted()) {
			return;
		}
		
		// A detail with an already indexed parent option id replaces the earlier one: the old one
		// is removed from the list and both maps before the new one is added, so two answers under
		// parent 12 leave only the later.
		if (detailsByParentOptionId.containsKey(socialDetail.getParentTemplateCategoryOptionId())) {
			SocialDetail prevSD = detailsByParentOptionId.get(socialDetail.getParentTemplateCategoryOptionId());
			socialDetails.remove(prevSD);
			detailsByResponseId.remove(prevSD.getMhxQuesResponseId());
			detailsByParentOptionId.remove(prevSD.getParentTemplateCategoryOptionId());
		}
		socialDetails.add(socialDetail);
		detailsByResponseId.put(socialDetail.getMhxQuesResponseId(), socialDetail);
		detailsByParentOptionId.put(socialDetail.getParentTemplateCategoryOptionId(), socialDetail);
	}

	public int size() {
		return detailsByParentOptionId.size();
	}

	public boolean isEmpty() {
		// True only when no parent option id is indexed.
		return (size() > 0) ? false : true;
	}

	// Setters and getters

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	/**
	 * Returns the live list, so changes made by callers bypass both maps.
	 */
	public ArrayList<SocialDetail> getSocialDetailList() {
		return socialDetails;
	}

	/**
	 * Replaces only the list; both maps and size() keep their old contents.
	 */
	public void setSocialDetailList(ArrayList<SocialDetail> socialDetailList) {
		this.socialDetails = socialDetailList;
	}

	@Override
	public void onError(VolleyError error) {
		PrxLogger.i("TAG", "On Error, error in social details");
		// GET failures are only logged; other failures also show a toast when both context and
		// error are present.
		if (this.context != null && error != null 
				&& action != Action.GET) {
			DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
		}
	}

	@Override
	public void subscribe(XtrListObserver xtrObserver) {
		observers.add(xtrObserver);
	}

	@Override
	public void unsubscribe(XtrListObserver xtrObserver) {
		observers.remove(xtrObserver);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> genericList, Action action) {
		// Each observer gets the batch, the action and this list's patient id.
		for (XtrListObserver xtrListObserver : observers) {
			xtrListObserver.updateOnChangeInList(genericList, action, patientId);
		}
	}
}
