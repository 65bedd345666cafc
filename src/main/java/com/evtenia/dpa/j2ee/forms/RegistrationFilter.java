/*
 * Resolves the registration rule for a domain. The constructor turns each non-system rule record
 * into a RegistrationRuleFilter, keeping list order, and copies the system record into a fallback
 * rule. getRule then returns the rule of the first filter that accepts the domain, or that
 * fallback.
 */
package com.evtenia.dpa.j2ee.forms;

import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationRuleVO.RegistrationRuleStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters domains to a list of rules.
 *
 */
public class RegistrationFilter {

	private List<RegistrationRuleFilter> ruleFilters = null;
	private RegistrationRule systemRule = null;
	
	/**
	 * Constructor. 
	 * 
	 * @param registrationRules list of rules to filter domains against
	 */
	public RegistrationFilter(List<RegistrationRuleVO> registrationRules) {
		// The capacity leaves out one system rule; 3 rules give 2, and an empty list gives -1,
		// which is clamped to 0 because ArrayList rejects a negative capacity.
		int size = (registrationRules.size() -1);
		ruleFilters = new ArrayList<RegistrationRuleFilter>((size > 0 ? size : 0));
		// This is created even without a system record, in which case the fallback has a null
		// status, false flags and template 0; with several system records the last one wins.
		systemRule = new RegistrationRule();
		for(RegistrationRuleVO ruleVO : registrationRules) {
			if(ruleVO.isSystemRule()) {
				systemRule.setStatus(RegistrationRuleStatus.parse(ruleVO.getStatus()));
				systemRule.setNotifyWebUserManagers(ruleVO.isNotifyWebUserManagers());
				systemRule.setRequiresApproval(ruleVO.isRequiresApproval());
				systemRule.setEmailAsUserName(ruleVO.isEmailAsUserName());
				systemRule.setTemplateId(ruleVO.getTemplateId());
				continue;
			}
			
			RegistrationRule rule = new RegistrationRule();
			rule.setStatus(RegistrationRuleStatus.parse(ruleVO.getStatus()));
			rule.setNotifyWebUserManagers(ruleVO.isNotifyWebUserManagers());
			rule.setRequiresApproval(ruleVO.isRequiresApproval());
			rule.setEmailAsUserName(ruleVO.isEmailAsUserName());
			rule.setTemplateId(ruleVO.getTemplateId());
			ruleFilters.add(new RegistrationRuleFilter(ruleVO.getRuleDomain(), rule));			
		}
	}
	
	/**
	 * Returns the rule defined for the sender domain.
	 * 
	 * @param domain sender domain
	 * @return RegistrationRule entry for the domain.
	 */
	public RegistrationRule getRule(String domain) {
		for(RegistrationRuleFilter filter : ruleFilters) {
			if(filter.accept(domain)) {
				return filter.getRegistrationRule();
			}
		}
		
		return systemRule;
	}
}
