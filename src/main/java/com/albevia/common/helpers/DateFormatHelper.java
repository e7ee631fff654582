/*
 * Date pattern constants plus helpers that convert between Date and strings in storage,
 * web-service and display forms, and build SQLite strftime expressions. Each conversion creates
 * its own SimpleDateFormat with the default locale and time zone. Parse failures come back as null
 * rather than exceptions. getStorageDate and getDate are the parsing paths the string-reformatting
 * helpers build on.
 */
package com.albevia.common.helpers;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatHelper {
	public static final String WEB_SERVICE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	public static final String STORAGE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String FULL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String STORAGE_T_FORMAT_NO_QUOTES = "yyyy-MM-ddTHH:mm:ss";
	public static final String STORAGE_T_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public static final String STORAGE_FORMAT_NO_SECONDS = "yyyy-MM-dd HH:mm";
	/**
	 * The trailing 00 is not a pattern letter, so output always shows zero seconds whatever the
	 * real value.
	 */
	public static final String STORAGE_FORMAT_ZERO_SECONDS = "yyyy-MM-dd HH:mm:00";
	/**
	 * Only the date part is formatted; the time is written literally as 00:00.
	 */
	public static final String STORAGE_ZERO_TIME_FORMAT = "yyyy-MM-dd 00:00";
	public static final String STORAGE_FORMAT_DATE_ONLY = "yyyy-MM-dd";
	
	public static final String DISPLAY_DIFFERENT_YEAR_FORMAT = "d-MMM-yy";
	public static final String DISPLAY_SAME_YEAR_FORMAT = "d-MMM";
	public static final String DISPLAY_SAME_DAY_FORMAT = "h:mm aa";
	
	public static final String DISPLAY_DATE_FULL_TIME_FORMAT = "d-MMM h:mm:ss aa";
	public static final String DISPLAY_FULL_DATE_FORMAT = "dd MMMM, yyyy";
	public static final String DISPLAY_FULL_TIME_FORMAT = "h:mm aa";
	public static final String DISPLAY_FULL_TIME_SECONDS_FORMAT = "h:mm:ss aa";
	public static final String DISPLAY_ABBREVIATED_MONTH_DATE_FORMAT = "dd MMM, yyyy";
	public static final String DISPLAY_DATETIMESTAMP_FORMAT = "MMMM d, yyyy h:mm aa";
	public static final String DISPLAY_MMM_D_FORMAT = "MMM d";
	public static final String DISPLAY_FULL_DATE_TIME_FORMAT = "dd MMMM, yyyy h:mm aa";
    public static final String DISPLAY_DDMMYYYY_FORMAT = "dd/MM/yyyy";

    public static final String DISPLAY_SHORT_DATE_TIME_FORMAT = "dd/MM/yyyy";

	public static final String TIME_FORMAT_24_HOUR = "HH:mm";
	
	public static final String FILENAME_SAFE_DATE_TIME_FORMAT = "yyyy-MM-dd-HH-mm";

	public static final String getSqliteDateExpression(String columnName) {
		// The SQLite codes are passed as an argument so String.format does not try to read %d, %m
		// or %Y; column due gives strftime('%d/%m/%Y', due).
		return String.format("strftime('%s', %s)", "%d/%m/%Y", columnName);
	}

	public static final Date getStorageDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}

		// work out if the date string is T or not
		if (date.contains("T")) {
			return getDate(date, STORAGE_T_FORMAT);
		} else {
			Date result = getDate(date, DateFormatHelper.STORAGE_FORMAT);
			if (result == null) {
				// A string carrying only hours and minutes fails the seconds pattern, so it is
				// retried without seconds.
				result = getDate(date, DateFormatHelper.STORAGE_FORMAT_NO_SECONDS);
			}

			return result;
		}
	}
	
	public static final String getStorageDateString() {
		return getStorageDateString(false);
	}

	public static final String getStorageDateString(boolean zeroTime) {
		if (zeroTime) {
			return formatDate(new Date(), STORAGE_ZERO_TIME_FORMAT);
		}
	
		return formatDate(new Date(), STORAGE_FORMAT);
	}
	
	public static final String getStorageDateString(Date date) {
		return formatDate(date, STORAGE_FORMAT);
	}
	
	public static final String formatStorageDate(Date date) {
		return formatStorageDate(date, false);
	}
	
	/**
	 * isTFormat switches to the pattern with a literal T between date and time; otherwise a space
	 * separates them.
	 */
	public static final String formatStorageDate(Date date, boolean isTFormat) {
    	if (date == null) {
    		return null;
    	}

        String format = STORAGE_FORMAT;
        if (isTFormat == true) {
        	format = STORAGE_T_FORMAT;
        }
        
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        
        return dateFormat.format(date);
	}
	
	public static final String formatWebServiceDate(Date date) {
    	if (date == null) {
    		return null;
    	}
    	
        SimpleDateFormat dateFormat = new SimpleDateFormat(WEB_SERVICE_FORMAT);
        
        return dateFormat.format(date);
	}
	
	/**
	 * Returns null when the text does not match the pattern, instead of throwing.
	 */
	public static final Date getDate(String date, String formatString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		try {
			Date newDate = dateFormat.parse(date);
			return newDate;
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Reads the string with getStorageDate's pattern choice and reformats it, giving null for
	 * empty or unparsable input.
	 */
	public static final String formatStorageDateString(String dateString, String formatString) {
		
		if (TextUtils.isEmpty(dateString)) {
			return null;
		}
		
		Date date = getStorageDate(dateString);
		if (date == null) {
			return null;
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		return dateFormat.format(date);
	}
	
	public static final String formatDate(Date date, String format) {
		
		if (date == null) {
			return null;
		}
				
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}
	
	public static final String formatDateString(String dateString, String currentFormatString, String formatString) {
		if (dateString == null) {
			return null;
		}
				
		// If parsing fails, getDate yields null and formatDate passes that null back.
		Date date = getDate(dateString, currentFormatString);
		return formatDate(date, formatString);
	}
	
	/**
	 * Builds the Date in the default time zone with seconds at zero; for example, year 2000 and
	 * month 1 are passed on as 100 and 0.
	 */
	public static final Date getDate(int year, int month, int day, int hours, int minutes) {
		// Date counts years from 1900, so the year value is given as year - 1900
		// January is zero, so the month value will be the month - 1
		Date newDate = new Date(year-1900, month-1, day, hours, minutes);
		
		return newDate;
	}

	/**
	 * Same expression shape as getSqliteDateExpression, but with a caller-chosen strftime pattern.
	 */
	public static String formatSqliteString(String columnName, String formatString) {
		// The column name is unquoted, so SQLite treats it as a column reference.
		return String.format("strftime('%s', %s)", formatString, columnName);
	}
}
