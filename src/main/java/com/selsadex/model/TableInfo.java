/*
 * Maps rows that record, per table name, an update id, a last timestamp, a deleted flag and an
 * update count. getLatestTableInfoByTableName returns the first row stored for a given name.
 * getPojoFields names the five string columns the base class works with.
 */
package com.selsadex.model;

import java.util.List;

public class TableInfo  extends XtrSQLWrapper {
	
	private String updated_table_id, table_name, last_timestamp, is_deleted, update_count;
	/**
	 * Not listed in getPojoFields, unlike the string update_count, and set only through
	 * setUpdateCount.
	 */
	private int updateCount;
	@Override
    public String[] getPojoFields() {
        String[] pojoFields = {"updated_table_id", "table_name", "last_timestamp", "is_deleted", "update_count"};
        return pojoFields;
    }
	public String getIsDeleted() {
		return is_deleted;
	}
	public void setIsDeleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public String getUpdateTableId() {
		return updated_table_id;
	}
	public void setUpdateTableId(String tableId) {
		this.updated_table_id = tableId;
	}

	public String getTableName() {
		return table_name;
	}
	public void setTableName(String table_name) {
		this.table_name = table_name;
	}

	public String getLastTimestamp() {
		return last_timestamp;
	}
	public void setLastTimestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}
	public int getUpdateCount() {
		return updateCount;
	}
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	
	public String getUpdate_count() {
		return update_count;
	}
	public void setUpdate_count(String update_count) {
		this.update_count = update_count;
	}
	
	public TableInfo getLatestTableInfoByTableName(String tableName) {
		 // escape quotes so the name cannot break out of the SQL literal
		 String safeTableName = tableName == null ? null : tableName.replace("'", "''");
		 String whereClause = " where " + "table_name" + " = \'" + safeTableName + "\'";
		 // If no row matches, null is returned.
		 List<XtrSQLWrapper> listtableInfos = new TableInfo().getAll(whereClause, false);
		 if (listtableInfos.isEmpty()) {
			 return null;
		 }
		 // Get the top most table info
		 TableInfo tableInfo = (TableInfo)listtableInfos.get(0);
		 
		 return tableInfo;
	}
	
	@Override
	public String getPrimaryKey() {
		return "updated_table_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		// The key is already a String; an unset id yields "null".
		return String.valueOf(updated_table_id);
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new TableInfo();
	}
}
