/*
 * Converts between Date and an epoch-millisecond Long for Room, passing null through both ways so
 * a missing date stays a NULL column.
 */
package de.fennovia.sportstimerforwearos.databases;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores dates as milliseconds since the epoch.
 */
public class BatteryStatConverters {

    @TypeConverter
    public static Long dateToLong(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date dateFromLong(Long time) {
        return time == null ? null : new Date(time);
    }
}
