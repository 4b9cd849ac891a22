package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) utilities: number formatting.
 */
public abstract class Utils {

	/**
	 * Rounds half up to digitCount decimals, grouping thousands when separateThousands is set,
	 * with the default locale's separators: (1234.56f, 1, true) gives "1,234.6".
	 */
	public static String formatNumber(float number, int digitCount, boolean separateThousands) {
		DecimalFormat format = new DecimalFormat();
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMinimumFractionDigits(digitCount);
		format.setMaximumFractionDigits(digitCount);
		format.setGroupingUsed(separateThousands);
		// The float's shortest decimal form is rounded, so 2.675f gives "2.68" at two digits.
		if (Float.isNaN(number) || Float.isInfinite(number)) {
			return format.format(number);
		}
		return format.format(new BigDecimal(Float.toString(number)));
	}
}
