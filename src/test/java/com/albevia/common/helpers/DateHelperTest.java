/*
 * Pins DateHelper.getStart and getEnd for each period kind by formatting both results with one
 * pattern and comparing text. Ends are checked to the second, so each period closes at 23:59:59 of
 * its last day.
 */
package com.albevia.common.helpers;

import static org.junit.Assert.assertEquals;

import com.albevia.common.helpers.DateHelper.DatePartEnum;

import org.junit.Test;

import java.util.Date;

/**
 * The period starts and ends that the filter tokens and validations rest on.
 */
public class DateHelperTest {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Date date(String text) {
        return DateFormatHelper.getDate(text, FORMAT);
    }

    /**
     * The day is parsed separately for start and end, so the two calls get their own Date objects
     * and cannot affect each other through mutation.
     */
    private static void assertPeriod(DatePartEnum part, String day, String start, String end) {
        assertEquals(start, DateFormatHelper.formatDate(DateHelper.getStart(part, date(day)), FORMAT));
        assertEquals(end, DateFormatHelper.formatDate(DateHelper.getEnd(part, date(day)), FORMAT));
    }

    @Test
    public void financialYearRunsFromFirstJuly() {
        // February 2024 falls in the year that began 1 July 2023; 1 July itself opens a new year,
        // so the boundary day belongs to the later one.
        assertPeriod(DatePartEnum.FinancialYear, "2024-02-10 13:45:10", "2023-07-01 00:00:00", "2024-06-30 23:59:59");
        assertPeriod(DatePartEnum.FinancialYear, "2024-07-01 00:00:00", "2024-07-01 00:00:00", "2025-06-30 23:59:59");
    }

    @Test
    public void quarterIsCalendarQuarter() {
        assertPeriod(DatePartEnum.Quarter, "2024-05-15 08:00:00", "2024-04-01 00:00:00", "2024-06-30 23:59:59");
        // The last second of the year stays in the fourth quarter, so the end is inclusive at
        // 23:59:59.
        assertPeriod(DatePartEnum.Quarter, "2024-12-31 23:59:59", "2024-10-01 00:00:00", "2024-12-31 23:59:59");
    }

    @Test
    public void weekRunsMondayToSunday() {
        // Wednesday 10 July 2024, and Sunday 14 July which closes the same week
        assertPeriod(DatePartEnum.Week, "2024-07-10 12:00:00", "2024-07-08 00:00:00", "2024-07-14 23:59:59");
        assertPeriod(DatePartEnum.Week, "2024-07-14 18:30:00", "2024-07-08 00:00:00", "2024-07-14 23:59:59");
    }

    @Test
    public void dayMonthAndCalendarYear() {
        // 29 February 2024 covers the leap day: as a day it is its own period, and as the month's
        // end it closes February.
        assertPeriod(DatePartEnum.Day, "2024-02-29 13:45:10", "2024-02-29 00:00:00", "2024-02-29 23:59:59");
        assertPeriod(DatePartEnum.Month, "2024-02-10 13:45:10", "2024-02-01 00:00:00", "2024-02-29 23:59:59");
        assertPeriod(DatePartEnum.CalendarYear, "2024-02-10 13:45:10", "2024-01-01 00:00:00", "2024-12-31 23:59:59");
    }
}
