/*
 * Exports one resource, identified by type and name, as UTF-8 XML text for a command-center
 * command. validate requires both values and looks the resource up across all domain ids
 * consolidated for the session's user, storing it in resourceVO. It then requires export and
 * manage permissions. execute loads the resource object from that record and encodes it into
 * resourceXML, which getResponseProperties returns under "resource". There is no domain parameter,
 * and the resourceOutputFile value is accepted but ignored.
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
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.Resource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * An external action for export resources.
 */
public class ExportResourceAction extends AbstractXMLBean implements ExternalActionInterface
{
	private static final String TAG_NAME = "command";
	private String resourceType = null;
	private String resourceName = null;
	private String resourceXML = null;
	/**
	 * Set by validate; execute depends on it being non-null.
	 */
	private ResourceVO resourceVO= null ;
	private CommandDefinition commandDefinition;
	
	/**
	 * Constructor.
	 */
	public ExportResourceAction()
	{
		// All three parameters are required.
		List<CommandParameter> orderedParams=new ArrayList<CommandParameter>();
		orderedParams.add(new CommandParameter("resourceType", true, CommandParameterType.STRING, getBundleString("description.exportResource.resourceType")));
		orderedParams.add(new CommandParameter("resourceName", true, CommandParameterType.STRING, getBundleString("description.exportResource.resourceName")));
		orderedParams.add(new CommandParameter("resourceOutputFile", true, CommandParameterType.STRING, getBundleString("description.exportResource.resourceOutputFile")));
		commandDefinition=new CommandDefinition("exportResource", getBundleString("description.exportResource"), orderedParams);
	}

	@Override
	public void validate(DefaultPrincipal user, UserSession userSession) throws CommandValidationException, CommandAuthorizationException
	{
		try
		{
			// Both inputs share one "required" message pattern, with a fixed field label as the
			// argument.
			if(StringUtilities.isEmpty(this.resourceType))
			{
				String errore = MessageFormat.format(getBundleString("error.input.required"), "ResourceType");
				throw new CommandValidationException(errore);
			}
			
			if(StringUtilities.isEmpty(this.resourceName))
			{
				String errore = MessageFormat.format(getBundleString("error.input.required"), "ResourceName");
				throw new CommandValidationException(errore);
			}
			
			try 
			{
				// An access exception is turned into a validation error that keeps only its
				// message and drops the cause.
				this.resourceVO = getResourceVO(this.resourceType, this.resourceName, userSession);
			} 
			catch (DomainAccessResourceException e) 
			{
				throw new CommandValidationException(e.getMessage());
			}
					
			// A resource that cannot be found is reported as an authorization failure, naming both
			// the type and the name.
			if(this.resourceVO==null)
			{
				String errore = MessageFormat.format(getBundleString("error.exportResource.resourceNotFound"), this.resourceType, this.resourceName);
				throw new CommandAuthorizationException(errore);
			}
			
			// One context serves both checks: RESOURCES_EXPORT on the resource, then
			// RESOURCES_MANAGE in its domain. The second is checked only if the first passes.
			AuthorizationContext ctx=new AuthorizationContext(user.getId());
			boolean authorized=AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_EXPORT, ctx, this.resourceVO);
			if(authorized)
			 authorized=AuthorizationAPI.isActionAllowedInDomain(IAMAction.RESOURCES_MANAGE, this.resourceVO.getDomain(), ctx);
			if(!authorized)
			 throw new CommandAuthorizationException();
		}
		catch(CommandValidationException cve)
		{
			throw cve;
		}
		catch(CommandAuthorizationException cae)
		{
			throw cae;
		} 
		catch (Exception e) 
		{
			// Other exceptions, such as a DAOException from the lookup, are wrapped. Errors are
			// not Exceptions, so they propagate unchanged.
			throw new CommandValidationException(e);
		}
	}
	
	@Override
	public String execute(DefaultPrincipal user, UserSession userSession) throws Throwable
	{
		// Rebuilds the full resource object from the record found in validate; the encoded bytes
		// are decoded as UTF-8 into the XML text.
		Resource resourceObject=ResourceAPI.getResourceObject(userSession, this.resourceVO);	
		this.resourceXML = new String(ResourceAPI.encode(userSession, resourceObject), "UTF-8");
		// The bundle pattern receives resourceName as {0} and resourceType as {1}.
		return MessageFormat.format(getBundleString("info.exportResource.exportSuccessful"), this.resourceName, this.resourceType);
	}
	
	@Override
	public Map<String, String> getResponseProperties()
	{
		// Builds a new map on each call; "resource" is null until execute has run.
		Map<String, String> values= new HashMap<String, String>();
		values.put("resource", this.resourceXML);
		return values;
	}

	@Override
	public CommandDefinition getCommandDefinition()
	{
		return this.commandDefinition;
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	public String getResourceTypeElement()
	{
		return resourceType;
	}
	
	public void setResourceTypeElement(String resourceType)
	{
		this.resourceType=resourceType;
	}
	
	public String getResourceNameElement()
	{
		return resourceName;
	}
	
	public void setResourceNameElement(String resourceName)
	{
		this.resourceName=resourceName;
	}

	public String getResourceOutputFileElement()
	{
		// Always empty, because the output file name is not kept.
		return "";
	}
	
	public void setResourceOutputFileElement(String resourceFileOutput)
	{

	}
	
	/**
	 * The domain ids come from the session's user id, not from the principal passed to validate.
	 * NoDataFoundException maps to null, which validate reports as not found; other DAOExceptions
	 * propagate.
	 */
	private static ResourceVO getResourceVO(String resourceType, String resourceName, UserSession session) throws DAOException
	{
		try
		{
			return ResourceAPI.getDetails(session, resourceType, resourceName, DomainAPI.getConsolidatedDomainIdsForUser(session.getUserId()));
		}
		catch(NoDataFoundException ndfe)
		{
			return null;
		}
	}
	
	/**
	 * Same lookup scheme as the other actions, with this class's own bundle in the system log
	 * locale.
	 */
	protected static String getBundleString(String key)
	{
		final String bundleName="com.evtenia.dpa.commandcenter.action.ExportResourceActionMessages";
		return ResourceBundle.getBundle(bundleName, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
