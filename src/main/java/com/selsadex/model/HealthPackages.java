/*
 * Serializable holder for one health test package: id, name, code, an age range, price, city id,
 * description, deleted flag and last timestamp, each with a plain setter and getter.
 */
package com.selsadex.model;

import java.io.Serializable;

public class HealthPackages implements Serializable {
    private int test_package_id;
    private String package_name;
    private String code;
    /**
     * from_age and to_age are stored as given; nothing here checks that from_age is not above
     * to_age.
     */
    private int from_age;
    private int to_age;
    /**
     * price is a boxed Float, so it is null until set, unlike the int fields, which default to 0.
     */
    private Float price;
    /**
     * Its accessors are named setIsDeleted and getIsDeleted rather than after the field, as the
     * other accessors are.
     */
    private boolean is_deleted;
    private int city_id;
    private String last_timestamp;
    private String description;

    public void setTest_package_id(int test_package_id) {
        this.test_package_id = test_package_id;
    }

    public int getTest_package_id() {
        return test_package_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_name() {
        return package_name;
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
        return from_age;
    }

    public void setTo_age(int to_age) {
        this.to_age = to_age;
    }

    public int getTo_age() {
        return to_age;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getPrice() {
        return price;
    }

    public void setIsDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public boolean getIsDeleted() {
        return is_deleted;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public String getLast_timestamp() {
        return last_timestamp;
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
}
