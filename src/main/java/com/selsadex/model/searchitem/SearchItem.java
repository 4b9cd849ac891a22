/*
 * Base record for one search result: identity, name, position, contact details, and optional lists
 * of locations and person contacts. It extends XtrSQLWrapper and supplies the hooks that class
 * overrides: a primary key built from id, a new empty instance, and the list of field names.
 * Subclasses extend that list with buildPojo and return their own type from getInstance. Nested
 * static classes describe a location with its weekly working hours, and a single typed contact
 * value.
 */
package com.selsadex.model.searchitem;

import com.selsadex.model.Constants;
import com.selsadex.model.PersonContact;
import com.selsadex.model.XtrSQLWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchItem extends XtrSQLWrapper {

    /**
     * Both primary-key methods return this value as a decimal string.
     */
    private long id;
    private String name;
    private double longitude;
    private double latitude;
    /**
     * Stored as a double but returned as a float by getDistance.
     */
    private double distance;
    private String area;
    private String isDeleted;
    /**
     * The setter stores the array it is given, and the getter returns that same array.
     */
    private byte[] imageBytes;
    private int locationCount;
    private int accountId;
    private int stateId;
    private int cityId;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    private int genderId;
    private int serviceTypeId;

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public SearchItem(){}
    private String degree;

    public String getAccountFullName() {
        return accountFullName;
    }

    public void setAccountFullName(String accountFullName) {
        this.accountFullName = accountFullName;
    }

    private String accountFullName;
    private String email;
    private ArrayList<Location> locationList;

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    private String cellPhone;
    private String workPhone;
    private String locationName;

    /**
     * Protected so subclasses can fill it directly; it stays null until a setter or a subclass
     * assigns it.
     */
    protected ArrayList<PersonContact> personContacts;



    /**
     * Unboxes the argument, so a null Long throws NullPointerException. A long argument such as 5L
     * selects setId(long) instead.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String address) {
        this.area = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    /**
     * Narrowing to float drops precision, e.g. 1.23456789012 comes back as about 1.2345679.
     */
    public float getDistance() {
        return (float) distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getLocationCount() {
        return locationCount;
    }

    public void setLocationCount(int locationCount) {
        this.locationCount = locationCount;
    }

    public ArrayList<PersonContact> getPersonContacts() {
        return personContacts;
    }

    public void setPersonContacts(ArrayList<PersonContact> personContacts) {
        this.personContacts = personContacts;
    }

    public ArrayList<Location> getLocationList() {
        return locationList;
    }

    public void setLocationList(ArrayList<Location> locationList) {
        this.locationList = locationList;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private boolean isVerified;


    /**
     * A location of the item, carrying its own address parts and an optional list of working
     * hours.
     */
    public static class Location implements Serializable {

        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getLocationId() {
            return locationId;
        }

        public void setLocationId(int locationId) {
            this.locationId = locationId;
        }

        public String getLocationName() {
            return locationName;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        private int locationId;
        private String locationName;
        private String city,state,country,zipcode;

        /**
         * Null until setWorkingHours is called.
         */
        private ArrayList<LocationWorkingHour> workingHours;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public ArrayList<LocationWorkingHour> getWorkingHours() {
            return workingHours;
        }

        public void setWorkingHours(ArrayList<LocationWorkingHour> workingHours) {
            this.workingHours = workingHours;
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

        private String street,area;


        /**
         * One working-hours entry for a weekday at a location. The times are kept as the strings
         * given, not parsed.
         */
        public static class LocationWorkingHour implements Serializable {



            private int weekday;
            private String userId;
            private int locationId;
            private String workingHoursTypeId;
            private boolean holiday;
            private String fromTime;
            private String toTime;

            public LocationWorkingHour(int weekday, String userId, int locationId, String workingHoursTypeId, boolean holiday, String fromTime, String toTime) {
                this.weekday = weekday;
                this.userId = userId;
                this.locationId = locationId;
                this.workingHoursTypeId = workingHoursTypeId;
                this.holiday = holiday;
                this.fromTime = fromTime;
                this.toTime = toTime;
            }

            public int getWeekday() {
                return weekday;
            }

            public void setWeekday(int weekday) {
                this.weekday = weekday;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public int getLocationId() {
                return locationId;
            }

            public void setLocationId(int locationId) {
                this.locationId = locationId;
            }

            public String getWorkingHoursTypeId() {
                return workingHoursTypeId;
            }

            public void setWorkingHoursTypeId(String workingHoursTypeId) {
                this.workingHoursTypeId = workingHoursTypeId;
            }

            public boolean isHoliday() {
                return holiday;
            }

            public void setHoliday(boolean holiday) {
                this.holiday = holiday;
            }

            public String getFromTime() {
                return fromTime;
            }

            public void setFromTime(String fromTime) {
                this.fromTime = fromTime;
            }

            public String getToTime() {
                return toTime;
            }

            public void setToTime(String toTime) {
                this.toTime = toTime;
            }
        }

    }

    /**
     * Returns the id value, the same as getPrimaryKeyValue, e.g. id 42 gives "42".
     */
    @Override
    public String getPrimaryKey() {
        return  String.valueOf(id);
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(id);
    }

    /**
     * Returns a new, empty SearchItem; each subclass overrides this to return its own type.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new SearchItem();
    }

    /**
     * A new array is built on each call. Subclasses pass it to buildPojo as the first part of
     * their own list, so its order comes first in theirs.
     */
    @Override
    public String[] getPojoFields() {
        String[] pojoFields =
                {
                        "id",
                        "name",
                        "accountId",

                        "cellPhone",
                        "workPhone",
                        "email",
                        "area",
                        "longitude",
                        "latitude",
                        "distance",
                        "locationCount",
                        "isFromSelsadex",
                        "serviceTypeId",
                        "locationName",
                        "accountCareTypeId",
                        "accountFullName",
                        "cityId",
                        "city",
                        "stateId",
                        "locationId"
                };
        return pojoFields;
    }

    /**
     * Returns Constants.debugFlag; the item's own fields play no part.
     */
    public boolean isSearchOnline(){
        return Constants.debugFlag;
    }

    private int accountCareTypeId;
    /**
     * A single contact value tagged as a cell phone or an email. The no-argument constructor
     * leaves both fields null.
     */
    public static class Contact implements Serializable
    {
        public enum ContactType
        {
            CELLPHONE, EMAIL;
        }

        private ContactType contactType;
        private String contactValue;

        public Contact(){}
        public Contact(ContactType contactType, String contactValue) {
            this.contactType = contactType;
            this.contactValue = contactValue;
        }

        public ContactType getContactType() {
            return contactType;
        }

        public void setContactType(ContactType contactType) {
            this.contactType = contactType;
        }

        public String getContactValue() {
            return contactValue;
        }

        public void setContactValue(String contactValue) {
            this.contactValue = contactValue;
        }


    }
    public int getAccountCareTypeId() {
        return accountCareTypeId;
    }

    public void setAccountCareTypeId(int accountCareTypeId) {
        this.accountCareTypeId = accountCareTypeId;
    }

    /**
     * Concatenates the two arrays, keeping order and duplicates: {"id","name"} plus {"x"} gives
     * {"id","name","x"}. A null array throws.
     */
    public String[] buildPojo(String[] subList, String[] thisFields)
    {
        List<String> pojoList = new ArrayList<String>(subList.length + thisFields.length);
        Collections.addAll(pojoList, subList);
        Collections.addAll(pojoList, thisFields);
        return pojoList.toArray(new String[pojoList.size()]);
    }


    /**
     * An instance field, so each item has its own copy, initially "locations".
     */
    public String SUB_ACTION_LOCATIONS = "locations";

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    private long locationId;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String city;
    /**
     * Private to this class; Doctors keeps a separate field of the same name, which its overrides
     * read and write.
     */
    private boolean isFromSelsadex;

    public boolean isFromSelsadex() {
        return isFromSelsadex;
    }

    public void setFromSelsadex(boolean fromSelsadex) {
        this.isFromSelsadex = fromSelsadex;
    }
}
