/*
 * Substitutes bracketed variable names such as [Qty] in expression text with stored values, then
 * passes the text to a new Expression for evaluation. Values live in a lazily created map that
 * lasts across evaluate calls until clearVariables drops it, and names are matched ignoring case.
 * With keepQuotes false, one leading and one trailing single quote are trimmed from the result.
 */
package com.albevia.expressionparser;

import android.text.TextUtils;

import com.albevia.expressionparser.expressions.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {

    /**
     * Matches an opening bracket, one or more characters that are neither bracket, and a closing
     * bracket, with the brackets included; in "[a[b]]" only "[b]" matches.
     */
    private static final String MATCH_VARIABLES = "(\\[[^\\[\\]]+\\])";
    private HashMap<String, String> variables;

    public static List<String> getExpressionVariables(String text) {
        return getExpressionVariables(text, false);
    }

    public static List<String> getExpressionVariables(String text, boolean stripBrackets) {
        Pattern pattern = Pattern.compile(MATCH_VARIABLES, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        List<String> items = new ArrayList<>();
        while (matcher.find()) {
            String value = matcher.group();
            if (stripBrackets) {
                value = value.substring(1, value.length() - 1);
            }

            // Duplicates are compared ignoring case and the first spelling is kept, so
            // "[Qty]*[qty]" yields just "[Qty]".
            boolean found = false;

            for (String item : items) {
                if (value.equalsIgnoreCase(item)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                items.add(value);
            }
        }
        return items;
    }

    public HashMap<String, String> getVariables() {
        // Returns the live map, so changes callers make to it affect later lookups.
        if (variables == null) {
            variables = new HashMap<>();
        }
        return variables;
    }

    public void clearVariables() {
        variables = null;
    }

    public void setVariable(String variableName, String variableValue) {
        getVariables().put(variableName, variableValue);
    }

    /**
     * Scans every entry ignoring case; a missing or empty value becomes the literal text null, so
     * an unset [Qty] in "[Qty]*2" becomes "null*2".
     */
    public String getVariable(String variableName) {
        Object value = null;
        for (Map.Entry<String, String> item : getVariables().entrySet()) {
            if (item.getKey().equalsIgnoreCase(variableName)) {
                value = item.getValue();
                break;
            }
        }
        if (TextUtils.isEmpty((String) value)) {
            value = "null";
        }

        return (String) value;
    }

    public final String replaceVariablesWithValues(String text) {
        Pattern pattern = Pattern.compile(MATCH_VARIABLES, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // The name includes its brackets, so values must be stored under bracketed keys such
            // as [Qty]; quoteReplacement keeps any $ or backslash in a value literal.
            String variableName = matcher.group(0);
            // Replaces each name where it was found in the original text. Inserted values are
            // not scanned again.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(getVariable(variableName)));
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    public final String evaluate(String text) {
        return evaluate(text, true);
    }

    public final String evaluate(String text, boolean keepQuotes) {
        Expression expression = new Expression();
        text = replaceVariablesWithValues(text);
        String result = expression.evaluate(text);
        if (keepQuotes) {
            return result;
        }
        else {
            if (TextUtils.isEmpty(result)) {
                return result;
            }

            // Empty and null results come back unchanged; otherwise each quote is trimmed
            // separately, so both 'abc' and 'abc give abc.
            if (result.equalsIgnoreCase("null")) {
                return result;
            }

            if (result.startsWith("'")) {
                result = result.substring(1);
            }

            if (result.endsWith("'")) {
                result = result.substring(0, result.length() - 1);
            }

            return result;
        }
    }
}
