/*
 * Converts Persian calendar dates to yyyy-MM-dd Gregorian strings, checks birthdays and parses
 * such strings. toGregorianDateString works through PersianDate and PersianCalendarMath and
 * formats with the shared dateFormat. isBirthdayToday parses with the same dateFormat, so both
 * follow the device's default time zone. parseUtcDate instead builds its own UTC formatter.
 */
package weltavik.ir.hadi.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import weltavik.ir.hadi.utils.persian.PersianCalendarMath;
import weltavik.ir.hadi.utils.persian.PersianDate;

public final class DateUtils {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Only the date part comes from the arguments; the time of day is kept from the new
     * PersianDate until the hour is forced to 14.
     */
    public static String toGregorianDateString(int year, int monthOfYear, int dayOfMonth){

        PersianDate pDate = new PersianDate();

        pDate.year = year;
        pDate.month = monthOfYear;
        pDate.day = dayOfMonth;

        // Julian day number converted to epoch millis, keeping the current time of day
        pDate.setTimeInMillis(PersianCalendarMath.toJulianDay(pDate.year > 0 ? pDate.year : pDate.year + 1, pDate.month - 1, pDate.day) * 86400000L
                + -210866803200000L + PersianCalendarMath.floorMod(pDate.getTimeInMillis() - -210866803200000L, 8.64E07));

        pDate.set(Calendar.HOUR_OF_DAY,14);

        new StringBuilder("convertPersianDateStrToChrstin: christian date ").append(pDate.getTime().toString());

        new StringBuilder("convertPersianDateStrToChrstin: persian date ").append(pDate.format());

        return dateFormat.format(pDate.getTime());
    }

    /**
     * Only month and day are compared, so the birth year is ignored; a string that does not parse
     * returns false instead of throwing.
     */
    public static boolean isBirthdayToday( String birthdate){

        Calendar todaysDate = Calendar.getInstance();

        Calendar date = Calendar.getInstance();
        try {
            //Setting date variable.
            date.setTime(dateFormat.parse(birthdate));

            date.set(Calendar.HOUR_OF_DAY,16);

            new StringBuilder("isTodayBirthDate: paresed date ").append(dateFormat.parse(birthdate));

            new StringBuilder("isTodayBirthDate: birth date time ").append(date.getTime().toString());
            new StringBuilder("isTodayBirthDate: today date time ").append(todaysDate.getTime().toString());

            if(date.get(Calendar.MONTH)==todaysDate.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH)==todaysDate.get(Calendar.DAY_OF_MONTH)){
                //person(s) with Birthday's on current date
                return true;
            }

        } catch (ParseException e) {
        }

        return false;
    }


    /**
     * Each call makes its own formatter set to UTC, so a valid string yields midnight UTC of that
     * day; a string that does not parse gives the current time, not null.
     */
    public static Date parseUtcDate(String date){

        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            return format.parse(date);

        } catch (ParseException e) {

            return Calendar.getInstance().getTime();
        }

    }

}
