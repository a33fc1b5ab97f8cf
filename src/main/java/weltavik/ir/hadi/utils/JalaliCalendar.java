/*
 * Builds a date from Jalali year, month and day by turning them into a day count with
 * PersianCalendarMath and setting the PersianDate's time from it. get then reads the Jalali fields
 * back from that PersianDate.
 */
package weltavik.ir.hadi.utils;

import java.util.Calendar;

import weltavik.ir.hadi.utils.persian.PersianCalendarMath;
import weltavik.ir.hadi.utils.persian.PersianDate;

/**
 * A Jalali (Persian) date. The month is zero-based, as in Calendar. A day past the end of its
 * month rolls over into the next month, e.g. 1365, 6, 31 (Mehr has 30 days) reads back as
 * 1365, 7, 1.
 */
public final class JalaliCalendar {

    /**
     * Set only in the constructor and never reassigned in this class, so every get reads the same
     * instant.
     */
    private final PersianDate date = new PersianDate();

    public JalaliCalendar(int year, int month, int day) {
        // Julian day number converted to epoch millis, at noon of that day
        date.setTimeInMillis(PersianCalendarMath.toJulianDay(year, month, day) * 86400000L
                + -210866803200000L + 43200000L);
    }

    /**
     * YEAR, MONTH (zero-based) and DAY_OF_MONTH give the Jalali fields; any other field is read
     * from the underlying Gregorian calendar.
     */
    public int get(int field) {
        // Only these three fields are answered in Jalali terms; a field such as DAY_OF_WEEK falls
        // to the default branch.
        switch (field) {
            case Calendar.YEAR:
                return date.year;
            case Calendar.MONTH:
                return date.month;
            case Calendar.DAY_OF_MONTH:
                return date.day;
            default:
                return date.get(field);
        }
    }
}
