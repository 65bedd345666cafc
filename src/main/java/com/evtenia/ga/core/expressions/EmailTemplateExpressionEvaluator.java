/*
 * Renders an email template: EmailTemplateTokenizer splits the text into constant pieces, copied
 * unchanged, and expression pieces. Each expression piece is parsed by
 * EmailTemplateExpressionTokenizer and evaluated against the container, and a null result adds
 * nothing.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.ConstantToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;

public class EmailTemplateExpressionEvaluator 
{
	public static String evaluate(String attr, EmailTemplateVariableContainer ac)
	{
		StringBuilder ret = new StringBuilder();
		try
		{
			EmailTemplateTokenizer et = new EmailTemplateTokenizer();
			Token[] atctb = et.tokenize(attr);
			
			for (Token t : atctb) 
			{
				if (t instanceof ConstantToken ) 
				{
					ret.append(t.getValue());
				} else 
				{
					// Each piece is evaluated on its own, so a single bad expression throws a
					// RuntimeException for the whole template and no partial text is returned.
					Token[] tcb = new EmailTemplateExpressionTokenizer().tokenize(t.getValue());
					Expression expr = new Expression(Expression.toPostfixExpression(tcb));
					expr.validate();
					Object result = expr.evaluateObject(ac);
					if (result != null) 
					{
						ret.append(String.valueOf(result));
					} else 
					{
						ret.append("");
					}
				}
			}
		} catch (ExpressionException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		return ret.toString();
	}
}
