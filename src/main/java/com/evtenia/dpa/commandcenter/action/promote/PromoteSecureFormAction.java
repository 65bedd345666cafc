/*
 * Defines the promoteSecureForm command. It finds a secure form by name, encodes it as XML, checks
 * promotion rights and domain access, and passes the XML with the replace and ignore flags to an
 * import-secure-form action for the target domain. validate fills secureForm and secureFormXML,
 * which getTargetAction and getObjectName read, so both need a successful validate first. Unlike
 * the other promote commands here, the name has no length limit, and the lookup uses
 * DomainAPI.getDomains() rather than per-user domain ids.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportSecureFormAction;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormXMLEncoder;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PromoteSecureFormAction extends AbstractPromoteAction
{
	private static String COMMAND_NAME="promoteSecureForm";
	private CommandDefinition commandDefinition=null;
	private String secureFormName=null;
	private boolean replaceSecureForm=false;
	private boolean ignoreWebUsers=false;
	private boolean ignoreWebGroups=false;
	private static final String TAG_NAME="command";
	private String secureFormXML=null;
	private SecureFormVO secureForm=null;

	public PromoteSecureFormAction()
	{
		// The capacity of 6 is only a starting size. The list holds the inherited parameters plus
		// the four added here.
		List<CommandParameter> parameters=new ArrayList<CommandParameter>(6);
		parameters.addAll(super.getParameters());
		// Only the form name is required. The three boolean parameters are optional, and their
		// fields start as false.
		parameters.add(new CommandParameter("secureFormName",true,CommandParameterType.STRING,getBundleString("description.parameter.secureform.name")));
		parameters.add(new CommandParameter("replaceSecureForm",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.secureform.update")));
		parameters.add(new CommandParameter("ignoreWebUsers",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.secureform.ignoreUsers")));
		parameters.add(new CommandParameter("ignoreWebGroups",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.secureform.ignoreGroups")));

		this.commandDefinition=new CommandDefinition(COMMAND_NAME,getBundleString("description.parameter.secureform"),parameters);
	}
	
	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,CommandAuthorizationException
	{
		super.validate(principal,session);
	
		try
		{
			try
			{
				// The form is found by name across the domains from DomainAPI.getDomains(), using
				// the session locale. It is encoded to XML at once, before any permission check. A
				// NoDataFoundException from this block becomes the not-found authorization
				// failure.
				this.secureForm=SecureFormAPI.find(this.secureFormName,DomainAPI.getDomains(),session.getLocale());
				this.secureFormXML=SecureFormXMLEncoder.encode(this.secureForm);
			}
			catch(NoDataFoundException e)
			{
				String message=MessageFormat.format(getBundleString("error.secureform.notFound"),new Object[]{this.secureFormName});
				throw new CommandAuthorizationException(message,e);
			}
			
			// Requires the promote permission on the found form. A denial is an authorization
			// failure with no message.
			if (!AuthorizationAPI.isSecureFormsActionAllowed(IAMAction.SECUREFORMS_PROMOTE,new AuthorizationContext(principal.getId()),
					this.secureForm))
				throw new CommandAuthorizationException();
			
			// Checked after the promote permission, so a caller lacking both sees the
			// authorization failure. Denied access to the form's domain is a validation failure
			// naming the form.
			if (!DomainAPI.isAccessToDomainAllowed(principal.getId(),this.secureForm.getDomain().getId()))
			{
				String message=MessageFormat.format(getBundleString("error.secureform.domain"),new Object[]{this.secureForm.getName()});
				throw new CommandValidationException(message);
			}
		}
		catch(CommandValidationException e)
		{
			throw e;
		}
		catch(CommandAuthorizationException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// Any exception other than the two command exceptions, such as a NullPointerException
			// on a missing session, is wrapped as a validation failure.
			throw new CommandValidationException(e);
		}
	}

	public CommandDefinition getCommandDefinition()
	{
		return this.commandDefinition;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	protected SupportedCommand getTargetCommand()
	{
		return SupportedCommand.IMPORT_SECURE_FORM;
	}

	protected BaseActionInterface getTargetAction()
	{
		ImportSecureFormAction importSecureForm = new ImportSecureFormAction();
		// Only the encoded XML is forwarded, not the SecureFormVO, together with the three flags
		// and the inherited targetDomain.
		importSecureForm.setSecureFormXML(this.secureFormXML);
		importSecureForm.setReplaceSecureForm(this.replaceSecureForm);
		importSecureForm.setIgnoreWebUsers(this.ignoreWebUsers);
		importSecureForm.setIgnoreWebGroups(this.ignoreWebGroups);
		importSecureForm.setDomainElement(this.targetDomain);
		
		return importSecureForm;
	}


	protected String getObjectType()
	{
		return getBundleString("objectType.secureform");
	}

	protected String getObjectName()
	{
		// Uses the name on the found form, which is set only by validate.
		return this.secureForm.getName();
	}

	public String getSecureFormNameElement()
	{
		return this.secureFormName;
	}

	public void setSecureFormNameElement(String secureFormName)
	{
		this.secureFormName=secureFormName;
	}

	/**
	 * Returns a boolean, while the setter takes text. For example, "TRUE" stored through the
	 * setter reads back as true, and "yes" reads back as false.
	 */
	public boolean getReplaceSecureFormElement()
	{
		return this.replaceSecureForm;
	}

	public void setReplaceSecureFormElement(String replace)
	{
		this.replaceSecureForm=Boolean.parseBoolean(replace);
	}

	public boolean getIgnoreWebUsersElement()
	{
		return this.ignoreWebUsers;
	}

	public void setIgnoreWebUsersElement(String ignore)
	{
		// Boolean.parseBoolean sets the flag only for "true" in any letter case. Null or any other
		// text gives false.
		this.ignoreWebUsers=Boolean.parseBoolean(ignore);
	}
	
	public boolean getIgnoreWebGroupsElement()
	{
		return this.ignoreWebGroups;
	}
	
	public void setIgnoreWebGroupsElement(String ignore)
	{
		this.ignoreWebGroups=Boolean.parseBoolean(ignore);
	}
}
