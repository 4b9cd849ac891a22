/*
 * Doctor search result that adds doctor-specific fields and fills its locations and contacts from
 * the server. getDoctorInfo sends a GET keyed by the doctor id or the person id, depending on
 * isFromSelsadex. When the reply arrives, it builds Location objects (with their working hours)
 * and PersonContact objects on this same instance. It then hands the instance to the listener,
 * which is called whether the reply parsed or not, but not on a network error. getStringContacts
 * reads the contacts gathered this way, so it gives results only after that reply or after
 * setPersonContacts.
 */
package com.selsadex.model.searchitem;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.PersonContact;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctors extends SearchItem{

    /**
     * Passed to XtrAPIRequestHandler.createRequest as the name of the remote call.
     */
    private static final String METHOD_GET_DOCTOR_INFO = "getDoctorInfo";

	/**
	 * Called with this same Doctors instance after getDoctorInfo has handled a response.
	 */
	public interface DoctorPropertiesChangedListener
    {
        public void onDoctorPropertiesChanged(Doctors doc);
    }
    private static final 
    long serialVersionUID = 1L;

    /**
     * Selector values for getStringContacts; any other value returns an empty list.
     */
    public static final int PHONE_NUMBERS = 0;
    public static final int EMAIL_IDS = 1;

    
    /**
     * Passed as the tag argument to createRequest.
     */
    private static final String TAG = Doctors.class.getSimpleName();

    private String degree;
    private String doctorSpecialization;
	private String doctorSpecializationId;
	private String userID;
	private String personID;
	private String cellPhone;
    private String message;
    private String prefix;
	

    /**
     * Degree, cell phone and isFromSelsadex are overridden onto this class's own fields.
     * SearchItem's private fields of the same names are not changed by these calls.
     */
    @Override
    public String getDegree() {
        return degree;
    }

    @Override
    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getDoctorSpecializationId() {
        return doctorSpecializationId;
    }

    public void setDoctorSpecializationId(String doctorSpecializationId) {
        this.doctorSpecializationId = doctorSpecializationId;
    }

    public String getDoctorSpecialization() {
        return doctorSpecialization;
    }

    public void setDoctorSpecialization(String doctorSpecialization) {
        this.doctorSpecialization = doctorSpecialization;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * A text gender, separate from the int genderId inherited from SearchItem.
     */
    private String gender;
    @Override
	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}

	@Override
	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	/**
	 * getDoctorInfo reads this field directly to choose between the doctorId and personId keys.
	 */
	private boolean isFromSelsadex;

    @Override
    public String getCellPhone() {
		return cellPhone;
	}

	@Override
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public Doctors(){
    }


    /**
     * Walks personContacts, so it throws if that list is still null. For PHONE_NUMBERS it keeps
     * contacts whose use code is "PRN": [PRN "111", WRK "222"] gives ["111"]. EMAIL_IDS and any
     * other value give an empty list.
     */
    public ArrayList<String> getStringContacts(int datatype)
    {
        Iterator<PersonContact> personContactListIterator = personContacts.iterator();
        ArrayList<String> contactStringList = new ArrayList<String>();
        while(personContactListIterator.hasNext())
        {
            PersonContact personContact = personContactListIterator.next();
            switch(datatype)
            {
            case PHONE_NUMBERS:
            {
            	// equals is called on the code, so a contact with a null use code throws here;
            	// contacts parsed in getDoctorInfo get "" instead of null from optString.
            	if(personContact.getTelecomUseCodeMlovCode().equals("PRN")){
            		contactStringList.add(personContact.getContact());
            	}
            }
            break;

            case EMAIL_IDS:
            break;
            default:
                break;
            
            }
        }

        return contactStringList;
    }
    
    

    /**
     * Asynchronous: the method returns at once, and the response callback later changes this
     * object's locations and contacts.
     */
    public void getDoctorInfo(final Context context, final DoctorPropertiesChangedListener listener) {
        final JSONObject jsonObj = new JSONObject();
        try {
            // Selsadex doctors are looked up by id, and all others by personID.
            if (isFromSelsadex)
                jsonObj.put("doctorId", this.getId());
            else
                jsonObj.put("personId", this.personID);

            // The flag is sent along with whichever id was chosen above.
            jsonObj.put("isFromSelsadex", isFromSelsadex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The lookup goes out as a GET at IMMEDIATE priority, with the JSON object as its
        // parameters.
        XtrAPIRequestHandler.createRequest(context, jsonObj, Request.Method.GET, METHOD_GET_DOCTOR_INFO, Constants.clientAccess, TAG, false, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void
            onResponse(String responseData, String class_name
            )
            {

                // A null or empty reply skips parsing, but the listener below is still called with
                // the unchanged object.
                if (responseData != null && responseData.length() > 0) {

                    // A fresh list that replaces the old one. With zero locations, setLocationList
                    // is never called, so any earlier list stays.
                    ArrayList<SearchItem.Location> locationList = new ArrayList<SearchItem.Location>();
                    try {
                        JSONObject doctor_jsobobject = new JSONObject(responseData);
                        // A missing "locations" or, further down, "contacts" key counts as empty,
                        // because optJSONArray returns null for a missing key.
                        JSONArray location_array = doctor_jsobobject.optJSONArray("locations");
                        if (location_array == null)
                            location_array = new JSONArray();
                        PrxLogger.i("Location List", "" + location_array.length());
                        for(int l = 0; l<location_array.length(); l++)
                        {
                            JSONObject location_obj = location_array.getJSONObject(l);
                            Location locationObj = new Location();
                            // optInt gives 0 and optString gives "" when a key is missing, so
                            // absent values become 0 or "" instead of throwing.
                            locationObj.setLocationId(location_obj.optInt("locationId"));
                            locationObj.setLocationName(location_obj.optString("locationName"));
                            locationObj.setUserId(location_obj.optString("userId"));
                            JSONArray workingHours = location_obj.optJSONArray("userLocationWorkingHours");
                            ArrayList<SearchItem.Location.LocationWorkingHour> workingHourList = new ArrayList<Location.LocationWorkingHour>();
                            // With no "userLocationWorkingHours" array, or an empty one,
                            // setWorkingHours is never called, so that location's working hours
                            // stay null.
                            if(workingHours != null){
                                for(int i = 0; i<workingHours.length(); i++)
                                {
                                    JSONObject workingHourObject = workingHours.getJSONObject(i);
                                    Location.LocationWorkingHour workingHourObj = new Location.LocationWorkingHour
                                            (
                                                    workingHourObject.optInt("weekday"),
                                                    workingHourObject.optString("userId"),
                                                    workingHourObject.optInt("locationId"),
                                                    workingHourObject.optString("workingHoursTypeId"),
                                                    workingHourObject.optBoolean("isHoliday"),
                                                    workingHourObject.optString("fromTime"),
                                                    workingHourObject.optString("toTime")
                                            );
                                    workingHourList.add(workingHourObj);
                                    // The same list object is set on every pass, so the location
                                    // ends up holding all of its working hours.
                                    locationObj.setWorkingHours(workingHourList);
                                }

                            }
                            locationObj.setCity(location_obj.optString("city"));
                            locationObj.setState(location_obj.optString("state"));
                            locationObj.setCountry(location_obj.optString("country"));
                            locationObj.setZipcode(location_obj.optString("zipcode"));
                            locationObj.setStreet(location_obj.optString("street", ""));
                            locationObj.setArea(location_obj.optString("area", ""));

                            locationList.add(locationObj);
                            // Set inside the loop, so the item's list already holds the locations
                            // parsed so far if a later one throws.
                            setLocationList(locationList);
                        }

                        //CONTACT
                        JSONArray person_contacts = doctor_jsobobject.optJSONArray("contacts");
                        if (person_contacts == null)
                            person_contacts = new JSONArray();
                        // Parsed contacts are added to the existing list rather than replacing it,
                        // so a second getDoctorInfo call adds the same contacts again.
                        if(personContacts == null){
                        	personContacts = new ArrayList<PersonContact>();
                        }
                        	
                        for(int c = 0; c<person_contacts.length(); c++)
                        {
                            JSONObject contact_obj = person_contacts.getJSONObject(c);
                            PrxLogger.i("JSON OBJECT CONTAC", String.valueOf(contact_obj));

                            PersonContact perContact = new PersonContact();
                            perContact.setPrimary(contact_obj.optBoolean("isPrimary"));
                            perContact.setContact(contact_obj.optString("contact"));
                            perContact.setTelecomEquipmentTypeMlovCode(contact_obj.optString("telecomEquipmentTypeMlovCode"));
                            perContact.setTelecomUseCodeMlovCode(contact_obj.optString("telecomUseCodeMlovCode"));

                            personContacts.add(perContact);

                        }

                    } catch (JSONException e) {
                        // A parse error stops at the failing entry; anything parsed before it
                        // stays on the object, and the listener is still called.
                        e.printStackTrace();
                    }
                }
                // The listener is optional; when present, it runs after every non-error response,
                // even one with no data.
                if (listener != null)
                    listener.onDoctorPropertiesChanged(Doctors.this);
            };

            @Override
            public void onError(VolleyError error) {
                // On a network error the listener is not called; the user only sees a toast, and
                // only when a context was given.
                if (context != null)
                    DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
            }
        });
    }
}
