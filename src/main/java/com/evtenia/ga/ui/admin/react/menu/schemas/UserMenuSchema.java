package com.evtenia.ga.ui.admin.react.menu.schemas;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;
import com.evtenia.ga.ui.admin.react.menu.actions.CallFunctionMenuAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines the menu structure for the User menu.
 */
public class UserMenuSchema extends MenuSchemaBuilder {
    /**
     * Our trusty logger.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(UserMenuSchema.class);

    /**
     * Builds the user menu. Change Password is shown only outside agent mode and only for users
     * with an internal login method. Exit Console is shown only in agent mode.
     */
    public UserMenuSchema() {
        // Passes a name to the parent builder.
        super("com.evtenia.ga.ui.admin.react.UserMenu");
        boolean agentMode = AdminClientUIUtilities.isAgentMode();

        item("miMyAPIKeys");
        __action(hrefAction("/security/ListAdminUserAPIKeys.xhtml"));

        // This item has two visibility calls. The second one also requires an internal login
        // method, and it is the later call that is left in place.
        item("miChangePassword");
        __visible(!agentMode);
        __action(hrefAction("/tools/ChangePassword.xhtml"));
        // Checking the login method queries the user record, so it runs on every construction.
        __visible(isLoginMethodInternal() && !agentMode);

        item("miExitConsole");
        __action(new CallFunctionMenuAction("exitAgentConsole"));
        __visible(agentMode);

        separator();

        item("miLogOut");
        // Log Out is always shown and goes to the logout path.
        __action(hrefAction("/logout"));
    }

    /**
     * Queries the database to determine if the logged-in user uses the internal
     * login method.
     *
     * @return True if the user's login method is internal.
     */
    private boolean isLoginMethodInternal() {
        // Looks up the current user with a system session. The false argument is passed through
        // unchanged to the lookup.
        try {
            return UserAPI.findUser(new SystemSession(), SessionUtilities.getCurrentUser(), false)
                    .isLoginMethodInternal();
        } catch (DAOException e) {
            // A failed lookup is logged, and the method falls back to false, which hides Change
            // Password instead of breaking menu construction.
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }
}
