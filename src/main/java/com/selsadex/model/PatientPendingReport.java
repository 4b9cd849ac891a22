/*
 * PatientPendingReport is one stored row about a pending lab test for a patient, keyed by
 * orderGroupNumber and stored through the XtrSQLWrapper contract. getPojoFields names the eight
 * stored columns, and getInstance supplies empty objects. It is also Serializable, so it can be
 * passed whole where Java serialization is used.
 */
package com.selsadex.model;

import java.io.Serializable;

public class PatientPendingReport extends XtrSQLWrapper implements Serializable {

  /**
   * Changing this value makes serialized forms written under the old value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  private String orderGroupNumber;
  private long patientId;
  private String labName;
  private String recommendedDate;
  private String testName;
  private String status;
  private double price;
  private String lastTimestamp;
  private static final String TAG = PatientPendingReport.class.getSimpleName();

  @Override
  public String getPrimaryKey() {
    return "orderGroupNumber";
  }

  @Override
  public String getPrimaryKeyValue() {
    // The key is already a String; when it is null, String.valueOf returns the text "null" rather
    // than null.
    return String.valueOf(orderGroupNumber);
  }

  @Override
  public String[] getPojoFields() {
    // Every instance field except the static TAG is stored; a new field needs its name added here
    // to be kept.
    return new String[]{"orderGroupNumber", "patientId", "labName", "recommendedDate", "testName", "status", "price", "lastTimestamp"};
  }

  public long getPatientId() {
    return patientId;
  }

  public void setPatientId(long patientId) {
    this.patientId = patientId;
  }

  public String getOrderGroupNumber() {
    return orderGroupNumber;
  }

  public void setOrderGroupNumber(String orderGroupNumber) {
    this.orderGroupNumber = orderGroupNumber;
  }

  public String getLabName() {
    return labName;
  }

  public void setLabName(String labName) {
    this.labName = labName;
  }

  public String getRecommendedDate() {
    return recommendedDate;
  }

  public void setRecommendedDate(String recommendedDate) {
    this.recommendedDate = recommendedDate;
  }

  public String getTestName() {
    return testName;
  }

  public void setTestName(String testName) {
    this.testName = testName;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }
  
  public String getLastTimestamp() {
    return lastTimestamp;
  }

  public void setLastTimestamp(String lastTimestamp) {
    this.lastTimestamp = lastTimestamp;
  }

  @Override
  public XtrSQLWrapper getInstance() {
    // Returns a new empty report, not a copy of this one.
    return new PatientPendingReport();
  }

}
