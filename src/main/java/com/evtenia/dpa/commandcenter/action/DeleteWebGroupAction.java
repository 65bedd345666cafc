/*
 * Deletes a web user group, named by one required parameter, as a command-center command. validate
 * loads the group by name, checks the caller's IAM delete permission and domain access, and stores
 * the loaded group. execute then deletes that stored group through WebGroupAPI and returns a
 * confirmation naming it, so validate must run first on the same instance. Messages come from a
 * resource bundle in the system log locale.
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
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webgroups.WebGroupAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteWebGroupAction extends AbstractXMLBean implements ExternalActionInterface {

    private static final String TAG_NAME = "command";

    private CommandDefinition commandDefinition;

    private String groupname = null;

    /**
     * Set by validate from the lookup and passed unchanged to WebGroupAPI.delete by execute.
     */
    private WebGroupVO webUserGroupVO = null;

    public DeleteWebGroupAction() {
        List<CommandParameter> paramList = new ArrayList<>(5);
        paramList.add(new CommandParameter("groupname", true,
                CommandParameterType.STRING,
                getBundleString("description.groupname")));
        // The parameter description and the command description are read from the bundle when the
        // instance is built.
        commandDefinition = new CommandDefinition("deleteWebUserGroup",
                getBundleString("description.deleteWebGroup"), paramList);
    }

    @Override
    public void validate(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws CommandValidationException, CommandAuthorizationException {
        // Rejects an empty group name before any database access.
        if (StringUtilities.isEmpty(groupname)) {
            throw new CommandValidationException(
                    getBundleString("error.groupNameRequired"));
        }

        try {
            // When no group has this name, NoDataFoundException is caught below and reported as an
            // authorization failure with the not-found message.
            webUserGroupVO = RDBMSDAOFactory.getInstance().getWebGroupDAO().
                    findWebGroup(groupname);

            // The IAM check comes first and a denial throws an authorization exception with no
            // message; a domain denial instead throws a validation exception naming the group.
            if (!AuthorizationAPI.isWebGroupActionAllowed(IAMAction.WEBUSERGROUPS_DELETE,
                    new AuthorizationContext(callerPrincipal.getId()),
                    webUserGroupVO)) {
                throw new CommandAuthorizationException();
            }

            if (!DomainAPI.isAccessToDomainAllowed(callerPrincipal.getId(),
                    webUserGroupVO.getDomain().getId())) {
                String message = MessageFormat.format(
                        getBundleString("error.notAuthorizedDelete"),
                        webUserGroupVO.getName());
                throw new CommandValidationException(message);
            }
        } catch (NoDataFoundException e) {
            String message = MessageFormat.format(
                    getBundleString("error.notFound"), groupname);
            throw new CommandAuthorizationException(message, e);
        } catch (DAOException e) {
            throw new CommandValidationException(e);
        }
    }

    @Override
    public String execute(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws Throwable {
        try {
            // Any delete failure is wrapped in ExecutionException; the success message is returned
            // only after the delete completes.
            WebGroupAPI.delete(userSession, webUserGroupVO);
        } catch (Exception e) {
            throw new ExecutionException(e);
        }

        return MessageFormat.format(getBundleString("info.deleteSuccessful"),
                groupname);
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<>();
    }

    public String getGroupnameElement() {
        return (groupname);
    }

    public void setGroupnameElement(String aValue) {
        groupname = aValue;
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
     * Reads the bundle on each call in the system log locale; a missing key throws
     * MissingResourceException.
     */
    protected static String getBundleString(String key) {

        return ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.DeleteWebGroupActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }

}
