package com.selsadex.xtremum.controller;

import com.selsadex.model.FacebookFeed;

import java.util.ArrayList;

/**
 * Receives the shared list on the UI thread after the feed load finishes.
 */
public interface OnFacebookFeedLoadListener {
    void onFacebookFeedLoad(ArrayList<FacebookFeed> feeds);
}
