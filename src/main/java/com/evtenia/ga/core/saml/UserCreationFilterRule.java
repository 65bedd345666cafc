/*
 * Pairs a Filter with the rule it was built from; accept is delegated to the filter, while callers
 * read the rule's type and name.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.Filter;

public class UserCreationFilterRule implements Filter
{
	private Filter wrappedFilter=null;
	private SAMLCreationFilterVO rule=null;

	public UserCreationFilterRule(Filter wrappedFilter,SAMLCreationFilterVO rule)
	{
		this.wrappedFilter=wrappedFilter;
		this.rule=rule;
	}
	@Override
	public boolean accept(Object value) 
	{
		return wrappedFilter.accept(value);
	}

	public SAMLCreationFilterVO getFilteringRule()
	{
		return rule;
	}
}
