/*
 * Defines the importProject command: its parameter list, the handling of an uploaded project file,
 * and checks on an optional agent or agent group. Uploaded bytes arrive as Base64 text through
 * setFileElement, are decoded, and are passed on as UTF-8 project XML. validate checks the agent
 * options first, then runs the parent's checks. The agent options resolve the domain and may bind
 * the inherited console to a single agent or group. Subclasses swap in their own definition
 * through setCommandDefinition and reuse the agent checks.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportProjectFileAction extends ImportProjectAction implements
ExternalActionInterface
{
	/**
	 * Not final, so the zip subclass's own COMMAND_NAME hides it rather than replacing it; the
	 * comparison in setFileElement always uses importProject.
	 */
	private static String COMMAND_NAME = "importProject";
	private CommandDefinition commandDefinition = null;
	protected String agent = null;
	protected String agentGroup = null;
	/**
	 * Holds the decoded bytes, not the Base64 text; the zip subclass extracts this array as an
	 * archive.
	 */
	private byte[] file = null;

	public ImportProjectFileAction()
	{
		super();
		List list = new ArrayList(4);
		list.add(new CommandParameter("file", true, CommandParameterType.FILE64,
				getBundleString("description.parameter.file")));
		list.add(new CommandParameter("targetFolder", true, CommandParameterType.STRING, getBundleString("description.parameter.folder")));
		list.add(new CommandParameter("replaceProject", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.replace")));
		list.add(new CommandParameter("createTargetFolder", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.create")));
		list.add(new CommandParameter("ignoreCompileErrors", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.ignore")));
		list.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.parameter.domain")));
		list.add(new CommandParameter("agent", false, CommandParameterType.STRING, getBundleString("description.parameter.agent")));
		list.add(new CommandParameter("agentGroup", false, CommandParameterType.STRING, getBundleString("description.parameter.agentGroup")));
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), list);
	}

	public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		// Agent options are checked before the parent's validation, so a conflicting or unknown
		// agent is reported first.
		validateAgentParameters(principal, session);
		super.validate(principal, session);
	}

	/**
	 * Does nothing when agent is null or empty. Otherwise the agent is looked up by name in the
	 * resolved domain and console is pointed at it. An unknown name becomes an authorization error
	 * naming the agent and domain, and a data-access failure becomes a validation error.
	 */
	protected void validateAgent(UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		if (StringUtilities.isNotEmpty(agent))
		{
			try
			{
				AgentVO agentVO = AgentAPI.findAgent(domainVO.getId(), agent);
				console = new AgentConsoleSession(agentVO, session.getUserId());
			}
			catch (NoDataFoundException nfe)
			{
				String msg = MessageFormat.format(getBundleString("error.agentDoesNotExist"), agent, domainVO.getName());
				throw new CommandAuthorizationException(msg, nfe);
			}
			catch (DAOException e)
			{
				throw new CommandValidationException(e);
			}
		}
	}

	/**
	 * Mirrors validateAgent for agentGroup: an empty name leaves console unchanged, an unknown
	 * group is an authorization error, and a data-access failure is a validation error.
	 */
	protected void validateAgentGroup(UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		if (StringUtilities.isNotEmpty(agentGroup))
		{
			try
			{
				AgentGroupVO agentGroupVO = AgentGroupAPI.find(agentGroup, domainVO.getId(), false, false, false);
				console = new AgentConsoleSession(agentGroupVO, session.getUserId());
			}
			catch (NoDataFoundException nfe)
			{
				String msg = MessageFormat.format(getBundleString("error.agentGroupDoesNotExist"), agentGroup, domainVO.getName());
				throw new CommandAuthorizationException(msg, nfe);
			}
			catch (DAOException e)
			{
				throw new CommandValidationException(e);
			}
		}
	}

	protected void validateAgentParameters(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		// Agent and agent group exclude each other, so console is set by at most one of the two
		// checks below.
		if (StringUtilities.isNotEmpty(agent) && StringUtilities.isNotEmpty(agentGroup))
		{
			String msg = getBundleString("error.agent.conflict");
			throw new CommandValidationException(msg);
		}
		// The agent lookups read domainVO, so the domain is validated before them.
		validateDomain(principal);
		validateAgent(session);
		validateAgentGroup(session);
	}

	public byte[] getFileElement()
	{
		return file;
	}

	public void setFileElement(byte fileArray[])
	{
		this.file = Base64.decodeBase64(fileArray);
		try
		{
			// Only a definition named importProject turns the bytes into project XML; the zip
			// subclass installs one named importProjectsFromZip, so its archive stays binary.
			// Conversion errors are logged and swallowed, leaving file set.
			if (commandDefinition.getCommand().equals(COMMAND_NAME))
				setProjectXMLElement(new String(file, "UTF-8"));
		}
		catch (Exception e)
		{
			LOGGER.error("Error translating bytes to string",e);
		}
	}

	/**
	 * Takes bytes that are already decoded and always converts them to project XML, with no
	 * command-name check.
	 */
	public void setFile(byte[] file)
	{
		this.file = file;
		try
		{
			setProjectXMLElement(new String(this.file, "UTF-8"));
		}
		catch (Exception e)
		{
			LOGGER.error("Error translating bytes to string",e);
		}
	}

	public String getAgentElement()
	{
		return agent;
	}

	public void setAgentElement(String agent)
	{
		this.agent = agent;
	}

	public String getAgentGroupElement()
	{
		return agentGroup;
	}

	public void setAgentGroupElement(String agentGroup)
	{
		this.agentGroup = agentGroup;
	}

	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	
	protected void setCommandDefinition(CommandDefinition commandDefinition)
	{
		this.commandDefinition = commandDefinition;
	}

}
