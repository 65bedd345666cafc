/*
 * Resolves secure-form settings by parsing each value as a form expression and evaluating it
 * against a SecureFormVariableContainer. evaluate(component) passes each expandable property on.
 * Query-parameter properties get a rebuilt parameter list, and every other property has its string
 * value replaced by the result. validateParam only parses and validates.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;
import com.evtenia.ga.core.secureform.property.SFQueryParamProperty;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.data.db.secureform.SecureFormVariableContainer;

import java.util.ArrayList;
import java.util.List;

public class FormExpressionEvaluator
{
	public static void validateParam(SFQueryParameter param)
	{
		FormExpressionEvaluator.validate(param.getValue());
	}
	
	public static void evaluate(SFAbstractComponent component, SecureFormVariableContainer variables) throws ExpressionException
	{
		// Properties that are not expandable are left exactly as configured.
		for(SFComponentProperty prop : component.getSettings())
		{
			if(prop.isExpandable())
				FormExpressionEvaluator.evaluate(prop, variables);
		}
	}
	
	public static void evaluate(SFComponentProperty prop, SecureFormVariableContainer variables) throws ExpressionException
	{
		// For other properties the result is cast to String, so a non-String result throws
		// ClassCastException, while a null result passes through as null.
		if(prop instanceof SFQueryParamProperty)
			FormExpressionEvaluator.evaluateParamProperty(prop, variables);
		else
			prop.setValueFromString((String)FormExpressionEvaluator.evaluate(prop.getStringValue(), variables));
	}
	
	private static void evaluateParamProperty(SFComponentProperty prop, SecureFormVariableContainer variables) throws ExpressionException
	{
		SFQueryParamProperty paramProp = (SFQueryParamProperty)prop;
		List<SFQueryParameter> fParams = new ArrayList<SFQueryParameter>();
		SFQueryParameter fParam = null;

		for(SFQueryParameter param : paramProp.getParameters())
		{
			// The new parameter keeps the original expression text as its value and carries the
			// result through setEvalValue; the finished list then replaces the property's
			// parameters.
			fParam = new SFQueryParameter(param.getValue());
			fParam.setEvalValue(FormExpressionEvaluator.evaluate(param.getValue(), variables));
			
			fParams.add(fParam);
		}
		
		paramProp.setParameters(fParams);
	}
	
	private static Object evaluate(String text, SecureFormVariableContainer variables) throws ExpressionException
	{
		// Each call builds a new tokenizer and parses the text again. validate takes no variables,
		// so a malformed expression fails before the container is consulted.
		FormAttributeExpression expression = new FormAttributeTokenizer().getExpression(text);
		expression.validate();

		return expression.evaluateObject(variables);
	}
	
	private static void validate(String text) throws ExpressionException
	{
		FormAttributeExpression expression = new FormAttributeTokenizer().getExpression(text);
		expression.validate();
	}
}
