/*
 * Adapts AbstractPicker to agents. It loads every agent in the given domains and converts agents
 * to and from a name and id pair.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.util.AbstractPicker;

import java.util.List;

public class AgentPicker extends AbstractPicker<AgentVO> {
		
	@Override
	protected List<AgentVO> getAllAvailableMembers(List<DomainVO> domains) throws DAOException {
		// There is no success check here; a DAOException is passed on to AbstractPicker.
		return AgentAPI.getAgents(domains);
	}

	@Override
	protected String getMemberName(AgentVO member) {
		return member.getName();
	}
	
	@Override
	protected Integer getMemberId(AgentVO member) {
		return member.getId();
	}

	@Override
	protected AgentVO createMember(String name, int id) {
		// The rebuilt agent carries only the name and id.
		AgentVO agent = new AgentVO();
		agent.setName(name);
		agent.setId(id);
		return agent;
	}
}
