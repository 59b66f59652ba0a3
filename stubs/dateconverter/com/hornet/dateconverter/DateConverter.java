/*
 * Stand-in for the unserved com.hornet.dateconverter library (see README): converts between the
 * Gregorian and the Nepali Bikram Sambat (BS) calendars, BS 2075 to 2090, from a table of BS
 * month lengths. Months in a returned Model count from 0.
 */
package com.hornet.dateconverter;

import java.util.Calendar;
import java.util.TimeZone;

public class DateConverter {
    static final int FIRST_YEAR = 2075;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** 1 Baisakh 2075 fell on 14 April 2018. */
    private static final long FIRST_DAY = utcDay(2018, Calendar.APRIL, 14);
    private static final int[][] MONTH_DAYS = {
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2075
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30},
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31},
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2080
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31},
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 31, 32, 31, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 31, 32, 31, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 32, 31, 32, 30, 31, 30, 30, 29, 30, 30, 30}, // 2085
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 31, 32, 31, 31, 31, 30, 30, 29, 30, 30, 30},
            {30, 31, 32, 32, 30, 31, 30, 30, 29, 30, 30, 30},
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30},
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30}, // 2090
    };

    /** The BS date of the calendar's day. */
    public Model getNepaliDate(Calendar calendar) {
        long days = utcDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) - FIRST_DAY;
        // Days before 1 Baisakh 2075 throw in this stub, while the library's own converter also
        // handles earlier BS years.
        if (days < 0)
            throw new IllegalArgumentException("Date before 1 Baisakh " + FIRST_YEAR);
        int year = FIRST_YEAR, month = 0;
        while (days >= daysInMonth(year, month)) {
            days -= daysInMonth(year, month);
            if (++month == 12) {
                month = 0;
                year++;
            }
        }
        return new Model(year, month, (int) days + 1);
    }

    /** The Gregorian date of a BS date whose month counts from 1. */
    public Model getEnglishDate(int year, int month, int day) {
        long days = day - 1;
        for (int y = FIRST_YEAR; y <= year; y++)
            for (int m = 0; m < (y < year ? 12 : month - 1); m++)
                days += daysInMonth(y, m);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis((FIRST_DAY + days) * DAY_MILLIS);
        return new Model(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The length of a BS month counted from 0. */
    static int daysInMonth(int year, int month) {
        if (year < FIRST_YEAR || year > lastYear())
            throw new IllegalArgumentException("BS year " + year + " is outside " + FIRST_YEAR + " to " + lastYear());
        return MONTH_DAYS[year - FIRST_YEAR][month];
    }

    static int lastYear() {
        return FIRST_YEAR + MONTH_DAYS.length - 1;
    }

    private static long utcDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis() / DAY_MILLIS;
    }
}
