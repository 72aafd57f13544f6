/*
 * Stand-in for the wheel picker's DateEntity (com.github.gzuliyujiang.wheelpicker, which no registry
 * here serves): a day, its month 1-based.
 */
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

public class DateEntity {

    private final int year;
    private final int month;
    private final int day;

    private DateEntity(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static DateEntity today() {
        return new DateEntity(Calendar.getInstance());
    }

    public static DateEntity target(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new DateEntity(calendar);
    }

    /** Today, the given number of years on. */
    public static DateEntity yearOnFuture(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return new DateEntity(calendar);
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

    /** The start of the day, local time. */
    public long toTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
