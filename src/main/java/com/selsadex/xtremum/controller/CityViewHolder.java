/*
 * Caches a city row's label view so recycled rows skip lookups.
 */
package com.selsadex.xtremum.controller;

import android.widget.TextView;

final class CityViewHolder {
	TextView label;
}
