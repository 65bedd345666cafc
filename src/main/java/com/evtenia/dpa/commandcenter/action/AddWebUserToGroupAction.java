/*
 * Implements the addWebUserToGroup command, which adds an existing web user to an existing web
 * group and can optionally create that group's virtual folders in the user's home directory.
 * validate loads both objects with details and checks edit permission on both. It then checks that
 * both domains are among the caller's consolidated domains, that the user is not already a member,
 * and that user and group share one domain. It keeps both value objects in fields, and execute
 * depends on them. execute adds the user to the group's user list, saves the group, and creates
 * folders only when asked.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWebUserToGroupAction extends AbstractXMLBean implements ExternalActionInterface {

    private static String COMMAND_NAME = "addWebUserToGroup";

    private static final String TAG_NAME = "command";

    private static Logger LOGGER = LoggerFactory.getLogger(AddWebUserToGroupAction.class);

    private String userName = null;

    private String groupName = null;

    /**
     * Optional parameter; false unless the command sets it, and the constructor sets it to false
     * again.
     */
    private boolean createVirtualFolders = false;

    private CommandDefinition commandDefinition = null;

    private WebUserVO webUserVo = null;

    private WebGroupVO webGroupVo = null;

    /**
     * Declares userName and groupName as required strings and createVirtualFolders as an optional
     * boolean.
     */
    public AddWebUserToGroupAction() {
        List<CommandParameter> parameters = new ArrayList<CommandParameter>();

        parameters.add(new CommandParameter("userName", true, CommandParameterType.STRING,
                getBundleString("description.addwebusertogroup.username")));
        parameters.add(new CommandParameter("groupName", true, CommandParameterType.STRING,
                getBundleString("description.addwebusertogroup.groupname")));
        parameters.add(new CommandParameter("createVirtualFolders", false, CommandParameterType.BOOLEAN,
                getBundleString("description.addwebusertogroup.createVirtualFolders")));

        this.commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.addwebusertogroup"),
                parameters);

        createVirtualFolders = false;
    }

    public String getUserNameElement() {
        return userName;
    }

    public void setUserNameElement(String userName) {
        this.userName = userName;
    }

    public String getGroupNameElement() {
        return groupName;
    }

    public void setGroupNameElement(String groupName) {
        this.groupName = groupName;
    }

    public boolean isCreateVirtualFoldersElement() {
        return createVirtualFolders;
    }

    public void setCreateVirtualFoldersElement(boolean createVirtualFolders) {
        this.createVirtualFolders = createVirtualFolders;
    }

    @Override
    public void validate(DefaultPrincipal principal, UserSession session)
            throws CommandValidationException, CommandAuthorizationException {

        String errorMessage = "";

        if (StringUtilities.isEmpty(userName)) {
            errorMessage = getBundleString("error.userNameRequired");
            throw new CommandValidationException(errorMessage);
        }

        if (StringUtilities.isEmpty(groupName)) {
            errorMessage = getBundleString("error.groupNameRequired");
            throw new CommandValidationException(errorMessage);
        }

        try {
            // find returns a basic record, and getDetails reloads it by id; a DAOException from
            // either call is reported as user not found.
            this.webUserVo = WebUserAPI.find(session, userName);
            this.webUserVo = WebUserAPI.getDetails(session, this.webUserVo.getId(), true, true, true, true);
        } catch (DAOException e) {
            errorMessage = getBundleString("error.userNotFound", this.userName);
            LOGGER.error(errorMessage);
            throw new CommandAuthorizationException(errorMessage, e);
        }

        // The user check result is kept rather than thrown at once, so the group is still looked
        // up and its permission checked before one combined decision.
        boolean notAuthorized = !AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_EDIT,
                new AuthorizationContext(principal.getId()), webUserVo);

        try {
            this.webGroupVo = WebGroupAPI.findWebGroup(groupName);
            this.webGroupVo = WebGroupAPI.getDetails(this.webGroupVo, true, true, true);
        } catch (DAOException e) {
            errorMessage = getBundleString("error.groupNotFound", this.groupName);
            LOGGER.error(errorMessage);
            throw new CommandAuthorizationException(errorMessage, e);
        }

        // The group check is evaluated first and ORed with the earlier result; failing either
        // check gives the same generic authorization exception.
        notAuthorized = !AuthorizationAPI.isWebGroupActionAllowed(IAMAction.WEBUSERGROUPS_EDIT,
                new AuthorizationContext(principal.getId()), webGroupVo) || notAuthorized;

        if (notAuthorized) {
            throw new CommandAuthorizationException();
        }

        List<DomainVO> allowedDomains = new ArrayList<>();

        try {
            // Uses the session's user id, while the permission checks above use the principal's
            // id.
            allowedDomains = DomainAPI.getConsolidatedDomainsForUser(session.getUserId());
        } catch (DAOException e) {
            throw new CommandValidationException(e.getMessage(), e);
        }

        // The user's domain must appear in the caller's consolidated domains.
        if (!allowedDomains.stream().anyMatch(d -> d.getId() == this.webUserVo.getDomain().getId())) {
            errorMessage = getBundleString("error.badUserDomain");
            throw new CommandValidationException(errorMessage);
        }

        // Rejects a repeat membership; for example, if user u1 already lists group g1, the message
        // is built from ("u1", "g1") and nothing is saved.
        if (this.webUserVo.getGroups().stream().anyMatch(d -> d.getId() == this.webGroupVo.getId())) {
            errorMessage = getBundleString("error.useringroup", this.webUserVo.getName(), this.webGroupVo.getName());
            throw new CommandValidationException(errorMessage);
        }

        if (!allowedDomains.stream().anyMatch(d -> d.getId() == this.webGroupVo.getDomain().getId())) {
            errorMessage = getBundleString("error.badGroupDomain");
            throw new CommandValidationException(errorMessage);
        }

        // Both domains were allowed above, but they must also be the same; a user in domain 3 and
        // a group in domain 4 fail here.
        if (this.webGroupVo.getDomain().getId() != this.webUserVo.getDomain().getId()) {
            errorMessage = getBundleString("error.domainsDontMatch");
            throw new CommandValidationException(errorMessage);
        }
    }

    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
        String message = "";

        try {
            // Membership is persisted by saving the group, whose user list now includes this user.
            this.webGroupVo.getUsers().add(webUserVo);

            WebGroupAPI.save(session, this.webGroupVo);

            if (this.createVirtualFolders) {
                // The group is added to the user's in-memory groups so that the user passed to
                // getGroupVirtualFilesForCreation already includes it.
                List<WebGroupVO> groups = this.webUserVo.getGroups();

                groups.add(this.webGroupVo);
                this.webUserVo.setGroups(groups);

                List virtualFolders = new ArrayList<>();

                List templateFolders = RDBMSDAOFactory.getInstance().getWebGroupDAO()
                        .getGroupVirtualFilesForCreation(this.webUserVo);

                virtualFolders.addAll(templateFolders);

                // The home directory is resolved from the user and the executing principal before
                // any folder is created.
                ServiceFile userDirectory = WebUserCreationUtilities.resolveHomeDirectory(this.webUserVo, principal);

                List<Message> messages = new ArrayList<>();

                // Folder creation reports problems through the messages list rather than by
                // throwing.
                WebUserCreationUtilities.createWebUserDirectoriesFromFiles(this.webUserVo, userDirectory,
                        virtualFolders, principal, messages);

                // The first ERROR message aborts with WebUserCreationException, and messages of
                // other severities are ignored. The group has already been saved at this point.
                if (messages.size() > 0) {
                    for (Message m : messages) {
                        if (m.getSeverity().equals(Message.Severity.ERROR)) {
                            throw new WebUserCreationException(m.getSummary());
                        }
                    }
                }
            }

            message = getBundleString("info.webuseraddedtogroup", this.webUserVo.getName(), this.webGroupVo.getName());

            return message;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return new HashMap<String, String>();
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return this.commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Fills MessageFormat placeholders in order; for example, "info.webuseraddedtogroup" with
     * ("u1", "g1") puts u1 into {0} and g1 into {1}.
     */
    private static String getBundleString(String key, String... parameter) {
        String rString = getBundleString(key);

        MessageFormat format = new MessageFormat(rString);
        return format.format(parameter);
    }

    /**
     * Loaded on each call in the system log locale; an unknown key throws
     * MissingResourceException.
     */
    private static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.AddWebUserToGroupActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());

        return bundle.getString(key);
    }

}
