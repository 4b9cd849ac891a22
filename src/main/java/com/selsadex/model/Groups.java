/*
 * Describes a group record to the XtrSQLWrapper base, giving its field names, the primary key
 * group_id and a factory for empty instances. getAllGroupList loads lists of these records,
 * logging each id as it adds it.
 */
package com.selsadex.model;

import com.selsadex.PrxLogger;

import java.util.ArrayList;

public class Groups extends XtrSQLWrapper {

    /**
     * The field names match the strings returned by getPojoFields exactly, snake case included.
     */
    private int group_id;
    private String group_name;
    private String last_timestamp;
    private int is_deleted;
    private int group_sequence_no;

    @Override
    public String[] getPojoFields() {
        return new String[]{"group_id", "group_name", "group_sequence_no", "is_deleted", "last_timestamp"};
    }

    public String getGroupName() {
        return group_name;
    }

    public void setGroupName(String group_name) {
        this.group_name = group_name;
    }

    public int getIsDeleted() {
        return is_deleted;
    }

    public void setIsDeleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getLastTimestamp() {
        return last_timestamp;
    }

    public void setLastTimestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public int getGroupId() {
        return group_id;
    }

    public void setGroupId(int group_id) {
        this.group_id = group_id;
    }

    public int getGroupSequenceNo() {
        return group_sequence_no;
    }

    public void setGroupSequenceNo(int group_sequence_no) {
        this.group_sequence_no = group_sequence_no;
    }

    public ArrayList<Groups> getAllGroupList(String whereClause, boolean prefetch) {
        ArrayList<Groups> groups = new ArrayList<Groups>();

        try {

            Groups g;
            // whereClause and prefetch go to getAll unchanged. Groups.class.cast throws
            // ClassCastException for any element that is not a Groups, and that exception is not
            // caught here.
            for (XtrSQLWrapper groupArray : this.<XtrSQLWrapper>getAll(whereClause, prefetch)) {
                g = Groups.class.cast(groupArray);
                PrxLogger.e("XtrSQLWrapper" + "buildVitalsCard()", "group id=" + g.getGroupId());
                groups.add(g);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return groups;
    }

    @Override
    public String getPrimaryKey() {
        return "group_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // For example, group_id 42 gives "42", and an unset id gives "0".
        return String.valueOf(group_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Groups();
    }
}
