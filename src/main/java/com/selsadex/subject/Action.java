/*
 * Action codes passed to observer callbacks. statusCode lives on the enum constant itself, so a
 * value set on SUCCESS is seen by every holder of SUCCESS.
 */
package com.selsadex.subject;

public enum Action {

    GET,
    ADD,
    UPDATE,
    DELETE,
    DUPLICATE,
    SUCCESS,
    ERROR,
    IN,
    OUT,
    SUBLABTEST,
    OBJECT_ATTACHMENT_UPLOAD,
    OBJECT_ATTACHMENT_GET,
    ADD_MEMBER_USING_MRN,
    CANCEL;

    private String statusCode;

    public final String getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
