/*
 * Resolves a variable name for email templates and pushes the value. A container target is
 * searched, including dotted paths walked by getters from the longest prefix it holds. Any other
 * target has a public no-argument method called on it.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.VariableToken;
import com.evtenia.commons.xmlbeans.BeanUtilities;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.core.expressions.EmailTemplateVariableContainer;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Stack;

public class EmailTemplateVariableToken extends VariableToken
{
	public EmailTemplateVariableToken(String value)
	{
		super(value);
	}
	
	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		Object result = null;
		
		if(target instanceof EmailTemplateVariableContainer)
			result = getVariable((EmailTemplateVariableContainer)target, getValue());
		else
			result = doReflection(target, getValue());
		
		// Null, including a null met part-way down a dotted path, is pushed as an empty string, so
		// stack text never holds null.
		if (result == null)
			result = new String("");
		
		stack.push(result);
	}

	/**
	 * A name the container holds as such, else its longest held prefix followed by one getter per
	 * remaining part, as "job.exception.message"; a null value part-way gives null.
	 */
	private static Object getVariable(EmailTemplateVariableContainer container, String name) throws VariableNotFoundException
	{
		Map<String, Object> variables = container.getVariables();
		int dot = name.lastIndexOf('.');
		// The loop ends once no dot remains (-1) or the only dot left begins the name. For
		// "job.exception.message", "job.exception" is tried first, then "job" followed by getters
		// for "exception" and "message".
		while (dot > 0 && !variables.containsKey(name))
		{
			String prefix = name.substring(0, dot);
			if (variables.containsKey(prefix))
			{
				Object value = variables.get(prefix);
				for (String part : name.substring(dot + 1).split("\\."))
				{
					if (value == null)
						return null;
					value = doReflection(value, part);
				}
				return value;
			}
			dot = name.lastIndexOf('.', dot - 1);
		}
		// Reached when the full name is held, or when no dotted prefix is.
		return container.getVariableByName(name);
	}

	/**
	 * Tries the plain read-method name from BeanUtilities, then the boolean form. A failed lookup
	 * becomes VariableNotFoundException, and a failed call becomes a RuntimeException with the
	 * same message.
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
