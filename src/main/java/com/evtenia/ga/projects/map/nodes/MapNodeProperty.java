package com.evtenia.ga.projects.map.nodes;

import com.evtenia.ga.projects.map.validators.AbstractMapValidator;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A value of a node or container the user may edit in the mapper, for example its label. The
 * property travels to the diagram as JSON written by reflection: "type" names the editor used
 * ("string", "boolean", "expression"), "name" the data field edited and "label" the caption shown.
 */
public abstract class MapNodeProperty implements Serializable
{
	private static final long serialVersionUID = -4569211369812958549L;

	private String type = null;
	private String name = null;
	private String label = null;
	/**
	 * Null shows the property always.
	 */
	private String propertyVisible = null;
	private Set<AbstractMapValidator> validators = null;

	/**
	 * The type has no setter; it fixes the editor for the property's whole life.
	 */
	protected MapNodeProperty(String type, String name, String label)
	{
		this.type = type;
		this.name = name;
		this.label = label;
	}

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * A client-side condition (for example "data.repeating") that must hold for the property to be
	 * shown; null shows it always.
	 */
	public String getPropertyVisible()
	{
		return propertyVisible;
	}

	public void setPropertyVisible(String propertyVisible)
	{
		this.propertyVisible = propertyVisible;
	}

	public Set<AbstractMapValidator> getValidators()
	{
		return validators;
	}

	public void setValidators(Set<AbstractMapValidator> validators)
	{
		this.validators = validators;
	}

	/**
	 * The set is created lazily, so it stays null until the first validator is added.
	 */
	public void addValidator(AbstractMapValidator validator)
	{
		if (validators == null)
		{
			validators = new LinkedHashSet<AbstractMapValidator>();
		}
		validators.add(validator);
	}
}
