/*
 * Maps a specialization row for XtrSQLWrapper persistence and runs lookups against it.
 * getPojoFields names the seven stored fields, and getPrimaryKey names specializationId as the
 * key. The query methods build SQL text, pass it to getAll on a fresh instance and cast each
 * returned XtrSQLWrapper to this type. Both list queries return only specializations flagged
 * canShow=1 that a non-deleted Doctor row refers to, sorted by name.
 */
package com.selsadex.model;

import com.selsadex.PrxLogger;

import java.util.ArrayList;

public class DoctorSpecialization extends XtrSQLWrapper {
    private String specializationId;
    private String specialization;
    private String code;
    private int isDeleted;
    private String lastTimestamp;
    private int canShow;
    private String organ;

    /**
     * Lists all seven declared fields, in an order different from their declaration.
     */
    public String[] getPojoFields() {
        return new String[]{
                "specializationId",
                "specialization",
                "isDeleted",
                "code",
                "canShow",
                "organ",
                "lastTimestamp",
        };
    }

    public DoctorSpecialization() {

    }

    public String getPrimaryKey() {
        return "specializationId";
    }

    public String getPrimaryKeyValue() {
        // specializationId is already a String; a null id becomes the text "null".
        return String.valueOf(specializationId);
    }

    /**
     * This accessor and isDeleted() return the same field, as do setIsDeleted and setDeleted.
     */
    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * The accessor names differ from the field name, but both read and write lastTimestamp.
     */
    public String getLast_timeStamp() {
        return lastTimestamp;
    }

    public void setLast_timeStamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public String getSpecializationId() {
        return specializationId;
    }

    public void setSpecializationId(String specializationId) {
        this.specializationId = specializationId;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public int isDeleted() {
        return isDeleted;
    }

    public void setDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCanShow() {
        return canShow;
    }

    public void setCanShow(int canShow) {
        this.canShow = canShow;
    }

    /**
     * The id goes into the where clause without quotes, and get(0) throws
     * IndexOutOfBoundsException when no row matches. Only a where clause is passed here, with
     * false, while the list queries pass a full select with true.
     */
    public DoctorSpecialization getSpecializationBySpecializationId(String specializationId) {
        String query = " where specializationId = " + specializationId;
        DoctorSpecialization specialization = (DoctorSpecialization) new DoctorSpecialization().getAll(query, false).get(0);
        return specialization;
    }

    public ArrayList<DoctorSpecialization> getSpecializationList() {
        ArrayList<DoctorSpecialization> specializationList = new ArrayList<>();
            String sql = "select specializationId ," +
                    "specialization,canShow from DoctorSpecialization " +
                    "where canShow=1 " +
                    "and specializationId in (select specializationId from Doctor where isDeleted = 0 ) " +
                    "order by specialization ASC";
        // Only specializationId, specialization and canShow are selected.
        ArrayList<XtrSQLWrapper> xSpecialization = new ArrayList<>(new DoctorSpecialization().getAll(sql,true));
        for(XtrSQLWrapper xPatient : xSpecialization) {
            DoctorSpecialization specialization = (DoctorSpecialization)xPatient;
            PrxLogger.d("XtrSQLWrapperSpecializationId ()", "SpecializationId id=" + specialization.getSpecializationId());
            specializationList.add(specialization);
        }
        return specializationList;
    }

    /**
     * Uses the same filter as the no-argument overload, plus a substring match on the name.
     * Example: what = "Children's" becomes like '%Children''s%'. A null argument becomes the text
     * "null", and % or _ in the text still act as LIKE wildcards.
     */
    public ArrayList<DoctorSpecialization> getSpecializationList(String what) {
        ArrayList<DoctorSpecialization> specializationList = new ArrayList<>();
        // single quotes are doubled so the search text stays inside the SQL literal
        String sql = "Select specializationId,specialization,canShow from DoctorSpecialization where canShow=1  and specializationId in (select specializationId from Doctor where isDeleted = 0 ) and specialization like '%"+String.valueOf(what).replace("'", "''")+"%' order by specialization";

        ArrayList<XtrSQLWrapper> xSpecialization = new ArrayList<>(new DoctorSpecialization().getAll(sql,true));
        for(XtrSQLWrapper xSeicalization : xSpecialization) {
            DoctorSpecialization specialization = (DoctorSpecialization)xSeicalization;
            PrxLogger.d("XtrSQLWrapperSpecializationId ()", "SpecializationId id=" + specialization.getSpecializationId());
            specializationList.add(specialization);
        }
        return specializationList;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    /**
     * Returns a new empty instance on each call.
     */
    public XtrSQLWrapper getInstance() {
        return new DoctorSpecialization();
    }
}
