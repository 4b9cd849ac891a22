/*
 * Maps rows of the table that names each Mlov type. Each row has a text id that Mlov uses to scope
 * its queries. getAllMlovTypeList passes the given statement to the inherited getAll and copies
 * the rows into an ArrayList in the same order, giving an empty list when there are no rows.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.LinkedList;

public class MlovType extends XtrSQLWrapper {

  @Override
  public String[] getPojoFields() {
    return new String[]{"mlov_type_id", "mlov_type", "isDeleted"};
  }

  /**
   * Kept as a String. Mlov splices it into its queries without quotes, and getPrimaryKeyValue
   * returns it unchanged, or the text "null" when it is unset.
   */
  public String mlov_type_id;
  public String mlov_type;
  public int isDeleted;

  public String getMlov_type_id() {
    return mlov_type_id;
  }

  public void setMlov_type_id(String mlov_type_id) {
    this.mlov_type_id = mlov_type_id;
  }

  public String getMlov_type() {
    return mlov_type;
  }

  public void setMlov_type(String mlov_type) {
    this.mlov_type = mlov_type;
  }

  public int getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(int isDeleted) {
    this.isDeleted = isDeleted;
  }

  public MlovType() {
  }

  public ArrayList<MlovType> getAllMlovTypeList(String whereClause, boolean distinct) {
      ArrayList<MlovType> mlovcode = new ArrayList<>();
    LinkedList<MlovType> readList = new MlovType().getAll(whereClause, distinct);

    if (readList.size() > 0) {

      for (MlovType mlovList : readList) {
        MlovType mlov = mlovList;
        mlovcode.add(mlov);
      }
    }

  return mlovcode;
  }

  @Override
  public String getPrimaryKey() {
    return "mlov_type_id";
  }

  @Override
  public String getPrimaryKeyValue() {
    return String.valueOf(mlov_type_id);
  }

  @Override
  public XtrSQLWrapper getInstance() {
    return new MlovType();
  }

}
