/*
 * Callback taking a list of any element type through notify(List).
 */
package com.selsadex.observer;

import java.util.List;

public interface XtrSearchNotifier {

    void notify(List<?> o);
}
