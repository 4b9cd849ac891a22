/*
 * Reads configuration rows for accounts, enterprises and locations through the inherited
 * XtrSQLWrapper getAll, and holds every field as a string. Each lookup builds a where clause with
 * quoted values passed through escape, runs getAll and uses the first row. Several lookups also
 * fall back to rows tied to no account or enterprise. The value getters differ on a miss, some
 * returning "" and others null, so callers must check the one they use.
 */
package com.selsadex.model;

import java.util.LinkedList;

public class AccountConfiguration extends XtrSQLWrapper {

    private String account_configuration_id;
    private String value;
    private String ac_configuration_id;
    private String code;
    private String isDeleted;
    private String last_timestamp;
    private String account_id;
    private String enterprise_id;
    private String location_id;


    /**
     * Names must match the declared fields for the reflection helpers; all nine are listed.
     */
    public String[] getPojoFields() {
        return new String[] {"account_configuration_id","value","ac_configuration_id"
                ,"code","isDeleted","last_timestamp","account_id","enterprise_id","location_id"};
    }

    public String getAccount_configuration_id() {
        return account_configuration_id;
    }

    public void setAccount_configuration_id(String account_configuration_id) {
        this.account_configuration_id = account_configuration_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAc_configuration_id() {
        return ac_configuration_id;
    }

    public void setAc_configuration_id(String ac_configuration_id) {
        this.ac_configuration_id = ac_configuration_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    @Override
    public String getPrimaryKey() {
        return "account_configuration_id";
    }

    // Doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escape(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * accountId is written unquoted as a decimal number, and only rows with isDeleted = 0 count;
     * null when none match.
     */
    public AccountConfiguration getAccountConfigurationByCodeAndAccountId(String code, int accountId){
        AccountConfiguration ac = null;
        String where = " where isDeleted = 0 and code = '"+escape(code)+"' and account_id = "+accountId;
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
        }
        return ac;
    }
    public AccountConfiguration getAccountConfigurationByCodeAndAccountCode(String code, String accountCode){
        AccountConfiguration ac = null;
        // Accepts a row for the account whose code matches, or a shared row with no account (NULL
        // or empty). Sorting by account_id descending with limit 1 picks the single row when both
        // exist. Because like is used, % or _ in the account code act as wildcards.
        String where = " where code ='"+escape(code)+"' and isDeleted = 0 " +
                "and (account_id = (select account_id from Account where code like '"+escape(accountCode)+"') " +
                "OR account_id IS NULL OR account_id = '') order by account_id desc limit 1";
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
        }

        return ac;
    }
    public String getAccountConfigurationValueByCodeAndAccountCode(String code, String accountCode){
        // Returns "" on a miss, unlike the enterprise and location variants, which return null.
        String value ="";
        AccountConfiguration ac = null;
        String where = " where code ='"+escape(code)+"' and isDeleted = 0 " +
                "and (account_id = (select account_id from Account where code like '"+escape(accountCode)+"') " +
                "OR account_id IS NULL OR account_id = '') order by account_id desc limit 1";
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
            value = ac.getValue();
        }
        return value;
    }
    public AccountConfiguration getAccountConfigurationByCodeAndEnterpriseCode(String code, String enterpriseCode){
        AccountConfiguration ac = null;
        // Follows the account-code lookup, keyed on the enterprise code, with rows lacking an
        // enterprise as the fallback.
        String where = " where code ='"+escape(code)+"' and isDeleted = 0 " +
                "and (enterprise_id = " +
                "(select enterprise_id from Enterprise " +
                "where enterprise_code like '"+escape(enterpriseCode)+"') " +
                "OR enterprise_id IS NULL OR enterprise_id = '') order by enterprise_id desc limit 1";
        // Null when neither an enterprise row nor a shared row exists.
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
        }

        return ac;
    }

    public String getAccountConfigurationValueByCodeAndEnterpriseCode(String code, String enterpriseCode){
        // Starts as null, so a miss returns null rather than "".
        String value = null;
        AccountConfiguration ac = null;
        String where = " where code ='"+escape(code)+"' and isDeleted = 0 " +
                "and (enterprise_id = " +
                "(select enterprise_id from Enterprise " +
                "where enterprise_code like '"+escape(enterpriseCode)+"') " +
                "OR enterprise_id IS NULL OR enterprise_id = '') order by enterprise_id desc limit 1";
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
            value = ac.getValue();
        }
        return value;
    }
    public String getAccountConfigurationValueByCodeAndLocationId(String code, String enterpriseCode, String locationId){
        String value = null;
        AccountConfiguration ac = null;
        // There is no fallback here: both the enterprise and the exact location must match, so
        // every match shares that location_id.
        String where = " where code ='"+escape(code)+"' and isDeleted = 0 " +
                "and enterprise_id = " +
                "(select enterprise_id from Enterprise " +
                "where enterprise_code like '"+escape(enterpriseCode)+"')" +
                " and location_id = '"+escape(locationId)+"'"+
                " order by location_id desc limit 1";
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
            value = ac.getValue();
        }
        return value;
    }

    public String getAccountConfigurationValueByCodeAndAccountID(String code, int accountId){
        String value = "";
        // Unlike the other lookups, deleted rows are not excluded, and code is matched with like,
        // so % or _ in it act as wildcards; a miss returns "".
        String wherecondition="where (account_id= "+ accountId + " ) and code like '"+escape(code)+"' order by account_id ";
        AccountConfiguration ac = null;
        LinkedList<XtrSQLWrapper> res = getAll(wherecondition, false);
        if(res.size()>0){
            ac = (AccountConfiguration) res.get(0);
            value = ac.getValue();
        }
        return value;
    }
    public String getPrimaryKeyValue() {
        // The id is already a String, so a null id becomes the text "null".
        return String.valueOf(account_configuration_id);
    }
    @Override
    public XtrSQLWrapper getInstance() {
        return new AccountConfiguration();
    }
    private static AccountConfiguration acTableHandler;
    public static AccountConfiguration getAcTableHandler() {
        // Created on the first call and reused afterwards.
        if(acTableHandler ==null)
            acTableHandler = new AccountConfiguration();
        return acTableHandler;
    }

    // Stores the found value in this object's value field and returns that field
    public String getAccountConfigurationValueByCode(String strCode){
        // When nothing matches, the value field is cleared and null is returned.
        String where = " where code ='"+escape(strCode)+"' and isDeleted = 0";
        value = null;
        LinkedList<XtrSQLWrapper> res = getAll(where, false);
        if(res.size()>0){
            // On the shared instance from getAcTableHandler, this overwrites the value that every
            // other user of that instance sees.
            AccountConfiguration ac = (AccountConfiguration) res.get(0);
            value = ac.getValue();
        }
        return value;
    }
}
