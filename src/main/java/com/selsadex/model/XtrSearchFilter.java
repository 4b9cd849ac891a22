/*
 * Holds the criteria for one search as plain fields: text values (including coordinates, distance
 * and paging, all kept as strings) and three boolean flags. Callers fill it through the setters
 * and read it back through the getters. clear() resets every text field to an empty string and
 * every flag to false, except paging: it finishes by writing the default page number and page size
 * back as strings, so a cleared filter always asks for the first page of the default size.
 */
package com.selsadex.model;

public class XtrSearchFilter {

    /**
     * These fields have no access modifier, so any code in com.selsadex.model can read or write
     * them directly, bypassing the setters.
     */
    String   searchType,name,longitude,latitude,city,locationId,domainName,distance,specializationId,genderId,sortBy,pageNo,pageSize,enterpriseCode;
    /**
     * Both flags start as false and go back to false in clear().
     */
    boolean    verified,searchFromDB;

     /**
      * Changed only through its setter and reset to false by clear().
      */
     private boolean  fltrSetForVerifiedNonVerified;

    /**
     * clear() turns this into the pageSize string; changing it before clear() changes the page
     * size it writes, e.g. 20 gives "20".
     */
    public int  defaultPageSize=15;

    /**
     * clear() writes this as pageNo, so with the value 1 a cleared filter has pageNo "1".
     */
    public int  defaultPageNo=1;

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * This getter and setLatitiude below are the only accessors for the latitude field, so callers
     * must use this exact spelling.
     */
    public String getLatitiude() {
        return latitude;
    }

    public void setLatitiude(String latitiude) {
        this.latitude = latitiude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSpecializationId() {
        return specializationId;
    }

    public void setSpecializationId(String specializationId) {
        this.specializationId = specializationId;
    }

    public String getGenderId() {
        return genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSearchFromDB() {
        return searchFromDB;
    }

    public void setSearchFromDB(boolean searchFromDB) {
        this.searchFromDB = searchFromDB;
    }

    /**
     * Some fields are assigned twice, and specializationId is set only in the second block. pageNo
     * and pageSize are set to "" and then overwritten at the end, so after clear() they read "1"
     * and "15" with the default values, not "".
     */
    public void clear() {
        this.searchType   = "";
        this.name         = "";
        this.longitude    = "";
        this.latitude     = "";
        this.city         = "";
        this.locationId   = "";
        this.domainName   = "";
        this.distance     = "";
        this.genderId     = "";
        this.sortBy       = "";
        this.pageNo       = "";
        this.pageSize     = "";
        this.enterpriseCode="";
        this.verified     =false;
        this.searchFromDB =false;
        this.city           ="";
        this.distance       ="";
        this.domainName     ="";
        this.enterpriseCode ="";
        this.genderId       ="";
        this.locationId     ="";
        this.name           ="";
        this.pageNo         ="";
        this.pageSize       ="";
        this.searchType     ="";
        this.sortBy         ="";
        this.specializationId="";
        this.fltrSetForVerifiedNonVerified=false;
        // These two lines must stay last; if they moved above the blanking assignments, the page
        // fields would end up empty.
        pageNo=String.valueOf(defaultPageNo);
        pageSize=String.valueOf(defaultPageSize);
    }

    public boolean isFltrSetForVerifiedNonVerified() {
        return fltrSetForVerifiedNonVerified;
    }

    public void setFltrSetForVerifiedNonVerified(boolean fltrSetForVerifiedNonVerified) {
        this.fltrSetForVerifiedNonVerified = fltrSetForVerifiedNonVerified;
    }
}
