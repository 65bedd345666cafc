package com.evtenia.ga.projects.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a component's editor: its attributes (declared and dynamic) and its panel bars.
 */
public class PCTabDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = -2347616919598262302L;

	private List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
	private List<AttributeDescriptor> dynamicAttributes = null;
	@SuppressWarnings("rawtypes")
	private List panelBars = new ArrayList<PCPanelBarDescriptor>();
	private boolean expanded = true;

	public PCTabDescriptor(Class<?> componentClass)
	{
		super(componentClass);
	}

	/**
	 * The declared attributes followed by the dynamic ones.
	 */
	public List<AttributeDescriptor> getAttributes()
	{
		// The live list is returned only when there are no dynamic attributes. Otherwise the
		// result is a copy, and additions to it are lost.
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
		// The list is raw, so a non-AttributeDescriptor entry fails with ClassCastException when
		// used.
		this.dynamicAttributes = dynamicAttributes;
	}

	@SuppressWarnings("rawtypes")
	public List getPanelBars()
	{
		return this.panelBars;
	}

	@SuppressWarnings("rawtypes")
	public void setPanelBars(List panelBars)
	{
		this.panelBars = panelBars;
	}

	public boolean isExpanded()
	{
		return this.expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
}
