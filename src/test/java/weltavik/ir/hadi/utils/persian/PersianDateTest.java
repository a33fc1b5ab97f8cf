/*
 * Checks PersianDate.format on three fixed instants at UTC midnight: Nowruz 1400, the day before
 * it (the 30th of the last month, which only a leap year has), and one in the sixth month.
 */
package weltavik.ir.hadi.utils.persian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianDateTest {

    /** The birthday greeting and the profile form rest on the Gregorian to Persian conversion. */
    @Test
    public void convertsGregorianDatesAcrossTheNewYear() {
        PersianDate date = new PersianDate();
        date.setTimeInMillis(1616284800000L); // 2021-03-21, Nowruz
        assertEquals("1400/01/01", date.format());
        date.setTimeInMillis(1616198400000L); // 2021-03-20, the last day of 1399, a leap year
        assertEquals("1399/12/30", date.format());
        date.setTimeInMillis(1632009600000L); // 2021-09-19, the first 30-day month
        assertEquals("1400/06/28", date.format());
    }
}
