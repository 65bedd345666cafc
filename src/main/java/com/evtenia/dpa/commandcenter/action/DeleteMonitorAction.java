/*
 * Handles a delete-monitor command in two steps on the same instance. validate checks that a type
 * and a name were given, matches the type string against the MonitorType values, loads the
 * monitor, checks the caller's delete permission and domain access, and stores the loaded
 * MonitorVO in a field. execute reuses that stored monitor, so it depends on a successful validate
 * first. It refuses to delete a monitor whose status is not "I" while the monitor scheduler is
 * enabled, or one that is active or queued. Otherwise it deletes the monitor and returns a
 * localized success message.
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
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteMonitorAction extends AbstractXMLBean 
	implements ExternalActionInterface {

	private static final String TAG_NAME = "command";
	
	/**
	 * The setters fill monitorName and monitorType, which validate reads, so they must be set
	 * first; only validate sets monitorVO.
	 */
	private CommandDefinition commandDefinition=null;
	private String monitorName=null;
	private String monitorType=null;
	private MonitorVO monitorVO=null;
	
	public DeleteMonitorAction()
	{
		// Both parameters are declared with the same flag set to true, and validate still rejects
		// empty values with its own messages.
		List<CommandParameter> parameters=new ArrayList<CommandParameter>();
		parameters.add(new CommandParameter
				("monitorName",true,CommandParameterType.STRING,
						getBundleString("description.monitorName")));
		parameters.add(new CommandParameter
				("monitorType",true,CommandParameterType.STRING,
						getBundleString("description.monitorType")));
		
		commandDefinition=new CommandDefinition
			("deleteMonitor",
					getBundleString("description.deleteMonitor"),
			parameters);
	}
	
	public void validate(
			DefaultPrincipal principal,
			UserSession session)
		throws CommandValidationException,
			CommandAuthorizationException
	{
		// The type is checked before the name, so when both are missing the caller sees only the
		// type error.
		if(StringUtilities.isEmpty(monitorType))
			throw new CommandValidationException
				(getBundleString("error.monitorTypeRequired"));
		if(StringUtilities.isEmpty(monitorName))
			throw new CommandValidationException
				(getBundleString("error.monitorNameRequired"));
		
		MonitorType mt=null;
		// Folder names are compared ignoring case, so input "abc" matches a folder name "ABC". The
		// loop has no break, so if several values match, the last one in values() order wins.
		for(MonitorType t : MonitorType.values())
		{
			if(t.getFolderName().equalsIgnoreCase(monitorType))
			{
				mt=t;
			}
		}

		if(mt==null)
		{
			String mess=MessageFormat.format
			(getBundleString("error.typeNotFound"), monitorType);
			throw new CommandValidationException(mess);			
		}
		try
		{
			// Searches every domain returned by DomainAPI.getDomains(). An absent monitor raises
			// NoDataFoundException, which becomes an authorization error naming both the name and
			// the type.
			monitorVO=MonitorAPI.find
				(session,monitorName,mt,DomainAPI.getDomains());
			if(!AuthorizationAPI.isMonitorActionAllowed(
					IAMAction.MONITORS_DELETE,
					new AuthorizationContext(principal.getId()),
					monitorVO))
			{
				throw new CommandAuthorizationException();
			}
			// Runs only after the delete permission has passed. A denied domain is reported as a
			// validation error, not an authorization error, using the monitor's stored name.
			if(!DomainAPI.isAccessToDomainAllowed
					(principal.getId(),monitorVO.getDomain().getId()))
			{
				String mess=MessageFormat.format
				(getBundleString("error.domainAccessDenied"),monitorVO.getName());
				throw new CommandValidationException(mess);				
			}
		}
		catch(NoDataFoundException ndf)
		{
			String mess=MessageFormat.format
			(getBundleString("error.monitorNotFound"), monitorName, monitorType);
			throw new CommandAuthorizationException(mess,ndf);
		}
		catch(DAOException da)
		{
			// Data access failures are also reported as authorization failures, wrapping the
			// DAOException.
			throw new CommandAuthorizationException(da);
		}		
	}
	
	public String execute(DefaultPrincipal principal, 
			UserSession session)
		throws Throwable
	{
		try
		{
			// The pre-delete checks must run before MonitorAPI.delete. An ExecutionException is
			// rethrown unchanged, while a DAOException or any other exception is wrapped in a new
			// ExecutionException.
			this.checkDeleteMonitorAllowed(monitorVO,session);
			MonitorAPI.delete(session,monitorVO);
		}
		catch(ExecutionException se)
		{
			throw se;
		}
		catch(Exception e)
		{
			throw new ExecutionException(e);
		}
		String mess=MessageFormat.format
			(getBundleString("info.deleteSuccessful"), monitorName);
		return(mess);
	}
	  
	private void checkDeleteMonitorAllowed(MonitorVO monitorVO,
					UserSession session)
		throws ExecutionException,DAOException
	{
		SchedulerPreferences schedPref= SchedulerPreferences.getCurrentPreferences();
		
		// "I" is compared ignoring case, and a null status also counts as different. A differing
		// status blocks deletion only when the monitor scheduler is enabled in the preferences
		// read on each call.
		if (!"I".equalsIgnoreCase(monitorVO.getStatus())
				&& schedPref.isMonitorSchedulerEnabled())
		{
			String mess=MessageFormat.format
			(getBundleString("error.monitorMustBeInactive"), monitorVO.getName());
			throw new ExecutionException(mess);
		}

		// This second guard applies whatever the scheduler setting: a monitor that is active or
		// queued by id is never deleted.
		if (MonitorAPI.isMonitorActiveOrQueued
				(session,monitorVO.getId()))
		{
			String mess=MessageFormat.format
				(getBundleString("error.deleteActiveMonitor"),monitorVO.getName());
			throw new ExecutionException(mess);
		}
	}

	/**
	 * <p>Obtiene nombre del monitor a eliminar.</p> 
	 *
	 * @return Nombre del monitor
	 */
	public String getMonitorNameElement()
	{
		return(monitorName);
	}
	
	/**
	 * <p>Establece nombre del monitor a eliminar.</p>
	 *
	 * @param monitorName nombre del monitor
	 */
	public void setMonitorNameElement(String monitorName)
	{
		this.monitorName=monitorName;		
	}

	/**
	 * <p>
	 * Obtiene tipo de monitor al cual pertenece el monitor.
	 * </p>
	 *
	 * @return Tipo de monitor.
	 */
	public String getMonitorTypeElement()
	{
		return(monitorType);
	}
	
	/**
	 * <p>
	 * Establece tipo de monitor al cual pertenece el monitor.
	 * </p>
	 *
	 * @param type Tipo de monitor
	 */
	public void setMonitorTypeElement(String type)
	{
		this.monitorType=type;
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
	 * Loads the bundle on each call, using the system log locale from the current DPA settings.
	 * ResourceBundle.getString throws MissingResourceException for an absent key. The method is
	 * static, so the constructor can use it.
	 */
	protected static String getBundleString(String key)
	{		
	    ResourceBundle bundle=ResourceBundle.getBundle(
	    		"com.evtenia.dpa.commandcenter.action.DeleteMonitorActionMessages",
	    		DPASettings.getCurrentSettings().getSystemLogLocale());
	    
	    return(bundle.getString(key));
	}	
}
