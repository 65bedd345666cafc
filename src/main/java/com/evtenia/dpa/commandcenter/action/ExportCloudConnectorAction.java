/*
 * Implements the exportCloudConnector command-center action, which returns an add-on's exported
 * data under the cloudConnector response property. validate checks the name, the caller's export
 * right and that the add-on is not a marketplace one, and stores the loaded add-on in a field.
 * execute then serializes that add-on, and getResponseProperties reports the result. The output
 * file parameter is declared, but its value is discarded.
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
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 * <p>Description: 
 * e.g.
 * </p>
 * <br>
 * <pre>
 * &lt;command type="exportCloudConnector"&gt;
 *  &lt;cloudConnectorName&gt;...&lt;/cloudConnectorName&gt;
 *  &lt;cloudConnectorOutputFile&gt;...&lt;/cloudConnectorOutputFile&gt;
 * &lt;/command&gt;
 * 
 * response properties
 *  cloudConnector = ... cloud connector data ...
 * </pre>
 */
public class ExportCloudConnectorAction extends AbstractXMLBean implements ExternalActionInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportCloudConnectorAction.class);
    private static final String TAG_NAME = "command";
    private String cloudConnectorName = null;
    private CommandDefinition commandDefinition = null;
    /**
     * Loaded by validate and read by execute, so execute relies on a prior successful validate.
     */
    private AddonBE addon = null;
    /**
     * The add-on data string set by execute; it stays null until then, and getResponseProperties
     * reports null in that case.
     */
    private String xml = null;

    public ExportCloudConnectorAction() {
        super();
        final List<CommandParameter> commandParameter = new ArrayList<>(2);
        commandParameter.add(
                new CommandParameter("cloudConnectorName",
                        true,
                        CommandParameterType.STRING,
                        ExportCloudConnectorAction.getBundleString("description.parameter.cloudConnectorName")));
        commandParameter.add(
                new CommandParameter("cloudConnectorOutputFile",
                        true,
                        CommandParameterType.STRING,
                        ExportCloudConnectorAction.getBundleString("description.parameter.outputFile")));
        commandDefinition = new CommandDefinition("exportCloudConnector",
                ExportCloudConnectorAction.getBundleString("description.action"),
                commandParameter);
    }

    /**
     * The checks run cheapest first: the empty name, then the export right, and only then the
     * lookup by name.
     */
    @Override
    public void validate(final DefaultPrincipal principal,
            final UserSession session) throws CommandValidationException, CommandAuthorizationException {
        // validate cloud connector name
        if (StringUtilities.isEmpty(cloudConnectorName)) {
            throw new CommandValidationException(ExportCloudConnectorAction.getBundleString("error.nameRequired"));
        }

        // validate user rights
        boolean allowed = AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_EXPORT,
                new AuthorizationContext(principal.getId()));
        if (!allowed) {
            throw new CommandAuthorizationException();
        } else {
            try {
                addon = AddonAPI.getDetails(cloudConnectorName);
                // Marketplace add-ons are refused; the exception thrown here matches neither catch
                // clause below, so it propagates unchanged.
                if (addon.isMarketplace()) {
                    final String detailedMessage = MessageFormat.format(getBundleString("error.marketplace"), cloudConnectorName);
                    throw new CommandValidationException(detailedMessage);
                }
            } catch (final NoDataFoundException e) {
                // An unknown name becomes a validation error with the name in the message; the
                // original exception is not attached.
                final String msg = MessageFormat.format(getBundleString("error.notFound"), cloudConnectorName);
                throw new CommandValidationException(msg);
            } catch (final DAOException e1) {
                // Database failures are logged and rethrown with their own message, keeping the
                // cause.
                LOGGER.error("Error exporting cloud connector", e1);
                throw new CommandValidationException(e1.getMessage(), e1);
            }
        }
    }

    @Override
    public String execute(final DefaultPrincipal principal,
            final UserSession session) throws Throwable {
        // Serialization happens here rather than in validate, so a failure surfaces as an execute
        // error.
        xml = AddonAPI.getAddonDataString(addon);
        return MessageFormat.format(getBundleString("info.exportSuccessful"), cloudConnectorName);
    }

    @Override
    public Map<String, String> getResponseProperties() {
        // Builds a new map on each call holding a single entry.
        Map<String, String> properties = new HashMap<>(1);
        properties.put("cloudConnector", xml);
        return properties;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    public void setCloudConnectorNameElement(String name) {
        cloudConnectorName = name;
    }

    public void setCloudConnectorOutputFileElement(String outputFile) {
        // unused
    }

    /**
     * Loads the bundle on every call using the system log locale; a missing key makes
     * ResourceBundle throw MissingResourceException.
     */
    protected static String getBundleString(final String key) {
        final ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ExportCloudConnectorActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());
        return bundle.getString(key);
    }
}
