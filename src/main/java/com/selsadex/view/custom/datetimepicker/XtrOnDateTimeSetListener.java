/*
 * Callback that receives the date and time the picker dialog confirms.
 */
package com.selsadex.view.custom.datetimepicker;

import java.util.Date;

public interface XtrOnDateTimeSetListener {
	void DateTimeSet(final Date dateTime);
}
