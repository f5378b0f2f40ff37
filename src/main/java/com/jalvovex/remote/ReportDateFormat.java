/*
 * Declares two conversions of a Date, one into date text and one into time text.
 */
package com.jalvovex.remote;

import java.util.Date;

interface ReportDateFormat {
	String formatDate(Date date);

	String formatTime(Date date);
}
