/*
 * Holds one test package row: id, name, code, age range, price, city, description, last timestamp
 * and deleted flag. It lists all ten fields by name for XtrSQLWrapper, is keyed on
 * test_package_id, and also declares Serializable itself.
 */
package com.selsadex.model;

import java.io.Serializable;

public class TestPackage extends XtrSQLWrapper implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Ages and city are ints, so unset values read as 0.
	 */
	private int test_package_id, from_age, to_age, city_id;
	private String package_name;
	private String code;
	/**
	 * A boxed Float, so the price is null until set, unlike the primitive fields.
	 */
	private Float price;
	private String last_timestamp, description;
	private boolean is_deleted;
	
	
    public String[] getPojoFields() {
        // There are ten names, one per field; is_deleted is listed by its field name, although its
        // accessors are getIsDeleted and setIsDeleted.
        String[] pojoFields={"test_package_id","package_name","code","from_age","to_age","price","is_deleted","last_timestamp","description","city_id"};
        return pojoFields;
    }

    @Override
    public String getPrimaryKey() {
        return "test_package_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // An unset id gives "0".
        return String.valueOf(test_package_id);
    }
    
    public void setTest_package_id(int test_package_id) {
        this.test_package_id = test_package_id;
    }

    public int getTest_package_id() {
        return this.test_package_id;
    }
    
    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
    
    public String getPackage_name() {
        return this.package_name;
    }

    public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setFrom_age(int from_age) {
        this.from_age = from_age;
    }

    public int getFrom_age() {
        return this.from_age;
    }
    
    public void setTo_age(int to_age) {
        this.to_age = to_age;
    }

    public int getTo_age() {
        return this.to_age;
    }

    public void setPrice(Float price) {
        this.price = price;
    }
    
    public Float getPrice() {
        return this.price;
    }
    
    public void setIsDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }
    
    public boolean getIsDeleted() {
        return this.is_deleted;
    }
    
    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }
    
    public String getLast_timestamp() {
        return this.last_timestamp;
    }
    
    public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public int getCity_id() {
		return city_id;
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
		return new TestPackage();
	}
}
