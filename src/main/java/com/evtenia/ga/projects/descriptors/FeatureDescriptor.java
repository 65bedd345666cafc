package com.evtenia.ga.projects.descriptors;

import com.evtenia.dpa.beans.Condition;

import java.io.Serializable;
import java.util.Objects;

/**
 * What every part of a project component's designer description has: the component class it
 * belongs to, a name, a label and description, and whether it is shown.
 */
public class FeatureDescriptor implements Serializable
{
	private static final long serialVersionUID = -4313658218006770962L;

	/**
	 * Transient, so it is null after deserialization, and reflective lookups find nothing until
	 * setComponentClass is called.
	 */
	private transient Class<?> componentClass = null;
	private String name = null;
	private String label = null;
	private String description = null;
	private boolean visible = true;
	private boolean visibleInAddon = true;
	private boolean autoDiscovered = false;
	private int labelWidth = 0;
	/**
	 * This field is serialized with the descriptor, so Condition must be serializable.
	 */
	private Condition condition = null;

	public FeatureDescriptor(Class<?> componentClass)
	{
		this.componentClass = componentClass;
	}

	public Class<?> getComponentClass()
	{
		return this.componentClass;
	}

	public void setComponentClass(Class<?> componentClass)
	{
		this.componentClass = componentClass;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The label, or the name when no label was given.
	 */
	public String getLabel()
	{
		// An empty label is kept; only null falls back to the name.
		return this.label == null ? this.name : this.label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisibleInAddon()
	{
		return this.visibleInAddon;
	}

	public void setVisibleInAddon(boolean visibleInAddon)
	{
		this.visibleInAddon = visibleInAddon;
	}

	public boolean isAutoDiscovered()
	{
		return this.autoDiscovered;
	}

	public void setAutoDiscovered(boolean autoDiscovered)
	{
		this.autoDiscovered = autoDiscovered;
	}

	public int getLabelWidth()
	{
		return this.labelWidth;
	}

	public void setLabelWidth(int labelWidth)
	{
		this.labelWidth = labelWidth;
	}

	/**
	 * When the designer shows this part, depending on another attribute's value; null for always.
	 */
	public Condition getCondition()
	{
		return this.condition;
	}

	public void setCondition(Condition condition)
	{
		this.condition = condition;
	}

	/**
	 * Descriptors are the same when they describe the same name of the same class.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof FeatureDescriptor))
			return false;
		FeatureDescriptor other = (FeatureDescriptor) obj;
		// Any subclass equals another with the same name and class. For example, a tab and an
		// attribute both named "source" are equal.
		return Objects.equals(this.name, other.name) && Objects.equals(this.componentClass, other.componentClass);
	}

	@Override
	public int hashCode()
	{
		// Name and class are mutable, so changing either while the descriptor sits in a hash set
		// or map loses it there.
		return Objects.hash(this.name, this.componentClass);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + this.name + "]";
	}
}
