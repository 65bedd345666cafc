/*
 * Resolves a variable name for Pesit expressions and pushes the value. A Pesit variable container
 * target is asked by name; any other target has a public no-argument method called on it, named by
 * BeanUtilities.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.VariableToken;
import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.core.expressions.PesitVariableContainer;

import java.lang.reflect.Method;
import java.util.Stack;

public class PesitVariableToken extends VariableToken
{
	public PesitVariableToken(String value)
	{
		super(value);
	}
	
	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		Object result = null;
		
		if (target instanceof PesitVariableContainer)
			result = ((PesitVariableContainer)target).getVariableByName(getValue());
		else
			result = doReflection(target, getValue());
		
		// Null is pushed as an empty string, so tokens that join stack values with toString never
		// see null.
		if (result == null)
			result = "";
		
		stack.push(result);
	}

	/**
	 * Tries the plain read-method name from BeanUtilities, then the boolean form; only a
	 * NoSuchMethodException leads to the second try.
	 */
	private static Object doReflection(Object target, String name)
	{
		Method m = null;
		try
		{
			m = target.getClass().getMethod(BeanUtilities.getAttributeReadMethod(name));
		}
		catch(NoSuchMethodException ex)
		{
			try
			{
				m = target.getClass().getMethod(BeanUtilities.getBooleanAttributeReadMethod(name));
			}
			catch(Throwable ex2)
			{
				String errMessage = "Variable '"+name+"' not found";
				throw new VariableNotFoundException(errMessage, ex2);
			}
		}
		
		try
		{
			return m.invoke(target);
		}
		catch(Throwable ex)
		{
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
}
