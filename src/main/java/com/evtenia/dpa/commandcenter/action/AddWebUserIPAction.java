/*
 * Implements the addWebUserIP command, which appends one IP filter entry to an existing web user.
 * The constructor declares two required string parameters, and the command's values arrive through
 * the bean setters. validate checks the inputs, loads the user, checks domain access and edit
 * permission, and then already appends the new entry and recomputes the user's CIDR set on the
 * loaded value object. execute only stamps the modifier and saves that object, so it relies on
 * validate having run first on the same instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWebUserIPAction extends AbstractXMLBean implements ExternalActionInterface {

    private static Logger LOGGER = LoggerFactory.getLogger(AddWebUserIPAction.class);

    private static String COMMAND_NAME = "addWebUserIP";

    /**
     * Built once in the constructor and returned unchanged by getCommandDefinition.
     */
    private CommandDefinition commandDefinition = null;

    private static final String TAG_NAME = "command";

    private String userName = null;

    private String ipAddress = null;

    /**
     * Filled by validate and modified there by validateAddEntry; execute saves exactly this
     * object, so it is null until validate has succeeded.
     */
    private WebUserVO webUserVo = null;

    /**
     * Both parameters are marked required; descriptions are read from the message bundle at
     * construction time, in the system log locale.
     */
    public AddWebUserIPAction() {
        List<CommandParameter> parameters = new ArrayList<>(2);

        parameters.add(new CommandParameter("userName", true, CommandParameterType.STRING,
                getBundleString("description.addWebUserIp.username")));

        parameters.add(new CommandParameter("ipAddress", true, CommandParameterType.STRING,
                getBundleString("description.addWebUserIp.ipAddress")));

        this.commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.addWebUserIp"),
                parameters);
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    @Override
    public void validate(DefaultPrincipal principal, UserSession session)
            throws CommandValidationException, CommandAuthorizationException {

        String errorMessage = "";

        // An empty user name is rejected before any database access, and the IP address is checked
        // next.
        if (StringUtilities.isEmpty(this.userName)) {
            errorMessage = getBundleString("error.userName.required");

            throw new CommandValidationException(errorMessage);
        }

        if (StringUtilities.isEmpty(this.ipAddress)) {
            errorMessage = getBundleString("error.ipAddress.required");
            throw new CommandValidationException(errorMessage);
        }

        try {
            // A user that does not exist surfaces as NoDataFoundException and is reported below as
            // an authorization failure, not a validation failure.
            this.webUserVo = RDBMSDAOFactory.getInstance().getWebUserDAO().findWebUser(userName, false);

            // Domain access is checked on the basic record, before the more detailed record is
            // loaded.
            if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), this.webUserVo.getDomain().getId())) {
                errorMessage = MessageFormat.format(getBundleString("error.domainNotAuthorized"),
                        this.webUserVo.getName());
                throw new CommandValidationException(errorMessage);
            }

            // Replaces the basic record with the one WebUserAPI returns; the edit check and the IP
            // list read in validateAddEntry both work on this replacement.
            this.webUserVo = WebUserAPI.getDetails(session, this.webUserVo.getId(), true, true, false, false);

            if (!AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_EDIT,
                    new AuthorizationContext(principal.getId()), this.webUserVo)) {
                throw new CommandAuthorizationException();
            }

        } catch (NoDataFoundException e) {
            errorMessage = MessageFormat.format(getBundleString("error.userNotFound"), userName);
            throw new CommandAuthorizationException(errorMessage, e);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);

            errorMessage = MessageFormat.format(getBundleString("error.unknown"), this.webUserVo.getName(),
                    e.getMessage());
            throw new CommandValidationException(errorMessage, e);
        }

        // Runs only after every check above has passed, so the in-memory entry list is changed
        // only for an authorized caller.
        this.validateAddEntry();
    }

    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
        String message = "";

        try {
            // Records the executing principal's name on the object before it is saved.
            this.webUserVo.setModifiedBy(principal.getName());

            WebUserAPI.save(session, this.webUserVo);

            message = MessageFormat.format(getBundleString("info.ipFilterAdded"), this.ipAddress,
                    this.webUserVo.getName());

            return message;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    @Override
    public Map<String, String> getResponseProperties() {
        // The command adds no properties to the response; a new empty map is returned on each
        // call.
        return new HashMap<>();
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return this.commandDefinition;
    }

    /**
     * Appends the new address without checking for duplicates, so sending the same IP twice adds a
     * second entry. calculateCidrs is then run over the whole list, old entries included; if it
     * rejects the list, the error names the user and carries the cause's message.
     */
    private void validateAddEntry() throws CommandValidationException {
        List<CustomString> entries = this.webUserVo.getIpFilterEntries();

        // A user with no entries gets a new list stored on the value object, so that the add below
        // reaches the object that is saved.
        if (entries == null) {
            entries = new ArrayList<>(1);
            this.webUserVo.setIpFilterEntries(entries);
        }

        CustomString cs = new CustomString();
        cs.setValue(this.ipAddress);

        entries.add(cs);

        try {
            Set cidrs = WebUserCreationUtilities.calculateCidrs(webUserVo.getIpFilterEntries());

            // A null result leaves the user's existing CIDR set as it was.
            if (cidrs != null) {
                this.webUserVo.setCidrs(cidrs);
            }
        } catch (WebUserCreationException e) {
            String errorMessage = MessageFormat.format(getBundleString("error.ipFilterValidation"),
                    this.webUserVo.getName(), e.getMessage());

            throw new CommandValidationException(errorMessage, e);
        }
    }

    // JAVABEAN Methods
    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The Element accessors read and write the same field as getUserName and setUserName, so
     * whichever setter runs last wins.
     */
    public String getUserNameElement() {
        return this.userName;
    }

    public void setUserNameElement(String userName) {
        this.userName = userName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Shares the ipAddress field with getIpAddress and setIpAddress.
     */
    public String getIpAddressElement() {
        return this.ipAddress;
    }

    public void setIpAddressElement(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The bundle is resolved on every call in the system log locale; a missing key makes getString
     * throw MissingResourceException.
     */
    private static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.AddWebUserIPActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());

        return bundle.getString(key);

    }

}
