/*
 * Holds the context of one agent console session, built around either a single agent or an agent
 * group plus the user who opened it. Each constructor records which of the two it wraps, creates
 * an empty role set and then derives the protocol version. A single agent uses its own version
 * when it is registered. A group is first reloaded, and then the oldest registered member's
 * version is used. getName, getId and getDomain branch on the same agent-or-group flag, so the
 * object for that mode must be non-null. The root category is looked up on first request and
 * cached.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.agent.common.version.AgentVersionToProtocol;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConsoleSession {
	private static final Logger LOGGER = LoggerFactory.getLogger( AgentConsoleSession.class );
	private AgentVO agent = null;
	private AgentGroupVO group = null;
	/**
	 * True when the session wraps a single agent, false for a group; setProtocol, getName, getId
	 * and getDomain read only the field matching this flag.
	 */
	private boolean agentType = false;
	private Set<String> roles = null;
	private CategoryVO rootCategory = null;
	private int userId = 0;
	/**
	 * Stays null when no registered agent supplied a version.
	 */
	private AgentProtocolVersion protocolVersion = null;
	
	public AgentConsoleSession( AgentVO agent, int userId ) {
		this.agent = agent;
		this.userId = userId;
		agentType = true;

		// setProtocol must run after agent, userId and agentType are assigned, because it reads
		// agentType and the wrapped object.
		setRoles();
		setProtocol();
	}
	
	public AgentConsoleSession( AgentGroupVO group, int userId ) {
		this.group = group;
		this.userId = userId;
		agentType = false;
		
		setRoles();	
		setProtocol();
	}
	
	private void setRoles() {
		// Starts empty and nothing in this class adds to it; getRoles hands out this same set.
		roles = new HashSet<>( 4 );
	}
	
	/**
	 * Recomputes from the current agent or group, so calling it after setAgent or setGroup keeps
	 * protocolVersion in line; it also overwrites any value given through setProtocolVersion.
	 */
	public void setProtocol() {
		if ( agentType ) {
			protocolVersion = setAgentProtocol();
		} else {
			protocolVersion = setAgentGroupProtocol();
		}
	}
	
	private AgentProtocolVersion setAgentProtocol() {
		if ( agent != null ) {
			// An unregistered agent yields no protocol, leaving protocolVersion null.
			if ( agent.getRegistrationStatus() == AgentRegistrationStatus.YES ) {
				return AgentVersionToProtocol.getHighestSupportedProtocol( 
						getVersion( agent.getMajorVersion(), agent.getMinorVersion(), agent.getPatchVersion() ) );
			}
		}
		return null;
	}
	

	private AgentProtocolVersion setAgentGroupProtocol() {
		if ( group != null ) {
			// Reloads the group by id and replaces the field, so the member list read below comes
			// from this fresh copy rather than the object given to the constructor.
			group = AgentGroupAPI.getGroup( group.getId(), true );
				
			if ( group.getAgents() != null ) {
				Version version = null;

				// Keeps the lowest version among registered members and skips unregistered ones;
				// e.g. members at 2.1.0 and 1.9.3 leave 1.9.3.
				for ( AgentVO agent : group.getAgents() ) {
					if ( agent.getRegistrationStatus() == AgentRegistrationStatus.YES ) {
						if ( version == null ) {
							version = getVersion( agent.getMajorVersion(), agent.getMinorVersion(), 
									agent.getPatchVersion() );
								
						} else {
							Version testVer = getVersion( agent.getMajorVersion(), agent.getMinorVersion(), 
									agent.getPatchVersion() );
								
							// A negative compareTo means testVer is older; e.g. version 2.1.0 with
							// testVer 1.9.3 replaces it.
							if ( testVer.compareTo( version ) < 0 ) {
								version = testVer;
							}
						}
					}
				}
					
				// Got the oldest registered version.  Return the protocol for that version.
				if ( version != null ) {
					
					return AgentVersionToProtocol.getHighestSupportedProtocol( version );
				}
			}
		}
		
		// Null when the group is absent, has no agent list or has no registered member.
		return null;
	}
	
	private Version getVersion( int major, int minor, int patch ) {
		 // Joins the parts into a dotted string, e.g. 3, 0, 12 becomes 3.0.12, which is the form
		 // passed to Version here.
		 return new Version( major + "." + minor + "." + patch );
	}
	
	public AgentVO getAgent() {
		return agent;
	}
	
	public void setAgent( AgentVO vo ) {
		agent = vo;
	}
	
	public AgentGroupVO getGroup() {
		return group;
	}
	
	public void setGroup( AgentGroupVO vo ) {
		group = vo;
	}
	
	public boolean isAgent() {
		return agentType;
	}
	
	/**
	 * Branches on agentType rather than checking for null, so the wrapped object for the current
	 * mode must be set.
	 */
	public String getName() {
		if ( agentType ) {
			return agent.getName();
		
		} else {
			return group.getName();
		}
	}
	
	public int getAgentId() {
		// Returns 0 when no agent is set, as in a group session, where getId would read the group
		// instead.
		return agent != null ? agent.getId() : 0 ;
	}
	
	public int getAgentGroupId() {
		return group != null ? group.getId() : 0 ;
	}
	
	/**
	 * Picks the agent's or the group's id by mode; getAgentId and getAgentGroupId are the
	 * null-checked forms.
	 */
	public int getId() {
		if ( agentType ) {
			return agent.getId();
		} else {
			return group.getId();
		}
	}
	
	public DomainVO getDomain() {
		if ( agentType ) {
			return agent.getDomain();
			
		} else {
			return group.getDomain();
		}
	}
	
	public Set<String> getRoles() {
		return roles;
	}
	
	public CategoryVO getRootCategory() throws DAOException {

		// Loads on first call and caches the result; if the lookup throws DAOException the field
		// stays null, so the next call tries again.
		if ( rootCategory == null ) {
			rootCategory = CategoryAPI.getRootCategory( this );
		} 
		
		return rootCategory;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId( int id ) {
		userId = id;
	}
	
	public AgentProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}
	
	/**
	 * Overwritten whenever setProtocol runs.
	 */
	public void setProtocolVersion( AgentProtocolVersion ver ) {
		protocolVersion = ver;
		
	}
}
