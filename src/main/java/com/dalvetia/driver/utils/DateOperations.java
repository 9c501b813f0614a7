package com.dalvetia.driver.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times as the server writes them: "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class DateOperations {

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public String getSixtySecAfterCurrentTime() {
        return utcFormat().format(new Date(System.currentTimeMillis() + 60000));
    }

    /** The given UTC time plus 60 seconds; the input itself where it does not parse. */
    public String getSixtySecAfterStartTime(String startTime) {
        try {
            return utcFormat().format(new Date(utcFormat().parse(startTime).getTime() + 60000));
        } catch (Exception e) {
            e.printStackTrace();
            return startTime;
        }
    }
}
