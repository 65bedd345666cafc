/*
 * Implements the exportTrigger command: it declares three required string parameters and checks
 * that a trigger with the given name and event type exists. It also checks that the caller may
 * export that trigger, then encodes the trigger as XML for the response. validate resolves the
 * event type name to an id, loads the trigger and keeps it in triggerVO; execute reads that stored
 * trigger, so validate must succeed on the same instance first. The XML built by execute is kept
 * in triggerXML and returned by getResponseProperties under the key trigger. All user-facing
 * messages come from a resource bundle in the system log locale.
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
import com.evtenia.dpa.commandcenter.codec.TriggerVOCodec;
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.dao.EventTypeVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.domain.DomainAPI;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ExportTriggerAction extends AbstractXMLBean implements
                                                         ExternalActionInterface
{
    private final static String TAG_NAME = "command";
    private CommandDefinition commandDefinition = null;
    private String triggerName = null;
    private String eventType = null;
    /**
     * Tidy XML of the exported trigger; null until execute has completed.
     */
    private String triggerXML = null;

    /*
     * These properties are populated only after the action validation so their values are available during execution.
     */
    private TriggerVO triggerVO = null;

    /**
     * Each parameter is declared required and string typed, and every description is looked up
     * here, so a missing bundle key makes construction itself fail.
     */
    public ExportTriggerAction()
    {
        List parameters = new ArrayList(5);
        parameters.add(new CommandParameter("triggerName", true,
                                            CommandParameterType.STRING, getBundleString(
                "description.exportTrigger.triggerName")));
        parameters.add(new CommandParameter("eventType", true,
                                            CommandParameterType.STRING, getBundleString(
                "description.exportTrigger.triggerEventType")));
        parameters.add(new CommandParameter("triggerOutputFile", true,
                                            CommandParameterType.STRING, getBundleString(
                "description.exportTrigger.triggerOutputFile")));
        commandDefinition = new CommandDefinition("exportTrigger",
                                                  getBundleString("description.exportTrigger"),
                                                  parameters);
    }

    public void validate(DefaultPrincipal caller, UserSession session) throws
            CommandValidationException, CommandAuthorizationException
    {
        // Checks run in a fixed order: both inputs present, event type known, trigger found,
        // export permitted, then domain access. The first failure throws and the later checks are
        // skipped.
        try
        {
            String msg;
            if (StringUtilities.isEmpty(triggerName))
            {
                msg = MessageFormat.format(getBundleString("error.input.required"),
                                           "TriggerName");
                throw new CommandValidationException(msg);
            }

            if (StringUtilities.isEmpty(eventType))
            {
                msg = MessageFormat.format(getBundleString("error.input.required"),
                                           "EventType");
                throw new CommandValidationException(msg);
            }
            
            /*
             * Maps the legacy event type name to its current name
             */
            if ("ip_address_blacklisted".equalsIgnoreCase(eventType))
            {
            	eventType=EventType.IP_ADDRESS_BLOCKED.getName(); 
            }

            // Event type names are matched ignoring case and -1 marks no match; if several names
            // match, the loop keeps the id of the last one. Example: eventType "login" matches a
            // stored "LOGIN" and takes its id.
            List<EventTypeVO> eventTypes = RDBMSDAOFactory.getInstance().
                getEventTypeDAO().getEventTypes(true);
            int eventTypeid = -1;
            for (EventTypeVO eventTypeVO : eventTypes)
            {
                if (eventTypeVO.getName().equalsIgnoreCase(eventType))
                {
                    eventTypeid = eventTypeVO.getId();
                }
            }
            if (eventTypeid == -1)
            {
                msg = MessageFormat.format(
                        getBundleString("error.exportTrigger.typeNotFound"),
                        eventType);
                throw new CommandValidationException(msg);
            }

            // A missing trigger is reported as a CommandAuthorizationException whose message names
            // both the trigger and the event type.
            try
            {
                triggerVO = RDBMSDAOFactory.getInstance().getTriggerDAO().
                    findTriggerByName(triggerName, eventTypeid, true);
            }
            catch (NoDataFoundException e)
            {
                msg = MessageFormat.format(
                        getBundleString("error.exportTrigger.triggerNotFound"),
                        triggerName,eventType);
                throw new CommandAuthorizationException(msg, e);
            }
            // Permission is checked from the caller id and the loaded trigger; a denial throws
            // CommandAuthorizationException with no message.
            AuthorizationContext context = new AuthorizationContext(caller.
                    getId());
            if (!AuthorizationAPI.isTriggerActionAllowed(IAMAction.
                    TRIGGERS_EXPORT, context, triggerVO))
                throw new CommandAuthorizationException();

            // Domain access is checked against the domain of the loaded trigger, and a denial is
            // raised as a validation error naming that trigger.
            if (!DomainAPI.isAccessToDomainAllowed(caller.getId(), triggerVO.
                    getDomain().getId()))
            {
                msg = MessageFormat.format(
                        getBundleString("error.domainAccessDenied"),
                        triggerVO.getName());
                throw new CommandValidationException(msg);
            }
        }
        catch (CommandValidationException cve)
        {
            // These two catches rethrow unchanged; without them the catch for Exception below
            // would rewrap them as a generic CommandValidationException, losing their type and
            // message.
            throw cve;
        }
        catch (CommandAuthorizationException cae)
        {
            throw cae;
        }
        catch (Exception e)
        {
            // Any other failure, such as a DAO error, is wrapped so callers see only the two
            // declared exception types.
            throw new CommandValidationException(e);
        }
    }

    public String execute(DefaultPrincipal caller, UserSession session) throws
        Throwable
    {
        // Works on the triggerVO stored by validate; the trigger is prepared by TriggerUtilities
        // and then wrapped in a list codec holding just this one trigger.
        TriggerUtilities.prepareActionVOExportPromote(triggerVO);
        TriggerVOListCodec codec = new TriggerVOListCodec();
        codec.addChild(new TriggerVOCodec(triggerVO));
        StringWriter writer = new StringWriter();
        BeanConfig config = BeanConfig.getDefaultConfig();
        // Tidy output is set on the config before the encoder is built from it.
        config.setTidyOutput(true);
        XMLBeanEncoder encoder = new XMLBeanEncoder(config);
        encoder.encode(codec, writer);
        // Stored for getResponseProperties; the method itself returns only the localized success
        // message naming the trigger.
        triggerXML = writer.toString();
        return MessageFormat.format(getBundleString(
                "info.exportTrigger.exportSuccessful"),
                                    triggerName);
    }

    public String getTriggerNameElement()
    {
        return triggerName;
    }

    public void setTriggerNameElement(String triggerName)
    {
        this.triggerName = triggerName;
    }

    public String getEventTypeElement()
    {
        return eventType;
    }

    public String getTriggerOutputFileElement()
    {
        return "";
    }

    public void setTriggerOutputFileElement(String outputFile)
    {

    }

    public void setEventTypeElement(String eventType)
    {
        this.eventType = eventType;
    }

    /**
     * A new map is built on each call; its trigger value is null if execute has not run.
     */
    public Map<String, String> getResponseProperties()
    {
        Map<String, String> props = new HashMap<String, String>();
        props.put("trigger", triggerXML);
        return props;
    }

    public CommandDefinition getCommandDefinition()
    {
        return commandDefinition;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

    /**
     * The bundle is loaded on every call using the system log locale from the current DPA
     * settings; ResourceBundle.getString throws MissingResourceException for an unknown id.
     */
    protected static String getBundleString(String id)
    {
        return ResourceBundle.getBundle(
            "com.evtenia.dpa.commandcenter.action.ExportTriggerActionMessages",
            DPASettings.getCurrentSettings().getSystemLogLocale()).getString(
            id);
    }
}
