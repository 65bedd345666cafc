package com.evtenia.dpa.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tab of a bean's form and the fields on it.
 */
public class TabDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 1L;

	private transient Class<?> beanClass = null;
	private List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();

	public TabDescriptor(Class<?> beanClass)
	{
		this.beanClass = beanClass;
	}

	public List<PropertyDescriptor> getProperties()
	{
		return properties;
	}

	/**
	 * A property element of a BeanInfo file.
	 */
	public PropertyDescriptor createProperty()
	{
		PropertyDescriptor property = new PropertyDescriptor(beanClass);
		properties.add(property);
		return property;
	}

	/**
	 * Adds the other tab's fields: a declared field replaces one found by the naming
	 * conventions, new fields go in front in their order; a declared tab takes over the texts of
	 * one found by the conventions.
	 */
	void merge(TabDescriptor other)
	{
		// Texts move only from a declared tab onto a discovered one; two declared tabs keep this
		// tab's texts.
		if (autoDiscovered && !other.autoDiscovered)
		{
			label = other.label;
			description = other.description;
			visible = other.visible;
			visibleFromAgent = other.visibleFromAgent;
			condition = other.condition;
			autoDiscovered = false;
		}
		// New fields go in front, keeping their order: this [c] merged with [a, b] gives [a, b,
		// c].
		int insert = 0;
		for (PropertyDescriptor property : other.properties)
		{
			// Matched by name, so an unnamed field is always added.
			int index = properties.indexOf(property);
			if (index < 0)
				properties.add(insert++, property);
			else if (properties.get(index).isAutoDiscovered() && !property.isAutoDiscovered())
				properties.set(index, property);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof TabDescriptor && name != null && name.equals(((TabDescriptor) o).name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(name);
	}
}
