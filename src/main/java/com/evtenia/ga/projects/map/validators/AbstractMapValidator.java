package com.evtenia.ga.projects.map.validators;

import java.io.Serializable;

/**
 * A check the mapper runs on a node, group or editable property. Validators travel to the diagram
 * as JSON written by reflection, so the "type" field names the concrete class ("built-in" or
 * "global") and the other fields are the validator's settings.
 */
public abstract class AbstractMapValidator implements Serializable
{
	private static final long serialVersionUID = 1911766082244719082L;

	/**
	 * Has no setter. It is fixed by the subclass constructor, which passes its own TYPE, so it
	 * always names the concrete class.
	 */
	private String type = null;
	private String name = null;

	protected AbstractMapValidator(String type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * The name of the check the client runs, for example "unique" or "variable".
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
