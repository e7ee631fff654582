/*
 * Implements the two-argument left function. It returns the first n characters of a string
 * argument in single quotes, or null when the count does not parse as a whole number.
 */
package com.albevia.expressionparser.expressions;

import android.util.Log;

import java.util.List;

public class LeftFunctionExpression extends FunctionExpression {

    private static final String TAG = "LeftFunctionExpression";

    private static LeftFunctionExpression instance;

    public static LeftFunctionExpression getInstance(){
        if(instance == null){
            instance = new LeftFunctionExpression();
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

            parameter1 = parameter1.replace("'", "");
            int length = Integer.valueOf(parameter2);
            // Clamps the count to the string's length: with 'hello', a count of 3 gives 'hel', 10
            // gives 'hello' and -2 gives ''.
            length = Math.max(0, Math.min(parameter1.length(), length));
            result = String.format("'%s'", parameter1.substring(0, length));

        }catch(Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    @Override
    public String getFunctionName() {
        return "left";
    }

    @Override
    public int getParameterCount() {
        return 2;
    }
}
