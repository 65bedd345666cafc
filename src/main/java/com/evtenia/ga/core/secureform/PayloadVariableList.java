/*
 * A list of strings whose toString renders the entries as CSV through
 * CollectionsUtilities.listToCSV; both constructors copy their source into this list.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.CollectionsUtilities;

import java.util.ArrayList;
import java.util.List;

public class PayloadVariableList extends ArrayList<String>
{
	private static final long serialVersionUID = 3948399205496456306L;

	public PayloadVariableList ()
	{
		super (new ArrayList<String> ());
	}
	
	public PayloadVariableList (List<String> list)
	{
		super (list);
	}
	
	@Override
	public String toString ()
	{
		return (CollectionsUtilities.listToCSV (this, true));
	}
}
