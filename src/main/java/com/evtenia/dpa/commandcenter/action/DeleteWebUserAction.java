/*
 * Deletes a web user, named by one required parameter, as a command-center command. validate loads
 * the user by name, checks the caller's IAM delete permission and domain access, and stores the
 * loaded user. execute deletes that stored user through WebUserAPI and returns a confirmation, so
 * it relies on validate having run first on the same instance. The element accessors and the plain
 * getter and setter both read and write the same userName field.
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
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteWebUserAction extends AbstractXMLBean
        implements ExternalActionInterface {

    private static String COMMAND_NAME = "deleteWebUser";
    private static final String TAG_NAME = "command";

    private String userName;
    private CommandDefinition commandDefinition;

    /**
     * Set by validate once the lookup succeeds; execute hands it to WebUserAPI.deleteWebUser.
     */
    private WebUserVO webUserVo = null;

    /**
     * The single parameter is declared required, and both descriptions are read from the bundle in
     * the locale current at construction.
     */
    public DeleteWebUserAction() {
        List<CommandParameter> parameterList = new ArrayList<>();
        parameterList.add(new CommandParameter("userName", true,
                CommandParameterType.STRING,
                getBundleString("description.deletewebuser.username")));

        commandDefinition = new CommandDefinition(COMMAND_NAME,
                getBundleString("description.deletewebuser"), parameterList);
    }

    /**
     * String.valueOf turns a null name into the text "null" instead of returning null.
     */
    public String getUserNameElement() {
        return String.valueOf(userName);
    }

    public void setUserNameElement(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    @Override
    public void validate(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws CommandValidationException, CommandAuthorizationException {
        if (StringUtilities.isEmpty(userName)) {
            throw new CommandValidationException(
                    getBundleString("error.userNameRequired"));
        }
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        try {
            // A user that does not exist raises NoDataFoundException, which the handler below
            // reports as an authorization failure naming the requested user.
            webUserVo = webUserDAO.findWebUser(userName, false);
            //@TODO es necesario el domain id?
            if (!AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_DELETE,
                    new AuthorizationContext(callerPrincipal.getId()),
                    webUserVo)) {
                throw new CommandAuthorizationException();
            }

            // Runs only after the IAM check passes; a domain denial is reported as a validation
            // error naming the user, not as an authorization error.
            if (!DomainAPI.isAccessToDomainAllowed(callerPrincipal.getId(),
                    webUserVo.getDomain().getId())) {
                String message = MessageFormat.format(
                        getBundleString("error.deleteNotAuthorized"), webUserVo.getName());
                throw new CommandValidationException(message);
            }
        } catch (NoDataFoundException e) {
            String message = MessageFormat.format(
                    getBundleString("error.userNotFound"), userName);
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
    public String execute(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws Throwable {
        String message = "";
        // The message is formatted inside the try, so a bundle or formatting failure after the
        // delete is wrapped in ExecutionException just like a delete failure.
        try {
            WebUserAPI.deleteWebUser(userSession, webUserVo);
            message = MessageFormat.format(getBundleString("info.userDeleted"), 
                    userName);
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
        return message;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Looks up the bundle in the system log locale on each call; an absent key throws
     * MissingResourceException.
     */
    private static String getBundleString(String key) {
        return ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.DeleteWebUserActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<>();
    }

}
