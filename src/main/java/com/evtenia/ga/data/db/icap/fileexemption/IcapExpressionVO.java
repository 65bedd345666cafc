package com.evtenia.ga.data.db.icap.fileexemption;

import java.io.Serializable;

/**
 * A test (operator) of a file exemption or file action.
 */
public class IcapExpressionVO implements Serializable {

	private static final long serialVersionUID = 999248628939769481L;

	/**
	 * Compared by object identity, since neither equals nor hashCode is overridden; two objects
	 * with one id differ.
	 */
	private int id = 0;
	private String expression = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExpression() {
		return this.expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
