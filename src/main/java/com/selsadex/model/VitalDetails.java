/*
 * Maps a vital definition row for the XtrSQLWrapper layer: group and vital ids, name, code, unit,
 * picker, mlovId, integer min and max bounds, a float step, a type id, and float value, from and
 * to fields. getPojoFields lists the fourteen columns in field order, and vitalId is the primary
 * key. getInstance supplies blank objects for the layer to fill. The class only stores values and
 * does not check them against the min and max.
 */
package com.selsadex.model;

public class VitalDetails extends XtrSQLWrapper {		
	private int vitalGroupId;
	private int vitalId;
	private int picker;
	private String vitalName;
	private String vitalCode;
	private int mlovId;
	private String vitalUnit;
	/**
	 * minValue and maxValue are int, while steps, vitalValue, fromValue and toValue are float. The
	 * bounds are therefore whole numbers even when the step is fractional.
	 */
	private int minValue;
	private int maxValue;
	private float steps;
	private int vitalTypeId;
	private float vitalValue;
	private float fromValue;
	private float toValue;	
	
	public int getVitalGroupId() {
		return vitalGroupId;
	}

	public void setVitalGroupId(int vitalGroupId) {
		this.vitalGroupId = vitalGroupId;
	}

	public int getVitalId() {
		return vitalId;
	}

	public void setVitalId(int vitalId) {
		this.vitalId = vitalId;
	}

	public int getPicker() {
		return picker;
	}

	public void setPicker(int picker) {
		this.picker = picker;
	}
	
	 public String getVitalName() {
			return vitalName;
		}

		public void setVitalName(String vitalName) {
			this.vitalName = vitalName;
		}

		public String getVitalCode() {
			return vitalCode;
		}

		public void setVitalCode(String vitalCode) {
			this.vitalCode = vitalCode;
		}

		public int getMlovId() {
			return mlovId;
		}

		public void setMlovId(int mlovId) {
			this.mlovId = mlovId;
		}

		public String getVitalUnit() {
			return vitalUnit;
		}

		public void setVitalUnit(String vitalUnit) {
			this.vitalUnit = vitalUnit;
		}

		public int getMinValue() {
			return minValue;
		}

		public void setMinValue(int minValue) {
			this.minValue = minValue;
		}

		public int getMaxValue() {
			return maxValue;
		}

		public void setMaxValue(int maxValue) {
			this.maxValue = maxValue;
		}

		public float getSteps() {
			return steps;
		}

		public void setSteps(float steps) {
			this.steps = steps;
		}

		public int getVitalTypeId() {
			return vitalTypeId;
		}

		public void setVitalTypeId(int vitalTypeId) {
			this.vitalTypeId = vitalTypeId;
		}

		public float getVitalValue() {
			return vitalValue;
		}

		public void setVitalValue(float vitalValue) {
			this.vitalValue = vitalValue;
		}

		public float getFromValue() {
			return fromValue;
		}

		public void setFromValue(float fromValue) {
			this.fromValue = fromValue;
		}

		public float getToValue() {
			return toValue;
		}

		public void setToValue(float toValue) {
			this.toValue = toValue;
		}

	@Override
	public String[] getPojoFields() {
		return new String[]{"vitalGroupId","vitalId","picker","vitalName","vitalCode","mlovId","vitalUnit",
                "minValue","maxValue","steps","vitalTypeId","vitalValue","fromValue","toValue"};
	}

	@Override
	public String getPrimaryKey() {
		return "vitalId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key is returned as text, so a vitalId of 7 becomes "7".
		return String.valueOf(vitalId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new VitalDetails();
	}

}
