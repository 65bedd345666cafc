package com.evtenia.dpa.beans;

import java.io.Serializable;

/**
 * What every part of a bean's description has: a name, a label and description for the form,
 * whether it is shown (at all, and when an agent's resource is edited), whether it was found by
 * the naming conventions rather than declared, and an optional condition on another field.
 */
public class FeatureDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String name = null;
	protected String label = null;
	protected String description = null;
	/**
	 * Parts are shown by default; the auto-discovered tab of BeanIntrospector is the one that
	 * starts hidden.
	 */
	protected boolean visible = true;
	protected boolean visibleFromAgent = true;
	/**
	 * Only BeanIntrospector's naming-convention path sets this; parts read from a BeanInfo file
	 * keep false.
	 */
	protected boolean autoDiscovered = false;
	protected Condition condition = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The label, or the name when none was given.
	 */
	public String getLabel()
	{
		// When both are null, the label is null.
		return label == null ? name : label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisibleFromAgent()
	{
		return visibleFromAgent;
	}

	public void setVisibleFromAgent(boolean visibleFromAgent)
	{
		this.visibleFromAgent = visibleFromAgent;
	}

	public boolean isAutoDiscovered()
	{
		return autoDiscovered;
	}

	public void setAutoDiscovered(boolean autoDiscovered)
	{
		this.autoDiscovered = autoDiscovered;
	}

	/**
	 * When the form shows this part, depending on another field's value; null for always.
	 */
	public Condition getCondition()
	{
		return condition;
	}

	/**
	 * The condition element of a BeanInfo file.
	 */
	public Condition createCondition()
	{
		// Each call replaces the previous condition, so a second condition element in a BeanInfo
		// file overrides the first.
		condition = new Condition();
		return condition;
	}
}
