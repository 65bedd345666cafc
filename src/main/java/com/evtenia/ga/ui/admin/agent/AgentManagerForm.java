package com.evtenia.ga.ui.admin.agent;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AgentManagerPreferences;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.AdminPageForm;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;

import javax.faces.event.ActionEvent;

/**
 * Admin page listing agents (the page the agent menu, the quick link and the agent save return
 * to): add or edit an agent, open its console, its permissions. It serves as the console manager
 * while an agent console is open.
 */
public class AgentManagerForm extends AbstractDomainSelector implements AgentConsoleManager {
	private AgentDataModel agents = null;
	private AgentUI selectedAgent = null;
	private AgentManagerPreferences prefs = null;

	public AgentManagerForm() {
		prefs = AdminClientUIUtilities.getUserPreferences().getAgentManagerPreferences();
	}

	/**
	 * @return the agents of the selected domains, one page per load.
	 */
	public AgentDataModel getAgents() {
		if ( agents == null ) {
			agents = new AgentDataModel( null );
		}

		return agents;
	}

	public void selectAgent( ActionEvent event ) {
		selectedAgent = (AgentUI)TableUtilities.getSelectedRowObject( event );
	}

	@Override
	public String performAddAction() {
		prepareSelectedDomain();
		// A new agent starts enabled in the selected domain.
		if ( AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.AGENTS_CREATE, selectedDomain ) ) {
			AgentVO agent = new AgentVO();
			agent.setEnabled( true );
			agent.setDomain( DomainAPI.getDomain( selectedDomain ) );
			return configureAgent( agent, true );

		} else {
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
			return null;
		}
	}

	public String editAgent() {
		return configureAgent( AgentAPI.getAgent( selectedAgent.getId(), true, true ), false );
	}

	/**
	 * Passes the form to the next view as a request attribute.
	 */
	private String configureAgent( AgentVO agent, boolean addMode ) {
		UIUtilities.getRequest().setAttribute( "configureAgentForm", new ConfigureAgentForm( agent, addMode ) );
		selectedAgent = null;
		return "configureAgent";
	}

	/**
	 * Opens the console of the selected agent.
	 */
	public void manageAgent() {
		if ( !isManageAgentAllowed( selectedAgent ) ) {
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
			return;
		}
		
		AgentConsoleSession session = new AgentConsoleSession( AgentAPI.getAgent( selectedAgent.getId(), true, true ), AdminClientUIUtilities.getCurrentUserId() );
		SessionUtilities.openAgentConsole( UIUtilities.getSession(), "agentManagerForm", this, session );
		agents = null;
	}

	public String editPermissions() {
		ConfigureAgentPermissionsForm form = new ConfigureAgentPermissionsForm( AgentType.AGENT, selectedAgent.getId(), selectedAgent.getName(), selectedAgent.getDescription(), selectedAgent.getDomain() );
		UIUtilities.getRequest().setAttribute( "configureAgentPermissionsForm", form );
		selectedAgent = null;
		return "configureAgentPermissions";
	}

	public boolean isAddAgentSingleDomainAllowed() {
		return isAddAllowed() && getDomainsForAdd().size() == 1;
	}

	public boolean isManageAgentAllowed( AgentUI agent ) {
		return agent != null && AdminClientUIUtilities.doesUserHaveMFTAgentAction( IAMAction.AGENTS_MANAGE, agent.getAgent() );
	}

	public int getCurrentPageSize() {
		return prefs.getPageSizeElement();
	}

	@Override
	protected String switchDomains() {
		return null;
	}

	@Override
	protected DomainVO getSelectedObjectDomain() {
		return selectedAgent == null ? null : selectedAgent.getDomain();
	}

	@Override
	protected String performCopyAction() {
		return null;
	}

	@Override
	protected IAMAction getAddAction() {
		return IAMAction.AGENTS_CREATE;
	}

	@Override
	public String getAgentConsoleHeader() {
		return selectedAgent == null ? null : selectedAgent.getName();
	}

	@Override
	public boolean isAgentConsoleVisible() {
		return AdminClientUIUtilities.isAgentMode();
	}

	@Override
	public String getExitAgentConsoleUrl() {
		AdminPageForm pages = new AdminPageForm();
		return pages.getProductContext() + pages.getAgentManagerURL() + "?ExitAgent=true";
	}

	@Override
	public String getLogoText() {
		return "";
	}
}
