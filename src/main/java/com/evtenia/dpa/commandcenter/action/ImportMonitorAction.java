/*
 * Imports a monitor described by a MonitorVOCodec in two steps. validate takes the monitor,
 * definition, action and trigger from the codec, resolves the domain and checks create permission.
 * It also looks up an existing monitor and checks edit permission when that monitor will be
 * updated. execute then updates the existing monitor, refuses because it exists, or adds a new
 * one, and records a severity that getResponseProperties reports. The steps share state through
 * the fields, so the codec must be set before validate and execute must follow it on the same
 * instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.MonitorVOCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorUpdateRequirements;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class ImportMonitorAction extends AbstractXMLBean implements BaseActionInterface
{
	public static final String RESP_PROPERTY_SEVERITY = "severityLevel";
	private static final String TAG_NAME = "command";
	/**
	 * Source of every object validate reads; set by setMonitorCodec, by createMonitorElement or
	 * directly by a subclass.
	 */
	protected MonitorVOCodec monitorCodec = null;
	private MonitorVO monitor = null;
	private MonitorDefinition monitorDefinition = null;
	private Action action = null;
	private Trigger trigger = null;
	private DomainVO domainVO = null;
	private String domain = null;
	protected boolean updateExistingMonitor = false;
	/**
	 * Severity of the last execute result: 'I' for success, 'W' when MonitorAPI returned true.
	 */
	private char severity = 'I';
	/**
	 * Id of the existing monitor found by validate, or -1 when the lookup found none.
	 */
	int monitorId = -1;

	public ImportMonitorAction()
	{
	}

    /* (non-Javadoc)
     * @see com.evtenia.dpa.commandcenter.action.BaseActionInterface#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
     */
    public void validate(final DefaultPrincipal principal, final UserSession session) throws CommandValidationException, CommandAuthorizationException
    {
    	monitor = monitorCodec.getMonitorObject();
    	// The domain check is handed a message built from the error.domainAccessDenied text,
    	// naming the monitor and the requested domain; the resolved domain's id is then stamped
    	// onto the monitor.
    	domainVO = CommandCenterUtilities.validateDomain(principal, domain,
    			MessageFormat.format(getBundleString("error.domainAccessDenied"), monitor.getName(), domain));
    	monitor.setDomainId(domainVO.getId());

    	if (!AuthorizationAPI.isActionAllowedInDomain(IAMAction.MONITORS_CREATE, domainVO, new AuthorizationContext(principal.getId())))
			throw new CommandAuthorizationException();

    	// A missing monitor is not an error: monitorId stays -1 and execute adds a new one. Any
    	// other lookup failure aborts validation.
    	try
    	{
    		monitorId = MonitorAPI.getMonitorId(session, this.monitor);
    	}
    	catch(NoDataFoundException e)
    	{
    	}
		catch(Exception e)
		{
			throw new CommandValidationException(e);
		}

		// Edit permission is checked only when an existing monitor will be overwritten. An
		// existing monitor without updateExistingMonitor passes here and is refused in execute.
		if (updateExistingMonitor && monitorId != -1)
		{
			monitor.setId(monitorId);

	    	if (!AuthorizationAPI.isMonitorActionAllowed(IAMAction.MONITORS_EDIT, new AuthorizationContext(principal.getId()), monitor))
	    	{
	    		String message = MessageFormat.format(getBundleString("error.unauthorizedReplace"), monitor.getName(), monitor.getMonitorType().getLabel());
				throw new CommandAuthorizationException(message);
	    	}
		}

    	monitorDefinition = monitorCodec.getMonitorDefinitionObject();
    	monitorDefinition.deflateXML();

    	action = monitorCodec.getActionObject();

    	// The monitor's trigger text must parse; a ParseException becomes a validation error
    	// quoting the parser's message.
    	try
		{
    		trigger = TriggerUtilities.parseTriggerDefinition(monitor.getTriggerDefinition());
		}
		catch (ParseException e)
		{
			String message = MessageFormat.format(getBundleString("error.parseTrigger"), e.getMessage());
			throw new CommandValidationException(message, e);
		}
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.commandcenter.action.BaseActionInterface#execute(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
     */
    public String execute(final DefaultPrincipal principal, final UserSession session) throws Throwable
    {
    	boolean generalException = false;
    	CallProjectAction action = null;

    	// An existing monitor with the update flag is updated, an existing one without it is
    	// refused, and otherwise a new monitor is added.
    	if (monitorId != -1)
    	{
			if (updateExistingMonitor)
			{
				MonitorUpdateRequirements requirements = MonitorAPI.getRequirementsForUpdate(session, monitor, monitorDefinition);

				// The codec's action must be a CallProjectAction, or this cast throws
				// ClassCastException.
				action = (CallProjectAction)this.action;
				action.setDomain(domainVO);
				monitor.setProject(action.getProjectAttribute());
				monitor.setRunUser(action.getUserAttribute());

				// Unlike the add path, the password is not set on the monitor; it is passed to
				// update separately, decrypted first when the action marks it encrypted.
				String pass = action.getPasswordAttribute();

				if (action.getPasswordIsEncryptedAttribute())
					pass = EncryptionTool.decryptPassword(action.getPasswordAttribute());

				// Project, user and password are moved off the action, so the action handed to
				// MonitorAPI carries none of them.
				action.setProjectAttribute(null);
				action.setUserAttribute(null);
				action.setPasswordAttribute(null);
				generalException = MonitorAPI.update(session, monitor, pass, monitorDefinition, action, trigger, requirements.isNewSnapshot());
			}
    	    else
    	    {
				String message = MessageFormat.format(getBundleString("error.monitorAlreadyExists"), monitor.getName(), monitor.getMonitorType().getLabel());
      	        throw new CommandValidationException(message);
    	    }
    	}
    	else
    	{
    		action = (CallProjectAction)this.action;
    		action.setDomain(domainVO);
    		monitor.setDomainId(domainVO.getId());

    		monitor.setProject(action.getProjectAttribute());
    		monitor.setRunUser(action.getUserAttribute());
    		// The password is set as given first, then replaced by its decrypted form when the
    		// action marks it encrypted.
    		monitor.setPassword(action.getPasswordAttribute());

    		if (action.getPasswordIsEncryptedAttribute())
    			monitor.setPassword(EncryptionTool.decryptPassword(action.getPasswordAttribute()));

    		action.setProjectAttribute(null);
    		action.setUserAttribute(null);
    		action.setPasswordAttribute(null);

    		generalException = MonitorAPI.add(session, monitor, monitorDefinition, action, trigger, true);
    	}

    	String message = null;

    	// A true result from MonitorAPI still returns a message, but severity drops to 'W' and the
    	// text is the snapshot warning.
    	if (generalException)
    	{
    		severity = 'W';
    		message = getBundleString("warn.failedToCreateSnapshot");
    	}
    	else
    	{
    		severity = 'I';
    		message = MessageFormat.format(getBundleString("info.success"), monitor.getName());
    	}

    	return message;
    }

	public Map<String, String> getResponseProperties()
	{
		Map<String, String> response = new HashMap<String, String>(1);
		// Severity is sent as one character, e.g. "W" after a warning; before any execute it is
		// "I".
		response.put(RESP_PROPERTY_SEVERITY, String.valueOf(severity));
		return response;
	}

    public MonitorVOCodec getMonitorCodec()
    {
        return monitorCodec;
    }

    /**
     * Unlike createMonitorElement, this also passes the codec to addChild.
     */
    public void setMonitorCodec(MonitorVOCodec monitorCodec)
    {
        this.monitorCodec = monitorCodec;
		addChild(monitorCodec);
    }

    public boolean isUpdateExistingMonitor()
    {
    	return updateExistingMonitor;
    }

    public void setUpdateExistingMonitor(boolean updateExistingSnapshot)
    {
    	this.updateExistingMonitor = updateExistingSnapshot;
    }

    public String getUpdateExistingMonitorElement()
    {
    	return String.valueOf(updateExistingMonitor);
    }

    public void setUpdateExistingMonitorElement(String updateExistingSnapshot)
    {
    	this.updateExistingMonitor = Boolean.parseBoolean(updateExistingSnapshot);
    }

    public String getDomainElement()
    {
    	return this.domain;
    }

    public void setDomainElement(String domain)
    {
    	this.domain = domain;
    }

    /**
     * Creates the codec on the first call and returns the same one afterwards.
     */
    public MonitorVOCodec createMonitorElement()
    {
    	if (monitorCodec == null)
    		monitorCodec = new MonitorVOCodec();
   		return monitorCodec;
    }

	public String getTagName()
	{
        return TAG_NAME;
	}

	/**
	 * Messages are looked up on every call in the system log locale; a missing key throws
	 * MissingResourceException.
	 */
	protected static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportMonitorActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
