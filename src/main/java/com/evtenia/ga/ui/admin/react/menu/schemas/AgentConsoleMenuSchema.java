/*
 * Builds the agent console menu in order: a home entry, then five entries whose visibility comes
 * from a permission check each, then an exit entry that calls a client function instead of
 * following a link. Every link entry goes through agentHrefAction, so all of them share one path
 * prefix and the AgentConsole target.
 */
package com.evtenia.ga.ui.admin.react.menu.schemas;

import com.evtenia.ga.ui.admin.react.menu.AgentMenuPermissionUtilities;
import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;
import com.evtenia.ga.ui.admin.react.menu.actions.CallFunctionMenuAction;
import com.evtenia.ga.ui.admin.react.menu.actions.HrefMenuAction;

public class AgentConsoleMenuSchema extends MenuSchemaBuilder
{
	public AgentConsoleMenuSchema()
	{
		// Home carries no permission check.
		item("menuHome");
		__action(agentHrefAction("/agent/Dashboard.xhtml"));
		
		item("miResources");
		__action(agentHrefAction("/resources/ListResources.xhtml"));
		__visible(AgentMenuPermissionUtilities.isResourcesAllowed());

		item("miProjects");
		__action(agentHrefAction("/pd/BrowseProjects.xhtml"));
		__visible(AgentMenuPermissionUtilities.isProjectsAllowed());

		item("miScheduler");
		__action(agentHrefAction("/scheduler/ScheduledJobs.xhtml"));
		__visible(AgentMenuPermissionUtilities.isSchedulesAllowed());
	
		item("miMonitors");
		__action(agentHrefAction("/monitors/ListMonitors.xhtml"));
		__visible(AgentMenuPermissionUtilities.isMonitorsAllowed());
	
		item("menuJobs");
		__action(agentHrefAction("/jobs/CompletedJobs.xhtml"));
		__visible(AgentMenuPermissionUtilities.isJobsAllowed());
		
		// Marked as the exit item, its action calls exitAgentConsole rather than opening a page.
		item("miExitConsole");
		__action(new CallFunctionMenuAction("exitAgentConsole"));
		__exitItem(true);
	}
	
	/**
	 * Example: /agent/Dashboard.xhtml becomes /goanywhere/agent/Dashboard.xhtml with the target
	 * AgentConsole.
	 */
	public static HrefMenuAction agentHrefAction(String href)
	{
		return new HrefMenuAction("/goanywhere" + href, "AgentConsole");
	}
}
