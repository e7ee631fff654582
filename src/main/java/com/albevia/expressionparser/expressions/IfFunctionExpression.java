/*
 * Implements the three-argument if function. getResult evaluates the condition and both branches
 * through fresh Expression instances. It returns the second argument when the condition holds and
 * the third otherwise. The string null counts as false, a numeric condition counts as true when
 * nonzero, and any other condition is decided by evaluateCondition, which compares two numbers or
 * two quoted strings.
 */
package com.albevia.expressionparser.expressions;

import com.albevia.common.helpers.NumberHelper;

import java.util.List;
import java.util.regex.Matcher;

public class IfFunctionExpression extends FunctionExpression {

    private static IfFunctionExpression instance;

    public IfFunctionExpression() {

    }

    public static IfFunctionExpression getInstance(){
        if(instance == null){
            instance = new IfFunctionExpression();
        }
        return instance;
    }

    @Override
    public String getResult(List<String> parameters) {
        if (parameters.size() != getParameterCount())
        {
            return NULL_RESULT;
        }

        Expression expressionParser = new Expression();
        String condition = expressionParser.evaluate(parameters.get(0));

        // Both branches are evaluated before the condition is tested, whichever one ends up
        // returned.
        String result1Value = expressionParser.evaluate(parameters.get(1));
        String result2Value = expressionParser.evaluate(parameters.get(2));

        // Defaults to the third argument, so any condition not shown to hold selects it.
        String result = result2Value;

        boolean evaluatedTo1 = false;

        // The word null in any case, as returned by a function that failed, counts as false.
        if (condition.equalsIgnoreCase(Expression.PATTERN_NULL))
        {
            evaluatedTo1 = false;
        }
        else if (NumberHelper.isNumeric(condition))
        {
            // Numeric conditions are true when nonzero: 0.0000 picks the third argument and -2.5
            // picks the second.
            evaluatedTo1 = !(Double.valueOf(condition) == 0);
        }
        else
        {
            evaluatedTo1 = evaluateCondition(condition);
        }

        if (evaluatedTo1)
        {
            result = result1Value;
        }

        return result;
    }

    public boolean evaluateCondition(String expression)
    {
        // Numbers may be negative or carry a +. Single-character operators are tried first, and
        // since each pattern must match the whole text, 1<=2 fails the first set and is caught by
        // the second.
        String[] operationSet = new String[] {
                "\\s*(-\\d*\\.?\\d+|\\+?\\s*\\d*\\.?\\d+)\\s*(=|<|>)\\s*(-\\d*\\.?\\d+|\\+?\\s*\\d*\\.?\\d+)\\s*",
                "\\s*(-\\d*\\.?\\d+|\\+?\\s*\\d*\\.?\\d+)\\s*(<>|<=|>=)\\s*(-\\d*\\.?\\d+|\\+?\\s*\\d*\\.?\\d+)\\s*" };
        boolean result = false;
        boolean matchFound = false;
        for (String pattern : operationSet)
        {
            Matcher matcher = getMatcher(pattern, expression);
            if (matcher.matches())
            {
                String leftMatch = matcher.group(1);
                String operation = matcher.group(2);
                String rightMatch = matcher.group(3);
                Double leftval = Double.valueOf(leftMatch);
                Double rightval = Double.valueOf(rightMatch);

                if (operation.equals(">"))
                {
                    result = leftval > rightval;
                }
                else if (operation.equals("<"))
                {
                    result = leftval < rightval;
                }
                else if (operation.equals("="))
                {
                    result = leftval.equals(rightval);
                }
                else if (operation.equals("<>"))
                {
                    result = !leftval.equals(rightval);
                }
                else if (operation.equals("<="))
                {
                    result = leftval <= rightval;
                }
                else if (operation.equals(">="))
                {
                    result = leftval >= rightval;
                }
                // The loop stops at the first pattern that matches, and a numeric match skips the
                // string patterns.
                matchFound = true;
                break;
            }
        }

        if (!matchFound)
        {
            // String comparison is lexical and case-insensitive, with quotes included: 'b' > 'A'
            // holds because 'b' sorts after 'a'.
            String[] gOperationSet = new String[] { "\\s*('[^']*')\\s*(=|<|>)\\s*('[^']*')\\s*",
                    "\\s*('[^']*')\\s*(<>|<=|>=)\\s*('[^']*')\\s*" };
            for (String pattern : gOperationSet)
            {
                Matcher matcher = getMatcher(pattern, expression);
                if (matcher.matches())
                {
                    String leftMatch = matcher.group(1);
                    String operation = matcher.group(2);
                    String rightMatch = matcher.group(3);

                    int comp = leftMatch.toLowerCase().compareTo(rightMatch.toLowerCase());

                    if (operation.equals(">"))
                    {
                        result = comp > 0;
                    }
                    else if (operation.equals("<"))
                    {
                        result = comp < 0;
                    }
                    else if (operation.equals("="))
                    {
                        result = comp == 0;
                    }
                    else if (operation.equals("<>"))
                    {
                        result = comp != 0;
                    }
                    else if (operation.equals("<="))
                    {
                        result = comp <= 0;
                    }
                    else if (operation.equals(">="))
                    {
                        result = comp >= 0;
                    }
                    break;
                }
            }
        }
        // Text that matches neither a numeric nor a string comparison, such as a bare word, yields
        // false.
        return result;
    }

    @Override
    public String getFunctionName() {
        return "if";
    }

    @Override
    public int getParameterCount() {
        return 3;
    }
}
