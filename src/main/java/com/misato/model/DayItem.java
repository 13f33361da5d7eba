/*
 * Plain holder for one day: its name, date strings and time in milliseconds, all in public fields
 * set once by the constructor.
 */
package com.misato.model;

/**
 * One day of the week strip.
 */
public class DayItem {

    public String dayName;
    public String day;
    public String date;
    public String selectedDate;
    public long timeInMillis;

    public DayItem(String dayName, String date, String selectedDate, long timeInMillis) {
        this.dayName = dayName;
        // day gets the same value as dayName; there is no separate argument for it.
        this.day = dayName;
        this.date = date;
        this.selectedDate = selectedDate;
        this.timeInMillis = timeInMillis;
    }
}
