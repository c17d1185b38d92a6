package com.torlarel.mychat.support;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * Room type converters: a Date is stored as its milliseconds, and null stays null.
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
