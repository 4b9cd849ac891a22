package com.selsadex.controller.network.communication;

import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

/**
 * The Interface RequestCallback used to give callback of network
 * communication.
 */
public interface RequestCallback {

    /**
     * Invoked when a POST request receives response from server.
     *
     * @param item The POST return value as {@code SearchItem}.
     */
    public void onPostSuccess(SearchItem item);


    /**
     * Invoked when a POST request receives response from server.
     *
     * @param item The POST return value as {@code ArrayList<SearchItem>}.
     */
    public void onPostSuccess(ArrayList<SearchItem> item);


    /**
     * Invoked when the server reports a duplicate entry.
     */
    public void onPostSuccessWithDuplicateEntry();


    /**
     * Invoked in case of failure which is reported by the server.
     *
     * @param exp The error reported by the server which is delivered to
     *            the callback object.
     */
    public void onServerError(ServerException exp);

    /**
     * Invoked to report the network state.
     *
     * @param networkState The network state.
     */
    public void handleNetworkState(DeviceUtilities.NETWORK_STATE networkState);

}
