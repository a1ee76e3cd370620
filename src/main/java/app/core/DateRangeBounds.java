/*
 * Holds a nullable selected date. Loading the class computes truncated times for year 1900 month 0
 * and year 2100 month 11.
 */
package app.core;

import java.util.Calendar;

public final class DateRangeBounds {
    public static final int DEFAULT_INDEX = 0;
    public Long selectedDate;

    static {
        CalendarMonth fromYearMonth = CalendarMonth.of(1900, 0);
        Calendar calendar = CalendarUtils.newCalendar(null);
        calendar.setTimeInMillis(fromYearMonth.timeInMillis);
        // The result is discarded; only the calls themselves run.
        CalendarUtils.truncate(calendar).getTimeInMillis();
        CalendarMonth fromYearMonth2 = CalendarMonth.of(2100, 11);
        Calendar calendar2 = CalendarUtils.newCalendar(null);
        calendar2.setTimeInMillis(fromYearMonth2.timeInMillis);
        CalendarUtils.truncate(calendar2).getTimeInMillis();
    }
}
