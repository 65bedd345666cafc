/*
 * Handles a delete-secure-form command. validate requires a name, finds the form across all
 * domains using the session locale, and requires the secure forms delete permission followed by
 * access to the form's domain. It stores the SecureFormVO. execute deletes the stored form,
 * telling SecureFormAPI whether its status is ACTIVE, and returns a localized success message.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteSecureFormAction extends AbstractXMLBean 
	implements ExternalActionInterface {

	private static final String TAG_NAME = "command";
	
	private CommandDefinition commandDefinition=null;
	private String secureFormName=null;
	private SecureFormVO secureFormVO=null;
	
	public DeleteSecureFormAction()
	{
		List<CommandParameter> parameters=new ArrayList<CommandParameter>();
		
		parameters.add(new CommandParameter
				("secureFormName",true,CommandParameterType.STRING,
						getBundleString("description.secureFormName")));
		
		commandDefinition=new CommandDefinition
			("deleteSecureForm",
					getBundleString("description.deleteSecureForm"),
			parameters);
	}
	
	public void validate(
			DefaultPrincipal principal, 
			UserSession session)
		throws CommandValidationException,
			CommandAuthorizationException
	{
		if(StringUtilities.isEmpty(secureFormName))
			throw new CommandValidationException
				(getBundleString("error.secureFormNameRequired"));
		try
		{
			// A missing form raises NoDataFoundException, which becomes an authorization error
			// naming the requested form.
			secureFormVO= SecureFormAPI.find(secureFormName, 
					DomainAPI.getDomains(),session.getLocale());
			
			if(!AuthorizationAPI.isSecureFormsActionAllowed
					(IAMAction.SECUREFORMS_DELETE,
							new AuthorizationContext(principal.getId()),
							secureFormVO))
			{
				// Permission is checked before domain access, so a caller lacking both gets this
				// error.
				throw new CommandAuthorizationException();
			}

			if(!DomainAPI.isAccessToDomainAllowed
					(principal.getId(),this.secureFormVO.getDomain().getId()))
			{
				String mess=MessageFormat.format
				(getBundleString("error.domainAccessDenied"),
						secureFormVO.getName());
				// This validation error is not rethrown directly. It reaches the final catch,
				// which builds a new CommandValidationException with the same message and this
				// error as its cause.
				throw new CommandValidationException(mess);
			}
			
		}
		catch(NoDataFoundException ndf)
		{
			throw new CommandAuthorizationException(
					MessageFormat.format
					(getBundleString("error.secureFormNotFound"),
							secureFormName),
							ndf);
		}
		catch(CommandAuthorizationException cae)
		{
			// The bare authorization error from the permission check passes through unchanged.
			throw cae;
		}
		catch(Exception e)
		{
			// Other failures keep their message and become the cause of a validation error.
			throw new CommandValidationException(e.getMessage(), e);
		}		
	}
	
	public String execute(
			DefaultPrincipal principal, 
			UserSession session)
		throws Throwable
	{
		// onWorkFlow is true only when the status equals SFStatus.ACTIVE; any other status deletes
		// with false.
		boolean onWorkFlow=false;
		if (this.secureFormVO.getStatus().equals(SFStatus.ACTIVE)) 
			onWorkFlow=true;
		
		try
		{
			SecureFormAPI.deleteForm(session,
					secureFormVO,onWorkFlow);

		}
		catch(Exception e)
		{
			// Failures keep their message and are wrapped as the cause of an ExecutionException.
			throw new ExecutionException(e.getMessage(), e);
		}
									
		return(MessageFormat.format
				(getBundleString("info.deleteSuccessful"), 
				secureFormName));
	}
	
	/**
	 * @return Returns the secureFormName.
	 */
	public String getSecureFormName()
	{
		return secureFormName;
	}
	/**
	 * @param secureFormName The secureFormName to set.
	 */
	public void setSecureFormNameElement(String secureFormName)
	{
		this.secureFormName = secureFormName;
	}
	  
	public Map<String, String> getResponseProperties()
	{
		return(new HashMap<String, String>());
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return(commandDefinition);
	}

	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Loads this action's message bundle on each call, in the system log locale.
	 */
	protected static String getBundleString(String key)
	{		
	    ResourceBundle bundle=ResourceBundle.getBundle(
	    		"com.evtenia.dpa.commandcenter.action.DeleteSecureFormActionMessages",
	    		DPASettings.getCurrentSettings().getSystemLogLocale());
	    
	    return(bundle.getString(key));
	}	
}
