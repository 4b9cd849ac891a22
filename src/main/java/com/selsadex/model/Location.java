/*
 * Maps location rows through the inherited XtrSQLWrapper contract and builds location lists
 * enriched with emergency services and their contacts. getPrimaryKey, getPojoFields and
 * getInstance describe the row shape to the base class, and its getAll receives the where-clauses
 * built here. The three service loaders share one pipeline. Each resolves the care type id and the
 * EMERG id through Mlov, fetches matching locations in sequence order, then fetches each
 * location's services and each service's contacts and attaches both to the returned objects. They
 * differ only in their filters and in how they keep one location per city.
 */
package com.selsadex.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * The lookup methods build their queries only from their arguments and from database values, never
 * from this object's fields, so any instance can run them, including the shared one.
 */
public class Location extends XtrSQLWrapper  implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Created on the first getHandler call; every later call returns this same object.
     */
    private static Location mHandler = null;

    public static Location getHandler() {
        if (mHandler == null) {
            mHandler = new Location();
        }
        return mHandler;
    }

    @Override
    public String getPrimaryKey() {
        return "location_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(location_id);
    }

    @Override
    public String[] getPojoFields() {
        // Lists 25 column names. urlByte, distance, isCurrentLocation and serviceList have no
        // entry in it.
        return new String[]{"location_id", "location_name", "street", "area", "account_id",
                "primary_number", "secondary_number", "location_email", "fax_number", "isDeleted",
                "primary_contact_type", "secondary_contact_type", "country", "state", "city", "zipcode",
                "last_timestamp", "url", "longitude", "latitude", "isPrimary", "locationType",
                "sequence_number", "city_id", "recent_search"};
    }

    @Override
    public XtrSQLWrapper getInstance() {
        // Returns a new empty Location on each call, separate from the shared handler.
        return new Location();
    }

    private long location_id;
    private String location_name;
    public String street;
    private String area;
    private String account_id;
    private String primary_number;
    private String secondary_number;
    private String location_email;
    private String fax_number;
    private String isDeleted;
    private String primary_contact_type;
    private String secondary_contact_type;
    private String country;
    private String state;
    private String city;
    private String zipcode;
    private String last_timestamp;
    private String url;
    private byte[] urlByte;
    private double latitude;
    private double longitude;
    /**
     * Filled only through setDistance; nothing in this class computes it.
     */
    private double distance;
    /**
     * Written by both setCurrentLocation and setIsCurrentLocation, which store into this one
     * field.
     */
    private boolean isCurrentLocation;
    private String isPrimary;
    private String locationType;
    private String sequence_number;
    private int city_id;
    /**
     * The service loaders below fill this with the location's emergency services, each carrying
     * its contact list. It stays null on objects none of them has processed.
     */
    private LinkedList<AccountServices> serviceList;
    private String recent_search;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getSequence_number() {
        return sequence_number;
    }

    public void setSequence_number(String sequence_number) {
        this.sequence_number = sequence_number;
    }

    public void setCurrentLocation(boolean IsCurrentLocation) {

        this.isCurrentLocation = IsCurrentLocation;

    }

    public void setLatitude(double latitude) {

        this.latitude = latitude;

    }

    public void setLongitude(double longitude) {

        this.longitude = longitude;

    }


    /**
     * The primitive field is boxed on return, so the result is never null and an unset coordinate
     * reads as 0.0.
     */
    public Double getLatitude() {


        return latitude;
    }


    /**
     * Unboxes its argument, so passing null throws NullPointerException. The double overload above
     * writes the same field.
     */
    public void setLatitude(Double latitude) {

        this.latitude = latitude;

    }


    public Double getLongitude() {


        return longitude;
    }


    public void setLongitude(Double longitude) {

        this.longitude = longitude;

    }

    public Boolean getIsCurrentLocation() {

        return isCurrentLocation;
    }


    /**
     * Unboxes into the primitive field, so a null argument throws NullPointerException.
     */
    public void setIsCurrentLocation(Boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }



    public byte[] getUrlByte() {
        return urlByte;
    }


    public void setUrlByte(byte[] urlByte) {
        this.urlByte = urlByte;
    }


    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getPrimary_number() {
        return primary_number;
    }

    public void setPrimary_number(String primary_number) {
        this.primary_number = primary_number;
    }

    public String getSecondary_number() {
        return secondary_number;
    }

    public void setSecondary_number(String secondary_number) {
        this.secondary_number = secondary_number;
    }

    public String getLocation_email() {
        return location_email;
    }

    public void setLocation_email(String location_email) {
        this.location_email = location_email;
    }

    public String getFax_number() {
        return fax_number;
    }

    public void setFax_number(String fax_number) {
        this.fax_number = fax_number;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getPrimary_contact_type() {
        return primary_contact_type;
    }

    public void setPrimary_contact_type(String primary_contact_type) {
        this.primary_contact_type = primary_contact_type;
    }

    public String getSecondary_contact_type() {
        return secondary_contact_type;
    }

    public void setSecondary_contact_type(String secondary_contact_type) {
        this.secondary_contact_type = secondary_contact_type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LinkedList<AccountServices> getServiceList() {
        return serviceList;
    }

    public void setServiceList(LinkedList<AccountServices> serviceList) {
        this.serviceList = serviceList;
    }

    public String getRecent_search() {
        return recent_search;
    }

    public void setRecent_search(String recent_search) {
        this.recent_search = recent_search;
    }

    /**
     * Returns the id of the AccountCareType entry whose code is Constants.ACCOUNT_CARE_TYPE_CODE,
     * or 0 when no such code exists. If the AccountCareType type itself is missing,
     * getMlovByMlovTypeAndCode throws at its get(0) instead.
     */
    private int getAccountCareTypeIdFromDb() {
        Mlov mlov;
        mlov = new Mlov().getMlovByMlovTypeAndCode("AccountCareType",
                Constants.ACCOUNT_CARE_TYPE_CODE);
        if (null != mlov) {
            return mlov.getMlov_id();
        }
        return 0;
    }

    /**
     * Returns locations that have at least one emergency service with a matching contact, at most
     * one per city, and city_id 0 means every city. Example: rows in sequence order A (city 5, no
     * contacts), B (city 5, contacts), C (city 5, contacts) and D (city 7, contacts) yield [B, D].
     * A never reaches the set, and C's add returns false.
     */
    public LinkedList<Location> getLocationWithServices(int city_id) {
        LinkedList<Location> locationWithServiceList = new LinkedList<Location>();
        Mlov qosMlov = new Mlov();
        // getMlovIdByMlovCode returns 0 when no row has code EMERG, and the service filter then
        // reads qos_type_id = 0.
        int qosId = qosMlov.getMlovIdByMlovCode("EMERG");
        // Keeps non-deleted locations whose account has the care type resolved above. A care type
        // id of 0 is inserted as is.
        String query = " where isDeleted = 0 and account_id IN ( select account_id from Account where account_care_type_id = " + getAccountCareTypeIdFromDb() + ")";

        if (city_id != 0) {
            query += " and city_id = " + city_id;
        }
        // Rows arrive by ascending sequence_number. The loop below keeps the first qualifying
        // location of each city.
        query += " order by sequence_number asc";

        LinkedList<Location> locationList = getAll(query, false);
        // Holds the cities already represented. add returns false for a repeat, and that is what
        // drops later locations of the same city.
        HashSet<Integer> addedCities = new HashSet<Integer>();

        for (Location location : locationList) {
            // get the emergency services of this location
            AccountServices accountServices = new AccountServices();
            // Restricts to this location's non-deleted services of the EMERG type, sorted by
            // service_name, so each attached serviceList is alphabetical.
            String serviceQuery = " where qos_type_id = " + qosId
                    + " and location_id= " + location.getLocation_id()
                    + " and is_deleted = 0 order by service_name";
            LinkedList<AccountServices> listOfServices = accountServices
                    .getAll(serviceQuery, false);
            // Becomes true as soon as any one service has a contact. Services without contacts
            // still stay in the list.
            boolean shouldAdd = false;

            for (AccountServices service : listOfServices) {
                // get the contacts of each service with telecom equipment type 583 or 584
                AccountServiceContact serviceContact = new AccountServiceContact();
                // Reassigns serviceQuery for each service. The services query has already run by
                // this point, so the earlier text is no longer needed.
                serviceQuery = " where account_service_id = "
                        + service.getAccount_service_id()
                        + " and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584) and isDeleted = 0";
                LinkedList<AccountServiceContact> _listofContact = serviceContact
                        .getAll(serviceQuery, false);
                if (_listofContact.size() > 0) {
                    shouldAdd = true;
                }
                // The contact list is attached even when it is empty.
                service.setContactForAccountService(_listofContact);
            }
            // Every fetched location receives its service list, including the ones that are not
            // returned.
            location.setServiceList(listOfServices);
            // The && short-circuits, so a location without contacts never claims its city and a
            // later location in that city can still be added.
            if (shouldAdd && addedCities.add(location.getCity_id())) {
                locationWithServiceList.add(location);
            }
        }
        return locationWithServiceList;
    }

    /**
     * Uses the same pipeline without the per-city limit, so every qualifying location is returned
     * in sequence order. A null accountId drops the account filter, but an empty string does not
     * and adds account_id = '' to the query.
     */
    public LinkedList<Location> getEmergencyContactForAccount(String accountId) {
        LinkedList<Location> locationWithServiceList = new LinkedList<Location>();
        Mlov qosMlov = new Mlov();
        int qosId = qosMlov.getMlovIdByMlovCode("EMERG");
        String query = " where isDeleted = 0 and account_id IN ( select account_id from Account where account_care_type_id = " + getAccountCareTypeIdFromDb() + ")";

        if (null != accountId) {
            // Doubles single quotes so the id stays inside the SQL string literal; a'b becomes
            // a''b.
            query += " and account_id = '" + String.valueOf(accountId).replace("'", "''") + "'";
        }
        query += " order by sequence_number asc";

        LinkedList<Location> locationList = getAll(query, false);

        for (Location location : locationList) {
            // get the emergency services of this location
            AccountServices accountServices = new AccountServices();
            String serviceQuery = " where qos_type_id = " + qosId
                    + " and location_id= " + location.getLocation_id()
                    + " and is_deleted = 0 order by service_name";
            LinkedList<AccountServices> listOfServices = accountServices
                    .getAll(serviceQuery, false);
            boolean shouldAdd = false;

            for (AccountServices service : listOfServices) {
                // get the contacts of each service with telecom equipment type 583 or 584
                AccountServiceContact serviceContact = new AccountServiceContact();
                serviceQuery = " where account_service_id = "
                        + service.getAccount_service_id()
                        + " and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584) and isDeleted = 0";
                LinkedList<AccountServiceContact> _listofContact = serviceContact
                        .getAll(serviceQuery, false);
                if (_listofContact.size() > 0) {
                    shouldAdd = true;
                }
                service.setContactForAccountService(_listofContact);
            }
            location.setServiceList(listOfServices);
            // There is no city check here, so several locations of one city can all be returned.
            if (shouldAdd) {
                locationWithServiceList.add(location);
            }
        }
        return locationWithServiceList;
    }

    /**
     * Returns the qualifying locations keyed by city_id. TextUtils.isEmpty treats null and ""
     * alike, so either one skips its filter. The LinkedHashMap keeps insertion order, which
     * follows sequence_number.
     */
    public LinkedHashMap<Integer, Location> getLocationWithServices(String accountId, String locationId) {
        LinkedHashMap<Integer, Location> locationWithServiceList = new LinkedHashMap<>();
        Mlov qosMlov = new Mlov();
        int qosId = qosMlov.getMlovIdByMlovCode("EMERG");
        String query = " where isDeleted = 0 and account_id IN ( select account_id from Account where account_care_type_id = " + getAccountCareTypeIdFromDb() + ")";

        if (!TextUtils.isEmpty(accountId)) {
            query += " and account_id = '" + String.valueOf(accountId).replace("'", "''") + "'";
        }
        if (!TextUtils.isEmpty(locationId)) {
            // location_id is compared against a quoted text value here, unlike
            // getLocationByLocationId, which uses a numeric literal.
            query += " and location_id = '" + String.valueOf(locationId).replace("'", "''") + "'";
        }
        query += " order by sequence_number asc";

        LinkedList<Location> locationList = getAll(query, false);

        for (Location location : locationList) {
            // get the emergency services of this location
            AccountServices accountServices = new AccountServices();
            String serviceQuery = " where qos_type_id = " + qosId
                    + " and location_id= " + location.getLocation_id()
                    + " and is_deleted = 0 order by service_name";
            LinkedList<AccountServices> listOfServices = accountServices
                    .getAll(serviceQuery, false);
            boolean shouldAdd = false;

            for (AccountServices service : listOfServices) {
                // get the contacts of each service with telecom equipment type 583 or 584
                AccountServiceContact serviceContact = new AccountServiceContact();
                serviceQuery = " where account_service_id = "
                        + service.getAccount_service_id()
                        + " and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584) and isDeleted = 0";
                LinkedList<AccountServiceContact> _listofContact = serviceContact
                        .getAll(serviceQuery, false);
                if (_listofContact.size() > 0) {
                    shouldAdd = true;
                }
                service.setContactForAccountService(_listofContact);
            }
            location.setServiceList(listOfServices);
            if (shouldAdd) {
                // get returns null only for a city not stored yet, so the first qualifying
                // location of a city is kept and later ones are ignored rather than overwriting
                // it. Example: B (city 5) then C (city 5) leaves {5=B}.
                if (null == locationWithServiceList.get(location.getCity_id()))
                    locationWithServiceList.put(location.getCity_id(), location);
            }
        }
        return locationWithServiceList;
    }

    /**
     * Returns the first non-deleted location of the account with this code, or null. There is no
     * order by, so which row comes first among several is left to the database. A null code
     * becomes the text "null" through String.valueOf.
     */
    public Location getLocationByAccountCode(String accountCode) {
        String query = " where isDeleted = 0 and account_id IN ( select account_id from Account where code = '" + String.valueOf(accountCode).replace("'", "''") + "')";
        LinkedList<Location> locationList = new Location().getAll(query, false);
        if (locationList.size() > 0) {
            return locationList.get(0);
        }
        return null;
    }

    public Location getLocationByLocationId(long locationId) {
        String query = " where isDeleted = 0 and location_id = " + locationId;
        // Runs the query on a fresh Location rather than on this object. The result is the first
        // non-deleted row with this numeric id, or null.
        LinkedList<Location> locationList = new Location().getAll(query, false);
        if (locationList.size() > 0) {
            return locationList.get(0);
        }
        return null;
    }

    /**
     * Gets all the location mapped to a user
     *
     * @param userId
     * @return list of Location pojo
     */

    public LinkedList<Location> getLocationsByUserId(long userId) {
        // Selects locations through UserLocation by user_id. Unlike the other lookups, this query
        // has no isDeleted condition.
        String query = " where location_id  in (select location_id from UserLocation where user_id = " + userId + ")";
        LinkedList<Location> locationList = new Location().getAll(query, false);
        return locationList;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

}
