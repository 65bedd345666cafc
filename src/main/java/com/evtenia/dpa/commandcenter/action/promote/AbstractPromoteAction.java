package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ExternalActionInterface;
import com.evtenia.dpa.services.UserSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the abstract class for all the Promote Action classes. This class performs all the functionality required for connections to the target server.
 */
public abstract class AbstractPromoteAction extends AbstractXMLBean implements ExternalActionInterface {

    /** The logger object used to send out log messages. */
    protected static Logger LOGGER = LoggerFactory.getLogger(AbstractPromoteAction.class);

    /** The tag name for the command. */
    private static final String TAG_NAME = "command";

    /** The username of the user from the target server. */
    protected String targetUser = null;

    /** The target user password. */
    protected String targetPassword = null;

    /** The url of the target server. */
    protected String targetServer = null;

    /** The target domain. */
    protected String targetDomain = null;

    /**
     * Lists the connection parameters shared by every promote command; targetUser, targetPassword
     * and targetServer are marked required, targetDomain optional. Subclasses copy this list into
     * their own command definition.
     */
    protected List<CommandParameter> getParameters() {
        List list = new ArrayList(8);
        list.add(new CommandParameter("targetUser", true, CommandParameterType.STRING, getBundleString("description.parameter.targetuser")));
        list.add(new CommandParameter("targetPassword", true, CommandParameterType.STRING, getBundleString("description.parameter.targetpassword")));
        list.add(new CommandParameter("targetServer", true, CommandParameterType.STRING, getBundleString("description.parameter.targetserver")));
        list.add(new CommandParameter("targetDomain", false, CommandParameterType.STRING, getBundleString("description.parameter.targetDomain")));
        return list;
    }

    /**
     * Gets the target user.
     *
     * @return the target user
     */
    public String getTargetUserElement() {
        return targetUser;
    }

    /**
     * Sets the target user.
     *
     * @param targetUser the target user
     */
    public void setTargetUserElement(String targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Gets the target password element.
     *
     * @return the target password element
     */
    public String getTargetPasswordElement() {
        return targetPassword;
    }

    /**
     * Sets the target password element.
     *
     * @param targetPassword the target password element
     */
    public void setTargetPasswordElement(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    /**
     * Gets the target server element.
     *
     * @return the target server element
     */
    public String getTargetServerElement() {
        return targetServer;
    }

    /**
     * Sets the target server element.
     *
     * @param targetServer the target server element
     */
    public void setTargetServerElement(String targetServer) {
        this.targetServer = targetServer;
    }

    /**
     * Gets the target domain element.
     *
     * @return the target domain element
     */
    public String getTargetDomainElement() {
        return targetDomain;
    }

    /**
     * Sets the target domain element.
     *
     * @param targetDomain the target domain element
     */
    public void setTargetDomainElement(String targetDomain) {
        this.targetDomain = targetDomain;
    }

    /**
     * Gets the target user.
     *
     * @return the target user
     */
    public String getTargetUser() {
        return targetUser;
    }

    /**
     * Sets the target user.
     *
     * @param targetUser the target user
     */
    public void setTargetUser(String targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Gets the target password.
     *
     * @return the target password
     */
    public String getTargetPassword() {
        return targetPassword;
    }

    /**
     * Sets the target password.
     *
     * @param targetPassword the target password
     */
    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    /**
     * Gets the target server.
     *
     * @return the target server
     */
    public String getTargetServer() {
        return targetServer;
    }

    /**
     * Sets the target server.
     *
     * @param targetServer the target server
     */
    public void setTargetServer(String targetServer) {
        this.targetServer = targetServer;
    }

    /**
     * Checks the connection parameters locally before anything is sent to the target server.
     * Subclasses call this first, then check their own parameters.
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession userSession) throws CommandValidationException, CommandAuthorizationException {
        // Assumes the required parameters were set: a null targetUser or targetPassword throws
        // NullPointerException here, not a validation error. Limits are 64 characters for the user
        // and 40 for the password.
        if (targetUser.length() > 64) {
            String message = MessageFormat.format(getBundleString("error.targetuser.toolong"), 64);
            throw new CommandValidationException(message);
        }
        if (targetPassword.length() > 40) {
            String message = MessageFormat.format(getBundleString("error.targetpassword.toolong"), 40);
            throw new CommandValidationException(message);
        }
        try {
            // Only an http or https URL passes; any other scheme, or text that does not parse as a
            // URL, fails with the same malformed-URL message. A null targetServer also fails to
            // parse and takes that path.
            URL url = new URL(targetServer);
            if (!(url.getProtocol().equalsIgnoreCase("HTTP") || url.getProtocol().equalsIgnoreCase("HTTPS"))) {
                throw new CommandValidationException(getBundleString("error.malformedURL"));
            }
        } catch (MalformedURLException ex) {
            throw new CommandValidationException(getBundleString("error.malformedURL"));
        }
    }

    /**
     * Sends the command from getTargetCommand, carrying the payload from getTargetAction, to the
     * target server's command center. It returns a localized success message built from the reply.
     */
    @Override
    public String execute(DefaultPrincipal principal, UserSession userSession) throws ExecutionException {
        String message = "";
        try {
            // The subclass hooks run here, after validate, so subclass state loaded during
            // validation is already in place.
            SupportedCommand command = getTargetCommand();
            CommandCenterClient client = new CommandCenterClient();
            client.setURL(targetServer);
            client.setUser(targetUser);
            client.setPassword(targetPassword);
            client.setCommand(command.getCommand());
            client.setCommandVersion(command.getVersion());
            client.setAction(getTargetAction());
            Properties params = client.sendAction();
            String status = params.getProperty("status");
            String severityLevel = params.getProperty("severityLevel");
            message = params.getProperty("message");
            // Any status other than "0", including a missing status, counts as failure; the
            // target's own message is wrapped in the error text.
            if (!"0".equals(status)) {
                message = MessageFormat.format(getBundleString("error.target.message"), message);
                throw new ExecutionException(message);
            }
            // A severity of "W" (case ignored) means the import succeeded with a warning, and the
            // target's message is appended. Any other value, or none, gives the plain success
            // message.
            if (severityLevel == null || !severityLevel.equalsIgnoreCase("W")) {
                message = MessageFormat.format(getBundleString("info.promoted"), getObjectType(), getObjectName());
            } else {
                message = MessageFormat.format(getBundleString("warn.promoted"), getObjectType(), getObjectName(), message);
            }
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
        return message;
    }

    /**
     * Gets the target command.
     *
     * @return the target command
     */
    protected abstract SupportedCommand getTargetCommand();

    /**
     * Gets the target action.
     *
     * @return the target action
     */
    protected abstract BaseActionInterface getTargetAction();

    /**
     * Gets the object type.
     *
     * @return the object type
     */
    protected abstract String getObjectType();

    /**
     * Gets the object name.
     *
     * @return the object name
     */
    protected abstract String getObjectName();

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Gets the bundle string at the specified key.
     *
     * @param key the key at which you want the string returned
     * @return the bundle string at the requested key
     */
    protected static String getBundleString(String key) {
        // Messages come from the PromoteActionMessages bundle in the system log locale, looked up
        // on every call. A missing key throws MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.PromoteActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }

    /**
     * Gets the response properties object.
     *
     * @return the response properties object
     */
    @Override
    public Map<String, String> getResponseProperties() {
        // Returns a fresh empty map on every call, so promote actions add no response properties.
        return new HashMap();
    }
}
