/*
 * Maps account rows to objects through the inherited XtrSQLWrapper. getPojoFields names the fields
 * the reflection helpers read and write, and getPrimaryKey and getPrimaryKeyValue identify a row.
 * The lookup methods build a where clause, pass it to the inherited getAll and cast the first row
 * back to Account. The lookups read no field of their own, so any instance can run them;
 * getHandler keeps one shared instance created on first call.
 */
package com.selsadex.model;

import java.util.LinkedList;

public class Account extends XtrSQLWrapper{
    private int account_id;
    private String account_name;
    private String street;
    private String area;
    private String contact_work;
    private String email;
    private String website;
    private String isActive;
    private String country;
    private String state;
    private String city;
    private String zipcode;
    private String last_timestamp;
    private String code;
    private long account_care_type_id;
    private long enterprise_id;

    /**
     * Each name must equal a declared field name, since the reflection helpers call
     * getDeclaredField with it; all 16 fields are listed.
     */
    public String[] getPojoFields() {
        return new String[] {"account_id","account_name","street","area","contact_work","email","website","isActive","country","state","city","zipcode","last_timestamp","code","account_care_type_id","enterprise_id"};
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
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

    public String getContact_work() {
        return contact_work;
    }

    public void setContact_work(String contact_work) {
        this.contact_work = contact_work;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getAccount_care_type_id() {
        return account_care_type_id;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public void setAccount_care_type_id(long account_care_type_id) {
        this.account_care_type_id = account_care_type_id;
    }

    public void setEnterprise_id(long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    @Override
    public String getPrimaryKey() {
        return "account_id";
    }
    @Override
    public String getPrimaryKeyValue() {
        // Turns the int key into text, for example 42 into "42".
        return String.valueOf(account_id);
    }
    public String getAccountCodeByLocationId(String location_Id){
        Account account = null;
        String accountCode = null;
        // Quotes inside the id are doubled, so O'Neil is sent as 'O''Neil', and a null id is
        // written as 'null'.
        String where = "where account_id in " +
                "(select account_id from Location " +
                "where location_id = '"+(location_Id == null ? null : location_Id.replace("'", "''"))+"')";
        // size() is called on the result directly, so getAll must return a list, empty when
        // nothing matches.
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            account = (Account) res.get(0);
        }

        if(account != null){
            accountCode = account.getCode();
        }
        // Null when no account is found or when the found one has no code.
        return accountCode;
    }
    public int getAccountIdByLocationId(long location_Id){
        Account account = null;
        // A long is placed unquoted, as its text is only digits and an optional sign.
        String where = "where account_id in " +
                "(select account_id from Location " +
                "where location_id = "+location_Id+")";
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            account = (Account) res.get(0);
        }

        if(account != null){
            return account.getAccount_id();
        }
        // 0 means not found, so an account whose id is 0 cannot be told apart from no account.
        return 0;
    }
    public Account getAccountByAccountCode(String accountCode){
        Account account = null;
        // Uses the same quote doubling; only the first of several matches is returned.
        String where = "where code = '"+(accountCode == null ? null : accountCode.replace("'", "''"))+"'";
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            account = (Account) res.get(0);
        }
        return account;
    }


    public Account getAccount(String where, boolean getSingle){
        Account account = null;
        // The where text is used exactly as the caller passes it, with no quoting added.
        LinkedList<XtrSQLWrapper> res = getAll(where, getSingle);
        if(res.size()>0){
            account = (Account) res.get(0);
        }
        return account;
    }

    public Account getAccountById(int accountId){
        Account account = null;
        String where = " where account_id = "+accountId;
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            account = (Account) res.get(0);
        }

        return account;
    }
    /**
     * Returns a new empty Account on each call, unlike getHandler.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new Account();
    }
    private static Account tableHandler;
    public static Account getHandler() {
        // Created on the first call and returned on every later one.
        if(tableHandler ==null)
            tableHandler = new Account();
        return tableHandler;
    }
}
