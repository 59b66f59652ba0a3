/*
 * Stand-in for the unserved com.hornet.dateconverter library (see README): a date as year, month
 * counted from 0, and day of month.
 */
package com.hornet.dateconverter;

public class Model {
    private final int year;
    private final int month;
    private final int day;

    public Model(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
