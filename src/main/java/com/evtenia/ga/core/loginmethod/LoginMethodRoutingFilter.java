package com.evtenia.ga.core.loginmethod;

import com.evtenia.commons.Filter;
import com.evtenia.commons.RegexFilter;
import com.evtenia.commons.WildcardFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches strings against login routing rules, falling back to the
 * system rule when no other rule matches.
 */
public class LoginMethodRoutingFilter {
	private List<LoginRoutingRuleFilter> ruleFilters = null;
	private LoginRoutingRule systemRule = null;
	
	/**
	 * Non-system rules keep their list order, and getRule returns the first match. If several
	 * rules are marked system, the last one wins.
	 */
	public LoginMethodRoutingFilter(List<LoginRoutingRule> loginRouteRules){
		int ruleListSize = loginRouteRules.size() - 1;
		ruleFilters = new ArrayList<LoginRoutingRuleFilter>(ruleListSize > 0 ? ruleListSize : 0);
		/* In case there is none define assign a default */
		systemRule = new LoginRoutingRule();
		systemRule.setLoginMethod(-1);
		
		/* Create the filters from the rules */
		for(LoginRoutingRule nextRule : loginRouteRules){
			if(nextRule.isSystemRule()){
				systemRule = nextRule;
			}else{
				Filter patternFilter = null;
				
				switch(nextRule.getPatternType()){
				case REGEX:
					patternFilter = new RegexFilter(nextRule.getPattern(), false);
					break;
					
				case WILDCARD:
					patternFilter = new WildcardFilter(nextRule.getPattern(), false);
					break;
					
				// Other pattern types leave patternFilter null, and that null is still wrapped and
				// added.
				default:
					/* Do nothing */
				}
				
				LoginRoutingRuleFilter nextFilter = new LoginRoutingRuleFilter(patternFilter, nextRule);
				ruleFilters.add(nextFilter);
			}
		}
	}
	
	/**
	 * Returns the login routing rule that matches the given string. If no 
	 * other rules match, the default rule is returned.
	 * 
	 * @param email
	 * @return
	 */
	public LoginRoutingRule getRule(String email){
		// Falls back to the system rule when no filter accepts the input.
		LoginRoutingRule rule = null;
		
		for(LoginRoutingRuleFilter nextFilter : ruleFilters){
			if(nextFilter.accept(email)){
				rule = nextFilter.getRoutingRule();
				break;
			}
		}
		
		if(rule == null){
			rule = systemRule;
		}
		
		return rule;
	}
}
