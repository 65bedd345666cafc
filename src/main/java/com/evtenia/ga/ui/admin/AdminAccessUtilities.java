/*
 * Reads the roles stored in an HTTP session to answer role checks. In agent mode the roles come
 * from the agent console session, and otherwise from the user-roles attribute.
 */
package com.evtenia.ga.ui.admin;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class AdminAccessUtilities {

    public static boolean isUserInRole(String role, HttpSession session) {
        if (session == null) {
            return false;
        }
        
        Set<String> roles;
        Boolean agentMode = (Boolean) session.getAttribute(SessionAttributes.AGENT_MODE.getAttributeKey());
        
        // A missing or false agent-mode flag falls through to the ordinary user roles.
        if (agentMode != null && agentMode.booleanValue()) {
            AgentConsoleSession consoleSession = (AgentConsoleSession) session.getAttribute(
                    SessionAttributes.AGENT_CONSOLE.getAttributeKey());
            
            roles = consoleSession.getRoles();
        } else {
            roles = (Set<String>) session.getAttribute(SecurityConstants.SESSION_KEY_USER_ROLES);
        }

        // A missing roles set counts as having no role.
        if (roles != null) {
            return roles.contains(role);
        }

        return false;
    }

    /**
     * Returns an empty set when the session is null. Otherwise it returns the stored user-roles
     * set itself, which is null if the attribute is absent.
     */
    public static Set<String> getCurrentUserRoles(HttpSession session) {
        Set<String> roles = new HashSet<>(5);
        
        if (session != null) {
            roles = (Set<String>) session.getAttribute(SecurityConstants.SESSION_KEY_USER_ROLES);
        }

        return roles;
    }
}
