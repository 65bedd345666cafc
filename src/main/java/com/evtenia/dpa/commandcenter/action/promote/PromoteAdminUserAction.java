/*
 * Promotes one admin user to the target server. validate rejects the request in HS1 mode, checks
 * the base target fields and the username length, loads the user through UserAPI, refuses users
 * flagged as admin, checks the caller's USERS_PROMOTE permission and resolves the user's login
 * method name. The inherited execute then uses getTargetCommand and getTargetAction to send an
 * IMPORT_ADMIN_USER action that carries this user. validate has to run before execute, because
 * getTargetAction and getObjectName read the userVO and loginMethodName fields that validate fills
 * in.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportAdminUserAction;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOListCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Action responsible for Promoting admin users to the target server.
 */
public class PromoteAdminUserAction extends AbstractPromoteAction {

    /** The name of the command. */
    private static String COMMAND_NAME = "promoteAdminUser";

    /** The tag name. */
    private static final String TAG_NAME = "command";

    /** The definition of the command. */
    private CommandDefinition commandDefinition = null;

    /** The name of the user. */
    private String username = null;

    /** The user's business entity model. */
    private UserVO userVO = null;

    /** The login method name. */
    private String loginMethodName = null;

    /**
     * Constructor which builds the command definition with the parameters required.
     */
    public PromoteAdminUserAction() {
        // Combines the four inherited target parameters with username, giving five in all, which
        // matches the list's initial capacity.
        List list = new ArrayList(5);
        list.addAll(super.getParameters());
        list.add(new CommandParameter("username", true, CommandParameterType.STRING, getBundleString("description.parameter.adminuser.name")));
        commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action.adminuser"), list);
    }

    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException {
        // This runs before super.validate, so in HS1 mode an authorization error is thrown before
        // any target field is checked.
        if (HS1API.isHS1Mode()) {
            throw new CommandAuthorizationException(getBundleString("error.hs1Mode"));
        }
        // The base checks limit the target user to 64 characters and the password to 40, and
        // require an HTTP or HTTPS target URL.
        super.validate(principal, session);
        if (username.length() > 64) {
            String message = MessageFormat.format(getBundleString("error.adminuser.nametoolong"), 64);
            throw new CommandValidationException(message);
        }
        try {
            this.userVO = UserAPI.findUser(session, username, false);
            // A user flagged as admin cannot be promoted and raises a validation error.
            if (this.userVO.isAdmin()) {
                String message = getBundleString("error.adminUser.promote.administrator");
                throw new CommandValidationException(message);
            }
            // userVO is replaced with the detailed record, and that detailed record is what the
            // permission check and the promoted payload use.
            this.userVO = UserAPI.getDetails(session, this.userVO, true);
            if (!AuthorizationAPI.isAdminUserActionAllowed(IAMAction.USERS_PROMOTE, new AuthorizationContext(principal.getId()), this.userVO)) {
                throw new CommandAuthorizationException();
            }
            LoginMethodVO loginMethodVO = new LoginMethodVO();
            // A login method id of 0 on the user falls back to the default admin-user login method
            // id from LoginSettings.
            if (this.userVO.getLoginMethod() == 0) {
                loginMethodVO = LoginMethodAPI.getDetails(LoginSettings.getInstance().getAdminUserDefaultLoginMethodId());
            } else {
                loginMethodVO = LoginMethodAPI.getDetails(this.userVO.getLoginMethod());
            }
            int methodId = loginMethodVO.getMethodId();
            // A resolved login method whose id is 102 is refused with the error.hs1LoginMethod
            // message.
            if (102 == methodId) {
                throw new CommandAuthorizationException(getBundleString("error.hs1LoginMethod"));
            }
            // Kept so that getTargetAction can copy the name onto the user record it sends.
            this.loginMethodName = loginMethodVO.getName();
        } catch (NoDataFoundException e) {
            String message = MessageFormat.format(getBundleString("error.adminuser.notfound"), username);
            throw new CommandAuthorizationException(message, e);
        } catch (CommandValidationException ex) {
            throw ex;
        } catch (CommandAuthorizationException ex) {
            throw ex;
        } catch (Exception e) {
            // Any other failure from the lookups becomes a validation error with the original
            // exception as its cause.
            throw new CommandValidationException(e);
        }
    }

    /**
     * Gets the target command.
     *
     * @return ImportAdminUser
     */
    @Override
    protected SupportedCommand getTargetCommand() {
        return SupportedCommand.IMPORT_ADMIN_USER;
    }

    /**
     * Builds and returns the target <code>ImportAdminUserAction</code>.
     *
     * @return the target action
     */
    @Override
    protected BaseActionInterface getTargetAction() {
        // The list codec holds exactly one user: the userVO loaded during validate.
        ImportAdminUserAction targetAction = new ImportAdminUserAction();
        AdminUserVOListCodec adminUsers = new AdminUserVOListCodec();
        userVO.setLoginMethodName(loginMethodName);
        // Changes the cached userVO in place, so the record is sent with the target user as its
        // creator and modifier.
        userVO.setCreatedBy(targetUser);
        userVO.setModifiedBy(targetUser);
        adminUsers.add(new AdminUserVOCodec(userVO));
        targetAction.setAdminUserList(adminUsers);
        return targetAction;
    }

    /**
     * Gets the object type.
     *
     * @return the object type
     */
    @Override
    protected String getObjectType() {
        return getBundleString("objectType.adminuser");
    }

    /**
     * Gets the object name.
     *
     * @return the object name.
     */
    @Override
    protected String getObjectName() {
        // Uses the name stored in the loaded record rather than the username parameter.
        return this.userVO.getName();
    }

    /**
     * Sets the username.
     *
     * @param username the username you want to set
     */
    public void setUsernameElement(String username) {
        this.username = username;
    }

    /**
     * Gets the username.
     *
     * @return the username.
     */
    public String getUsernameElement() {
        return this.username;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }
}
