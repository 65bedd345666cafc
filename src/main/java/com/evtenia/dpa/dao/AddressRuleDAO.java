package com.evtenia.dpa.dao;

import java.util.List;

/**
 * Stores the secure mail address rules, in their order.
 */
public interface AddressRuleDAO
{
	/**
	 * The rules in the order they were saved.
	 */
	public List<AddressRuleVO> getAddressRules() throws DAOException;

	/**
	 * Replaces every rule with the given ones, keeping their order; returns how many were saved.
	 */
	public int update(List<AddressRuleVO> rules) throws DAOException;
}
