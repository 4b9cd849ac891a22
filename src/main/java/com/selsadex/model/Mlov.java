/*
 * Maps rows of a typed code/value lookup table and answers lookups by id, by code and by type
 * name. The type-based methods first resolve the type name to an id through MlovType, then query
 * that type's rows with isDeleted = 0. Queries are built as SQL text, with single quotes doubled
 * in string arguments, and handed to the inherited getAll, either directly or through
 * getAllMlovList. A missing entry is reported as 0, null or "" depending on the method. A missing
 * type makes the methods that call get(0) throw.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.LinkedList;

public class Mlov extends XtrSQLWrapper {
     /**
      * Created on the first getMlovTableHandler call; every later call returns this same object.
      */
     private static Mlov mlovTableHandler = null;

    public static Mlov getMlovTableHandler() {
        if (mlovTableHandler == null) {
            mlovTableHandler = new Mlov();
        }
        return mlovTableHandler;
    }


    @Override
    public String[] getPojoFields() {
        return new String[]{"mlov_id", "code", "value", "mlov_type_id",
                "isDeleted"};
    }

    public int mlov_id;
    public String code;
    public String value;
    public int mlov_type_id;
    public int isDeleted;

    public int getMlov_id() {
        return mlov_id;
    }

    public void setMlov_id(int mlov_id) {
        this.mlov_id = mlov_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMlov_type_id() {
        return mlov_type_id;
    }

    public void setMlov_type_id(int mlov_type_id) {
        this.mlov_type_id = mlov_type_id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Mlov() {
    }

    /**
     * Builds an in-memory entry with only id and value set; code and mlov_type_id keep their
     * defaults.
     */
    public Mlov(int iD, String value) {
        this.mlov_id = iD;
        this.value = value;
    }

    /**
     * Copies the rows from getAll into an ArrayList in the same order. The size check only skips
     * the loop, so no rows still gives an empty list. Callers pass either a bare where-clause or a
     * full SELECT statement.
     */
    public ArrayList<Mlov> getAllMlovList(String whereClause, boolean distinct) {
        ArrayList<Mlov> mlovcode = new ArrayList<>();
        LinkedList<Mlov> readList = new Mlov().getAll(whereClause, distinct);

        if (readList.size() > 0) {

            for (Mlov mlovList : readList) {
                Mlov mlov = mlovList;
                mlovcode.add(mlov);
            }
        }
        return mlovcode;
    }


    /**
     * Matches on code alone, across all types and without an isDeleted filter. When several rows
     * match, the loop leaves the last one's id, and 0 means none matched.
     */
    public int getMlovIdByMlovCode(String mlovName) {
        String whereClause = " where code= '" + String.valueOf(mlovName).replace("'", "''") + "'";
        LinkedList<Mlov> readList = new Mlov().getAll(whereClause, false);
        int mlov_id = 0;
        for (Mlov mlovList : readList) {
            Mlov mlov = mlovList;
            mlov_id = mlov.getMlov_id();
        }
        return mlov_id;
    }

    //Get the mlov object using mlov_id
    public Mlov getMlovByMlovId(long mlovId) {

        String whereClause = " where mlov_id= " + mlovId;
        LinkedList<Mlov> readList = new Mlov().getAll(whereClause, false);
        Mlov mlovObj = null;
        for (Mlov mlovList : readList) {
            mlovObj = mlovList;

        }
        return mlovObj;
    }



    /**
     * Takes the id as text and compares it as a quoted literal. Returns "" rather than null when
     * nothing matches.
     */
    public String getMlovCodeByMlovId(String mlov_id) {
        String whereClause = " where mlov_id= '" + String.valueOf(mlov_id).replace("'", "''") + "'";
        LinkedList<Mlov> readList = new Mlov().getAll(whereClause, false);
        Mlov mlov = null;
        for (Mlov mlovList : readList) {
            mlov = mlovList;

        }

        return mlov != null ? mlov.getCode() : "";
    }


    /**
     * Returns the value of the last matching row, or "" when none matches.
     */
    public String getMlovValueByMlovId(long mlov_id) {
        String whereClause = " where mlov_id= " + mlov_id;
        LinkedList<Mlov> readList = new Mlov().getAll(whereClause, false);
        Mlov mlov = null;
        for (Mlov mlovList : readList) {
            mlov = mlovList;

        }
        return mlov != null ? mlov.getValue() : "";
    }

    /**
     * Lists the non-deleted entries of the named type, selecting only mlov_id, code and value.
     * get(0) throws IndexOutOfBoundsException when no non-deleted type has this name.
     */
    public ArrayList<Mlov> getMlovList(String mlovName) {

        String mlovTypeIdQuery = "select mlov_type_id from MlovType where mlov_type ='"
                + String.valueOf(mlovName).replace("'", "''") + "' and isDeleted = 0";

        MlovType mlovType = new MlovType();
        ArrayList<MlovType> mType = mlovType.getAllMlovTypeList(mlovTypeIdQuery,
                true);

        // The type id is spliced into the next query without quotes.
        String mlovTypeIdStr = mType.get(0).getMlov_type_id();
        Mlov mlov = new Mlov();

        String whereClause = "SELECT mlov_id,code,value from Mlov where mlov_type_id ="
                + mlovTypeIdStr + "  AND isDeleted = 0";

        return mlov.getAllMlovList(whereClause, true);
    }

    /**
     * Builds an IN list from codes and sorts the result by value. Example: codes {"A","B"} give
     * code IN ('A','B'); a comma follows every element but the last, and the closing parenthesis
     * follows the last. With an empty array the loop never runs, so "code IN (" is followed
     * directly by the isDeleted condition.
     */
    public ArrayList<Mlov> getMlovListByMlovTypeIdAndCodes(String mlovTypeId,
                                                           String[] codes) {

        ArrayList<Mlov> mlovList = new ArrayList<Mlov>();

        Mlov mlov = new Mlov();
        String query = "SELECT mlov_id,code,value from Mlov where mlov_type_id ='"
                + String.valueOf(mlovTypeId).replace("'", "''") + "'  and code IN (";

        for (int i = 0; i < codes.length; i++) {
            query += "'" + String.valueOf(codes[i]).replace("'", "''") + "'";
            if (i < codes.length - 1) {
                query += ",";
            } else {
                query += ")";
            }
        }
        query += " and isDeleted = 0 order by value";
        return mlov.getAllMlovList(query, true);
    }


    /**
     * Returns the first non-deleted entry of the named type with this code, or null. A missing
     * type throws at get(0) before the code is ever checked.
     */
    public Mlov getMlovByMlovTypeAndCode(String mlovTypeStr, String mlovCode) {
        String mlovTypeIdQuery = "select mlov_type_id from MlovType where mlov_type ='"
                + String.valueOf(mlovTypeStr).replace("'", "''")
                + "' and isDeleted = 0";

        MlovType dbMlovType = new MlovType();
        ArrayList<MlovType> mlovTypeList = dbMlovType.getAllMlovTypeList(mlovTypeIdQuery,
                true);

        String mlovTypeIdStr = mlovTypeList.get(0).getMlov_type_id();
        Mlov mlov = new Mlov();

        String whereClause = "SELECT mlov_id,code,value from Mlov where mlov_type_id ="
                + mlovTypeIdStr + "  AND isDeleted = 0 and code = '" + String.valueOf(mlovCode).replace("'", "''")
                + "'";

        ArrayList<Mlov> mlovArr = mlov.getAllMlovList(whereClause, true);

        if (mlovArr.size() > 0) {
            return mlovArr.get(0);
        } else {
            return null;
        }
    }

    /**
     * Performs the same lookup as getMlovByMlovTypeAndCode but returns only the id, and 0 when the
     * code is absent.
     */
    public int getMlovIdByMlovTypeAndCode(String mlovTypeStr, String mlovCode) {
        String mlovTypeIdQuery = "select mlov_type_id from MlovType where mlov_type ='"
                + String.valueOf(mlovTypeStr).replace("'", "''")
                + "' and isDeleted = 0";

        MlovType dbMlovType = new MlovType();
        ArrayList<MlovType> mlovTypeList = dbMlovType.getAllMlovTypeList(mlovTypeIdQuery,
                true);

        String mlovTypeIdStr = mlovTypeList.get(0).getMlov_type_id();
        Mlov mlov = new Mlov();

        String whereClause = "SELECT mlov_id,code,value from Mlov where mlov_type_id ="
                + mlovTypeIdStr + "  AND isDeleted = 0 and code = '" + String.valueOf(mlovCode).replace("'", "''")
                + "'";

        ArrayList<Mlov> mlovArr = mlov.getAllMlovList(whereClause, true);

        if (mlovArr.size() > 0) {
            return mlovArr.get(0).getMlov_id();
        } else {
            return 0;
        }
    }

    public String getMlovTypeIdByMlovType(String mlovTypeStr) {
        String mlovTypeIdQuery = "select mlov_type_id from MlovType where mlov_type ='"
                + String.valueOf(mlovTypeStr).replace("'", "''")
                + "' and isDeleted = 0";

        MlovType dbMlovType = new MlovType();
        ArrayList<MlovType> mlovTypeList = dbMlovType.getAllMlovTypeList(mlovTypeIdQuery,
                true);

        // Checks the size first, unlike the lookups above, so an unknown type yields "" instead of
        // an exception.
        if (mlovTypeList.size() > 0) {
            return mlovTypeList.get(0).getMlov_type_id();
        } else {
            return "";
        }
    }


    @Override
    public String getPrimaryKey() {
        return "mlov_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // mlov_id is an int, so an entry whose id was never set reports "0".
        return String.valueOf(mlov_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Mlov();
    }

}
