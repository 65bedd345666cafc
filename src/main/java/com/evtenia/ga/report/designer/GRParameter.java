package com.evtenia.ga.report.designer;

/**
 * A report parameter, whose value the report job sets before the report is filled.
 */
public class GRParameter implements GRElement {

	private String name = null;
	private String parameterClass = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param name the parameter name
	 * @param parameterClass the class of the value
	 */
	public GRParameter(String name, String parameterClass) {
		this.name = name;
		this.parameterClass = parameterClass;
	}

	@Override
	public String print() {
		// Name and class are printed without XML escaping, so they must hold no quote, "<" or "&".
		return "<parameter name=\"" + this.name + "\" class=\"" + this.parameterClass + "\"/>";
	}
}
