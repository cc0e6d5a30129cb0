package ie.telsario.android.persistence.database;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Lets Room store {@link Date} values as epoch milliseconds in an INTEGER column. A null value
 * stays null in both directions.
 */
public class DateTypeConverter {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
