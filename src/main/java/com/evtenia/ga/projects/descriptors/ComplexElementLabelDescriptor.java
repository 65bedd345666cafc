package com.evtenia.ga.projects.descriptors;

import java.lang.reflect.Method;

/**
 * An attribute offering a choice that adds a sub-element per chosen value (through
 * create&lt;Element&gt;Element), up to maxAllowed. Options may come from the enabled add-ons
 * (dynamic options) instead of the descriptor.
 */
public class ComplexElementLabelDescriptor extends AttributeDescriptor
{
	private static final long serialVersionUID = -5958313151012432001L;

	private String elementName = null;
	/**
	 * The default, Integer.MAX_VALUE, sets no practical limit.
	 */
	private int maxAllowed = Integer.MAX_VALUE;
	private boolean dynamicOptions = false;
	private String dynamicOptionsKey = null;

	public ComplexElementLabelDescriptor(Class<?> componentClass)
	{
		super(componentClass);
		// The type is left at 1, unlike ComplexElementDescriptor, which sets 5.
		setFieldType("complexElementLabel");
	}

	public String getElementName()
	{
		return this.elementName;
	}

	public void setElementName(String elementName)
	{
		this.elementName = elementName;
	}

	public int getMaxAllowed()
	{
		return this.maxAllowed;
	}

	public void setMaxAllowed(int maxAllowed)
	{
		this.maxAllowed = maxAllowed;
	}

	public boolean isDynamicOptions()
	{
		return this.dynamicOptions;
	}

	public void setDynamicOptions(boolean dynamicOptions)
	{
		this.dynamicOptions = dynamicOptions;
	}

	public String getDynamicOptionsKey()
	{
		return this.dynamicOptionsKey;
	}

	public void setDynamicOptionsKey(String dynamicOptionsKey)
	{
		this.dynamicOptionsKey = dynamicOptionsKey;
	}

	public Method getCreateMethod() throws NoSuchMethodException
	{
		// elementName must be set first. "fileSet" gives createFileSetElement(), and
		// "listVariable" takes a String argument.
		String name = "create" + capitalize(this.elementName) + "Element";
		if (ComplexElementDescriptor.LIST_VARIABLE.equals(this.elementName))
			return getComponentClass().getMethod(name, String.class);
		return getComponentClass().getMethod(name);
	}

	public Method getElementListMethod() throws NoSuchMethodException
	{
		// This uses the same naming rule as ComplexElementDescriptor.getElementListMethod, so keep
		// the two in step.
		String name = "get" + capitalize(this.elementName) + "Elements";
		if (ComplexElementDescriptor.LIST_VARIABLE.equals(this.elementName))
			return getComponentClass().getMethod(name, String.class);
		return getComponentClass().getMethod(name);
	}
}
