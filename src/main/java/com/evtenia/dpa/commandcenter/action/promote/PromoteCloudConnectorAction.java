/*
 * Promotes one cloud connector add-on to the target server. validate runs the base target checks,
 * requires a connector name, checks the caller's ADDONS_PROMOTE permission, then loads the add-on
 * and rejects marketplace add-ons and add-ons whose data XML is empty. The inherited execute then
 * sends IMPORT_CLOUD_CONNECTOR using the action built by getTargetAction, which reads the add-on
 * XML again. The addon field is set in validate, and getTargetAction and getObjectName both depend
 * on it.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportCloudConnectorAction;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Action responsible for Promoting Cloud Connectors to the target server.
 */
public class PromoteCloudConnectorAction extends AbstractPromoteAction {

    /** The tag name for the command. */
    private static final String TAG_NAME = "command";

    /** The definition of the action. */
    private CommandDefinition commandDefinition = null;

    /** The name of the cloud connector. */
    private String cloudConnectorName = null;

    /** Whether or not we are replacing the cloud connector. */
    private boolean replaceConnector = false;

    /** The addon business object for the cloud connector. */
    private AddonBE addon = null;

    /**
     * Constructor which builds the command definition with the parameters required.
     */
    public PromoteCloudConnectorAction() {
        // The parameters are listed here instead of coming from getParameters, so targetDomain is
        // not offered for this command.
        List list = new ArrayList(5);
        list.add(new CommandParameter("targetUser", true, CommandParameterType.STRING, getBundleString("description.parameter.targetuser")));
        list.add(new CommandParameter("targetPassword", true, CommandParameterType.STRING, getBundleString("description.parameter.targetpassword")));
        list.add(new CommandParameter("targetServer", true, CommandParameterType.STRING, getBundleString("description.parameter.targetserver")));
        list.add(new CommandParameter("cloudConnectorName", true, CommandParameterType.STRING, getBundleString("description.parameter.cloudConnectorName")));
        list.add(new CommandParameter("replaceConnector", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.replaceConnector")));
        commandDefinition = new CommandDefinition("promoteCloudConnector", getBundleString("description.action.cloudConnector"), list);
    }

    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException {
        // The base checks run first, so problems with the target credentials or URL are reported
        // before a missing connector name.
        super.validate(principal, session);
        if (StringUtilities.isEmpty(cloudConnectorName)) {
            throw new CommandValidationException(getBundleString("error.cloudConnector.nameRequired"));
        }
        // This permission check does not look at any particular add-on, and it runs before the
        // add-on is loaded.
        if (!AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_PROMOTE, new AuthorizationContext(principal.getId()))) {
            throw new CommandAuthorizationException();
        }
        try {
            addon = AddonAPI.getDetails(cloudConnectorName);
            if (addon.isMarketplace()) {
                String msg = MessageFormat.format(getBundleString("error.marketplace"), cloudConnectorName);
                throw new CommandValidationException(msg);
            }
            // Here the XML is read only to check that it is not empty; getTargetAction reads it
            // again.
            String xml = AddonAPI.getAddonDataString(addon);
            if (StringUtilities.isEmpty(xml)) {
                String msg = MessageFormat.format(getBundleString("error.nullAddonString"), cloudConnectorName);
                throw new CommandValidationException(msg);
            }
        } catch (NoDataFoundException e) {
            String msg = MessageFormat.format(getBundleString("error.cloudConnector.notFound"), cloudConnectorName);
            throw new CommandValidationException(msg);
        } catch (DAOException e) {
            String msg = MessageFormat.format(getBundleString("error.cloudConnector.general"), cloudConnectorName);
            throw new CommandValidationException(msg, e);
        }
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    protected SupportedCommand getTargetCommand() {
        return SupportedCommand.IMPORT_CLOUD_CONNECTOR;
    }

    @Override
    protected BaseActionInterface getTargetAction() {
        ImportCloudConnectorAction targetAction = new ImportCloudConnectorAction();
        // The value defaults to false when the optional replaceConnector parameter is not given.
        targetAction.setReplaceConnector(replaceConnector);
        // Every promoted connector is sent with compile errors ignored.
        targetAction.setIgnoreCompileErrors(true);
        try {
            targetAction.setAddonXMLElement(AddonAPI.getAddonDataString(addon));
        } catch (DAOException e) {
            String msg = MessageFormat.format(getBundleString("error.nullAddonString"), cloudConnectorName);
            LOGGER.error(msg, e);
        }
        targetAction.setAddonType(addon.getType());
        return targetAction;
    }

    @Override
    protected String getObjectType() {
        return getBundleString("objectType.cloudConnector");
    }

    @Override
    protected String getObjectName() {
        // Uses the name of the loaded add-on rather than the cloudConnectorName parameter.
        return addon.getName();
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    public void setCloudConnectorNameElement(String cloudConnectorName) {
        this.cloudConnectorName = cloudConnectorName;
    }

    public void setReplaceConnectorElement(String replace) {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so "TRUE" gives
        // true, while "yes" and null give false.
        this.replaceConnector = Boolean.parseBoolean(replace);
    }
}
