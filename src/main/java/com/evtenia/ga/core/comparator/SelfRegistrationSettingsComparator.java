/*
 * Reports differences between old and new self registration settings and their registration rule
 * lists. compare passes every key of the old map to the inherited compare(key), then
 * compareRegistrationRules adds at most one email patterns entry. The shared compareResults list
 * is returned.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.RegistrationRuleVO;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

public class SelfRegistrationSettingsComparator extends AbstractSettingsComparator
{
	/**
	 * Either list may be null; one null and one non-null list count as a change, and two nulls as
	 * none.
	 */
	private List<RegistrationRuleVO> originalRegistrationRules = null;
	private List<RegistrationRuleVO> newRegistrationRules = null;


	public SelfRegistrationSettingsComparator(Map<String, String> oldSettings, Map<String, String> newSettings,
			List<RegistrationRuleVO> originalRegistrationRules, List<RegistrationRuleVO> newRegistrationRules, Locale locale)
	{
		super(oldSettings, newSettings, locale);
		
		this.originalRegistrationRules = originalRegistrationRules;
		this.newRegistrationRules = newRegistrationRules;
	}


	@Override
	@SuppressWarnings("unchecked")
	public List<DifferenceResult> compare()
	{
		Iterator<Entry<String, String>> iterator = oldSettings.entrySet().iterator();
		Entry<String, String> entry;	
		// Only keys of the old map are compared; a key found only in the new map is not visited.
		while(iterator.hasNext())
		{	
			entry = iterator.next();
			compare(entry.getKey());
		}
		
		compareRegistrationRules();
		
		return compareResults;
	}

	
	@Override
	public String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.SelfRegistrationSettingsComparator", locale).getString(key);
	}


	/**
	 * Rules are matched by position. For each pair, a status mismatch is a change. When both rules
	 * are allowed, domain, template id, approval and manager notification are compared as well;
	 * otherwise only status is checked. The first difference ends the loop, and a size mismatch
	 * skips the loop entirely.
	 */
	private void compareRegistrationRules()
	{
		if(originalRegistrationRules!=null && newRegistrationRules!=null)
		{
			if(originalRegistrationRules.size()!=newRegistrationRules.size())
			{
				result = new DifferenceResult(getBundleString("label.emailPatterns"), getBundleString("remark.emailPatterns"));
				compareResults.add(result);				
			}
			else
			{
				Iterator origiter = originalRegistrationRules.iterator();
				Iterator newiter = newRegistrationRules.iterator();
				boolean diff = false;
				
				while(origiter.hasNext())
				{
					RegistrationRuleVO orig = (RegistrationRuleVO)origiter.next();
					RegistrationRuleVO neww = (RegistrationRuleVO)newiter.next();
										
					// TODO: we should provide a common Object equals check instead of
					// doing piecemeal differences.
					if(!orig.getStatus().equals(neww.getStatus())) 
					{
						diff = true;
						break;
					}
					else if(orig.isAllowed() && neww.isAllowed())
					{
						if(!orig.getRuleDomain().equals(neww.getRuleDomain()))
						{
							diff = true;
							break;
						}
						else if(orig.getTemplateId() != neww.getTemplateId())
						{
							diff = true;
							break;
						}
						else if(orig.isRequiresApproval() != neww.isRequiresApproval())
						{
							diff = true;
							break;
						}						
						else if(orig.isNotifyWebUserManagers() != neww.isNotifyWebUserManagers())
						{
							diff = true;
							break;
						}
					}
				}
				
				if(diff)
				{
					result = new DifferenceResult(getBundleString("label.emailPatterns"), getBundleString("remark.emailPatterns"));
					compareResults.add(result);		
				}
			}
		}
		else if(originalRegistrationRules==null && newRegistrationRules!=null)
		{
			result = new DifferenceResult(getBundleString("label.emailPatterns"), getBundleString("remark.emailPatterns"));
			compareResults.add(result);
		}
		else if(originalRegistrationRules!=null && newRegistrationRules==null)
		{
			result = new DifferenceResult(getBundleString("label.emailPatterns"), getBundleString("remark.emailPatterns"));
			compareResults.add(result);
		}
	}
	
}
