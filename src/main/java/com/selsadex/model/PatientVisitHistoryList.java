/*
 * Keeps a patient's visit list in step with the server and local storage, building on
 * FamilyDataController with PatientVisitHistory rows. fetchFromServer runs the base visit fetch
 * and then a second GET for attachments newer than the latest stored attachment timestamp, and
 * onResponse tells the two replies apart by tag. add sends a visit with PUT; when the reply
 * arrives, onResponse stores the visit and POSTs each attachment that has no id yet, matching
 * upload replies to attachments in sending order through pendingAttachmentIndexes. The shared
 * fields action, tag and isFetchingAttachments carry state between these calls, and
 * isFetchingAttachments decides through getAPIAction which API name a request uses.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatientVisitHistoryList extends FamilyDataController<PatientVisitHistory> implements  XtrAPIRequestHandler.XtrAPIResponseListener,
		XtrFileUploadObserver,XtrListSubject {
	/**
	 * Bytes and name of the attachment most recently queued in uploadPendingAttachments, handed
	 * out through getFileData and getFileNameWithExtension; each newly queued attachment
	 * overwrites them.
	 */
	private byte[] fileData;
	private String fileNameWithExtension;

	/**
	 * The visit last passed to add; onResponse reads it when the PUT reply arrives and takes the
	 * attachments to upload from its list.
	 */
	private PatientVisitHistory currentVisit;
	private String opdMlovCode="OPAT";
	
	private String ipdMlovCode="IPAT";
		
	private String apiName = "visit_history";

	/**
	 * Positions in currentVisit's attachment list, added in POST order. Each upload reply takes
	 * the head entry, so replies are matched to attachments by the order in which they arrive.
	 */
	private ArrayList<Integer> pendingAttachmentIndexes = new ArrayList<Integer>();
	
	private String objectAttachmentApiName="object_attachment";
	
	private String getObjectAttachmentAction="GETOBJECTATTACHMENT";
	
	private String uploadObjectAttachmentAction="objectAttachmentUpload";
	
	/**
	 * While true, getAPIAction returns the attachment API name instead of the visit one, except
	 * for DELETE.
	 */
	private boolean isFetchingAttachments=false;
	
	private ArrayList<ObjectAttachment> attachmentList = new ArrayList<>();
	
	/**
	 * Built as text from the looked-up ids with +"", then set on each uploaded attachment as its
	 * object type and its attachment category.
	 */
	private String encounterTypeMlovId, attachmentCategoryMlovId;
	private int opdId, ipdId;

	public int getOPDID() {
		return opdId;
	}
	
	public void setOPDID(int opdId) {
		this.opdId = opdId;
	}
	
	public int getIPDID() {
		return ipdId;
	}
	
	public void setIPDID(int ipdId) {
		this.ipdId = ipdId;
	}
	
	public PatientVisitHistoryList(Context context, long patientId) {
		super(context, patientId);
		this.sqlWrapper = new PatientVisitHistory();
		
		Mlov tableHandlerMlov = Mlov.getMlovTableHandler();
		this.encounterTypeMlovId = tableHandlerMlov.getMlovIdByMlovCode("ENC")+"";
		this.attachmentCategoryMlovId = tableHandlerMlov.getMlovIdByMlovCode("ENC_ATTACH")+"";
		this.opdId=tableHandlerMlov.getMlovIdByMlovCode(opdMlovCode);
		this.ipdId=tableHandlerMlov.getMlovIdByMlovCode(ipdMlovCode);
		// The Bundle makes encounterTypeId the filter column for both modes, with the IPAT id as
		// the active value and the OPAT id as the inactive one; if the IPAT lookup returns 7,
		// activeValue is "7".
		Bundle activeInActiveMode =new Bundle();
		activeInActiveMode.putString("inActiveKey", "encounterTypeId");
		activeInActiveMode.putString("activeKey", "encounterTypeId");
		activeInActiveMode.putString("searchKey", "brandName");
		activeInActiveMode.putString("activeValue", ipdId+"");
		activeInActiveMode.putString("inActiveValue", opdId+"");
		
		setConfiguration(activeInActiveMode);		
	}

	@Override
	public void fetchFromServer(long patientId) {
		
		this.tag=this.getClass().getName();
		super.fetchFromServer(patientId);
		
		// Looks up the newest stored ObjectAttachment timestamp for this patient, so the second
		// request asks only for rows newer than that.
		this.lastTimestamp=this.database.getMaxTimeStampFor(0, patientId, "ObjectAttachment");
		// Tag and flag are set before the GET, so its reply is routed to the attachment branch of
		// onResponse and getAPIAction picks "object_attachment".
		tag=getObjectAttachmentAction;
		isFetchingAttachments=true;
		String query=null;
		// A null or blank timestamp leaves query null and fetches all attachments; a stored value
		// T gives "lastTimestamp=T".
		if(lastTimestamp!=null && lastTimestamp.trim().length()>0)
		{
			query="lastTimestamp="+lastTimestamp;
		}
		this.GET(context, "patient", String.valueOf(patientId), null, query, null);
	}
	

	/**
	 * Parses a visit reply and sets this controller's patientId on each visit. Each visit's JSON
	 * is then passed, wrapped as a one-element array string, to parseJSONForAdd. Finally the state
	 * returns to IDLE and, while a context is held, the shown list is reloaded in Both mode with
	 * an empty criterion.
	 */
	private void loadVisitsFromResponse(String result) {
		PatientVisitHistory temp = new PatientVisitHistory();
		ArrayList<PatientVisitHistory> visitHistory = new ArrayList<>();
		ArrayList<XtrSQLWrapper> patientVisitResult=temp.parseJSONResponse(result);
		for(XtrSQLWrapper visitSqlWrapper:patientVisitResult)
		{
			PatientVisitHistory visitHistoryObject=PatientVisitHistory.class.cast(visitSqlWrapper);
			visitHistoryObject.setPatientId(patientId);
			visitHistory.add(visitHistoryObject);
			String visitHistoryString = ""+XtrJsonBuilder.buildJSON(visitHistoryObject);
			
			visitHistoryObject.parseJSONForAdd(new String[] { "[" + visitHistoryString + "]" });
		}
		this.setState(State.IDLE);
		if (this.context != null) {
			
			loadDataByCriteria(DataListMode.Both, "");
		}
	}

	@Override
	protected String getAPIAction() {
		// During an attachment fetch or upload with action GET or ADD, the name is
		// "object_attachment"; with DELETE, or once the flag is cleared, it is "visit_history".
		if(this.isFetchingAttachments && this.action!=Action.DELETE)
		{
			return objectAttachmentApiName;
		}
		return apiName;
	}

	@Override
	public void onResponse(final String result, String tag) {
		if (action == Action.GET) {
			// The tag is compared ignoring case; any other GET reply is treated as the visit list.
			if(tag.equalsIgnoreCase(this.getObjectAttachmentAction))
			{
				
				ArrayList<ObjectAttachment> objectAttachmentList=new ArrayList<>();
				ObjectAttachment temp=new ObjectAttachment();
				ArrayList<XtrSQLWrapper> objectAttachmentResult=temp.parseJSONResponse(result);
								
				for(XtrSQLWrapper objectAttachmentSqlWrapper:objectAttachmentResult)
				{
					ObjectAttachment objectAttachmentObject=ObjectAttachment.class.cast(objectAttachmentSqlWrapper);
					// Each attachment gets this controller's patientId before being passed to
					// parseJSONForAdd, in the same one-element array form used for visits.
					objectAttachmentObject.setPatientId(patientId);
					String objectAttachmentString = ""+XtrJsonBuilder.buildJSON(objectAttachmentObject);
					
					objectAttachmentObject.parseJSONForAdd(new String[] { "[" + objectAttachmentString + "]" });
				}
				isFetchingAttachments=false;
			} else {
			loadVisitsFromResponse(result);
			}
		} else if (action == Action.UPDATE || action == Action.ADD) {
			
			// A reply carrying the upload tag belongs to one attachment POST; any other ADD or
			// UPDATE reply is the visit PUT.
			if(tag.equalsIgnoreCase(this.uploadObjectAttachmentAction))
			{
				try {
					JSONObject resultObject = new JSONObject(result);
					long objectAttachmentId=resultObject.getLong("objectAttachmentId");
					visit:
					{
						// Takes the oldest pending index; if the queue is empty, get(0) throws and
						// the catch below reports an error.
						int index=this.pendingAttachmentIndexes.get(0);
						
						ObjectAttachment objectAttachmentObject =this.currentVisit.getPatientAttachmentList().get(index);
						objectAttachmentObject.setObjectAttachmentId(objectAttachmentId);
						
						String objectAttachmentString = ""+XtrJsonBuilder.buildJSON(objectAttachmentObject);
						
						objectAttachmentObject.parseJSONForAdd(new String[] { "[" + objectAttachmentString + "]" });
						// The head is removed only after its attachment has been updated, so the
						// next reply lines up with the next index.
						this.pendingAttachmentIndexes.remove(0);
						
						// uploadPendingAttachments marks only the last item to be uploaded, so the
						// listener is told of success once, on that response.
						if(objectAttachmentObject.isLastUpload())
						{
							isFetchingAttachments=false;
							this.objectNotifyListener.notifyObjectOnSucess(action);
						}
						break visit;
					}
				}
				catch (Exception e) {
					// On a failed reply the head index is still dropped, so later replies stay
					// matched to their own attachments.
					PrxLogger.e(this.tag, e.getMessage());
					if (!this.pendingAttachmentIndexes.isEmpty())
						this.pendingAttachmentIndexes.remove(0);
					if (this.objectNotifyListener != null)
						this.objectNotifyListener.notifyObjectOnError(Action.ERROR);
				}
				isFetchingAttachments=false;
			}
			else
			{		
			try {
				// A new visit takes its encounterId from the reply; optLong gives 0 when the key
				// is missing.
				if (this.currentVisit==null || this.currentVisit.getEncounterId()<=0) {
					long encounterId = new JSONObject(result).optLong("encounterId");
					this.currentVisit.setEncounterId(encounterId);
				}
				
				// The visit is written locally with its encounterId before any attachment is
				// posted.
				addorUpdateData(this.currentVisit,action);
				
				// getPatientAttachmentList may load stored attachments for the encounter when the
				// list is empty; those already have ids, so uploadPendingAttachments skips them.
				if(this.currentVisit.getPatientAttachmentList()!=null && this.currentVisit.getPatientAttachmentList().size()>0)
				{
					uploadPendingAttachments();
					
				} else {
					// With no attachments, success for this PUT is reported at once.
					objectNotifyListener.notifyObjectOnSucess(action);
				}
				
			}
			catch (Exception e) {
				PrxLogger.e(this.tag, e.getMessage());
				if (this.objectNotifyListener != null)
					this.objectNotifyListener.notifyObjectOnError(Action.ERROR);
			}
			}
		} else if (action == Action.DELETE) {
			// Deletion replies are handed to the base delete along with their tag.
			delete(tag);
		}
	}

	
	@Override
	public void add(XtrSQLWrapper addObject,
			XtrObjectNotifyListener objectNotifyListener) {
		// Clearing the flag makes getAPIAction choose "visit_history" for this PUT.
		this.tag=this.getClass().getName();
		this.isFetchingAttachments=false;
		((PatientVisitHistory)addObject).setPatientId(patientId);
		this.currentVisit=(PatientVisitHistory)addObject;
		// An encounterId of 0 or less marks a new visit, so its reply is handled as ADD; a
		// positive id such as 42 gives UPDATE.
		if(currentVisit.getEncounterId()<=0)
		{
			action = Action.ADD;
		}
		else
		{
			action = Action.UPDATE;
		}
		this.objectNotifyListener=objectNotifyListener;
		// Both ADD and UPDATE are sent as a PUT under the patient path with this patient's id.
		this.PUT(this.context, addObject, "patient", String.valueOf(this.patientId), null, null);
	}
		
	
	@Override
	public void onError(VolleyError error) {
		// Resetting both pieces of upload state means a failed request leaves no stale indexes for
		// later replies.
		this.isFetchingAttachments=false;
		this.pendingAttachmentIndexes.clear();
		// A toast appears only for non-GET actions, so a failed fetch shows no message but still
		// notifies the listener.
		if (this.context != null && error != null && action!=Action.GET) {
			String errorMessage = XtrErrorHelper.getMessage(error, context);
			DeviceUtilities.showToast(context, errorMessage);
		}
		if (this.objectNotifyListener != null)
			this.objectNotifyListener.notifyObjectOnError(Action.ERROR);
	}

	@Override
	public String getFileNameWithExtension() {
		return this.fileNameWithExtension;
	}

	@Override
	public byte[] getFileData() {
		return fileData;
	}

	@Override
	public String getFILE_PART_NAME() {
		return "uploadedFile";
	}	

	private void uploadPendingAttachments() {
		// Counts attachments skipped because they already have a positive id, not the ones still
		// to be sent.
		int noOfPendingAttachments = 0;
		int totalAttachments=this.currentVisit.getPatientAttachmentList().size();
		
		// With ids [5, 0, 0], index 2 is marked; with ids [5, 6], nothing is marked.
		if (totalAttachments > 0) {
			// Marks the last item to be uploaded so its upload response triggers the success notice.
			for (int i = totalAttachments - 1; i >= 0; i--) {
				ObjectAttachment objectAttachment = this.currentVisit.getPatientAttachmentList().get(i);
				if (objectAttachment.getObjectAttachmentId() <= 0) {
					objectAttachment.setLastUpload(true);
					break;
				}
			}
		}
		// With ids [5, 0, 0], indexes 1 and 2 are posted and queued in that order, and the counter
		// ends at 1.
		for (int i = 0; i < this.currentVisit.getPatientAttachmentList().size(); i++) {
			ObjectAttachment objectAttachment = this.currentVisit.getPatientAttachmentList().get(i);
			this.isFetchingAttachments=true;
			if (objectAttachment.getObjectAttachmentId() <= 0) {
				// The encounterId from the PUT reply is copied into both encounterId and objectId,
				// which ties the file to this visit.
				objectAttachment.setEncounterId(this.currentVisit.getEncounterId());
				// The file length is taken from the size of the attachment's byte array.
				objectAttachment.setFileLength(objectAttachment.getFileData().length);
				objectAttachment.setObjectId(currentVisit.getEncounterId());
				objectAttachment.setAttachmentCategoryId(this.attachmentCategoryMlovId);
				objectAttachment.setObjectTypeId(this.encounterTypeMlovId);
				this.tag=this.uploadObjectAttachmentAction;
				this.currentVisit.getPatientAttachmentList().get(i).setEncounterId(this.currentVisit.getEncounterId());
				this.pendingAttachmentIndexes.add(i);
				this.fileData=objectAttachment.getFileData();
				this.fileNameWithExtension=objectAttachment.getFilename()+"."+objectAttachment.getFileExtension();
				// The controller registers itself as the upload observer before each POST and is
				// unregistered with null once the loop ends.
				this.addXtrFileUploadObserver(this);
				JSONObject json = objectAttachment.getJson();
				this.POST(this.context, json, "patient", String.valueOf(this.patientId), null, null, this);
				
			} else
				noOfPendingAttachments++;
		}
		this.addXtrFileUploadObserver(null);
		// When every attachment already has an id, for example [5, 6] giving 2 of 2, no POST was
		// made, so success has to be reported here rather than from an upload reply.
		if (noOfPendingAttachments == totalAttachments || totalAttachments<=0)
		{			
			this.isFetchingAttachments=false;
			this.objectNotifyListener.notifyObjectOnSucess(action);
		}
	}

	@Override
	public boolean checkIsDeleted(PatientVisitHistory wrapperObject) {
		return wrapperObject.isDeleted();
	}

	@Override
	public void setAndGetXtrSQLWrapper() {
		// A wrapper is created only when none exists, so an existing one is kept.
		if(this.sqlWrapper==null)
		this.sqlWrapper=new PatientVisitHistory();
		
	}

	@Override
	public String getSearchKeyValue(PatientVisitHistory wrapperObject) {
		// The search text for a visit is its doctor name, stored in the name field.
		return wrapperObject.getDoctorName();
	}

	public DataListMode getDefaultListMode() {
		// Lists start in Both mode, matching the reload done after a visit fetch.
		return DataListMode.Both;
	}
	
}
