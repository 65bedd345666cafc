/*
 * Compares old and new service level agreement engine settings by passing only the
 * serviceLevelAgreementEngine.enabled key to the inherited compare(key) and returning
 * compareResults. Other keys in the two maps are not compared.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ServiceLevelAgreementSettingsComparator extends AbstractSettingsComparator
{
	public ServiceLevelAgreementSettingsComparator(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale)
	{
		super(oldSettings, newSettings, locale);
	}


	@Override
	@SuppressWarnings("unchecked")
	public List<DifferenceResult> compare()
	{				
		compare("serviceLevelAgreementEngine.enabled");
		
		return compareResults;
	}
	
	@Override
	public String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.ServiceLevelAgreementSettingsComparator", locale).getString(key);
	}
}
