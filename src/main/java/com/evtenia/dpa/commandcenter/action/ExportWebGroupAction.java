/*
 * Implements the exportWebUserGroup command: it takes a group name, checks that the group exists
 * and that the caller may export it, then encodes the group as XML for the response. validate
 * finds the group, loads its details and stores the result in webUserGroupVO. execute later reads
 * that field, so validate must succeed on the same instance first. execute keeps the XML in
 * webUserGroupXML, which getResponseProperties returns under the key webUserGroup.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ExportWebGroupAction extends AbstractXMLBean implements ExternalActionInterface
{
	private final static String TAG_NAME = "command";
	private CommandDefinition commandDefinition = null;
	private String groupname = null;
	private WebGroupVO webUserGroupVO = null;
	private String webUserGroupXML = null;


	/**
	 * Declares the command name and two required string parameters, with descriptions read from
	 * this class's own message bundle.
	 */
	public ExportWebGroupAction()
	{
		List parameters = new ArrayList(5);
		parameters.add(
			new CommandParameter(
					"groupname",
					true,
					CommandParameterType.STRING, 
					getBundleString("description.exportWebGroup.groupname")));
		parameters.add(
			new CommandParameter(
					"webUserGroupOutputFile",
					true,
					CommandParameterType.STRING, 
					getBundleString("description.exportWebGroup.outputFile")));
		commandDefinition = new CommandDefinition(
			"exportWebUserGroup", 
			getBundleString("description.exportWebGroup"), 
			parameters);
	}

	public void validate(DefaultPrincipal caller, UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		// The name check runs before any DAO access, so a name rejected here never reaches the
		// database.
		if (StringUtilities.isEmpty(groupname))
		{
			String msg = getBundleString("error.groupname.required");
			throw new CommandValidationException(msg);
		}
		WebGroupDAO webGroupDAO = RDBMSDAOFactory.getInstance().getWebGroupDAO();
		try
		{
			// The lookup and the detail load both sit inside the try, so a NoDataFoundException
			// from either is reported as not found for the given name.
			this.webUserGroupVO = webGroupDAO.findWebGroup(groupname);
			this.webUserGroupVO = webGroupDAO.getDetails(webUserGroupVO, true, false);
			// A denied IAM check throws with no message; the domain check that follows uses the
			// domain of the loaded group, not the input name.
			if (!AuthorizationAPI.isWebGroupActionAllowed(
							IAMAction.WEBUSERGROUPS_EXPORT,
							new AuthorizationContext(caller.getId()),
							webUserGroupVO))
					throw new CommandAuthorizationException();
			
			if (!DomainAPI.isAccessToDomainAllowed(
					caller.getId(),
					this.webUserGroupVO.getDomain().getId()))
			{
				String msg = MessageFormat.format(getBundleString("error.exportNotAuthorized"), this.webUserGroupVO.getName());
				throw new CommandValidationException(msg);
			}				
		}
		catch (NoDataFoundException ndfe)
		{
			// A missing group surfaces as a CommandAuthorizationException, not a validation error.
			String msg = MessageFormat.format(getBundleString("error.exportWebGroup.notFound"), groupname);
			throw new CommandAuthorizationException(msg, ndfe);
		}
		catch (CommandValidationException cve)
		{
			// Rethrown unchanged so the catch for Exception below does not rewrap them.
			throw cve;
		}
		catch (CommandAuthorizationException cae)
		{
			throw cae;
		}		
		catch (Exception e)
		{
			throw new CommandValidationException(e);
		}
	}

	public String execute(DefaultPrincipal caller, UserSession session) throws Throwable
	{
		WebGroupVOListCodec codec = new WebGroupVOListCodec();
		StringWriter writer = new StringWriter();
		// The caller's name is written as both creator and modifier on the stored group before
		// encoding, so the exported XML carries it and webUserGroupVO keeps these values
		// afterwards.
		this.webUserGroupVO.setCreatedBy(caller.getName());
		this.webUserGroupVO.setModifiedBy(caller.getName());
		codec.addChild(new WebGroupVOCodec(this.webUserGroupVO));
		BeanConfig config = BeanConfig.getDefaultConfig();
		config.setTidyOutput(true);
		XMLBeanEncoder encoder = new XMLBeanEncoder(config);
		encoder.encode(codec, writer);
        // Kept for getResponseProperties; null until this line runs.
        webUserGroupXML = writer.toString();
		return MessageFormat.format(getBundleString("info.exportWebGroup.exportSuccessful"), groupname);
	}
	
	public Map<String,String> getResponseProperties()
	{
		// A new map is built on each call; its webUserGroup value is null if execute has not run.
		Map<String,String> props = new HashMap<String,String>();
		props.put("webUserGroup",webUserGroupXML);
		return props;
	}

	public String getGroupnameElement()
	{
		return groupname;
	}

	public void setGroupnameElement(String groupname)
	{
		this.groupname = groupname;
	}
	
	public String getWebUserGroupOutputFileElement()
	{
		return "";
	}
	
	public void setWebUserGroupOutputFileElement(String outputFile)
	{
		
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	
 	public String getTagName()
 	{
 		return TAG_NAME;
 	}
	
 	protected static String getBundleString(String id)
 	{
 		// The bundle is loaded on every call in the system log locale, and an unknown id makes
 		// getString throw MissingResourceException.
 		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ExportWebGroupActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(id);
 	}	
}
