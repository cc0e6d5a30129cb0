/*
 * Checks that DateTypeConverter turns a Date into its epoch milliseconds as a Long and back into
 * an equal Date, and that null stays null in both directions.
 */
package ie.telsario.android.persistence.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTypeConverterTest {

    @Test
    public void aDateIsStoredAsEpochMillisAndReadBackWhileNullStaysNull() {
        // The value ends in 123 ms, so a conversion that dropped to whole seconds would fail.
        Date date = new Date(1_521_028_800_123L);
        assertEquals(Long.valueOf(1_521_028_800_123L), DateTypeConverter.dateToTimestamp(date));
        assertEquals(date, DateTypeConverter.fromTimestamp(DateTypeConverter.dateToTimestamp(date)));
        assertNull(DateTypeConverter.dateToTimestamp(null));
        assertNull(DateTypeConverter.fromTimestamp(null));
    }
}
