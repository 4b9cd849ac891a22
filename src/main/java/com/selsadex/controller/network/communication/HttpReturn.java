package com.selsadex.controller.network.communication;

import com.selsadex.utils.DeviceUtilities;

/**
 * The Class HttpReturn holds the response body from the server together
 * with the NETWORK_STATE of the request.
 */
public class HttpReturn {

    /**
     * The response body from the server.
     */
    public String body = null;

    /**
     * Represents the state of the network connection between the device and
     * the server.
     */

    public DeviceUtilities.NETWORK_STATE networkState;

    /**
     * Both values are stored as given; body may be null.
     */
    public HttpReturn(String body,
                      DeviceUtilities.NETWORK_STATE networkState) {
        this.body = body;
        this.networkState = networkState;
    }
}
