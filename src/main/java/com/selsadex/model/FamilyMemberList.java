/*
 * Keeps the signed-in person's family members in memory and syncs them with the server through the
 * inherited request handler. A GET to the "person" endpoint returns JSON that parseResponse parses
 * and stores on a background thread, then posts back to the main thread, where addAll resolves
 * each member's lookup values through addMember and notifies subscribed list observers. Adding a
 * member records it as pendingMember and sends a PUT, or a POST by account code and MRN;
 * onResponse uses the shared action and tag fields to tell these replies apart. Members are
 * indexed three ways, as an ordered list and maps by person id and patient id, which addMember and
 * addMemberToList keep in step.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.actioncards.XtrBaseLocationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBloodGroupActionCardItem;
import com.selsadex.view.custom.actioncards.XtrDayScheduleActionCardItem;
import com.selsadex.view.custom.actioncards.XtrMaritalStatusActionCardItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyMemberList  extends XtrAPIRequestHandler  implements XtrAPIRequestHandler.XtrAPIResponseListener ,XtrListSubject{

    private Context                          context;
    /**
     * Set to IDLE once a fetched batch has been posted back to the main thread.
     */
    private State                            state;
    /**
     * Observers registered through subscribe; each one is called by notifyChangeInList.
     */
    private ArrayList<XtrListObserver> listObservers = new ArrayList<XtrListObserver>();
    /**
     * Ordered view of the family; the member with relation id 0 is placed first by addMember.
     */
    private ArrayList<Member> memberList             = new ArrayList<Member>();
    /**
     * Index by person id; it decides whether an incoming member replaces an existing one.
     */
    private LinkedHashMap<Long, Member>  personIdMap = new LinkedHashMap<Long, Member>();
    private SharedPreferenceManager preferenceManager;
    /**
     * Index by patient id, kept in step with personIdMap on every add and replace.
     */
    private LinkedHashMap<Long, Member> patientIdMap = new LinkedHashMap<Long, Member>();
    private String apiAction6 = "family";
    /**
     * Set by add before the PUT; onResponse, loadMemberData and setAndGetJSONExtraParameter all
     * read it.
     */
    private Member pendingMember;// member being added to the family
    /**
     * Request tag for a PUT from add; onResponse compares destTag with it to detect that reply.
     */
    private String addMemberAction = "addMember";
    private String addMemberUsingMRNAction = "addMemberUsingMRN";
    private int socialQuestionCount = 0;
    private DatabaseHandler dbHandler;
    
    /**
     * The context must be a CoreSystemContext because it is cast to one here and in later calls,
     * and the question count is computed once at construction.
     */
    public FamilyMemberList(Context context) {
        this.context = context;
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        getSocialQuestionCount();
    }

    /**
     * Counts stored options that are not deleted and have no parent option, then sets both profile
     * totals to that count plus 8; for example, 12 top-level options gives defaultIntBD and
     * profileCompletionTotal of 20.
     */
    public int getSocialQuestionCount() {
        // counting all top-level social question options
        String       whereClause             = " where isDeleted = 0 and (parent_option_id IS NULL or parent_option_id = '')";
        ArrayList<TemplateCategoryOption> optionsList = new ArrayList<>(new TemplateCategoryOption().getAll(whereClause, false));

        int count = optionsList.size();

        socialQuestionCount = count;
        Constants.defaultIntBD = count + 8;
        Constants.profileCompletionTotal = Constants.defaultIntBD;
        return count;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Inserts or replaces a member by person id, filling its display fields from the stored lookup
     * values. Any entry with the same person id is first removed from the list and both maps, so
     * re-adding never duplicates. For example, with list [A(relation 3)], adding B with relation 0
     * gives [B, A], and adding A again gives [B, A'].
     */
    public void addMember(Member member) {

        if (personIdMap.containsKey(member.getPersonId())) {
            Member contained = personIdMap.get(member.getPersonId());
            memberList.remove(contained);
            personIdMap.remove(contained.getPersonId());
            patientIdMap.remove(contained.getPatientId());
        }

        // assigning respective mlov values to member
        Mlov mlov = new Mlov();
        // Each id is turned into its display value by Mlov, so the ids must already be set on the
        // member.
        member.setCity(mlov.getMlovValueByMlovId(member.getCityId()));
        member.setGender(mlov.getMlovValueByMlovId(member.getGenderId()));
        member.setSuffix(mlov.getMlovValueByMlovId(member.getSuffixId()));
        member.setPrefix(mlov.getMlovValueByMlovId(member.getPrefixId()));
        member.setMaritalStatus(mlov.getMlovValueByMlovId(member.getMaritalStatusId()));
        member.setBloodGroup(mlov.getMlovValueByMlovId(member.getBloodGroupId()));
        member.setRelation(mlov.getMlovValueByMlovId(member.getRelationId()));
        member.setState(mlov.getMlovValueByMlovId(member.getStateId()));
        member.setCountry(mlov.getMlovValueByMlovId(member.getCountryId()));
        member.setZipcode(mlov.getMlovValueByMlovId(member.getZipcodeId()));
        member.setImageBytes(member.getImageBytes());
        String area = member.getArea();
        // clear the area and set it again
        member.setArea(null);
        member.setArea(area );

        // assigning day schedule to the member
        PatientDaySchedule daySchedule = new PatientDaySchedule();
        // Stays null when the patient has no stored day schedule, which checkAndAddDataFillUpCards
        // later treats as unfilled.
        member.setDaySchedule(daySchedule.getDayScheduleByPatientId(member.getPatientId()));

        // No vital list may exist for this patient yet; in that case the member's details are not
        // pushed to it.
        PatientVitalList vitalList = ((CoreSystemContext)context).getPatientVitalListInstance(member.getPatientId());
        
        if(vitalList != null)
            vitalList.updateMemberDetails(member);

        // Relation id 0 marks the logged-in member, which getLoggedInMember also looks for, so it
        // is kept at the front.
        if (member.getRelationId() == 0)
            memberList.add(0, member);
        else
            memberList.add(member);

        // assigning member to respective local intance in mapping linked hashmap
        personIdMap.put(member.getPersonId(), member);
        patientIdMap.put(member.getPatientId(), member);
    }

    /**
     * Same replace-by-person-id step as addMember, but with no lookup resolution and no front
     * placement. Observers are notified at once with the inherited action, so the caller's action
     * value is what they receive.
     */
    public void addMemberToList(Member member){

        if (personIdMap.containsKey(member.getPersonId())) {
            Member contained = personIdMap.get(member.getPersonId());
            memberList.remove(contained);
            personIdMap.remove(contained.getPersonId());
            patientIdMap.remove(contained.getPatientId());
        }

        memberList.add(member);

        // assigning member to respective local intance in mapping linked hashmap
        personIdMap.put(member.getPersonId(), member);
        patientIdMap.put(member.getPatientId(), member);
        notifyChangeInList(memberList, action);

    }

    /**
     * Adds a card for the user for each detail that is not filled in yet
     * i.e : Blood Group, Day Schedule, Marital Status and Area
     * @param activity
     * @param member
     */
    public void checkAndAddDataFillUpCards(Activity activity, Member member)
    {
        // Cards to be added.
        long instanceId = member.getPersonId();
        // If the blood group is not filled in. Lets create a card which
        // helps to fill up blood group
        if(DeviceUtilities.isNullOrEmpty(member.getBloodGroup()))
        {
            // The card is keyed by the member's person id, so each card targets that member.
            XtrBloodGroupActionCardItem bloodGroupCard = new XtrBloodGroupActionCardItem(activity,instanceId);
            ((CoreSystemContext)context).addActionCard(bloodGroupCard);
        }

        // If the day schedule is not filled in. Lets create a card which
        // helps to fill up day schedule
        if (member.getDaySchedule() == null)
        {
            // A null schedule means addMember found none stored for this patient.
            XtrDayScheduleActionCardItem dayScheduleCard = new XtrDayScheduleActionCardItem(activity,instanceId);
            ((CoreSystemContext)context).addActionCard(dayScheduleCard);
        }

        // TextUtils.isEmpty treats both null and an empty string as unfilled.
        if(TextUtils.isEmpty(member.getMaritalStatus()))
        {
            XtrMaritalStatusActionCardItem maritalStatusCard = new XtrMaritalStatusActionCardItem(activity,instanceId);
            ((CoreSystemContext)context).addActionCard(maritalStatusCard);
        }

        if(TextUtils.isEmpty(member.getArea()))
        {
            XtrBaseLocationActionCardItem baseLocationCard = new XtrBaseLocationActionCardItem(activity,instanceId);
            ((CoreSystemContext)context).addActionCard(baseLocationCard);
        }
    }

    public ArrayList<Member> getMemberList() {
        return memberList;
    }

    /**
     * Replaces only the list; personIdMap and patientIdMap keep their entries.
     */
    public void setMemberList(ArrayList<Member> memberList) {
        this.memberList = memberList;
    }


    /**
     * Every element must be a Member, or the cast throws ClassCastException. Observers get one GET
     * notification after the whole batch, not one per member.
     */
    public void addAll(ArrayList<Object> objectList) {

        for (Object object : objectList) {

            Member member = (Member) Member.class.cast(object);
            addMember(member);
        }

        notifyChangeInList(memberList, Action.GET);
    }

    public void init() {

        fetchFromServer();
    }

    public int size() {
        return memberList.size();
    }

    public boolean isEmpty() {
        // True only when the list has no members.
        return size() > 0 ? false : true;
    }

    /**
     * Asks the server only for records newer than the highest Member timestamp stored locally, as
     * "lastTimestamp=<value>", for the person id saved under the PERSONID preference key.
     */
    public void fetchFromServer() {
        String lastTimestamp = "";
        String params = "lastTimestamp=";
        lastTimestamp = String.valueOf(dbHandler
                .getMaxTimeStampFor(0, 0, "Member"));
        params+=lastTimestamp;

        String personId = preferenceManager.getStringValue("PERSONID");
        // The request is queued at Volley's IMMEDIATE priority.
        priority = Request.Priority.IMMEDIATE;

        this.GET(this.context, "person",String.valueOf(personId),null,params,null);
    }

    /**
     * Returns "family", the action name this handler reports to its base class.
     */
    @Override
    protected String getAPIAction() {

        return apiAction6;
    }

    public LinkedHashMap<Long, Member> getFamilyMemberMap() {
        return personIdMap;
    }

    /**
     * Returns null when no member has this person id.
     */
    public Member getFamilyMemberById(Long instanceID) {
        return personIdMap.get(instanceID);
    }

    /**
     * Returns null when no member has this patient id.
     */
    public Member getFamilyMemberByPatientId(Long patientId) {
        return patientIdMap.get(patientId);
    }

    /**
     * Parsing and saving run on a new thread; addAll and every observer callback from a GET are
     * posted back to the main thread.
     */
    public void parseResponse(final String response) {

        // The worker thread does the parsing and per-member storage, so the caller's thread is not
        // blocked.
        Thread parseAndSave = new Thread(
                new java.lang.Runnable() {

                    @Override
                    public void run() {

                        final ArrayList<Object> objectList = new ArrayList<Object>();
                        ArrayList<Member> memberList = new Member()
                                .parseJSONResponse(response);
                        objectList.addAll(memberList);
                        // With an empty or unparsed response nothing is stored, but the post below
                        // still runs, so state becomes IDLE and observers get an empty GET
                        // notification.
                        if (objectList.size() > 0)
                        {
                            for (Object obj : objectList) {

                                Member member = (Member) Member.class
                                        .cast(obj);
                                member.add();
                                if (member.getRelationId() == 0) {//fetch vendor data for loggedInMember
                                    PrxLogger.i("TAG", "FETCHING, fetching for member with name = " + member.getFullName());
                                    // Vendor data is requested only while the logged-in member has
                                    // no vendor user id yet.
                                    if(TextUtils.isEmpty(member.getVendorUserId()))
                                    {
                                        member.fetchVendorData(context,null);
                                    }
                                }
                            }
                        }

                        // A Handler on the main Looper runs this runnable on the main thread, so
                        // addAll and the list and maps change only there.
                        new Handler(Looper.getMainLooper()).post(new java.lang.Runnable() {

                            @Override
                            public void run() {
                                // State is set to IDLE before observers are notified, so they
                                // already see it when addAll calls them.
                                setState(State.IDLE);

                                addAll(objectList);
                            }
                        });

                    }
                }
        );

        parseAndSave.start();
    }

    // doubles single quotes so a value cannot end the quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up the id of a lookup type by its name; returns the first match, or null when none
     * exists.
     */
    public String getMlovIdByMlovType(String mlovType) {

        MlovType mlovTypeInstance = new MlovType();
        ArrayList<MlovType> typeList = mlovTypeInstance
                .getAllMlovTypeList("select mlov_type_id from MlovType where mlov_type "
                        + "='" + escapeSql(mlovType) + "' and isDeleted = 0", true);
        MlovType mType = typeList != null && typeList.size() > 0 ? (MlovType) typeList.get(0) : null;
        return mType != null ? mType.getMlov_type_id() : null;
    }

    /**
     * Returns the stored value for a lookup id within a type, or an empty string when no row
     * matches, unlike getMlovIdByMlovType, which returns null.
     */
    public String getValueByMlovIdAndType(String mlovId,
                                          String mlovTypeId) {

        String q = "select value from Mlov where mlov_type_id ='" + escapeSql(mlovTypeId)
                + "' and mlov_id ='" + escapeSql(mlovId) + "'";
        Mlov mlov = new Mlov();
        ArrayList<Mlov> mlovList = mlov.getAllMlovList(q, true);
        mlov = mlovList != null && mlovList.size() > 0 ? (Mlov) mlovList
                .get(0) : null;
        return mlov != null ? mlov.getValue() : "";
    }

    @Override
    public void onResponse(String response, String destTag) {
        PrxLogger.e("getFamilyListWithDetails", "onResponse ="+response);
        // A GET reply hands the body to parseResponse; the rest happens on the worker thread.
        if (action == Action.GET) {
            parseResponse(response);
        }

        // A reply counts as an added member only when a pending member exists, the tag was
        // addMember and it needs no authentication; any other ADD or UPDATE reply, including the
        // MRN POST, reports ADD_MEMBER_USING_MRN success.
        if (action == Action.ADD || action == Action.UPDATE) {

            // if member addition succeed
            if (pendingMember != null
                    && destTag.equalsIgnoreCase(addMemberAction)
                    && !pendingMember.isAuthenticationRequired()) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);

                    // getLong throws when a key is missing; the catch below then ends handling, so
                    // no listener is told and the member is not added.
                    long patientId = object.getLong("patientId");
                    long personId = object.getLong("personId");
                    pendingMember.setPatientId(patientId);
                    pendingMember.setPersonId(personId);
                    // The listener is told of success before the member enters the list and before
                    // its data is requested.
                    objectNotifyListener.notifyObjectOnSucess(action);// notifying
                                                                      // success
                                                                      // notification
                                                                      // to the
                                                                      // user

                    // adding member to the list
                    addMemberToList(pendingMember);

                    if (!pendingMember.isAuthenticationRequired())
                    {
                        pendingMember.add();
                        loadMemberData();
                    }

                } catch (Exception ex) {

                }
            } else {
                objectNotifyListener.notifyObjectOnSucess(Action.ADD_MEMBER_USING_MRN);
            }
        }
    }

    /**
     * Requests each kind of related patient data for the pending member, so pendingMember must
     * already carry the ids from the server. Appointments are keyed by person id; every other
     * request uses the patient id.
     */
    public void loadMemberData()
    {
        long patientId = pendingMember.getPatientId();
        ((CoreSystemContext) context).getSocialDetails(context, patientId);
        ((CoreSystemContext) context).getPatientMRN(context, patientId);
        ((CoreSystemContext) context).getPatientVitals(context, patientId);
        ((CoreSystemContext) context).getPatientVisitHistory(context, patientId);
        ((CoreSystemContext) context).getPatientMedications(context, patientId);
        ((CoreSystemContext) context).getPatientAppointments(context, pendingMember.getPersonId());
        ((CoreSystemContext) context).getPatientProblems(context, patientId);
        ((CoreSystemContext) context).getPatientAllergies(context, patientId);
        ((CoreSystemContext) context).getPatientLabtest(context, patientId);
        ((CoreSystemContext) context).getPatientImaging(context, patientId);
        ((CoreSystemContext) context).getPatientDocuments(context, patientId);
    }

    /**
     * The listener is only notified when one was set by add or addMemberUsingMRN, so it is
     * null-checked here.
     */
    @Override
    public void onError(VolleyError error) {
        setErrorMessage((error != null ? XtrErrorHelper.getMessage(error,
                context) : XtrErrorHelper.getMessage("")));
        if (objectNotifyListener != null) {
            objectNotifyListener.notifyObjectOnError(action);
        }
    }

    /**
     * pendingMember, action, listener and tag are all set before the PUT, because
     * setAndGetJSONExtraParameter and onResponse read them.
     */
    public void add(Member member,
                    XtrObjectNotifyListener notifyListener) {

        pendingMember = member;
        action = Action.ADD;
        objectNotifyListener = notifyListener;
        tag = addMemberAction;
        this.PUT(context, member, "patient", null, null, null);
    }

    /**
     * Unlike parseResponse, this requests vendor data for every member, whether or not a vendor
     * user id is set.
     */
    public void fetchMemberVendorIdData()
    {
        for(Member member : memberList)
            {
                member.fetchVendorData(context,null);
            }
    }
    /**
     * pendingMember is not set here, so the reply takes the ADD_MEMBER_USING_MRN branch in
     * onResponse.
     */
    public void addMemberUsingMRN(long relationShipId,
                    String accountCode,String mrn,
                    XtrObjectNotifyListener notifyListener) {

        objectNotifyListener = notifyListener;
        JSONObject object = null;
        try {

            object = new JSONObject();
            object.put("relationshipId", relationShipId);
            object.put("accountCode", accountCode);
            object.put("mrn", mrn);
            // If building the body throws, the POST still goes out with whatever keys were set
            // before.
            object.put("enterpriseCode", Constants.blankBm);
        } catch (Exception e) {}

        action = Action.ADD;
        tag = addMemberUsingMRNAction;
        this.POST(context, object, "patient", null, null, null,this);
    }

    @Override
    public void subscribe(XtrListObserver listObserver) {

        listObservers.add(listObserver);
    }

    @Override
    public void unsubscribe(XtrListObserver listObserver) {

        listObservers.remove(listObserver);
    }

    /**
     * Observers are called in subscription order, each with 0 as the third argument.
     */
    @Override
    public void notifyChangeInList(ArrayList<?> objectList, Action action) {

        for (XtrListObserver observer : listObservers) {

            observer.updateOnChangeInList(objectList, action, 0);
        }
    }



    /**
     * Returns the first member with relation id 0, or null if none has been loaded.
     */
    public Member getLoggedInMember()
    {
        for( Member member : memberList)
        {
            if(member.getRelationId()==0)
                return member;
        }
        return null;
    }

    /**
     * Adds fields from pendingMember to an outgoing JSON body, so a pending member must be set.
     * The street is sent only when an address exists. A contact's personContactId is sent only
     * when it is not null, so contacts without an id go without one.
     */
    @Override
    public JSONObject setAndGetJSONExtraParameter(JSONObject json) {

        try {
            Address address = pendingMember.getAddress();
            if (!DeviceUtilities.isNull(address)) {
                json.put("street", address.getStreet());
            }

            // contacts block of the patient
            JSONArray contactArray = new JSONArray();
            ArrayList<PersonContact> personContacts = pendingMember.getPersonContacts();
            for(PersonContact personContact : personContacts)
            {
                JSONObject contactJsonObject = new JSONObject();
                contactJsonObject.put("isPrimary",personContact.isPrimary());
                contactJsonObject.put("contact",personContact.getContact());
                contactJsonObject.put("telecomEquipmentTypeMlovCode",personContact.getTelecomEquipmentTypeMlovCode());
                contactJsonObject.put("telecomUseCodeMlovCode" , personContact.getTelecomUseCodeMlovCode());
                if(personContact.getPersonContactId() != null)
                {
                    contactJsonObject.put("personContactId" , personContact.getPersonContactId());
                }

                contactArray.put(contactJsonObject);
            }
            json.put("contacts",contactArray);

            // dontRegister is always true and authenticationRequired is copied from the pending
            // member.
            json.put("dontRegister" , true);
            json.put("enterpriseCode" , Constants.blankBm);
            json.put("authenticationRequired",pendingMember.isAuthenticationRequired());

        } catch(Exception exception)
        {

        }
        return json;
    }
}
