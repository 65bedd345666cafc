package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.core.project.AdvancedAgentTaskVisibility;
import com.evtenia.ga.core.project.MFTTaskVisibility;
import com.evtenia.ga.core.project.StandardAgentTaskVisibility;
import com.evtenia.ga.core.project.TaskVisibility;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

/**
 * Designer context for a project edited in an agent console: the tasks offered are those the
 * agent's feature set runs (an agent group gets the advanced set).
 */
public class AgentProjectDesignerContext extends DefaultProjectDesignerContext
{
	@Override
	public TaskVisibility getTaskVisibility()
	{
		AgentConsoleSession console = AdminClientUIUtilities.getAgentConsole();
		// Without an open agent console the MFT task set is offered.
		if (console == null)
			return new MFTTaskVisibility();
		// A console that is not for a single agent (an agent group) gets the advanced set without
		// reading any feature set.
		if (!console.isAgent())
			return new AdvancedAgentTaskVisibility();
		switch (AgentFeatureSet.parse(console.getAgent().getFeatureSet()))
		{
			case STANDARD:
				return new StandardAgentTaskVisibility();
			case ADVANCED:
				return new AdvancedAgentTaskVisibility();
			// Any other parsed feature set falls back to the MFT set.
			default:
				return new MFTTaskVisibility();
		}
	}
}
