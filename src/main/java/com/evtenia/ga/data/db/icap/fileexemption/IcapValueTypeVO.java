package com.evtenia.ga.data.db.icap.fileexemption;

import java.io.Serializable;

/**
 * The kind of value a test of a file exemption takes.
 */
public class IcapValueTypeVO implements Serializable {

	private static final long serialVersionUID = 1063882675962401157L;

	/**
	 * Compared by object identity, since neither equals nor hashCode is overridden; equal ids are
	 * not enough.
	 */
	private int id = 0;
	private String valueType = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValueType() {
		return this.valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
}
