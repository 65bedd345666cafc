package com.evtenia.ga.report.designer;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a set of report variables.
 */
public class GRVariables implements GRElement {
	
	//list of variables
	private List<GRVariable> variables = null;
	
	/**
	 * Constructs an instance of this class.
	 */
	public GRVariables() {
		this.variables = new ArrayList<GRVariable>();
	}
	
	/**
	 * Returns the variables.
	 * 
	 * @return the value of the property
	 */
	public List<GRVariable> getVariables() {
		// This returns the live list, so callers add variables to it directly.
		return this.variables;
	}

	/**
	 * Sets the variables.
	 * 
	 * @param variables the new value for the property
	 */
	public void setVariables(List<GRVariable> variables) {
		this.variables = variables;
	}
	
	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		// Variables print in list order with no wrapping element. A null list fails here.
		for (GRVariable variable : this.variables) buffer.append(variable.print());
		return buffer.toString();
	}

}
