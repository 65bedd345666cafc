package com.evtenia.dpa.beans;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the fields of a bean by the JavaBeans naming conventions: a public get&lt;Name&gt;() returning
 * String with a public set&lt;Name&gt;(String) is a field. A field with a &lt;Name&gt;IsEncrypted pair is an
 * encrypted field; the flag pairs themselves are hidden fields (they are not shown on a form, but a
 * resource's values copied onto a task take them along).
 */
public class ImplicitBeanInfoLoader
{
	private static final String ENCRYPTED_SUFFIX = "IsEncrypted";
	private static final String RECOVERABLE_SUFFIX = "IsRecoverable";

	/**
	 * The fields of the class, in the order of its methods' names; with inherited false only
	 * the pairs the class itself declares.
	 */
	public static List<PropertyDescriptor> getProperties(Class<?> beanClass, boolean inherited)
	{
		Set<String> names = new HashSet<String>();
		List<String> ordered = new ArrayList<String>();
		for (Method method : beanClass.getMethods())
		{
			// getMethods lists public methods with inherited ones; with inherited false only
			// methods whose declaring class is beanClass pass, so a getter the class overrides
			// still counts as its own.
			if (Modifier.isStatic(method.getModifiers()) || (!inherited && !method.getDeclaringClass().equals(beanClass)))
				continue;
			String methodName = method.getName();
			// A method named just "get" is no field; the length check keeps substring(3)
			// non-empty.
			if (!methodName.startsWith("get") || methodName.length() <= 3 || method.getParameterTypes().length != 0
				|| !String.class.equals(method.getReturnType()))
				continue;
			String capitalized = methodName.substring(3);
			try
			{
				Method setter = beanClass.getMethod("set" + capitalized, String.class);
				if (Modifier.isStatic(setter.getModifiers()) || !void.class.equals(setter.getReturnType()))
					continue;
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
			// getMethods can report one name more than once; the set keeps each field once.
			if (names.add(capitalized))
				ordered.add(capitalized);
		}
		// getMethods has no defined order, so sorting keeps the form order the same on every run.
		java.util.Collections.sort(ordered);

		List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>(ordered.size());
		for (String capitalized : ordered)
		{
			PropertyDescriptor property = new PropertyDescriptor(beanClass);
			property.setName(Introspector.decapitalize(capitalized));
			property.setAutoDiscovered(true);
			// Flag pairs are hidden: "PasswordIsEncrypted" and "PasswordIsRecoverable" get visible
			// false.
			property.setVisible(!capitalized.endsWith(ENCRYPTED_SUFFIX) && !capitalized.endsWith(RECOVERABLE_SUFFIX));
			// "names" already holds every pair, so "Password" becomes an encrypted field whenever
			// "PasswordIsEncrypted" exists, whatever their order.
			if (names.contains(capitalized + ENCRYPTED_SUFFIX))
				property.setFieldType("encryptedField");
			properties.add(property);
		}
		return properties;
	}
}
