/*
 * Extends GregorianCalendar so that setting the time, the time zone or a field through set also
 * recomputes a Persian year, zero-based month and day in the public fields. Each overriding setter
 * calls the superclass first and then updateFields. updateFields turns the current instant into a
 * day number, finds the Persian year and month by comparing it with
 * PersianCalendarMath.toJulianDay, and stores the result. format renders those fields.
 */
package weltavik.ir.hadi.utils.persian;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class PersianDate extends GregorianCalendar {

    private String separator = "/";

    public int year;
    public int month;
    public int day;

    public PersianDate() {
        super();
        // The setTimeZone override recomputes the fields, so a new instance holds the current date
        // as seen in GMT.
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    private static String padTwoDigits(int num) {
        if (num <= 9) {
            return "0".concat(String.valueOf(num));
        }
        else
            return String.valueOf(num);
    }

    private void updateFields() {
        // Julian day number of the current time
        long julianDay = (long) Math.floor(getTimeInMillis() + 210866803200000L) / 86400000L;

        double daysSinceEpoch = julianDay - PersianCalendarMath.toJulianDay(475L, 0, 1);
        long cycleDay = PersianCalendarMath.floorMod(daysSinceEpoch, 1029983.0);
        long yearInCycle;
        if (cycleDay != 1029982L) {
            double cycleDayValue = cycleDay;
            yearInCycle = (long) Math.floor((cycleDayValue * 2816.0 + 1031337.0) / 1028522.0);
        } else {
            yearInCycle = 2820L;
        }
        long persianYear = (long) Math.floor(daysSinceEpoch / 1029983.0) * 2820L + 474L + yearInCycle;

        // One-based day within the year. The first six months have 31 days and cover days 1 to
        // 186, so later days drop six and are divided by 30. Example: day 187 gives ceil(181/30)-1
        // = 6, the seventh month, and day 31 gives ceil(31/31)-1 = 0.
        long dayOfYear = julianDay + 1L - PersianCalendarMath.toJulianDay(persianYear, 0, 1);
        double dayCount;
        double monthLength;
        if (dayOfYear > 186L) {
            dayCount = dayOfYear - 6L;
            monthLength = 30.0;
        } else {
            dayCount = dayOfYear;
            monthLength = 31.0;
        }
        int monthOfYear = (int) (Math.ceil(dayCount / monthLength) - 1.0);

        // Packs year, month and day into one value before splitting it into the fields
        long element = persianYear << 16 | monthOfYear << 8
                | (int) (julianDay - (PersianCalendarMath.toJulianDay(persianYear, monthOfYear, 1) - 1L));
        long packedYear = element >> 16;
        int packedMonth = (int) (0xff00L & element) >> 8;
        int packedDay = (int) (element & 0xffL);

        // Years at or below zero are shifted down by one, so no year zero is produced.
        this.year = (int) (packedYear <= 0L ? packedYear - 1L : packedYear);
        this.month = packedMonth;
        this.day = packedDay;
    }

    /**
     * Formats this date to a date string in yyyy/mm/dd format.
     */
    public final String format() {
        // The month field is zero-based, so one is added. Year 1402, month 0, day 5 yields
        // 1402/01/05.
        return padTwoDigits(year) + separator + padTwoDigits(month + 1) + separator + padTwoDigits(day);
    }

    @Override
    public final boolean equals(Object object) {
        // Only the superclass state is compared; the Persian fields and the separator take no part
        // in equality.
        return super.equals(object);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final void set(int field, int value) {
        super.set(field, value);
        updateFields();
    }


    @Override
    public final void setTimeInMillis(long time) {
        super.setTimeInMillis(time);
        updateFields();
    }

    @Override
    public final void setTimeZone(TimeZone timezone) {
        super.setTimeZone(timezone);
        updateFields();
    }

    @Override
    public final String toString() {
        String date = super.toString();
        return  date.substring(0, date.length() - 1)+",PersianDate="+format()+"]";
    }
}
