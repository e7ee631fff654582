/*
 * Evaluates a textual formula to a string by rewriting it step by step. evaluate first joins
 * quoted literals linked by +, then replaces calls of the registered functions with their results,
 * hides the remaining quoted literals behind {paramN} placeholders, and reduces the arithmetic in
 * precedence order: brackets, exponents, multiplication and division, then addition and
 * subtraction. Each stage finds one operation with a regex, substitutes its result as text and
 * repeats until nothing matches. Bracket contents recurse into evaluate, and function classes
 * evaluate their arguments with fresh Expression instances.
 */
package com.albevia.expressionparser.expressions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression {
	/**
	 * An unsigned number is digits with an optional fractional part, such as 3, .5 or 2.5; a
	 * trailing dot, as in 3., does not match.
	 */
	public static final String PATTERN_NUMBER = "\\d*\\.?\\d+";

	/**
	 * Allows a sign and spaces before the digits, such as - 3, so callers strip spaces before
	 * calling Double.valueOf.
	 */
	public static final String PATTERN_NUMBER_SIGNED = "[\\+-]?\\s*" + PATTERN_NUMBER;
    public static final String PATTERN_STRING = "'[^']*'";
    public static final String PATTERN_STRING_GROUP = "(" + PATTERN_STRING + ")";

	/**
	 * Matches only innermost brackets, because the content may hold no parenthesis; group 1 is
	 * that content.
	 */
	public static final String PATTERN_BRACKETS = "\\(([^\\(\\)]+)\\)";
	public static final String PATTERN_EXPONENT = "\\^";
	public static final String PATTERN_DIVIDE_MULTIPLY = "(\\*|/)";
	public static final String PATTERN_ADD_SUBTRACT = "(\\+|-)";
	public static final String PATTERN_ADD = "\\+";
    public static final String PATTERN_NULL = "null";

	public static final String FORMAT_STRING_PATTERN = "(%s)\\s*%s\\s*(%s)";
	public static final String FORMAT_PATTERN = "(%s)\\s*%s\\s*(%s)";
	public static final String FORMAT_PATTERN_DIVISION_MULTIPLICATION = "(%s)\\s*\\|\\+\\s*(%s)";
    public static final String FORMAT_ROUND_TO_4_PLACES = "%.4f";
    public static final String FORMAT_ROUND_TO_2_PLACES = "%.2f";

    public static int iteration=0;

    private static String operationPattern;

    private HashMap<String, FunctionExpression> functionExpressions;

    public static String getStringResult4Places(Double val){
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale, which both
        // PATTERN_NUMBER and Double.valueOf require; 2.5 becomes 2.5000.
        return String.format(Locale.ROOT, FORMAT_ROUND_TO_4_PLACES, val);
    }
    public static String getStringResult2Places(Double val){
        return String.format(Locale.ROOT, FORMAT_ROUND_TO_2_PLACES, val);
    }
    public static String getStringOperationPattern(){
        if(operationPattern == null){
            // Matches two quoted literals joined by +, each captured with its quotes, such as 'ab'
            // + 'cd'.
            operationPattern = String.format(FORMAT_STRING_PATTERN, PATTERN_STRING, PATTERN_ADD, PATTERN_STRING);
        }
        return operationPattern;
    }

    public HashMap<String, FunctionExpression> getFunctionExpressions(){
        if(functionExpressions == null){
            // The field is assigned before the adds because addFunctionExpression calls back into
            // this getter; a null field at that point would recurse forever.
            functionExpressions = new HashMap<>();
            addFunctionExpression(new IfFunctionExpression());
            addFunctionExpression(new AddDaysFunctionExpression());
            addFunctionExpression(new LeftFunctionExpression());
        }
        return functionExpressions;
    }

    private void addFunctionExpression(FunctionExpression functionExpression){
        getFunctionExpressions().put(functionExpression.getFunctionName(), functionExpression);
    }

	public Matcher getMatcher(String patternToMatch, String text)
	{
		return Pattern.compile(patternToMatch, Pattern.CASE_INSENSITIVE).matcher(text);
	}

	/**
	 * Calculates the result of the specified expression.<br/>
	 * Example input: (2+(6/2))*3-2.5^2
	 * @param expression The specified expression to calculate
	 * @return The result of the specified expression
	 */
	public String evaluate(String expression)
	{
        if(expression ==null){
            return null;
        }

        // Strings are joined and functions resolved before the arithmetic, so a call's own
        // parentheses are gone before evaluateBrackets could treat them as grouping.
        expression = evaluateStrings(expression);
        expression = evaluateFunctions(expression);

        HashMap<String, String> strings = new HashMap<>();

        int index =0;
        // Each literal is swapped for {param0}, {param1} and so on, so that digits, signs or
        // brackets inside quotes are not read as arithmetic. The matcher is rebuilt after each
        // swap because the text has changed.
        Pattern pattern = Pattern.compile(PATTERN_STRING_GROUP, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find()){
            String string = matcher.group(1);
            String key = String.format("{param%d}", index);
            strings.put(key, string);
            expression = matcher.replaceFirst(key);
            matcher = pattern.matcher(expression);
            index++;
        }

        expression = evaluateBODMAS(expression);
        // The braces delimit each key, so {param1} is never a prefix of {param10}, and the map's
        // iteration order does not matter.
        for (Map.Entry<String, String> entry : strings.entrySet())
        {
            expression = expression.replace(entry.getKey(), entry.getValue());
        }

        return expression.trim();
	}

    public boolean isExpressionAString(String expression){
        // True only when the whole input is one quoted literal, optionally padded with spaces;
        // each stage method then returns it unchanged.
        String pattern = String.format("\\s*%s\\s*", PATTERN_STRING);
        Matcher matcher = getMatcher(pattern, expression);

        return matcher.matches();
    }

    public String evaluateStrings(String expression){
        if(isExpressionAString(expression)){
            return expression;
        }
        String operationPattern = getStringOperationPattern();
        Matcher matcher = getMatcher(operationPattern ,expression);
        while (matcher.find())
        {
            String leftMatch = matcher.group(1);
            // The quotes are cut from both sides so the joined value gets a single pair:
            // 'a'+'b'+'c' becomes 'ab'+'c' and then 'abc'.
            leftMatch = leftMatch.substring(1, leftMatch.length()-1);

            String rightMatch = matcher.group(2);
            rightMatch = rightMatch.substring(1, rightMatch.length()-1);

            String val = String.format("'%s%s'", leftMatch, rightMatch);
            // quoteReplacement stops a $ or backslash inside the literal from being read as a
            // group reference.
            expression = matcher.replaceFirst(Matcher.quoteReplacement(val));
            matcher = getMatcher(operationPattern ,expression);
        }
        return expression;
    }
	
	public String evaluateBODMAS(String expression)
	{
        if(isExpressionAString(expression)){
            return expression;
        }
        // Traced for (2+(6/2))*3-2.5^2: brackets give 5.0000*3-2.5^2, exponents give
        // 5.0000*3-6.25, multiplication gives +15.0000-6.25, and addition gives 8.7500.
        expression = evaluateOrder(evaluateBrackets(expression));
        expression = evaluateDivisionMultiplication(expression);
        expression = evaluateAdditionSubtraction(expression);
        return expression;
    }
	
	public String evaluateBrackets(String expression)
	{
        if(isExpressionAString(expression)){
            return expression;
        }
        Matcher matcher = getMatcher(PATTERN_BRACKETS, expression);
		while (matcher.find())
		{
			String brackets = matcher.group();
			brackets = brackets.replace("(", "");
			brackets = brackets.replace(")", "");
			// The innermost group runs through the full evaluate pipeline, its result replaces the
			// group text, and the search restarts. For example, (2+(6/2)) becomes (2++3.0000) and
			// then 5.0000.
			String bresult = evaluate(brackets);
			expression = matcher.replaceFirst(bresult);
			matcher = getMatcher(PATTERN_BRACKETS, expression);
		}
		
		return expression;
	}

    public String evaluateOrder(String expression)
    {
        if(isExpressionAString(expression)){
            return expression;
        }
        Matcher matcher = getMatcher(getExponentPattern(), expression);
        // Exponents are reduced left to right, one per recursive call, so 2^3^2 gives 8.0^2 and
        // then 64.0. The power is written with String.valueOf, not with the four-place format.
        if (matcher.matches())
        {
            String leftMatch = matcher.group(1);
            String rightMatch = matcher.group(2);
            Double leftval = Double.valueOf(leftMatch.replace(" ", ""));
            Double rightval = Double.valueOf(rightMatch.replace(" ", ""));
            expression = matcher.replaceFirst(String.valueOf(Math.pow(leftval, rightval)));
        }
        else
        {
            matcher = getMatcher(getExponentPattern(), expression);
            if (matcher.find())
            {
                String leftMatch = matcher.group(1);
                String rightMatch = matcher.group(2);
                Double leftval = Double.valueOf(leftMatch.replace(" ", ""));
                Double rightval = Double.valueOf(rightMatch.replace(" ", ""));
                String results = evaluateOrder(matcher.replaceFirst(String.valueOf(Math.pow(leftval, rightval))));
                expression = results;
            }
        }
        return expression;
    }
	
	public String evaluateDivisionMultiplication(String expression)
	{
        if(isExpressionAString(expression)){
            return expression;
        }
        Matcher matcher = getMatcher(getOperationPatternSignedLeftAndRight(PATTERN_DIVIDE_MULTIPLY), expression);
		if (matcher.matches())
		{
			String leftMatch = matcher.group(1);
			String operation = matcher.group(2);
			String rightMatch = matcher.group(3);
			Double leftval = Double.valueOf(leftMatch.replace(" ", ""));
			Double rightval = Double.valueOf(rightMatch.replace(" ", ""));
			Double result = null;
			
			if (operation.equals("*"))
			{
				result = leftval * rightval;
			}
			else
			{
                try {
                    result = leftval / rightval;
                }catch(Exception ex){}
			}

            String strResult = getStringResult4Places(result);

            // A non-negative result gets an explicit + because the match consumed the left
            // operand's sign. In 5+2*3 the match is +2*3, so the result must read +6.0000 to leave
            // 5+6.0000 rather than 56.0000.
            if(result>=0){
                strResult = "+" + strResult;
            }
			expression = matcher.replaceFirst(strResult);
		}
		else
		{
			matcher = getMatcher(getOperationPatternSignedLeftAndRight(PATTERN_DIVIDE_MULTIPLY), expression);
			if (matcher.find())
			{
				String leftMatch = matcher.group(1);
				String operation = matcher.group(2);
				String rightMatch = matcher.group(3);
				Double leftval = Double.valueOf(leftMatch.replace(" ", ""));
				Double rightval = Double.valueOf(rightMatch.replace(" ", ""));
				Double result = null;
				
				if (operation.equals("*"))
				{
					result = leftval * rightval;
				}
				else
				{
                    try {
                        result = leftval / rightval;
                    }catch(Exception ex){}
				}

                String strResult = getStringResult4Places(result);
                if(result>=0){
                    strResult = "+" + strResult;
                }
				// Recursing on the rewritten text resolves operations left to right: 8/2*3 becomes
				// +4.0000*3 and then +12.0000.
				expression = evaluateDivisionMultiplication(matcher.replaceFirst(strResult));
			}
		}
		
		return expression;
	}
	
	public String evaluateAdditionSubtraction(String expression)
	{
        if(isExpressionAString(expression)){
            return expression;
        }
        // Unlike multiplication, the result here gets no leading +. Operations still run left to
        // right: 1-2+3 becomes -1.0000+3 and then 2.0000.
        Matcher matcher = getMatcher(getOperationPatternSignedLeftAndRight(PATTERN_ADD_SUBTRACT), expression);
		if (matcher.matches())
		{
			String leftMatch = matcher.group(1);
			String operation = matcher.group(2);
			String rightMatch = matcher.group(3);
			Double leftval = Double.valueOf(leftMatch.replace(" ", ""));
			Double rightval = Double.valueOf(rightMatch.replace(" ", ""));
			Double result;
			
			if (operation.equals("+"))
			{
				result = leftval + rightval;
			}
			else
			{
				result = leftval - rightval;
			}
			
			expression = matcher.replaceFirst(getStringResult4Places(result));
		}
		else
		{
			matcher = getMatcher(getOperationPatternSignedLeftAndRight(PATTERN_ADD_SUBTRACT), expression);
			if (matcher.find())
			{
				String leftMatch = matcher.group(1);
				String operation = matcher.group(2);
				String rightMatch = matcher.group(3);
				Double leftval = Double.valueOf(leftMatch.replace(" ", ""));
				Double rightval = Double.valueOf(rightMatch.replace(" ", ""));
				Double result;
				
				if (operation.equals("+"))
				{
					result = leftval + rightval;
				}
				else
				{
					result = leftval - rightval;
				}
				
				String results = evaluateAdditionSubtraction(matcher.replaceFirst(getStringResult4Places(result)));
				expression = results;
			}
		}
		return expression;
	}
	
	public String getOperationPattern(String operator)
	{
		return String.format(FORMAT_PATTERN, PATTERN_NUMBER, operator, PATTERN_NUMBER_SIGNED);
	}
	
	public String getOperationPatternSignedLeftAndRight(String operator)
	{
		// Operand groups are 1 and 3 when the operator pattern has its own group, as with (\*|/).
		// With the group-free \^, the right operand is group 2, which evaluateOrder relies on.
		return String.format(FORMAT_PATTERN, PATTERN_NUMBER_SIGNED, operator, PATTERN_NUMBER_SIGNED);
	}
	
	// The base takes a sign only where it cannot be a subtraction, at the start or after another
	// operator: "5-2^2" keeps its minus, "(3-5)^2", i.e. "-2.0000^2", keeps its negative base.
	public String getExponentPattern()
	{
		return String.format(FORMAT_PATTERN, "(?<![\\d.]\\s{0,20})" + PATTERN_NUMBER_SIGNED, PATTERN_EXPONENT, PATTERN_NUMBER_SIGNED);
	}

    public String evaluateFunctions(String expression)
    {
        if(isExpressionAString(expression)){
            return expression;
        }

        // Functions are tried in the map's iteration order, which HashMap leaves unspecified, and
        // each function gets one pass over the text.
        Set<Map.Entry<String, FunctionExpression>> entrySet = getFunctionExpressions().entrySet();
        for (Map.Entry<String, FunctionExpression> entry : entrySet)
        {
            expression = evaluateFunction(entry.getValue(), expression);
        }
        return expression;
    }

    public String evaluateFunction(FunctionExpression function, String expression){

        String pattern = function.getPattern();
        Matcher matcher = getMatcher(pattern, expression);
        while (matcher.find())
        {
            expression = function.evaluate(expression);
            matcher = getMatcher(pattern, expression);
        }

        return expression;
    }
}
