/*
 * Resolves a variable for secure forms and pushes the value. A secure form container target is
 * asked by name; any other target has a public no-argument method called on it, named by
 * BeanUtilities.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.VariableToken;
import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.data.db.secureform.SecureFormVariableContainer;

import java.lang.reflect.Method;
import java.util.Stack;

public class FormVariableToken extends VariableToken
{
	public FormVariableToken(String value)
	{
		super(value);
	}
	
	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		Object result = null;
		
		if(target instanceof SecureFormVariableContainer)
			result = ((SecureFormVariableContainer)target).getVariableByName(getValue());
		else
			result = doReflection(target, getValue());
		
		// Null becomes an empty string, so the tokens that call toString on stack values never
		// meet null.
		if (result == null)
			result = new String("");
		
		stack.push(result);
	}

	/**
	 * Tries the plain read-method name from BeanUtilities, then the boolean form. A failed second
	 * lookup throws VariableNotFoundException, and a failed call throws a RuntimeException.
	 */
	private static Object doReflection(Object target, String name) throws VariableNotFoundException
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
