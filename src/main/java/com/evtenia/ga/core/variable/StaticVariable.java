package com.evtenia.ga.core.variable;

import com.evtenia.ga.core.PopupVariable;

import java.io.Serializable;

/**
 * A variable offered in a variable popup whose value is fixed when it is created, such as the
 * environment name.
 */
public class StaticVariable implements PopupVariable, Serializable {

	private static final long serialVersionUID = -3384120936180347745L;

	private final String name;

	private final String description;

	/**
	 * Fixed at construction. getValue is not part of PopupVariable, so code holding only the
	 * interface cannot read it.
	 */
	private final String value;

	public StaticVariable(String name, String description, String value) {
		this.name = name;
		this.description = description;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}
}
