/*
 * Contract for a parser function: name, fixed argument count and result.
 */
package com.albevia.expressionparser.expressions;

import java.util.List;

public interface IFunctionExpression {
    public String getResult(List<String> parameters);
    public String getFunctionName();
    public int getParameterCount();
}
