/*
 * Names the two transition directions: left-right and up-down.
 */
package com.selsadex.subject;

public enum TransitionAnimation {
    LEFT_RIGHT,
    UP_DOWN
}
