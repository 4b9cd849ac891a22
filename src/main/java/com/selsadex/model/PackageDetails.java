/*
 * Plain serializable holder for one service feature at a location: service id and name,
 * description, url, key feature text, the feature's own id, a parent feature id and a sequence
 * number. It does not extend XtrSQLWrapper, so it has no key, field-list or query hooks and is
 * filled only through its setters. Long fields read as 0 until set, and strings read as null.
 */
package com.selsadex.model;

import java.io.Serializable;

public class PackageDetails implements Serializable {
    private long location_id;
    private long service_id;
    private String service_name;
    private String description;
    private String url;
    private String key_feature;
    /**
     * Holds another feature's service_feature_id value, or 0 if none was set; nothing in this
     * class checks that such a feature exists.
     */
    private long parent_service_feature_id;
    /**
     * Stored exactly as given; this class applies no ordering by it.
     */
    private long sequence_number;
    private long service_feature_id;


    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }
    public long  getLocation_id() {
        return location_id;
    }
    public void setService_id(long service_id) {
        this.service_id = service_id;
    }
    public long  getService_id() {
        return service_id;
    }
    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
    public String getService_name() {
        return  service_name;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
    public void setKey_feature(String key_feature) {
        this.key_feature = key_feature;
    }
    public String getKey_feature() {
        return key_feature;
    }
    public long getParent_service_feature_id() {
        return  parent_service_feature_id;
    }
    public void setParent_service_feature_id(long parent_service_feature_id) {
        this.parent_service_feature_id = parent_service_feature_id;
    }
    public long getSequence_number() {
        return sequence_number;
    }
    public void setSequence_number(long sequence_number) {
        this.sequence_number = sequence_number;
    }
    public void setService_feature_id(long service_feature_id) {
        this.service_feature_id = service_feature_id;
    }
    public long getService_feature_id() {
        return  service_feature_id;
    }
}
