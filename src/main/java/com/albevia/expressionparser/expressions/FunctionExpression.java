/*
 * Base for the parser's named functions: a subclass supplies a name, a fixed argument count and
 * getResult. This class builds the call regex and rewrites each call in a text into its result.
 * The argument list is first run through a new Expression as one string, then split into arguments
 * by the parameter pattern before getResult sees them.
 */
package com.albevia.expressionparser.expressions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FunctionExpression implements IFunctionExpression{
    /**
     * Closes the capture group that PATTERN_OPEN_PARENTHESIS opens, so group 1 of getPattern is
     * the whole argument list; spaces after the call are swallowed too.
     */
    public static final String PATTERN_CLOSE_PARENTHESIS = ")\\s*\\)\\s*";
    public static final String PATTERN_OPEN_PARENTHESIS = "\\s*\\(\\s*(";
    public static final String NULL_RESULT = "null";
    public static final String PATTERN_COMMA = "\\s*,\\s*";
    public static final String PATTERN_PARAMETER = "([^(),]*)";

    /**
     * For left this yields left\s*\(\s*(([^(),]*)\s*,\s*([^(),]*))\s*\)\s*. Arguments cannot hold
     * parentheses or commas, so only calls with flat arguments match.
     */
    public final String getPattern(){
        return new StringBuilder(getFunctionName())
                .append(PATTERN_OPEN_PARENTHESIS)
                .append(getInternalPattern())
                .append(PATTERN_CLOSE_PARENTHESIS).toString();
    }

    public final String getInternalPattern(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < getParameterCount(); i++){
            if(i>0){
                sb.append(PATTERN_COMMA);
            }
            sb.append(PATTERN_PARAMETER);
        }
        return sb.toString();
    }
    
	public Matcher getMatcher(String patternToMatch, String text){
		return Pattern.compile(patternToMatch, Pattern.CASE_INSENSITIVE).matcher(text);
	}

    public String evaluate(String expression) {
        String internalPattern = getInternalPattern();

        Pattern pattern = Pattern.compile(getPattern(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.matches() || matcher.find())
        {
            String innerExpression = matcher.group(1);
            // Arithmetic across the whole list is reduced here, so 1+1, 'x' becomes 2.0000, 'x'
            // before it is split.
            innerExpression = new Expression().evaluate(innerExpression);
            Pattern innerPattern = Pattern.compile(internalPattern, Pattern.CASE_INSENSITIVE);
            Matcher paramMatcher = innerPattern.matcher(innerExpression);
            if (paramMatcher.matches()){
                List<String> parameters = new ArrayList<>();
                for(int i = 1; i<=paramMatcher.groupCount(); i++){
                    parameters.add(paramMatcher.group(i));
                }

                if(parameters.size() == getParameterCount()){
                    String result = getResult(parameters);
                    expression = matcher.replaceFirst(Matcher.quoteReplacement(result));
                }
            }else{
                boolean matchFound = false;
                while (paramMatcher.find())
                {
                    matchFound =true;
                    List<String> parameters = new ArrayList<>();
                    for(int i = 1; i<=paramMatcher.groupCount(); i++){
                        parameters.add(paramMatcher.group(i));
                    }

                    if(parameters.size() == getParameterCount()){
                        String result = getResult(parameters);
                        // replaceFirst works on the text the outer matcher was built from, so when
                        // several parameter matches are found, the last one decides the rewrite.
                        expression = matcher.replaceFirst(Matcher.quoteReplacement(result));
                    }

                }
                // When there is no parameter match at all, the call is replaced by the string
                // null.
                if(!matchFound){
                    expression = matcher.replaceFirst(NULL_RESULT);
                }
            }
			matcher = pattern.matcher(expression);
        }
        return expression;
    }

}
