package com.evtenia.commandcenter;

import com.evtenia.commons.xmlbeans.XMLBean;

import java.util.Collections;
import java.util.List;

/**
 * One parameter of a command: its name, whether it must be given, its type and its description,
 * written as a "parameter" element of the command help.
 */
public class CommandParameter implements XMLBean {
	private final String name;
	private final boolean required;
	private final CommandParameterType type;
	private final String description;

	public CommandParameter(String name, boolean required, CommandParameterType type, String description) {
		this.name = name;
		this.required = required;
		this.type = type;
		this.description = description;
	}

	@Override
	public String getTagName() {
		return "parameter";
	}

	public String getNameElement() {
		return name;
	}

	public boolean isRequiredElement() {
		return required;
	}

	public String getTypeElement() {
		// Writes the constant name, for example FILE64; a null type throws NullPointerException
		// here, not in the constructor.
		return type.name();
	}

	public String getDescriptionElement() {
		return description;
	}

	@Override
	public List<XMLBean> getChildren() {
		// A parameter has no child elements.
		return Collections.emptyList();
	}
}
