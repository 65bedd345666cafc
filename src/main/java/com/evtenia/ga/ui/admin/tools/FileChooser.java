package com.evtenia.ga.ui.admin.tools;

import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.Map;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the file chooser for a path field that takes a file or folder of the server (or, on an
 * agent's console, of the agent). The button that opens it names the chooser's settings in its
 * attributes: mode (FilesOnly, DirectoriesOnly, else both), path (where to start), domainId, and
 * the locations that may be browsed besides local files, under the names the path fields' own
 * checks use (networkAllowed, amazonS3Allowed, webDAVAllowed, ftpAllowed, agentAllowed,
 * azureAllowed). The choice comes back to the button's dialogReturn listener.
 */
public class FileChooser
{
	private static final Logger LOGGER = LoggerFactory.getLogger(FileChooser.class);

	public void showDialog(ActionEvent event)
	{
		// Missing attributes come back null; a null mode or path is passed on as it is.
		Map<String, Object> attributes = event.getComponent().getAttributes();
		String mode = (String) attributes.get("mode");
		String path = (String) attributes.get("path");
		Object domainId = attributes.get("domainId");
		try
		{
			if (AdminClientUIUtilities.isAgentMode())
			{
				AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
				// On an agent's console the domain and the FTP and agent locations are not passed.
				DialogUtils.showAgentFileChooserDialog(mode, agentConsole.getAgentId(), agentConsole.getAgentGroupId(), path,
						isAllowed(attributes, "networkAllowed"), isAllowed(attributes, "amazonS3Allowed"),
						isAllowed(attributes, "webDAVAllowed"), isAllowed(attributes, "azureAllowed"));
			}
			else
			{
				// A missing domainId is sent as an empty string.
				DialogUtils.showFileChooserDialog(mode, domainId == null ? "" : domainId.toString(), true, path,
						isAllowed(attributes, "networkAllowed"), isAllowed(attributes, "amazonS3Allowed"),
						isAllowed(attributes, "webDAVAllowed"), isAllowed(attributes, "ftpAllowed"),
						isAllowed(attributes, "agentAllowed"), isAllowed(attributes, "azureAllowed"));
			}
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
	}

	private static boolean isAllowed(Map<String, Object> attributes, String name)
	{
		// Only a Boolean true counts; a missing attribute or the String "true" reads as not
		// allowed.
		return Boolean.TRUE.equals(attributes.get(name));
	}
}
