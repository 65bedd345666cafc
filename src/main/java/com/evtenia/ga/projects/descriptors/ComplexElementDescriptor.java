package com.evtenia.ga.projects.descriptors;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute (type 5) that edits a list of sub-elements in place, such as the file sets of a
 * task. The list is read with get&lt;Element&gt;Elements and an entry removed with
 * remove&lt;Element&gt;Element; a "listVariable" element takes the attribute name first.
 */
public class ComplexElementDescriptor extends AttributeDescriptor
{
	private static final long serialVersionUID = 6181009286131373575L;

	public static final String LIST_VARIABLE = "listVariable";

	private String elementName = null;
	/**
	 * Transient, so it is null after deserialization, like the component class.
	 */
	private transient Class<?> subComponentClass = null;
	private List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
	private int minAllowed = 0;

	public ComplexElementDescriptor(Class<?> componentClass)
	{
		super(componentClass);
		// Type 5 is fixed here, so the inherited reader and writer still look for
		// get/set<Name>Attribute.
		setType(5);
		setFieldType("complexElement");
	}

	public String getElementName()
	{
		return this.elementName;
	}

	public void setElementName(String elementName)
	{
		this.elementName = elementName;
	}

	public Class<?> getSubComponentClass()
	{
		return this.subComponentClass;
	}

	public void setSubComponentClass(Class<?> subComponentClass)
	{
		this.subComponentClass = subComponentClass;
	}

	public List<AttributeDescriptor> getAttributes()
	{
		return this.attributes;
	}

	public void setAttributes(List<AttributeDescriptor> attributes)
	{
		this.attributes = attributes;
	}

	public int getMinAllowed()
	{
		return this.minAllowed;
	}

	public void setMinAllowed(int minAllowed)
	{
		this.minAllowed = minAllowed;
	}

	public Method getElementListMethod() throws NoSuchMethodException
	{
		// elementName must be set first. "fileSet" gives getFileSetElements(), and "listVariable"
		// gives getListVariableElements(String).
		String name = "get" + capitalize(this.elementName) + "Elements";
		if (LIST_VARIABLE.equals(this.elementName))
			return getComponentClass().getMethod(name, String.class);
		return getComponentClass().getMethod(name);
	}

	public Method getDeleteMethod() throws NoSuchMethodException
	{
		String name = "remove" + capitalize(this.elementName) + "Element";
		// Methods are matched by name and parameter count only, since parameter types vary. If
		// several overloads fit, the first returned by getMethods wins, and that order is not
		// fixed.
		for (Method m : getComponentClass().getMethods())
		{
			if (!m.getName().equals(name))
				continue;
			Class<?>[] p = m.getParameterTypes();
			if (LIST_VARIABLE.equals(this.elementName) ? p.length == 2 : p.length == 1)
				return m;
		}
		throw new NoSuchMethodException(name);
	}
}
