/*
 * Declares reading and saving registration rules and checking whether any rule uses a template id.
 */
package com.evtenia.dpa.dao;

import java.util.List;

public interface RegistrationRuleDAO {
	public List<RegistrationRuleVO> getEntries() throws DAOException;
	public int update(List<RegistrationRuleVO> rules) throws DAOException;
	public boolean containsTemplate(int templateId) throws DAOException;
}
