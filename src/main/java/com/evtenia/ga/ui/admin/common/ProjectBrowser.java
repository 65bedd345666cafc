package com.evtenia.ga.ui.admin.common;

import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.filters.TextFilterDialog;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;

/**
 * Opens the project browser for a text filter. The settings go into the session for the dialog to
 * read: all domains, or in agent mode the agent console's domain and agent or group.
 */
public class ProjectBrowser implements TextFilterDialog, Serializable
{
	private static final long serialVersionUID = -2383306927245061458L;

	private boolean foldersOnly = false;

	public ProjectBrowser()
	{
		this(false);
	}

	public ProjectBrowser(boolean foldersOnly)
	{
		this.foldersOnly = foldersOnly;
	}

	public void showDialog()
	{
		ProjectBrowserSettings settings = null;
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
			// In agent mode the agent console must have a domain; the browser is limited to it.
			settings = new ProjectBrowserSettings(foldersOnly, agentConsole.getDomain().getId());
			settings.setAgentMode(true);
			settings.setAgentName(agentConsole.getName());
			// The console tells whether it serves one agent or an agent group.
			settings.setAgentType(agentConsole.isAgent() ? AgentType.AGENT : AgentType.AGENT_GROUP);
		}
		else {
			// Outside agent mode the browser uses the selected domains, not one domain.
			settings = new ProjectBrowserSettings(foldersOnly, ProjectBrowserSettings.USE_SELECTED_DOMAINS);
		}
		// Stored in the session before the dialog opens, since the dialog reads the settings from
		// there.
		UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
		DialogUtils.showProjectBrowseDialog(settings);
	}
}
