/*
 * Compares two settings maps by visiting every key of the old settings and comparing that key
 * through the inherited per-key compare, with labels read from this class's bundle in the given
 * locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class SecureFormsSettingsComparator extends AbstractSettingsComparator
{
	public SecureFormsSettingsComparator(Map<String, String> settings1, Map<String, String> settings2, Locale locale)
	{
		super(settings1, settings2, locale);
	}// SecureFormsSettingsComparator
	
	@Override
	public List<DifferenceResult> compare()
	{
		final Set<Map.Entry<String, String>> entries = oldSettings.entrySet();
		// Only keys found in oldSettings are visited here, so a key present only in the other map
		// is never passed to compare(key) by this loop.
		for(Map.Entry<String, String> entry : entries) {compare(entry.getKey());}
		
		return compareResults;
	}// compare
	
	@Override
	public String getBundleString(String key)
	{
		// Unlike the form comparators, this uses the locale passed to the constructor rather than
		// the system log locale.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.SecureFormsSettingsComparator", this.locale).getString(key);
	}// getBundleString
}
