/*
 * Formats dates as dd-MM-yyyy and times as 24-hour HH:mm in the default time zone, creating a new
 * SimpleDateFormat on each call.
 */
package com.jalvovex.remote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DateFormatter implements ReportDateFormat {
    @Override
    public String formatDate(Date when) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(when);
    }
    @Override
    public String formatTime(Date when) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(when);
    }
}
