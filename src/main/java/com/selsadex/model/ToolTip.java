/*
 * Maps a tooltip row for the XtrSQLWrapper layer and supports two operations: loading a screen's
 * pending tooltips and marking one as viewed. getToolTips selects rows for a screen code that are
 * neither viewed nor deleted, ordered by sequence number. updateStatus sets the viewed flag, wraps
 * the object's JSON in an array and passes it to the inherited parseJSONForAdd.
 */
package com.selsadex.model;

import com.selsadex.json.XtrJsonBuilder;

import java.util.ArrayList;

public class ToolTip extends XtrSQLWrapper {

	private int tooltipId;
	private String screenCode;
	private String childViewTag;
	private String parentIncludeTag;
	private String tooltipText;
	private boolean isViewed;
	private boolean isDeleted;
	private int sequenceNumber;

	
	@Override
	public String getPrimaryKey() {
		return "tooltipId";
	}

	/**
	 * Column names are spelled like the fields, and getPrimaryKey names tooltipId as the key
	 * column.
	 */
	@Override
	public String[] getPojoFields() {
		return new String[] { "tooltipId", "screenCode", "childViewTag",
				"parentIncludeTag", "tooltipText", "isViewed", "isDeleted",
				"sequenceNumber" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ToolTip();
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(tooltipId);
	}
	
	public int getTooltipId() {
		return tooltipId;
	}

	public void setTooltipId(int tooltipId) {
		this.tooltipId = tooltipId;
	}

	public String getScreenCode() {
		return screenCode;
	}

	public void setScreenCode(String screenCode) {
		this.screenCode = screenCode;
	}

	public String getChildViewTag() {
		return childViewTag;
	}

	public void setChildViewTag(String childViewTag) {
		this.childViewTag = childViewTag;
	}

	public String getParentIncludeTag() {
		return parentIncludeTag;
	}

	public void setParentIncludeTag(String parentIncludeTag) {
		this.parentIncludeTag = parentIncludeTag;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	public boolean isViewed() {
		return isViewed;
	}

	public void setViewed(boolean isViewed) {
		this.isViewed = isViewed;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * A fresh ToolTip runs the query, so the caller's own field values play no part. A null
	 * screenCode becomes the text null through String.valueOf. The result is an empty list when
	 * nothing matches.
	 */
	public ArrayList<ToolTip> getToolTips(final String screenCode) {	
		// Single quotes are doubled so the value stays inside the SQL literal
		String query = "where screenCode = '" + String.valueOf(screenCode).replace("'", "''")
				+ "' and isViewed=0 and isDeleted=0 ORDER BY sequenceNumber";
		ToolTip model = new ToolTip();
		ArrayList<ToolTip> tooltipList = new ArrayList<>();
		ArrayList<XtrSQLWrapper> list = new ArrayList<>(model.getAll(query, false));
		for (XtrSQLWrapper wrapper : list) 
		{
			ToolTip cal = (ToolTip) ToolTip.class.cast(wrapper);
			tooltipList.add(cal);
		}
		
		 
		return tooltipList;
	}

	/**
	 * The flag is set before serializing, so the JSON passed on carries isViewed as true. The
	 * single object is wrapped in [ ] to form a one-element array.
	 */
	public void updateStatus() {

		setViewed(true);
		
		String data = "" + XtrJsonBuilder.buildJSON(this);

		String response = "" + data;
		
		String[] test = { "[" + response + "]" };
		
		parseJSONForAdd(test);
	}

}
