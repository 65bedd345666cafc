package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.dpa.conditions.Condition;

/**
 * A project condition written as an expression (the text between ${ and }), built from tokens in
 * postfix order; it is evaluated against the project.
 */
public class ProjectExpression extends Expression implements Condition
{
	public ProjectExpression(Token[] postfix)
	{
		// As a Condition, a project expression can be used wherever a condition is expected.
		super(postfix);
	}
}
