package com.evtenia.dpa.j2ee.forms;

import com.evtenia.commons.WildcardFilter;
import com.evtenia.dpa.dao.AddressRuleVO.AddressRulePermission;

/**
 * Filter for if an address matches a rule.
 *
 */
public class AddressRuleFilter {

	private AddressRulePermission addressPermission = null;
	private WildcardFilter fromFilter = null;
	private WildcardFilter toFilter = null;
	
	/**
	 * Constructor.
	 * 
	 * @param fromAddressPattern pattern of the sender address 
	 * @param toAddressPattern pattern of the receiver address
	 * @param addressPermission the permission of the rule
	 */
	public AddressRuleFilter(String fromAddressPattern, String toAddressPattern, AddressRulePermission addressPermission) {
		// The two filters are built with the single-argument WildcardFilter constructor, unlike
		// the domain filter, which passes an explicit second argument.
		this.toFilter = new WildcardFilter(toAddressPattern);
		this.fromFilter = new WildcardFilter(fromAddressPattern);
		this.addressPermission = addressPermission;
	}
	
	/**
	 * Returns true if the address matches this rule.
	 * 
	 * @param fromAddress sender address
	 * @param toAddress receiver address
	 * @return true if the sender and receiver address are accepted by this filters else false.
	 */
	public boolean accept(String fromAddress, String toAddress) {
		// Both patterns must match; a rule cannot match on the sender alone.
		return fromFilter.accept(fromAddress) && toFilter.accept(toAddress);
	}
	
	/**
	 * Returns the permission of this filter.
	 * 
	 * @return AddressRulePermission this filter applies to addresses that it accepts.
	 */
	public AddressRulePermission getAddressRulePermission() {
		return addressPermission;
	}
}
