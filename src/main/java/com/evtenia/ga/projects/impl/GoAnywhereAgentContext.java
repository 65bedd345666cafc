/*
 * Builds project variables that describe one agent or an agent group. Stored details come from
 * AgentAPI or AgentGroupAPI, and live connection state comes from AgentConnectionManager. Both
 * lookups turn each AgentVO into an AgentProjectVariable the same way: group names, two
 * registration flags, location, two contacts and a new AgentConnectionStatusImpl. Any failure is
 * rethrown as AgentException with a localized message that names the requested name.
 * NoDataFoundException gets a not-found text and every other exception gets a general lookup text.
 * The inner status class keeps no state and asks the connection manager on every call, so its
 * answers follow later connects and disconnects.
 */
package com.evtenia.ga.projects.impl;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.AgentException;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.projects.tasks.agent.AgentGroupProjectVariable;
import com.evtenia.ga.projects.tasks.agent.AgentProjectVariable;
import com.evtenia.ga.projects.tasks.agent.ConnectionStatus;
import com.evtenia.projects.context.AgentContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class GoAnywhereAgentContext implements AgentContext {

	@Override
	public AgentProjectVariable getAgentInformation(String name, int id, Locale locale) throws AgentException {
		try {
			// The returned AgentVO must carry groups, location and both contacts, because all of
			// them are read below.
			AgentVO agent = AgentAPI.findAgent(id, name, true, true, true);

			Collection<String> groupNames = agent.getGroups().stream().map(AgentGroupVO::getName)
					.collect(Collectors.toList());

			// Registered is true for any status other than NO, so a PENDING_APPROVAL agent counts
			// as both registered and pending. For example, NO gives false/false and
			// PENDING_APPROVAL gives true/true.
			return new AgentProjectVariable(agent.getId(), agent.getName(), agent.getDescription(),
					agent.isEnabled(), agent.getRegistrationStatus() != AgentRegistrationStatus.NO,
					agent.getRegistrationStatus() == AgentRegistrationStatus.PENDING_APPROVAL,
					new AgentConnectionStatusImpl(), groupNames,
					agent.getLocation().getAddress(), agent.getLocation().getCity(), agent.getLocation().getState(),
					agent.getLocation().getPostalCode(), agent.getLocation().getCountry(),
					agent.getLocation().getLongitude(), agent.getLocation().getLatitude(),
					agent.getPrimaryContact().getName(), agent.getPrimaryContact().getPhone(),
					agent.getPrimaryContact().getEmail(), agent.getSecondaryContact().getName(),
					agent.getSecondaryContact().getPhone(), agent.getSecondaryContact().getEmail());
		} catch (NoDataFoundException e) {
			// This handler comes before the general Exception handler so that a missing agent gets
			// the not-found text rather than the lookup-failure text. The message uses name even
			// when the lookup matched by id.
			String msg = MessageFormat.format(AgentMessages.getUIString("error.agentNotFound", locale),
					new Object[] { name });
			throw new AgentException(msg, e);
		} catch (Exception e) {
			String msg = MessageFormat.format(AgentMessages.getUIString("error.agentLookup", locale),
					new Object[] { name });
			throw new AgentException(msg, e);
		}
	}

	@Override
	public AgentGroupProjectVariable getAgentGroupInformation(String name, int id, Locale locale)
			throws AgentException {
		try {
			// The argument order here is name then id, the reverse of the AgentAPI.findAgent call
			// above.
			AgentGroupVO group = AgentGroupAPI.find(name, id, true, true, true);

			// Sized to the member count, so an empty group yields an empty list, not null.
			List<AgentProjectVariable> list = new ArrayList<>(group.getAgents().size());
			for (AgentVO agent : group.getAgents()) {
				Collection<String> groupNames = agent.getGroups().stream().map(AgentGroupVO::getName)
						.collect(Collectors.toList());

				// Same mapping as in getAgentInformation; the two must be kept in step when fields
				// are added.
				AgentProjectVariable p = new AgentProjectVariable(Integer.valueOf(agent.getId()), agent.getName(),
						agent.getDescription(), agent.isEnabled(), agent.getRegistrationStatus() != AgentRegistrationStatus.NO,
						agent.getRegistrationStatus() == AgentRegistrationStatus.PENDING_APPROVAL,
						new AgentConnectionStatusImpl(), groupNames, agent.getLocation().getAddress(),
						agent.getLocation().getCity(), agent.getLocation().getState(), agent.getLocation().getPostalCode(),
						agent.getLocation().getCountry(), agent.getLocation().getLongitude(),
						agent.getLocation().getLatitude(), agent.getPrimaryContact().getName(),
						agent.getPrimaryContact().getPhone(), agent.getPrimaryContact().getEmail(),
						agent.getSecondaryContact().getName(), agent.getSecondaryContact().getPhone(),
						agent.getSecondaryContact().getEmail());

				list.add(p);
			}

			return new AgentGroupProjectVariable(group.getId(), group.getName(), group.getDescription(), list);
		} catch (NoDataFoundException e) {
			String msg = MessageFormat.format(AgentMessages.getUIString("error.agentGroupNotFound", locale),
					new Object[] { name });
			throw new AgentException(msg, e);
		} catch (Exception e) {
			String msg = MessageFormat.format(AgentMessages.getUIString("error.agentGroupLookup", locale),
					new Object[] { name });
			throw new AgentException(msg, e);
		}
	}

	/**
	 * Has no fields, so every answer comes from AgentConnectionManager at the moment it is asked,
	 * not when the variable was built.
	 */
	class AgentConnectionStatusImpl implements ConnectionStatus {

		@Override
		public boolean isConnected(int agentId) {
			return AgentConnectionManager.getInstance().isAgentConnected(agentId);
		}

		@Override
		public boolean isAvailableForMessages(int agentId) {
			return AgentConnectionManager.getInstance().isAgentAvailableForMessages(agentId);
		}

		@Override
		public String getConnectedSystem(int agentId) {
			// Falls back to an empty string when the manager reports a null or empty system, so
			// callers never see null from this method.
			String result = "";
			String system = AgentConnectionManager.getInstance().getAgentSystem(agentId);
			if (StringUtilities.isNotEmpty(system)) {
				result = system;
			}
			return result;
		}
		
	    public String getRemoteIPAddress(int agentId) {
	    	String result = "";
	    	ConnectedAgent agent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
	    	// An agent with no ConnectedAgent entry yields an empty string rather than null.
	    	if(agent != null) result = agent.getIp();
	    	return result;
	    }
	    
	    public String getRemotePort(int agentId) {
	    	String result = "";
	    	ConnectedAgent agent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
	    	// The port is rendered in decimal, for example 8000 becomes "8000"; it stays empty
	    	// when the agent is not connected.
	    	if(agent != null) result = Integer.toString(agent.getPort());
	    	return result;
	    }

	}

}
