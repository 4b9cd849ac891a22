/*
 * Represents a task row for XtrSQLWrapper persistence, keyed by taskId. getPojoFields names the
 * stored fields, and the annotations mark most fields for JSON serialisation with encrypt and
 * decrypt set to false. The getters and setters read and write the public fields directly.
 * compareTo lets task collections be ordered by their dueDate text.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.List;

public class DoctorTask extends XtrSQLWrapper implements Comparable<DoctorTask> {
    /**
     * Every field annotated with XtrFieldSecurity here has encrypt and decrypt set to false.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public long userId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public long assignedTo;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public long taskId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String assignedToLname;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String taskDesc;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String assignedToFname;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String date;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public boolean isCompleted;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String dueDate;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String taskName;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String lastTimestamp;

    /**
     * Unlike most fields, isDeleted has no XtrJsonExpose annotation; remindMe and
     * isReminderEnabled below are the same.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    public boolean isDeleted;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String assignedByFname;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String assignedByLname;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public long updatedByAccountUserId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public long createdByAccountUserId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    public String groupId;

    /**
     * Has no annotation and is absent from getPojoFields, making it the one declared field left
     * out of the stored list.
     */
    public List<Long> assignedToUserIds;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    public boolean remindMe;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    public boolean isReminderEnabled;

    public DoctorTask() {


    }

    /**
     * Names taskId as the key; getPrimaryKeyValue gives its decimal text, so 42 becomes "42".
     */
    public String getPrimaryKey() {
        return "taskId";
    }

    public String getPrimaryKeyValue() {
        return String.valueOf(this.taskId);
    }

    /**
     * Nineteen names covering every declared field except assignedToUserIds, in an order different
     * from the declarations.
     */
    public String[] getPojoFields() {
        return new String[]{
                "taskId", "userId", "assignedTo", "taskName", "dueDate", "isCompleted",
                "groupId", "updatedByAccountUserId", "createdByAccountUserId", "date", "assignedToFname",
                "assignedToLname", "taskDesc", "lastTimestamp", "isDeleted", "remindMe", "assignedByFname","assignedByLname","isReminderEnabled"
        };
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(long assignedTo) {
        this.assignedTo = assignedTo;
    }

    /**
     * There are two setTaskId overloads; this one is chosen for long arguments.
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    /**
     * Chosen for int arguments; the value is widened to long, so both overloads store the same
     * number.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getAssignedToLname() {
        return assignedToLname;
    }

    public void setAssignedToLname(String assignedToLname) {
        this.assignedToLname = assignedToLname;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getAssignedToFname() {
        return assignedToFname;
    }

    public void setAssignedToFname(String assignedToFname) {
        this.assignedToFname = assignedToFname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Named with a get prefix, while isDeleted and isRemindMe use the is prefix.
     */
    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * The parameter name differs, but the value goes into lastTimestamp.
     */
    public void setLastTimestamp(String last_TaskTimeStamp) {
        this.lastTimestamp = last_TaskTimeStamp;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean is_deleted) {
        this.isDeleted = is_deleted;
    }

    /**
     * Returns the stored list reference, which is null until setAssignedToUserIds is called.
     */
    public List<Long> getAssignedToUserIds() {
        return assignedToUserIds;
    }

    public void setAssignedToUserIds(List<Long> assignedToUserIds) {
        this.assignedToUserIds = assignedToUserIds;
    }

    public boolean isRemindMe() {
        return remindMe;
    }

    public void setRemindMe(boolean remindMe) {
        this.remindMe = remindMe;
    }

    public String getAssignedByFname() {
        return assignedByFname;
    }

    public void setAssignedByFname(String assignedByFname) {
        this.assignedByFname = assignedByFname;
    }

    public String getAssignedByLname() {
        return assignedByLname;
    }

    public void setAssignedByLname(String assignedByLname) {
        this.assignedByLname = assignedByLname;
    }

    public long getUpdatedByAccountUserId() {
        return updatedByAccountUserId;
    }

    public void setUpdatedByAccountUserId(long updatedByAccountUserId) {
        this.updatedByAccountUserId = updatedByAccountUserId;
    }

    public long getCreatedByAccountUserId() {
        return createdByAccountUserId;
    }

    public void setCreatedByAccountUserId(long createdByAccountUserId) {
        this.createdByAccountUserId = createdByAccountUserId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isReminderEnabled() {
        return isReminderEnabled;
    }

    /**
     * Assigns the isReminderEnabled field; the unqualified name works because the parameter has a
     * different name.
     */
    public void setReminderEnabled(boolean reminderEnabled) {
        isReminderEnabled = reminderEnabled;
    }

    /**
     * Compares dueDate as plain text, character by character, so the order is chronological only
     * when the date format sorts that way; for example "9" sorts after "10". Both tasks must have
     * a non-null dueDate, or a NullPointerException is thrown. Collections.sort on tasks uses this
     * order.
     */
    @Override
    public int compareTo(DoctorTask another) {
        return getDueDate().compareTo(another.getDueDate());
    }

    /**
     * Returns a new empty task on each call.
     */
    public XtrSQLWrapper getInstance() {
        return new DoctorTask();
    }


}
