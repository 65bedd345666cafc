/*
 * Decides whether a SAML login may create a user by testing rules against either the parsed
 * username or the values of assertion attributes. The constructor wraps each rule in a regex or
 * wildcard filter. accept then requires every rule to pass, and an attribute rule passes when any
 * one of its values matches. An empty rule list accepts every user.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.Filter;
import com.evtenia.commons.RegexFilter;
import com.evtenia.commons.WildcardFilter;

import java.util.ArrayList;
import java.util.List;

public class SAMLUserCreationRuleFilter
{
	private List<UserCreationFilterRule> ruleFilters=null;
	private String parsedUsername=null;
	
	public SAMLUserCreationRuleFilter(List<SAMLCreationFilterVO> filteringRules,String parsedUsername)
	{
		this.parsedUsername=parsedUsername;
		ruleFilters=new ArrayList<UserCreationFilterRule>();
		for(SAMLCreationFilterVO filtering:filteringRules)
		{
			Filter filter=null;
			// A pattern type other than REGEX or WILDCARD leaves filter null.
			switch(filtering.getPatternType())
			{
				case REGEX:
					filter=new RegexFilter(filtering.getPattern(),false);
					break;
				case WILDCARD:
					filter=new WildcardFilter(filtering.getPattern(),false);
					break;
			}
			UserCreationFilterRule filterRule=new UserCreationFilterRule(filter,filtering);
			ruleFilters.add(filterRule);
		}
	}
	
	public boolean accept(SAMLResponseWorker responseManager)
	{
		for(UserCreationFilterRule filterRule:ruleFilters)
		{
			if(filterRule.getFilteringRule().getFilterType()==SAMLFilterType.PARSED_USERNAME)
			{
				if(!filterRule.accept(parsedUsername))
					return false;
			}
			else
			{
				//samlassertion atributes
				String attributeName=filterRule.getFilteringRule().getName();
				try
				{
					// An attribute that is present but has no values gives an empty list, so found
					// stays false and the rule fails.
					List<String> attributes=responseManager.retrieveFilterAttributes(attributeName);
					boolean found=false;
					for(String attribute:attributes)
					{
						if(filterRule.accept(attribute))
						{
							found=true;
							break;
						}
					}
					if(!found)
						return false;
				}
				catch(Exception ex)
				{
					//exception evaluate filter against empty string
					if(!filterRule.accept(""))
						return false;
				}
			}
		}
		return true;
	}
}
