package com.evtenia.ga.core.validation;

import java.io.Serializable;

/**
 * One item that failed the file based key validation: what kind of item it is (web user, web user
 * template, a resource type, project) and its name or location.
 */
public class FileBasedKeyValidationItem implements Serializable {

	private static final long serialVersionUID = 5093547260405870165L;

	/**
	 * Both fields are set once by the constructor. Neither is checked, so either may be null.
	 */
	private final String type;

	private final String name;

	public FileBasedKeyValidationItem(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
