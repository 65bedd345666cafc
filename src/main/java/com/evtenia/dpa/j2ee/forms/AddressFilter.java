package com.evtenia.dpa.j2ee.forms;

import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.AddressRuleVO.AddressRulePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters addresses to a list of rules.
 *
 */
public class AddressFilter {

	private List<AddressRuleFilter> ruleFilters = null;
	private AddressRulePermission defaultPermission = null;
	
	/**
	 * Constructor.
	 * 
	 * @param addressRules list of rules to filter addresses against
	 */
	public AddressFilter(List <AddressRuleVO> addressRules) {
		ruleFilters = new ArrayList<AddressRuleFilter>(addressRules.size());
		for(AddressRuleVO addressRule : addressRules) {
			AddressRulePermission permission = AddressRulePermission.parse(addressRule.getPermission());
			if(addressRule.isSystemRule()) {
				// If several system rules are present, the last one read becomes the default.
				defaultPermission = permission;
			} else {
				ruleFilters.add(new AddressRuleFilter(addressRule.getFromPattern(), addressRule.getToPattern(), permission));
			}
		}
	}
	
	/**
	 * Returns the permission defined for the sender and receiver address.
	 * 
	 * @param fromAddress sender address
	 * @param toAddress receiver address
	 * @return AddressRulePermission entry for the from and to address.
	 */
	public AddressRulePermission getRule(String fromAddress, String toAddress) {
		
		// Rules are checked in list order and the first match wins, so an earlier non-system rule
		// shadows any later one that would also match.
		for(AddressRuleFilter filter : ruleFilters) {
			if(filter.accept(fromAddress, toAddress)) {
				return filter.getAddressRulePermission();
			}
		}
		
		// Null when no system rule was in the list.
		return defaultPermission;
	}
}
