/*
 * Room type converter that stores a Calendar as epoch milliseconds in a Long column and rebuilds
 * it in the device's default time zone on reading.
 */
package uk.obsavik.tomorrow.util;

import androidx.room.TypeConverter;

import java.util.Calendar;

public class CalendarConverter
{
    @TypeConverter
    public static Calendar toCalendar(Long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    @TypeConverter
    public static Long fromCalendar(Calendar calendar) {
        return calendar == null ? null : calendar.getTime().getTime();
    }
}
