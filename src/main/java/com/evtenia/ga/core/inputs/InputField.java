package com.evtenia.ga.core.inputs;

import java.io.Serializable;

/**
 * One editable field of a settings object, as built from an {@link InputDefinition} on one of its
 * fields: the field name, its label, how it is shown and the value being edited. Subclasses hold
 * what a particular kind of field needs (the options of a dropdown, the password model).
 */
public class InputField implements Serializable {

	private static final long serialVersionUID = 2418861452367790313L;

	private String name = null;
	private String label = null;
	private DataType type = DataType.TEXT;
	/**
	 * Defaults are type TEXT, size 20, maximum length 2000, not required and no value. The size
	 * has no setter in this class.
	 */
	private int fieldSize = 20;
	private int maxLength = 2000;
	private boolean required = false;
	private Object value = null;

	/**
	 * The name of the object's field this input edits.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The label text, already taken from the bundle.
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public DataType getType() {
		return type;
	}

	public void setType(DataType type) {
		this.type = type;
	}

	public int getFieldSize() {
		return fieldSize;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * The value as the object stores it.
	 */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
