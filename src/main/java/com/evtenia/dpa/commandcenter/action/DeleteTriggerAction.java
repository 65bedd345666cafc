/*
 * Deletes a trigger, found by its name and event type, as a command-center command. The
 * constructor declares two required string parameters, which are filled through the element
 * setters. validate checks them, resolves the event type name to an id, loads the trigger, checks
 * the caller's IAM delete permission and domain access, and keeps the loaded trigger in a field.
 * execute deletes that stored trigger through TriggerAPI, so validate must run first on the same
 * instance.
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
import com.evtenia.dpa.dao.EventTypeVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.triggers.TriggerAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteTriggerAction extends AbstractXMLBean implements ExternalActionInterface {

    private static final String TAG_NAME = "command";

    private String triggerName = null;
    private String eventType = null;

    private CommandDefinition commandDefinition;

    /**
     * Set by validate from the lookup by name and resolved event type id; execute deletes exactly
     * this object.
     */
    private TriggerVO triggerVO = null;

    /**
     * Both parameters are declared required, and their descriptions are read from the bundle when
     * the instance is built, in the locale current at that moment.
     */
    public DeleteTriggerAction() {
        List<CommandParameter> parameterList = new ArrayList<>();
        parameterList.add(new CommandParameter("triggerName", true,
                CommandParameterType.STRING,
                getBundleString("description.triggerName")));
        parameterList.add(new CommandParameter("eventType", true,
                CommandParameterType.STRING,
                getBundleString("description.triggerEventType")));
        commandDefinition = new CommandDefinition("deleteTrigger",
                getBundleString("description.deleteTrigger"), parameterList);
    }

    @Override
    public void validate(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws CommandValidationException, CommandAuthorizationException {
        // The event type is checked before the trigger name, so when both are empty only the
        // event-type error is reported.
        if (StringUtilities.isEmpty(eventType)) {
            throw new CommandValidationException(
                    getBundleString("error.eventTypeRequired"));
        }

        if (StringUtilities.isEmpty(triggerName)) {
            throw new CommandValidationException(
                    getBundleString("error.triggerNameRequired"));
        }

        // The legacy name is matched ignoring case and replaced before the lookup, so later
        // messages show the current name rather than the one supplied.
        if ("ip_address_blacklisted".equalsIgnoreCase(eventType)) {
            //backward compatibility
            eventType = EventType.IP_ADDRESS_BLOCKED.getName();
        }

        RDBMSDAOFactory daoFactory = RDBMSDAOFactory.getInstance();

        try {
            int eventTypeId = -1;

            // Compares every event type's name ignoring case, and the loop does not stop at a
            // match, so if several names match, the id of the last one is kept.
            for (EventTypeVO eventTypeVO : daoFactory.getEventTypeDAO().getEventTypes(
                    true)) {
                if (eventTypeVO.getName().equalsIgnoreCase(eventType)) {
                    eventTypeId = eventTypeVO.getId();
                }
            }

            // eventTypeId stays -1 only when no listed name matched.
            if (eventTypeId == -1) {
                //el tipo evento no existe
                String message = MessageFormat.format(
                        getBundleString("error.typeNotFound"),
                        eventType);

                throw new CommandValidationException(message);
            }

            // The trigger is looked up by the resolved id; when none exists, NoDataFoundException
            // is caught below and reported as an authorization failure.
            triggerVO = RDBMSDAOFactory.getInstance().getTriggerDAO().
                    findTriggerByName(triggerName, eventTypeId, true);
            // The IAM check runs before the domain check: an IAM denial throws an authorization
            // exception with no message, while a domain denial throws a validation exception
            // naming the trigger.
            if (!AuthorizationAPI.isTriggerActionAllowed(IAMAction.TRIGGERS_DELETE,
                    new AuthorizationContext(callerPrincipal.getId()), triggerVO)) {
                throw new CommandAuthorizationException();
            }
            if (!DomainAPI.isAccessToDomainAllowed(callerPrincipal.getId(),
                    triggerVO.getDomain().getId())) {
                String message = MessageFormat.format(
                        getBundleString("error.domainAccessDenied"),
                        triggerVO.getName());
                throw new CommandValidationException(message);
            }
        } catch (NoDataFoundException e) {
            String message = MessageFormat.format(
                    getBundleString("error.triggerNotFound"), triggerName,
                    eventType);
            throw new CommandAuthorizationException(message, e);
        } catch (CommandValidationException e) {
            throw e;
        } catch (CommandAuthorizationException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandValidationException(e);
        }
    }

    @Override
    public String execute(DefaultPrincipal callerPrincipal, UserSession userSession)
            throws Throwable {

        try {
            // Any delete failure is wrapped in ExecutionException, and the success message is
            // built only after the delete returns.
            TriggerAPI.delete(userSession, triggerVO);
        } catch (Exception e) {
            throw new ExecutionException(e);
        }

        return MessageFormat.format(getBundleString("info.deleteSuccessful"),
                triggerName);
    }

    public String getTriggerNameElement() {
        return (triggerName);
    }

    public void setTriggerNameElement(String value) {
        triggerName = value;
    }

    public String getEventTypeElement() {
        return (eventType);
    }

    public void setEventTypeElement(String value) {
        eventType = value;
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<>();
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return (commandDefinition);
    }

    @Override
    public String getTagName() {
        return (TAG_NAME);
    }

    /**
     * Loads the bundle on each call using the system log locale; an absent key makes getString
     * throw MissingResourceException.
     */
    protected static String getBundleString(String key) {
        return ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.DeleteTriggerActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
