/*
 * Collects field-by-field differences between two versions of a settings object into a list of
 * DifferenceResult entries. A subclass's compare() calls the checkField overloads with the first
 * and second value in a fixed order and returns the accumulated compareResults, while its
 * getBundleString supplies the localized label text. Every checkField variant appends one entry
 * and returns true when it finds a difference, and returns false without touching the list
 * otherwise.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericComparator
{
	/**
	 * Accumulates every recorded difference in call order; nothing here clears it, so repeated
	 * checks on the same instance keep adding to the same list.
	 */
	protected List<DifferenceResult> compareResults;
	/**
	 * Holds the most recently recorded difference; it is overwritten on each new difference and
	 * left as it was when the values match.
	 */
	protected DifferenceResult result = null;
	
	public GenericComparator()
	{
		this.compareResults = new ArrayList<>();
	}
	
	public abstract List<DifferenceResult> compare() throws Exception;

	public boolean checkField(String label, String value1, String value2)
	{
		return checkField(label, value1, value2, true);
	}

	/**
	 * Three cases count as a difference: both values non-empty but unequal, or exactly one of them
	 * empty as judged by StringUtilities.isEmpty. Two empty values record nothing. The label is
	 * resolved only once a difference is found, so unchanged fields trigger no bundle lookup.
	 */
	public boolean checkField(String label, String value1, String value2, boolean useLabelBundle)
	{
		boolean different = false;

		if (!StringUtilities.isEmpty(value1) && !StringUtilities.isEmpty(value2))
		{
			if (!value1.equals(value2))
			{
				result = new DifferenceResult(getLabelString(label, useLabelBundle), value1, value2);
				compareResults.add(result);
				different = true;
			}
		}
		else if (!StringUtilities.isEmpty(value1) && StringUtilities.isEmpty(value2))
		{
			result = new DifferenceResult(getLabelString(label, useLabelBundle), value1, value2);
			compareResults.add(result);
			different = true;
		}
		else if (StringUtilities.isEmpty(value1) && !StringUtilities.isEmpty(value2))
		{
			result = new DifferenceResult(getLabelString(label, useLabelBundle), value1, value2);
			compareResults.add(result);
			different = true;
		}
		return different;
	}
	
	/* 
	 * Records the label and value2Label (both looked up in the bundle when
	 * useLabelBundle is set) instead of the raw values
	 */
	public boolean checkField(String label, String value1, String value2, String value2Label)
	{
		return checkField(label, value1, value2, value2Label, true);
	}
	
	/**
	 * Uses the same three difference cases as the value-based variant, but builds the
	 * DifferenceResult from the two labels, so the compared values never reach the result.
	 */
	public boolean checkField(String label, String value1, String value2, String value2Label, boolean useLabelBundle)
	{
		boolean different = false;

		if (!StringUtilities.isEmpty(value1) && !StringUtilities.isEmpty(value2))
		{
			if (!value1.equals(value2))
			{
				result = new DifferenceResult(getLabelString(label, useLabelBundle), getLabelString(value2Label, useLabelBundle));
				compareResults.add(result);
				different = true;
			}
		}
		else if (!StringUtilities.isEmpty(value1) && StringUtilities.isEmpty(value2))
		{
			result = new DifferenceResult(getLabelString(label, useLabelBundle), getLabelString(value2Label, useLabelBundle));
			compareResults.add(result);
			different = true;
		}
		else if (StringUtilities.isEmpty(value1) && !StringUtilities.isEmpty(value2))
		{
			result = new DifferenceResult(getLabelString(label, useLabelBundle), getLabelString(value2Label, useLabelBundle));
			compareResults.add(result);
			different = true;
		}
		return different;
	}

	/**
	 * The string forms differ exactly when the booleans differ. The label always goes through
	 * getBundleString, and the values are stored as "true" or "false".
	 */
	public boolean checkField(String label, boolean value1, boolean value2)
	{
		boolean different = false;

		if (!String.valueOf(value1).equals(String.valueOf(value2)))
		{
			result = new DifferenceResult(getBundleString(label), String.valueOf(value1), String.valueOf(value2));
			compareResults.add(result);
			different = true;
		}
		return different;
	}

	/**
	 * The label is always resolved through getBundleString. For example, comparing 30 with 60
	 * records the strings "30" and "60".
	 */
	public boolean checkField(String label, int value1, int value2)
	{
		boolean different = false;

		if (value1 != value2)
		{
			result = new DifferenceResult(getBundleString(label), String.valueOf(value1), String.valueOf(value2));
			compareResults.add(result);
			different = true;
		}
		return different;
	}

	/**
	 * Works like the int variant, with the long values stored in decimal string form.
	 */
	public boolean checkField(String label, long value1, long value2)
	{
		boolean different = false;

		if (value1 != value2)
		{
			result = new DifferenceResult(getBundleString(label), String.valueOf(value1), String.valueOf(value2));
			compareResults.add(result);
			different = true;
		}
		return different;
	}
	
	/**
	 * Returns the bundle text for the key when useLabelBundle is set, otherwise the label exactly
	 * as passed, which lets callers hand in text that is already readable.
	 */
	private String getLabelString(String label, boolean useLabelBundle)
	{
		String labelValues;
		
		if (useLabelBundle)
		{
			labelValues = getBundleString(label);
		}
		else
		{
			labelValues = label;
		}
		
		return labelValues;
	}

	/**
	 * Resolves a label key to display text; the subclass decides which bundle and locale back the
	 * lookup.
	 */
	public abstract String getBundleString(String key);
}
