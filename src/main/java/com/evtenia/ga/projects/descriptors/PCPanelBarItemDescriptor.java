package com.evtenia.ga.projects.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a panel bar: a group of attributes, plus attributes added at run time (for
 * example the inputs of a cloud connector action).
 */
public class PCPanelBarItemDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 1878813656716287315L;

	private List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
	private List<AttributeDescriptor> dynamicAttributes = null;

	public PCPanelBarItemDescriptor(Class<?> componentClass)
	{
		super(componentClass);
	}

	/**
	 * The declared attributes followed by the dynamic ones.
	 */
	public List<AttributeDescriptor> getAttributes()
	{
		// Without dynamic attributes the live list is returned, otherwise a new copy, so additions
		// to the result persist only in the first case.
		if (this.dynamicAttributes == null || this.dynamicAttributes.isEmpty())
			return this.attributes;
		List<AttributeDescriptor> all = new ArrayList<AttributeDescriptor>(this.attributes);
		all.addAll(this.dynamicAttributes);
		return all;
	}

	public void setAttributes(List<AttributeDescriptor> attributes)
	{
		this.attributes = attributes;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setDynamicAttributes(List dynamicAttributes)
	{
		// The list is raw, so an entry that is not an AttributeDescriptor fails with
		// ClassCastException when used.
		this.dynamicAttributes = dynamicAttributes;
	}
}
