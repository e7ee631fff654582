/*
 * Provides the adddays function for the expression parser. The first argument is read as a date
 * and the second as a whole number of days, and the shifted date comes back in single quotes in
 * the storage format. Any exception during parsing or arithmetic is logged, and the string null is
 * returned instead.
 */
package com.albevia.expressionparser.expressions;

import android.util.Log;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddDaysFunctionExpression extends FunctionExpression {

    private static final String TAG = "AddDaysFunctionExpression";

    private static AddDaysFunctionExpression instance;

    public static AddDaysFunctionExpression getInstance(){
        if(instance == null){
            instance = new AddDaysFunctionExpression();
        }
        return instance;
    }

    @Override
    public String getResult(List<String> parameters) {
        String result = NULL_RESULT;
        if (parameters.size() != getParameterCount()) {
            return result;
        }

        String parameter1 = parameters.get(0);
        String parameter2 = parameters.get(1);

        try{
            // Quoted literals arrive with their quotes, so the quotes are stripped before parsing.
            // The storage format is tried first, then three fixed patterns in turn until one
            // parses.
            parameter1 = parameter1.replace("'", "");
            Date date = DateFormatHelper.getStorageDate(parameter1);
            if(date == null){
                date = DateFormatHelper.getDate(parameter1, "yyyy-MM-dd HH:mm:ss");
            }
            if(date == null){
                date = DateFormatHelper.getDate(parameter1, "yyyy-MM-dd");
            }
            if(date == null){
                date = DateFormatHelper.getDate(parameter1, "dd/MM/yyyy");
            }
            // Only whole numbers parse here: a count of -3 moves back three days, while 1.5 falls
            // into the catch.
            int days = Integer.valueOf(parameter2);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, days);
            date = cal.getTime();

            date = DateHelper.getStart(DateHelper.DatePartEnum.Day, date);
            result = String.format("'%s'", DateFormatHelper.formatStorageDate(date));
        }catch(Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    @Override
    public String getFunctionName() {
        return "adddays";
    }

    @Override
    public int getParameterCount() {
        return 2;
    }
}
