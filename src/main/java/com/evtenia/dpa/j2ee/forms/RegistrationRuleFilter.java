package com.evtenia.dpa.j2ee.forms;

import com.evtenia.commons.WildcardFilter;

/**
 * Filter for if a domain matches a rule.
 *
 */
public class RegistrationRuleFilter extends WildcardFilter {
	
	/**
	 * Returned as the same instance given at construction, so callers share it with this filter.
	 */
	private RegistrationRule registrationRule = null;
	
	/**
	 * Constructor
	 * 
	 * @param domainPattern pattern of the domain address 
	 * @param registrationRule registration rule to apply
	 */
	public RegistrationRuleFilter(String domainPattern, RegistrationRule registrationRule) {
		// The second argument false is passed to WildcardFilter; its meaning lies in that class.
		super(domainPattern, false);
		this.registrationRule = registrationRule;
	}

	/**
	 * Returns the configuration parameters of this rule
	 * 
	 * @return the registrationRule
	 */
	public RegistrationRule getRegistrationRule() {
		return registrationRule;
	}	
}
