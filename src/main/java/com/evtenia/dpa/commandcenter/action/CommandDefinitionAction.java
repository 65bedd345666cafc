/*
 * Implements the commandHelp command, which returns the XML definition of another supported
 * command. validate resolves the requested name through SupportedCommand and stores the result.
 * execute depends on that stored result: it instantiates the named class through its no-argument
 * constructor, takes the definition that constructor built, and encodes it with the default
 * XMLBean configuration into the returned string.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandNotSupportedException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.services.UserSession;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class CommandDefinitionAction extends AbstractXMLBean implements ExternalActionInterface {

    private static final String TAG_NAME = "command";

    private String commandName;

    /**
     * Set by validate; execute reads its class name, so it is null until validate has succeeded.
     */
    private SupportedCommand supportedCommand;

    private CommandDefinition commandDefinition;

    /**
     * The only parameter is the required name of the command to describe.
     */
    public CommandDefinitionAction() {
        List<CommandParameter> parameters = new ArrayList<CommandParameter>();

        parameters.add(new CommandParameter("commandName", true, CommandParameterType.STRING,
                getBundleString("description.commandhelp.commandname")));

        this.commandDefinition = new CommandDefinition("commandHelp", getBundleString("description.commandhelp"),
                parameters);
    }

    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException {
        try {
            // An unknown name is turned into a validation failure that keeps the lookup's message.
            this.supportedCommand = SupportedCommand.lookup(this.commandName, true);
        } catch (CommandNotSupportedException e) {
            throw new CommandValidationException(e.getMessage(), e);
        }
    }

    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
        // A new instance is created reflectively only to read its definition. The class must have
        // an accessible no-argument constructor and implement ExternalActionInterface, otherwise
        // newInstance or the cast throws.
        ExternalActionInterface externalInterface = (ExternalActionInterface) Class
                .forName(supportedCommand.getClassName()).newInstance();

        CommandDefinition cd = externalInterface.getCommandDefinition();

        XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
        StringWriter sw = new StringWriter();
        // The definition is written into an in-memory writer, and its text becomes the command's
        // result.
        encoder.encode(cd, sw);

        return sw.toString();
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Shares the commandName field with getCommandName and setCommandName.
     */
    public String getCommandNameElement() {
        return commandName;
    }

    public void setCommandNameElement(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return this.commandDefinition;
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<String, String>();
    }

    /**
     * Reads this action's own bundle in the system log locale; a missing key throws
     * MissingResourceException.
     */
    private static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.CommandDefinitionActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());

        return bundle.getString(key);
    }
}
