package com.albevia.common.helpers;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.albevia.shared.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Calendar arithmetic on whole date parts. Weeks run Monday to Sunday, quarters are calendar
 * quarters and the financial year runs from 1 July to 30 June.
 */
public class DateHelper {

    public enum DatePartEnum {
        Minute, Hour, Day, Week, Month, Quarter, CalendarYear, FinancialYear
    }

    /**
     * Date texts accepted by isDate/getDate, tried in order; the whole text must match.
     */
    private static final String[] DATE_FORMATS = {"dd/MM/yyyy HH:mm", "dd/MM/yyyy",
            DateFormatHelper.STORAGE_FORMAT, DateFormatHelper.STORAGE_T_FORMAT,
            DateFormatHelper.STORAGE_FORMAT_NO_SECONDS, DateFormatHelper.STORAGE_FORMAT_DATE_ONLY};

    public static Date getStart(DatePartEnum part) {
        return getStart(part, new Date());
    }

    /**
     * The first instant of the part that holds date.
     */
    public static Date getStart(DatePartEnum part, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        if (part == DatePartEnum.Minute) return calendar.getTime();
        calendar.set(Calendar.MINUTE, 0);
        if (part == DatePartEnum.Hour) return calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        switch (part) {
            case Week:
                // Monday is day 0 of the week
                int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                calendar.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
                break;
            case Month:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case Quarter:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) / 3) * 3);
                break;
            case CalendarYear:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case FinancialYear:
                if (calendar.get(Calendar.MONTH) < Calendar.JULY) calendar.add(Calendar.YEAR, -1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Calendar.JULY);
                break;
        }
        return calendar.getTime();
    }

    public static Date getEnd(DatePartEnum part) {
        return getEnd(part, new Date());
    }

    /**
     * The last instant (to the millisecond) of the part that holds date.
     */
    public static Date getEnd(DatePartEnum part, Date date) {
        Date nextStart = add(part, 1, getStart(part, date));
        return new Date(nextStart.getTime() - 1);
    }

    public static Date add(DatePartEnum part, int amount, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (part) {
            case Minute: calendar.add(Calendar.MINUTE, amount); break;
            case Hour: calendar.add(Calendar.HOUR_OF_DAY, amount); break;
            case Day: calendar.add(Calendar.DAY_OF_MONTH, amount); break;
            case Week: calendar.add(Calendar.WEEK_OF_YEAR, amount); break;
            case Month: calendar.add(Calendar.MONTH, amount); break;
            case Quarter: calendar.add(Calendar.MONTH, amount * 3); break;
            default: calendar.add(Calendar.YEAR, amount); break;
        }
        return calendar.getTime();
    }

    /**
     * Today at the given "HH:mm" time, or null if the text is not such a time.
     */
    public static Date getDateTime(String time) {
        Date parsed = DateFormatHelper.getDate(time, DateFormatHelper.TIME_FORMAT_24_HOUR);
        return parsed == null ? null : combineDateAndTime(new Date(), parsed);
    }

    public static boolean isDate(String text) {
        return getDate(text) != null;
    }

    public static Date getDate(String text) {
        if (text == null) return null;
        for (String format : DATE_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(text.trim(), position);
            if (date != null && position.getIndex() == text.trim().length()) return date;
        }
        return null;
    }

    public static int getDayOfWeek() {
        return getDayOfWeek(new Date());
    }

    /**
     * Calendar.SUNDAY to Calendar.SATURDAY.
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Decimal hours as "h:mm", e.g. 2.25 gives "2:15".
     */
    public static String getTimeString(double hours) {
        return String.format("%d:%02d", (int) hours, getRemainingMinutes(hours));
    }

    /**
     * The minutes in the fractional part of hours, e.g. 2.25 gives 15.
     */
    public static int getRemainingMinutes(double hours) {
        return (int) Math.round((hours - (int) hours) * 60);
    }

    public static void setDatePickerDate(DatePicker datePicker, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static void setTimePickerTime(TimePicker timePicker, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * The picker's day at midnight.
     */
    public static Date getDateFromPicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * Today at the picker's time.
     */
    public static Date getTimeFromPicker(TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStart(DatePartEnum.Day));
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        return calendar.getTime();
    }

    public static Date getDateTimeFromPickers(DatePicker datePicker, TimePicker timePicker) {
        return combineDateAndTime(getDateFromPicker(datePicker), getTimeFromPicker(timePicker));
    }

    /**
     * The day of day with the time of day (to the second) of timeSource; day alone if timeSource is null.
     */
    public static Date combineDateAndTime(Date day, Date timeSource) {
        if (timeSource == null) return day;
        Calendar time = Calendar.getInstance();
        time.setTime(timeSource);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStart(DatePartEnum.Day, day));
        calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, time.get(Calendar.SECOND));
        return calendar.getTime();
    }

    /**
     * Adds "label1 cannot be after label2" when both dates are set and date1 is later than date2.
     */
    public static List<String> addDate1CannotBeAfterDate2MessageIfRequired(Context context, List<String> messages,
                                                                           Date date1, String label1,
                                                                           Date date2, String label2) {
        if (date1 != null && date2 != null && date1.after(date2)) {
            messages.add(context.getString(R.string.validation_format_after_end_date, label1, label2));
        }
        return messages;
    }
}
