/*
 * Handles a delete-resource command. validate requires a type and a name, loads the resource from
 * the domain ids consolidated for the caller, and requires the resource delete permission plus
 * resource management in the resource's domain. It stores the ResourceVO for later use. execute
 * depends on that stored value: it checks the caller's access to the resource's domain, deletes
 * the resource, and returns a success message naming the resource and its type.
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
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteResourceAction extends AbstractXMLBean
	implements ExternalActionInterface {

	private static final String TAG_NAME="command";
	
	private String resourceType=null;
	private String resourceName=null;
	
	private CommandDefinition commandDefinition;
	private ResourceVO resourceVO =null;
	
	public DeleteResourceAction()
	{
		List<CommandParameter> parameters=new ArrayList<CommandParameter>();
		
		// Both parameters carry the flag true, and validate still checks each one for emptiness,
		// type first.
		parameters.add(new CommandParameter
				("resourceType",true,CommandParameterType.STRING,
						getBundleString("description.resourceType")));		
		parameters.add(new CommandParameter
				("resourceName",true,CommandParameterType.STRING,
						getBundleString("description.resourceName")));		
		
		commandDefinition=new CommandDefinition
			("deleteResource",
					getBundleString("description.deleteResource"),
			parameters);		
	}

	public void validate(DefaultPrincipal principal, 
			UserSession session)
		throws CommandValidationException,
			CommandAuthorizationException
	{
		if(StringUtilities.isEmpty(resourceType))
		{
			throw new CommandValidationException(
					getBundleString("error.resourceTypeRequired"));
		}
		if(StringUtilities.isEmpty(resourceName))
		{
			throw new CommandValidationException(
					getBundleString("error.resourceNameRequired"));
		}
		try
		{
			// The lookup is limited to the domain ids returned for this principal. If the resource
			// is not found there, NoDataFoundException is raised and reported as an authorization
			// error.
			resourceVO =ResourceAPI.getDetails
					(session,resourceType,resourceName,
						DomainAPI.getConsolidatedDomainIdsForUser
							(principal.getId()));
			
			// One context is shared by both permission checks.
			AuthorizationContext context=
				new AuthorizationContext(principal.getId());
			
			boolean isAllowed=AuthorizationAPI.isResourceActionAllowed
					(IAMAction.RESOURCES_DELETE,
					context,resourceVO);
			if(isAllowed)
			{
				// Management in the resource's own domain is checked only after the delete
				// permission has passed.
				isAllowed=AuthorizationAPI.isActionAllowedInDomain
					(IAMAction.RESOURCES_MANAGE,
						resourceVO.getDomain(),context);
			}			
			if(!isAllowed)
				throw new CommandAuthorizationException();
		}
		catch(NoDataFoundException ndf)
		{
			// Here {0} is the type and {1} the name, whereas the success message in execute
			// receives the name first and the type second.
			throw new CommandAuthorizationException
				(MessageFormat.format(
						getBundleString("error.resourceNotFound"), 
                    	resourceType,resourceName),ndf);			
		}
		catch(CommandAuthorizationException ndf)
		{
			// The authorization error from the permission checks passes through; without this
			// catch, the final catch would turn it into a validation error.
			throw ndf;
		}				
		catch(Exception e)
		{
			// Anything else, such as a data access failure, is wrapped as a validation error.
			throw new CommandValidationException(e);
		}
	}
	
	public String execute(DefaultPrincipal principal, 
			UserSession session)
		throws Throwable
	{
		try
		{
			// Domain access is checked against the stored resource's domain. A denial is reported
			// by domain name as a CommandValidationException, which the first catch rethrows
			// unchanged.
			if(!DomainAPI.isAccessToDomainAllowed(principal.getId(), 
					this.resourceVO.getDomain().getId()))
			{
				String mess=MessageFormat.format
				(getBundleString("error.domainAccessDenied"), 
				resourceVO.getDomain().getName());
				throw new CommandValidationException(mess);
			}			
			ResourceAPI.delete(session , resourceVO);
		}
		catch(CommandValidationException e)
		{
			throw e;
		}
		catch(DomainAccessResourceException e)
		{
			// A domain access failure from ResourceAPI.delete becomes a validation error carrying
			// only its message, and every other failure becomes an ExecutionException.
			throw new CommandValidationException(e.getMessage());
		}
		catch(Exception e)
		{
			throw new ExecutionException(e);	
		}
		
		return(MessageFormat.format(
				this.getBundleString("info.deleteSuccessful"), 
				resourceName,resourceType));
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
	 * <p>Obtiene tipo de recurso.</p> 
	 *
	 * @return Nombre del tipo
	 */
	public String getResourceTypeElement()
	{
		return(resourceType);
	}
	
	/**
	 * <p>Establece tipo de recurso a eliminar.</p>
	 *
	 * @param resourceType tipo de recurso
	 */
	public void setResourceTypeElement(String resourceType)
	{
		this.resourceType=resourceType;		
	}
	
	/**
	 * <p>Obtiene nombre del recurso a eliminar.</p> 
	 *
	 * @return Nombre del recurso
	 */
	public String getResourceNameElement()
	{
		return(resourceName);
	}
	
	/**
	 * <p>Establece nombre del recurso a eliminar.</p>
	 *
	 * @param resourceName nombre del recurso
	 */
	public void setResourceNameElement(String resourceName)
	{
		this.resourceName=resourceName;		
	}	

	/**
	 * Loads this action's message bundle on each call, in the system log locale, and returns the
	 * text for the key.
	 */
	protected static String getBundleString(String key)
	{		
	    ResourceBundle bundle=ResourceBundle.getBundle(
	    		"com.evtenia.dpa.commandcenter.action.DeleteResourceActionMessages",
	    		DPASettings.getCurrentSettings().getSystemLogLocale());
	    
	    return(bundle.getString(key));
	}	
}
