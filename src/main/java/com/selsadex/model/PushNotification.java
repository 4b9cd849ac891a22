/*
 * Models a stored push notification row keyed by an int notificationId, with fields for who shared
 * which patient record and when, and for an action with its value. The two value constructors fill
 * different subsets of fields and leave the rest null or zero. The no-argument constructor backs
 * getInstance, so inherited code can create blank rows to fill.
 */
package com.selsadex.model;

public class PushNotification extends XtrSQLWrapper
{
    private int notificationId;
    private String action;
    private String actionValue;
    private String sharedBy;
    private long sharedTime;
    private long patientId;
    private long shareLogId;
    private String patientName;

    public PushNotification()
    {
    }

    /**
     * Note the parameter order: patientId comes before sharedTime, though the assignments go by
     * name. actionValue and patientName stay null.
     */
    public PushNotification(int notificationId, String action, String sharedBy, long patientId, long sharedTime, long shareLogId)
    {
        this.notificationId=notificationId;
        this.action=action;
        this.sharedBy=sharedBy;
        this.sharedTime=sharedTime;
        this.patientId=patientId;
        this.shareLogId=shareLogId;
    }

    /**
     * Fills only the action fields and patientName, so sharedBy stays null and sharedTime,
     * patientId and shareLogId stay 0.
     */
    public PushNotification(int notificationId, String action, String actionValue,String patientName)
    {
        this.notificationId = notificationId;
        this.action = action;
        this.actionValue = actionValue;
        this.patientName = patientName;
    }

    @Override
    public String getPrimaryKey() {
        return "notificationId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // Turns the int key into text, so id 42 yields "42" and an unset id yields "0".
        return String.valueOf(notificationId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PushNotification();
    }

    /**
     * Lists all eight declared fields by their exact names and returns a new array on each call.
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{
                "notificationId",
                "action",
                "actionValue",
                "sharedBy",
                "shareLogId",
                "sharedTime",
                "patientId",
                "patientName"

        };
    }


    public int getNotificationId()
    {
        return notificationId;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getActionValue()
    {
        return actionValue;
    }

    public void setActionValue(String actionValue)
    {
        this.actionValue = actionValue;
    }

    public String getSharedBy()
    {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy)
    {
        this.sharedBy = sharedBy;
    }

    /**
     * These accessors read and write the field shareLogId, although their names say SharedLogId.
     */
    public long getSharedLogId()
    {
        return shareLogId;
    }

    public void setSharedLogId(long shareLogId)
    {
        this.shareLogId = shareLogId;
    }

    public long getSharedTime()
    {
        return sharedTime;
    }

    public void setSharedTime(long sharedTime)
    {
        this.sharedTime = sharedTime;
    }

    public long getPatientId()
    {
        return patientId;
    }

    public void setPatientId(long patientId)
    {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
}
