/*
 * Adapts AbstractPicker to agent groups. It supplies every group in the given domains and converts
 * each group to and from a name and id pair.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.data.agent.AgentGroupSearchRequest;
import com.evtenia.ga.data.agent.AgentGroupSearchResponse;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.util.AbstractPicker;

import java.util.ArrayList;
import java.util.List;

public class AgentGroupPicker extends AbstractPicker<AgentGroupVO> {
	
	@Override
	protected List<AgentGroupVO> getAllAvailableMembers(List<DomainVO> domains) throws DAOException {
		// An unsuccessful search response gives an empty list instead of an error, so the picker
		// just offers no groups.
		AgentGroupSearchResponse response = AgentGroupAPI.getGroups(new AgentGroupSearchRequest(domains));
		if (response.isSuccessful())
			return response.getGroups();
		else
			return new ArrayList<AgentGroupVO>(0);
	}

	@Override
	protected String getMemberName(AgentGroupVO member) {
		return member.getName();
	}
	
	@Override
	protected Integer getMemberId(AgentGroupVO member) {
		return member.getId();
	}

	@Override
	protected AgentGroupVO createMember(String name, int id) {
		AgentGroupVO group = new AgentGroupVO();
		group.setName(name);
		group.setId(id);
		return group;
	}
}
