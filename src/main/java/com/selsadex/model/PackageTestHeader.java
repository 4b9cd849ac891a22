/*
 * Plain holder that pairs a key feature text with its service feature id, the same two fields
 * PackageDetails carries, with no persistence hooks.
 */
package com.selsadex.model;

public class PackageTestHeader {
    private String key_feature;
    private long service_feature_id;

    public void setKey_feature(String key_feature) {
        this.key_feature = key_feature;
    }
    public String getKey_feature() {
        return  key_feature;
    }
    public void setService_feature_id(long service_feature_id) {
        this.service_feature_id = service_feature_id;
    }
    public long getService_feature_id() {
        return service_feature_id;
    }
}
