/*
 * Supplies page-header values for the admin UI by reading the current agent console session and
 * agent mode from AdminClientUIUtilities on every call instead of storing them. When no console
 * session exists, the IDs come back null, the name comes back empty and the connection state is
 * false.
 */
package com.evtenia.dpa.j2ee.forms;

import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.io.Serializable;
import java.util.ResourceBundle;

public class PageHeaderForm implements Serializable {

	private static final long serialVersionUID = 6839825452093498645L;

	public Integer getAgentId() {
		Integer agentId = null;
		AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
		if(agentConsole != null) {
			agentId = agentConsole.getAgentId();
		}
		return agentId;
	}
	
	public Integer getAgentGroupId() {
		Integer agentGroupId = null;
		AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
		if(agentConsole != null) {
			agentGroupId = agentConsole.getAgentGroupId();
		}
		return agentGroupId;
	}
	
	public String getSelectedAgentName() {
		if(AdminClientUIUtilities.getAgentConsole() != null) {
			return AdminClientUIUtilities.getAgentConsole().getName();
		}
		return "";
	}
	
	public boolean isAgentConnected() {
		boolean connected = false;
		AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
		// Only a console whose isAgent is true is checked with the connection manager; any other
		// console reports not connected.
		if(agentConsole != null && agentConsole.isAgent()) {
			connected = AgentConnectionManager.getInstance().isAgentConnected(agentConsole.getAgentId());
		}
		return connected;
	}
	
	public String getTemplate() {
		// The template path follows the same agent-mode flag that isAgentMode returns.
		if(AdminClientUIUtilities.isAgentMode()) {
			return "/WEB-INF/templates/AgentFullPageTemplate.xhtml";
		} else {
			return "/WEB-INF/templates/FullPageTemplate.xhtml";
		}
	}

	public boolean isAgentMode() {
		return AdminClientUIUtilities.isAgentMode();
	}
	
	public boolean isProductLicensed() {
		return ProductLicenseAPI.isLicensed();
	}

	protected static String getCommonBundleString(String key) {
		// Looks up the key in the common messages bundle for the current UI language;
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.CommonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
