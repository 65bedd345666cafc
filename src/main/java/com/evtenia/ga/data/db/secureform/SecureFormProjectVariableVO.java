package com.evtenia.ga.data.db.secureform;

import java.io.Serializable;

/**
 * A variable a secure form passes to the project it runs; the original value is the project's own.
 */
public class SecureFormProjectVariableVO implements Serializable {

	private static final long serialVersionUID = 155537046637684608L;

	private int secureFormId = 0;
	private String name = null;
	private String description = null;
	private String value = null;
	/**
	 * Kept beside value and never filled from it here, so a changed variable is found by comparing
	 * the two.
	 */
	private String originalValue = null;

	public int getSecureFormId() {
		return this.secureFormId;
	}

	public void setSecureFormId(int secureFormId) {
		this.secureFormId = secureFormId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOriginalValue() {
		return this.originalValue;
	}

	public void setOriginalValue(String originalValue) {
		this.originalValue = originalValue;
	}
}
