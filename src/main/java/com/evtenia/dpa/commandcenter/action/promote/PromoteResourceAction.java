/*
 * Defines the promoteResource command. It finds a resource by type and name among the caller's
 * consolidated domains, checks promotion rights, captures the resource's XML and passes that XML
 * to an import-resource action for the target domain. validate fills the resource and resourceXML
 * fields from the name and type elements. getTargetAction and getObjectName depend on those
 * fields, so they belong after a successful validate.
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
import com.evtenia.dpa.commandcenter.action.ImportResourceAction;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Action used to promote a resource
 */
public class PromoteResourceAction extends AbstractPromoteAction
{
	private static String COMMAND_NAME="promoteResource";
	private CommandDefinition commandDefinition=null;
	private String resourceName=null;
	private String resourceType=null;
	private boolean replaceResource=false;
	private static final String TAG_NAME="command";
	private ResourceVO resource=null;
	/**
	 * Serialized form of the resource, read only after the authorization checks pass.
	 * getTargetAction forwards this text instead of the resource object.
	 */
	private String resourceXML=null;
	
	public PromoteResourceAction()
	{
		List<CommandParameter> parameters=new ArrayList<CommandParameter>(5);
		parameters.addAll(super.getParameters());
		// Name and type are required. replaceResource is optional, and its field starts as false.
		parameters.add(new CommandParameter("resourceName",true,CommandParameterType.STRING,getBundleString("description.parameter.resource.name")));
		parameters.add(new CommandParameter("resourceType",true,CommandParameterType.STRING,getBundleString("description.parameter.resource.type")));
		parameters.add(new CommandParameter("replaceResource",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.resource.replace")));
		
		commandDefinition=new CommandDefinition(
				COMMAND_NAME,
				getBundleString("description.action.resource"),
				parameters);
	}
	
	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,CommandAuthorizationException
	{
		super.validate(principal,session);
		
		try
		{
			// The limits are 50 characters for the name and 20 for the type, and a value exactly
			// at the limit passes. The name is checked first, so when both are too long only the
			// name error is reported. A null name or type throws NullPointerException, which the
			// final catch wraps as a validation failure.
			if (this.resourceName.length()>50)
			{
				String message=MessageFormat.format(getBundleString("error.resource.nametoolong"),new Object[]{Integer.valueOf(50)});
				throw new CommandValidationException(message);
			}
			
			if (this.resourceType.length()>20)
			{
				String message=MessageFormat.format(getBundleString("error.resource.typetoolong"),new Object[]{Integer.valueOf(20)});
				throw new CommandValidationException(message);
			}

			try
			{
				// The search is limited to the domain ids consolidated for this user. A resource
				// the search does not find is raised as an authorization failure, not a validation
				// failure.
				this.resource=ResourceAPI.getDetails(session,this.resourceType,this.resourceName,DomainAPI.getConsolidatedDomainIdsForUser(principal.getId()));
			}
			catch(NoDataFoundException e)
			{
				String message=MessageFormat.format(getBundleString("error.resource.notfound"),new Object[]{this.resourceName,this.resourceType});
				throw new CommandAuthorizationException(message,e);
			}
			
			AuthorizationContext context=new AuthorizationContext(principal.getId());
			
			// Requires promote rights on the resource and resource-management rights in the
			// resource's own domain. The && skips the second check when the first fails.
			boolean isAllowed=AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_PROMOTE,context,this.resource) && 
					AuthorizationAPI.isActionAllowedInDomain(IAMAction.RESOURCES_MANAGE,this.resource.getDomain(),context);
			if (!isAllowed)
				throw new CommandAuthorizationException();
			
			// Fetched last, so no XML is produced for a resource the caller may not promote.
			this.resourceXML=ResourceAPI.getResourceXML(session,this.resource);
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
			// Validation and authorization failures pass through unchanged. Any other exception,
			// including one from the XML fetch, is wrapped as a validation failure.
			throw new CommandValidationException(e);
		}
	}
	
	protected SupportedCommand getTargetCommand()
	{
		return SupportedCommand.IMPORT_RESOURCE;
	}
	
	protected BaseActionInterface getTargetAction()
	{
		ImportResourceAction resourceAction=new ImportResourceAction();
		// The import receives only the replace flag, type, XML and target domain.
		// setFromPromote(true) marks the import as coming from this promote path.
		resourceAction.setReplaceResource(this.replaceResource);
		resourceAction.setResourceType(this.resourceType);
		resourceAction.setResourceXML(this.resourceXML);
		resourceAction.setDomainElement(targetDomain);
		resourceAction.setFromPromote(true);
		
		return resourceAction;
	}
	
	protected String getObjectType()
	{
		return getBundleString("objectType.resource");
	}
	
	protected String getObjectName()
	{
		// Uses the name stored on the looked-up resource, not the resourceName element.
		return this.resource.getName();
	}
	
	public void setResourceNameElement(String resourceName)
	{
		this.resourceName=resourceName;
	}
	public String getResourceNameElement()
	{
		return this.resourceName;
	}
	
	public void setResourceTypeElement(String resourceType)
	{
		this.resourceType=resourceType;
	}
	public String getResourceTypeElement()
	{
		return this.resourceType;
	}

	public String getReplaceResourceElement()
	{
		return String.valueOf(this.replaceResource);
	}
	
	public void setReplaceResourceElement(String replace)
	{
		// Only "true" in any letter case sets the flag. Anything else, including null, clears it.
		this.replaceResource=Boolean.parseBoolean(replace);
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

}
