/*
 * Two-value flag telling an idle state apart from data loading.
 */
package com.selsadex.subject;

public enum State {
    IDLE,
    DATA_LOADING
}
