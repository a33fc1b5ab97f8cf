package weltavik.ir.hadi.utils.persian;

public final class PersianCalendarMath {

    /**
     * Returns mod(x, y), always a value in [0,y[
     * @param x value
     * @param y modulus
     * @return mod(x, y), always a value in [0,y[
     */
    public static long floorMod(double x, double y) {
        // Result is truncated to long. Example: floorMod(-1, 2820) = 2819, not -1.
        return (long) (x - y * Math.floor(x / y));
    }

    /**
     * Julian day number of the given Persian date; the month is zero-based.
     */
    public static long toJulianDay(long year, int month, int day) {
        int m;
        long j;
        double yearsSinceEpoch = year - 474L;
        // Years are reduced into a 2820-year cycle. Whole cycles are added back below at 1029983
        // days each.
        long daysBeforeYear = (floorMod(yearsSinceEpoch, 2820.0) + 474L - 1L) * 365L;
        double leapDays = (floorMod(yearsSinceEpoch, 2820.0) + 474L) * 682L - 110L;
        j = daysBeforeYear + (long) Math.floor(leapDays / 2816.0) + 1948320L;
        j += (long) Math.floor(yearsSinceEpoch / 2820.0) * 1029983L;

        // Months 0..6 are 31 days and the rest are 30. Example: month 7 gives 6*31 + 30 = 216 =
        // 7*30 + 6.
        m = month < 7 ? month * 31 : month * 30 + 6; //Days up to previous month

        j += m;     //Add days
        j += day;   //Add days
        return j;
    }

}
