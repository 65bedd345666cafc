/*
 * Resolves a variable name against the target and pushes the value. A target that is an antivirus
 * variable container is asked by name; any other target has a public no-argument method called on
 * it, named by BeanUtilities.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.VariableToken;
import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.core.expressions.AntivirusVariableContainer;

import java.lang.reflect.Method;
import java.util.Stack;

public class AntivirusVariableToken extends VariableToken
{
	public AntivirusVariableToken(String value)
	{
		super(value);
	}
	
	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		Object result = null;
		
		if(target instanceof AntivirusVariableContainer)
			result = ((AntivirusVariableContainer)target).getVariableByName(getValue());
		else
			result = doReflection(target, getValue());
		
		// A null value is pushed as an empty string, so the expression tokens here, which call
		// toString on each stack value, never meet null.
		if (result == null)
			result = new String("");
		
		stack.push(result);
	}

	/**
	 * Tries the plain read-method name from BeanUtilities, then the boolean form. A null target
	 * fails in getClass, which neither catch handles.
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
