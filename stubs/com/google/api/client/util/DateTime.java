/*
 * Stand-in for com.google.api.client.util.DateTime of the Google API client (the Google Drive
 * service can't be had here; see com.google.api.services.drive.Drive). Only the members the program
 * calls: a point in time in milliseconds, printed as RFC 3339 in UTC like the real class.
 */
package com.google.api.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTime {
    private final long value;

    public DateTime(long value) {
        this.value = value;
    }

    public DateTime(Date date) {
        this(date.getTime());
    }

    public long getValue() {
        return value;
    }

    public String toStringRfc3339() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(value));
    }

    @Override
    public String toString() {
        return toStringRfc3339();
    }
}
