/*
 * Maps a vital definition row (age bounds, min and max values, step, unit, name, code, sequence
 * number and type) onto XtrSQLWrapper, and adds three readers over the inherited getAll. Each
 * reader passes its condition string and encrypt flag straight to getAll on this instance, casts
 * every result to PHRVital, and collects it into a map keyed by id, a map keyed by code, or a
 * list. An IllegalArgumentException raised in that path is printed and swallowed, and whatever was
 * collected so far is returned.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PHRVital  extends XtrSQLWrapper{
	/**
	 * vital_id is an int while the other ids are long, which is why getPHRVitalMap keys on
	 * Integer.
	 */
	private int vital_id;
	
	private long vital_type_id;
	private long mlov_id;
	private long to_age;
	private long from_age;
	private long min_value;
	private long max_value;
	private long sequence_number;
	private float steps;
	private String vital_unit;
	private String vital_name;
	private String vital_code;
	/**
	 * is_deleted is an int here, not the boolean the other models use.
	 */
	private int is_deleted;
	private String description;
	
	@Override
	public String[] getPojoFields() {
		// All fourteen declared fields appear, with the key vital_id first.
		String[] fields = {"vital_id","vital_name","vital_code","mlov_id","to_age","from_age","vital_unit","min_value",
				"max_value","is_deleted","sequence_number","steps","vital_type_id","description"};
		return fields;
	}
	public int getVitalId() {
		return vital_id;
	}
	public void setVitalId(int vital_id) {
		this.vital_id = vital_id;
	}
	public long getVitalTypeId() {
		return vital_type_id;
	}
	public void setVitalTypeId(long vital_type_id) {
		this.vital_type_id = vital_type_id;
	}
	public long getMlovId() {
		return mlov_id;
	}
	public void setMlovId(long mlov_id) {
		this.mlov_id = mlov_id;
	}
	public long getToAge() {
		return to_age;
	}
	public void setToAge(long to_age) {
		this.to_age = to_age;
	}
	public long getFromAge() {
		return from_age;
	}
	public void setFromAge(long from_age) {
		this.from_age = from_age;
	}
	public long getMinValue() {
		return min_value;
	}
	public void setMinValue(long min_value) {
		this.min_value = min_value;
	}
	public long getMaxValue() {
		return max_value;
	}
	public void setMaxValue(long max_value) {
		this.max_value = max_value;
	}
	public long getSequenceNumber() {
		return sequence_number;
	}
	public void setSequenceNumber(long sequence_number) {
		this.sequence_number = sequence_number;
	}
	public float getSteps() {
		return steps;
	}
	public void setSteps(float steps) {
		this.steps = steps;
	}
	public String getVitalunit() {
		return vital_unit;
	}
	public void setVitalunit(String vital_unit) {
		this.vital_unit = vital_unit;
	}
	public String getVitalName() {
		return vital_name;
	}
	public void setVitalName(String vital_name) {
		this.vital_name = vital_name;
	}
	public String getVitalCode() {
		return vital_code;
	}
	public void setVitalCode(String vital_code) {
		this.vital_code = vital_code;
	}
	public int getIsDeleted() {
		return is_deleted;
	}
	public void setIsDeleted(int is_deleted) {
		this.is_deleted = is_deleted;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String getPrimaryKey() {
		return "vital_id";
	}
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(vital_id);
	}
	public LinkedHashMap<Integer,PHRVital> getPHRVitalMap(String conditions,boolean encrypt){

		// LinkedHashMap keeps the order that getAll returned; if two rows share an id, the later
		// row replaces the value but the entry keeps its first position.
		PHRVital vital = null; LinkedHashMap<Integer,PHRVital> vitalMap = new LinkedHashMap<Integer,PHRVital>(); 
		try {
			List<XtrSQLWrapper> vitalList = getAll(conditions,encrypt);

			for (Iterator<XtrSQLWrapper> vitalIter = vitalList.iterator(); vitalIter.hasNext();) { 
				vital = PHRVital.class.cast(vitalIter.next());
				vitalMap.put(vital.getVitalId(),vital);
			}
		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is caught, and the map, possibly part-filled, is still
			// returned; a ClassCastException from the cast or any other runtime exception reaches
			// the caller.
			e.printStackTrace();
		}
		return vitalMap;
	}
	
	
	
	public LinkedHashMap<String,PHRVital> getPHRVitalMapSortByVitalCode(String conditions,boolean encrypt){

		// No sorting happens here: entries stay in retrieval order, keyed by vital code.
		PHRVital vital = null; LinkedHashMap<String,PHRVital> vitalMap = new LinkedHashMap<String,PHRVital>(); 
		try {
			List<XtrSQLWrapper> vitalList = getAll(conditions,encrypt);

			for (Iterator<XtrSQLWrapper> vitalIter = vitalList.iterator(); vitalIter.hasNext();) { 
				vital = PHRVital.class.cast(vitalIter.next());
				// A null code becomes the map's single null key, and rows with duplicate codes
				// collapse to the last one read.
				vitalMap.put(vital.getVitalCode(),vital);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return vitalMap;
	}
	
	
	
	
	public ArrayList<PHRVital> getPHRVitalList(String conditions,boolean encrypt){

		// If getAll throws, vitalLst stays null, but the loop sits inside the same try and is
		// skipped, so an empty list comes back.
		ArrayList<PHRVital> vitalList = new ArrayList<PHRVital>(); List<XtrSQLWrapper> vitalLst = null;
		try {
			vitalLst = getAll(conditions,encrypt);

			for (Iterator<XtrSQLWrapper> vitalIter = vitalLst.iterator(); vitalIter.hasNext();) { 
				vitalList.add(PHRVital.class.cast(vitalIter.next()));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return vitalList;
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new PHRVital();
	}

}
