/*
 * Links vitals to groups, with a picker, sequence number, deletion flag and timestamp, and turns
 * query results into lookup maps. getVitalGroupMap groups rows by group id and
 * getVitalGroupMapByVitalId indexes them by vital id. Both pass the caller's condition text
 * directly to the inherited getAll and cast each result back to VitalGroup.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class VitalGroup extends XtrSQLWrapper{
	private long vital_group_id;
	private int vital_id;
	private int group_id;
	private long picker;
	private long sequence_no;
	private int isDeleted;
	private String lastTimestamp;

	
	public long getVitalGroupId() {
		return vital_group_id;
	}

	public void setVitalGroupId(long vital_group_id) {
		this.vital_group_id = vital_group_id;
	}

	public int getVitalId() {
		return vital_id;
	}

	public void setVitalId(int vital_id) {
		this.vital_id = vital_id;
	}

	public int getGroupId() {
		return group_id;
	}

	public void setGroupId(int group_id) {
		this.group_id = group_id;
	}

	public long getPicker() {
		return picker;
	}

	public void setPicker(long picker) {
		this.picker = picker;
	}

	public long getSequenceNo() {
		return sequence_no;
	}

	public void setSequenceNo(long sequence_no) {
		this.sequence_no = sequence_no;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public String[] getPojoFields() {
		// The id columns use underscores, while isDeleted and lastTimestamp are camel case; all of
		// them match the field names.
		return new String[]{"vital_group_id","vital_id","group_id","picker",
	            "sequence_no","isDeleted","lastTimestamp"};
	}
	
	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}
	
	/**
	 * The LinkedHashMap keeps groups in the order their first row appears, and each LinkedList
	 * keeps row order within its group. For rows (group 2, vital 5), (group 1, vital 3) and (group
	 * 2, vital 7), the result is {2: [5, 7], 1: [3]}. An IllegalArgumentException ends the loop,
	 * and the groups built so far are returned.
	 */
	public  LinkedHashMap<Integer, LinkedList<VitalGroup>> getVitalGroupMap(String condnQuery, boolean includeLocal) {
		LinkedHashMap<Integer, LinkedList<VitalGroup>> vitalGroupMap = new LinkedHashMap<Integer, LinkedList<VitalGroup>>();
	try {
		ArrayList<XtrSQLWrapper> collection = new ArrayList<>(getAll(condnQuery, includeLocal));
		Iterator<XtrSQLWrapper> itr = collection.iterator();
		while (itr.hasNext()) {
			final VitalGroup objVitalGroup_ = (VitalGroup) VitalGroup.class
					.cast(itr.next());
		LinkedList<VitalGroup> list = vitalGroupMap.get(objVitalGroup_.getGroupId());
		if (list == null) {
			list = new LinkedList<VitalGroup>();
		}
		list.add(objVitalGroup_);
		// Putting the list back has no effect for an existing group and registers a new one.
		vitalGroupMap.put(objVitalGroup_.getGroupId(), list);
		}
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	}
	return vitalGroupMap;
	}
	
	public  LinkedHashMap<Integer, VitalGroup> getVitalGroupMapByVitalId(String condnQuery, boolean includeLocal) 
    {
		LinkedHashMap<Integer, VitalGroup> vitalgroup = new LinkedHashMap<Integer, VitalGroup>();
		try 
		{
			ArrayList<XtrSQLWrapper> collection = new ArrayList<>(getAll(condnQuery, includeLocal));
			Iterator<XtrSQLWrapper> itr = collection.iterator();
			while (itr.hasNext()) 
			{
				final VitalGroup objVitalGroup_ = (VitalGroup) VitalGroup.class
						.cast(itr.next());
			// A repeated vital id replaces the earlier row, but the key keeps the position of its
			// first insertion.
			vitalgroup.put(objVitalGroup_.getVitalId(), objVitalGroup_);
			}
		} 
		catch (IllegalArgumentException e)
		 {
			e.printStackTrace();
		 }
		return vitalgroup;
	}

	@Override
	public String getPrimaryKey() {
		return "vital_group_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(vital_group_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new VitalGroup();
	}
	
}
