package com.evtenia.ga.projects;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders variables by name, ignoring case; unnamed ones come first.
 */
public class VariableComparator implements Comparator<Variable>, Serializable
{
	private static final long serialVersionUID = -3925418419637813213L;

	public int compare(Variable v1, Variable v2)
	{
		String n1 = v1.getName();
		String n2 = v2.getName();
		// Null names sort before any name, and two null names compare equal, which keeps the
		// ordering consistent.
		if (n1 == null)
			return n2 == null ? 0 : -1;
		if (n2 == null)
			return 1;
		return n1.compareToIgnoreCase(n2);
	}
}
