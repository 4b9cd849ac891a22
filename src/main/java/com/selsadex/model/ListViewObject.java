/*
 * Carries the content for one list row: six text values, five Drawables and an arbitrary payload
 * object. Only setBottomStringValue changes its input; every other setter stores its argument as
 * given, null included.
 */
package com.selsadex.model;

import android.graphics.drawable.Drawable;

public class ListViewObject {
	private String topStringValue;
	private String middleStringValue;
	private String bottomStringValue;
	private String rightMiddleStringValue;
	/**
	 * Any object attached to the row; getObject returns it typed as Object, so readers must cast
	 * it.
	 */
	private Object object;

	private String rightTopStringValue;
	private String rightBottomStringValue;

	/**
	 * The Drawable fields have package access, so classes in com.selsadex.model can read them
	 * without the accessors.
	 */
	Drawable leftImageView;

	Drawable rightCenterImageView;

	public Drawable getRightCenterImageView() {
		return rightCenterImageView;
	}

	public void setRightCenterImageView(Drawable rightCenterImageView) {
		this.rightCenterImageView = rightCenterImageView;
	}

	Drawable rightImageView;

	Drawable rightBottomImageView;

	Drawable centerImageView;

	public Drawable getRightImageView() {
		return rightImageView;
	}

	public void setRightImageView(Drawable rightImageView) {
		this.rightImageView = rightImageView;
	}

	public Drawable getRightBottomImageView() {
		return rightBottomImageView;
	}

	public void setRightBottomImageView(Drawable rightBottomImageView) {
		this.rightBottomImageView = rightBottomImageView;
	}

	public Drawable getCenterImageView() {
		return centerImageView;
	}

	public void setCenterImageView(Drawable centerImageView) {
		this.centerImageView = centerImageView;
	}

	public void setLeftImageView(Drawable drawable) {
		leftImageView = drawable;
	}

	public Drawable getLeftImageView() {
		return leftImageView;
	}

	public String getRightMiddleStringValue() {
		return rightMiddleStringValue;
	}

	public void setRightMiddleStringValue(String rightMiddleStringValue) {
		this.rightMiddleStringValue = rightMiddleStringValue;
	}

	public String getTopStringValue() {
		return topStringValue;
	}

	public void setTopStringValue(String topStringValue) {
		this.topStringValue = topStringValue;
	}

	public String getMiddleStringValue() {
		return middleStringValue;
	}

	public void setMiddleStringValue(String middleStringValue) {
		this.middleStringValue = middleStringValue;
	}

	public String getBottomStringValue() {
		return bottomStringValue;
	}

	public void setBottomStringValue(String bottomStringValue) {
		
		// The literal text "null" in any case, e.g. "NULL", is stored as an empty string; any
		// other text is stored unchanged. A Java null argument throws NullPointerException here,
		// since equalsIgnoreCase is called on it.
		if(!bottomStringValue.equalsIgnoreCase("null")){
		this.bottomStringValue = bottomStringValue;
		}else{
			this.bottomStringValue = "";	
		}
	}

	public String getRightTopStringValue() {
		return rightTopStringValue;
	}

	public void setRightTopStringValue(String rightTopStringValue) {
		this.rightTopStringValue = rightTopStringValue;
	}

	public String getRightBottomStringValue() {
		return rightBottomStringValue;
	}

	public void setRightBottomStringValue(String rightBottomStringValue) {
		this.rightBottomStringValue = rightBottomStringValue;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
