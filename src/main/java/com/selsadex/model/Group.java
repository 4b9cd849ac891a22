/*
 * Holds one group's name, numeric id, sequence number, deleted flag and last timestamp text, each
 * behind a plain getter and setter with no checks.
 */
package com.selsadex.model;

public class Group {
    private String groupName;
    /**
     * The deleted flag is an int rather than a boolean, and nothing here limits its range.
     */
    private int isDeleted;
    private String lastTimestamp;
    private int groupId;
    private int groupSequenceNo;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupSequenceNo() {
        return groupSequenceNo;
    }

    public void setGroupSequenceNo(int groupSequenceNo) {
        this.groupSequenceNo = groupSequenceNo;
    }
}
