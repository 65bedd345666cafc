/*
 * Pairs a Filter with a LoginRoutingRule. accept passes straight to the wrapped filter, and the
 * rule is carried along so callers can read it back once an object matches.
 */
package com.evtenia.ga.core.loginmethod;

import com.evtenia.commons.Filter;

public class LoginRoutingRuleFilter implements Filter
{
	private Filter wrappedFilter = null;
	private LoginRoutingRule rule = null;
	
	public LoginRoutingRuleFilter(Filter wrappedFilter,LoginRoutingRule rule)
	{
		this.wrappedFilter = wrappedFilter;
		this.rule = rule;
	}
	
	@Override
	public boolean accept(Object obj)
	{
		return this.wrappedFilter.accept(obj);
	}
	
	public LoginRoutingRule getRoutingRule()
	{
		return this.rule;		
	}

}
