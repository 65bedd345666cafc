package com.evtenia.ga.ui.admin;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.core.HTTPCookies;
import com.evtenia.ga.ui.core.Languages;
import com.evtenia.ga.ui.core.LocaleRequestWrapper;
import com.evtenia.ga.ui.core.UIUtilities;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the admin UI that read the current request and session to answer who the user
 * is, which domains and language apply, and whether an action is allowed. Every authorization
 * check goes through getAuthorizationContext, so agent mode is taken into account in one place.
 */
public class AdminClientUIUtilities {

    private final static Logger LOGGER = LoggerFactory.getLogger(AdminClientUIUtilities.class);

    /**
     * Delegates so UI code formats event ids the same way as SystemAPI.
     */
    public static String formatEventId(long eventId) {
        return SystemAPI.formatEventId(eventId);
    }

    /**
     * A global action check with no domain or object; the context still reflects agent mode when
     * it is active.
     */
    public static boolean doesUserHaveAction(IAMAction action) {
        return AuthorizationAPI.isActionAllowed(action,
                                                getAuthorizationContext());
    }

    /**
     * Throws instead of returning null when no principal is on the request, so callers never carry
     * on as an anonymous user.
     */
    public static String getCurrentUser() {
        Principal p = UIUtilities.getRequest().getUserPrincipal();
        if (p != null)
            return p.getName();
        throw new RuntimeException("Session expired or invalid session");
    }

    /**
     * Assumes the principal is a DefaultUserPrincipal; any other principal type fails the cast.
     * Throws when there is no principal, like getCurrentUser.
     */
    public static int getCurrentUserId() {
        DefaultUserPrincipal principal = (DefaultUserPrincipal) UIUtilities.getRequest().getUserPrincipal();
        if (principal != null)
            return principal.getId();
        throw new RuntimeException("Session expired or invalid session");
    }

    /**
     * Builds a new UserVO holding only the id and name from the principal. No other fields are
     * loaded.
     */
    public static UserVO getCurrentUserVO() {
        DefaultUserPrincipal principal = (DefaultUserPrincipal) UIUtilities.getRequest().getUserPrincipal();
        UserVO userVO = new UserVO();
        userVO.setId(principal.getId());
        userVO.setName(principal.getName());
        return userVO;
    }

    /**
     * Return the user roles.
     *
     * @return Set of roles.
     */

    public static Set<String> getCurrentUserRoles() {
        // getSession(false) reads the current session without creating one, so looking up roles
        // never opens a new session.
        return AdminAccessUtilities.getCurrentUserRoles(UIUtilities.getRequest().getSession(false));
    }

    /**
     * Check whether user has specified role.
     *
     * @param role Role to be checked.
     * @return True if user have role otherwise false.
     */

    public static boolean isUserInRole(String role) {
        // Like getCurrentUserRoles, this uses the existing session only and never creates one.
        return AdminAccessUtilities.isUserInRole(role,
                                                 UIUtilities.getRequest().getSession(false));
    }

    /**
     * Does user have permission to perform operation in the specified domain.
     *
     * @param action Operation to perform.
     * @param domainId Domain id.
     * @return True if allowed otherwise false.
     */

    public static boolean doesUserHaveActionInDomain(IAMAction action,
                                                     int domainId) {
        // Loads the domain by id, then uses the DomainVO overload, so both overloads apply the
        // same rule.
        return doesUserHaveActionInDomain(action,
                                          DomainAPI.getDomain(domainId));
    }

    /**
     * Does user have permission to perform operation in the specified domain.
     *
     * @param action Operation to perform.
     * @param dom Domain to check.
     * @return True if allowed otherwise false.
     */

    public static boolean doesUserHaveActionInDomain(IAMAction action,
                                                     DomainVO dom) {
        return AuthorizationAPI.isActionAllowedInDomain(action,
                                                        dom,
                                                        getAuthorizationContext());
    }

    /**
     * Does user have access to users in specified domain and users group to
     * perform requested operation.
     *
     * @param action Required action.
     * @param users User to check.
     * @return True if user can perform operation otherwise false.
     */

    public static boolean doesUserHaveUserAction(IAMAction action,
                                                 UserVO... users) {
        return AuthorizationAPI.isAdminUserActionAllowed(action,
                                                         getAuthorizationContext(),
                                                         users);
    }

    /**
     * Does user have access to users group in specified domain to perform requested
     * operation.
     *
     * @param action Required action.
     * @param groups Groups.
     * @return True if user can perform operation otherwise false.
     */

    public static boolean doesUserHaveUserGroupAction(IAMAction action,
                                                      GroupVO... groups) {
        return AuthorizationAPI.isAdminUserGroupActionAllowed(action,
                                                              getAuthorizationContext(),
                                                              groups);
    }

    /**
     * Does user have access to user templates in specified domain to perform requested
     * operation.
     *
     * @param action Required action.
     * @param templates User templates.
     * @return True if user can perform operation otherwise false.
     */

    public static boolean doesUserHaveUserTemplateAction(IAMAction action,
                                                         TemplateInfoVO... templates) {
        return AuthorizationAPI.isAdminUserTemplateActionAllowed(action,
                                                                 getAuthorizationContext(),
                                                                 templates);
    }

    /**
     * Does user have access to roles in specified domain to perform requested
     * operation.
     *
     * @param action Required action.
     * @param roles Roles.
     * @return True if user can perform operation otherwise false.
     */

    public static boolean doesUserHaveUserRoleAction(IAMAction action,
                                                     RoleVO... roles) {
        return AuthorizationAPI.isAdminUserRoleActionAllowed(action,
                                                             getAuthorizationContext(),
                                                             roles);
    }

    /**
     * Does user have access to web users in specified domain, web users group and
     * web user profiles to perform required action.
     *
     * @param action Required action.
     * @param users Required users.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveWebUserAction(IAMAction action,
                                                    WebUserVO... users) {
        return AuthorizationAPI.isWebUserActionAllowed(action,
                                                       getAuthorizationContext(),
                                                       users);
    }

    /**
     * Does user have access to web users group in specified domain to perform required
     * action.
     *
     * @param action Required action.
     * @param groups Required groups.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveWebGroupAction(IAMAction action,
                                                     WebGroupVO... groups) {
        return AuthorizationAPI.isWebGroupActionAllowed(action,
                                                        getAuthorizationContext(),
                                                        groups);
    }

    /**
     * Does user have access to web user templates/profiles to perform required
     * action.
     *
     * @param action Required action.
     * @param templates Required templates/profiles.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveWebUserTemplateAction(IAMAction action,
                                                            WebUserTemplateVO... templates) {
        return AuthorizationAPI.isWebUserTemplateActionAllowed(action,
                                                               getAuthorizationContext(),
                                                               templates);
    }

    /**
     * Does user have privileges to perform requested action on specified service.
     *
     * @param action Required action.
     * @param service Service.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveServiceAction(IAMAction action,
                                                    SystemService service) {
        return AuthorizationAPI.isServiceActionAllowed(action,
                                                       getAuthorizationContext(),
                                                       service);
    }

    /**
     * Does user have privileges to perform requested action on specified agents.
     *
     * @param action Required action.
     * @param agents Agents.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveAgentAction(IAMAction action,
                                                  AgentVO... agents) {
        return AuthorizationAPI.isAgentActionAllowed(action,
                                                     getAuthorizationContext(),
                                                     agents);
    }

    /**
     * Does user have privileges to perform requested action on specified agents.
     *
     * @param action Required action.
     * @param agents Agents.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveMFTAgentAction(IAMAction action,
                                                     AgentVO... agents) {
        // Builds the context from the user id alone and skips getAuthorizationContext. Agent
        // console mode therefore never affects this check, unlike doesUserHaveAgentAction.
        return AuthorizationAPI.isAgentActionAllowed(action,
                                                     new AuthorizationContext(getCurrentUserId()),
                                                     agents);
    }

    /**
     * Does user have privileges to perform requested action on specified agent groups.
     *
     * @param action Required action.
     * @param groups Agent groups.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveAgentGroupAction(IAMAction action,
                                                       AgentGroupVO... groups) {
        return AuthorizationAPI.isAgentGroupActionAllowed(action,
                                                          getAuthorizationContext(),
                                                          groups);
    }

    /**
     * Does user have privileges to perform requested action on specified agent groups.
     *
     * @param action Required action.
     * @param groups Agent groups.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveMFTAgentGroupAction(IAMAction action,
                                                          AgentGroupVO... groups) {
        // Like doesUserHaveMFTAgentAction, this ignores agent mode and checks only the plain user
        // context.
        return AuthorizationAPI.isAgentGroupActionAllowed(action,
                                                          new AuthorizationContext(getCurrentUserId()),
                                                          groups);
    }

    /**
     * Does user have privileges to perform requested action on specified agent templates.
     *
     * @param action Required action.
     * @param templates Agent templates.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveAgentTemplateAction(IAMAction action,
                                                          AgentTemplateVO... templates) {
        return AuthorizationAPI.isAgentTemplateActionAllowed(action,
                                                             getAuthorizationContext(),
                                                             templates);
    }

    /**
     * Does user have privileges to perform requested action on specified domain.
     *
     * @param action Required action.
     * @param dom Domain.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveDomainsAction(IAMAction action,
                                                    DomainVO dom) {
        return AuthorizationAPI.isDomainActionAllowed(action,
                                                      getAuthorizationContext(),
                                                      dom);
    }

    /**
     * Does user have privileges to perform requested action on specified monitors.
     *
     * @param action Required action.
     * @param monitors Monitors.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveMonitorAction(IAMAction action,
                                                    MonitorVO... monitors) {
        return AuthorizationAPI.isMonitorActionAllowed(action,
                                                       getAuthorizationContext(),
                                                       monitors);
    }

    /**
     * Does user have privileges to perform requested action on specified jobs.
     *
     * @param action Required action.
     * @param jobs Job.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveSchedulerAction(IAMAction action,
                                                      ScheduledJobVO... jobs) {
        return AuthorizationAPI.isSchedulerActionAllowed(action,
                                                         getAuthorizationContext(),
                                                         jobs);
    }

    /**
     * Does user have privileges to perform requested action on specified triggers.
     *
     * @param action Required action.
     * @param triggers Trigger.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveTriggerAction(IAMAction action,
                                                    TriggerVO... triggers) {
        return AuthorizationAPI.isTriggerActionAllowed(action,
                                                       getAuthorizationContext(),
                                                       triggers);
    }

    /**
     * Does user have access to holiday calendar in specified domain to perform required
     * action.
     *
     * @param action Required action.
     * @param calendars Required calendars.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveHolidayCalendarAction(IAMAction action,
                                                            HolidayCalendarVO... calendars) {
        return AuthorizationAPI.isHolidayCalendarActionAllowed(action,
                                                               getAuthorizationContext(),
                                                               calendars);
    }

    /**
     * Does user have access to secure forms in specified domain to perform required
     * action.
     *
     * @param action Required action.
     * @param forms Secure forms.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveSecureFormsAction(IAMAction action,
                                                        SecureFormVO... forms) {
        return AuthorizationAPI.isSecureFormsActionAllowed(action,
                                                           getAuthorizationContext(),
                                                           forms);
    }

    /**
     * Does user have access to key vaults in specified domain to perform required
     * action.
     *
     * @param action Required action.
     * @param vaults Key vaults.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveKeyVaultsAction(IAMAction action,
                                                      KeyVaultVO... vaults) {
        return AuthorizationAPI.isKeyVaultsActionAllowed(action,
                                                         getAuthorizationContext(),
                                                         vaults);
    }

    /**
     * Does user have privileges to access specified object in selected domains.
     *
     * @param objects Objects.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveAccess(IAMObject... objects) {
        // In agent mode the check is limited to the single domain of the agent console session.
        // Otherwise it covers every domain from getSelectedDomains, where id 0 expands to all
        // available domains.
        AuthorizationContext context = getAuthorizationContext();
        if (context.isAgentMode()) {
            AgentConsoleSession session = getAgentConsole();
            return AuthorizationAPI.isAgentContextAllowed(context,
                                                          session.getDomain(),
                                                          objects);
        }
        return AuthorizationAPI.isContextAllowed(context,
                                                 getSelectedDomains(),
                                                 objects);
    }

    /**
     * Does user have privileges to perform requested action on specified resource.
     *
     * @param action Required action.
     * @param res Resource.
     * @return True if operation can be performed otherwise false.
     */

    public static boolean doesUserHaveResourceAction(IAMAction action,
                                                     Resource res) {
        // Copies the domain, name and type of the Resource into a ResourceVO so the same check as
        // the varargs overload applies. The domain is loaded again by its id.
        ResourceVO resourceVO = new ResourceVO();
        resourceVO.setDomain(DomainAPI.getDomain(res.getDomainId()));
        resourceVO.setName(res.getResourceName());
        resourceVO.setType(res.getResourceType());
        return AuthorizationAPI.isResourceActionAllowed(action,
                                                        getAuthorizationContext(),
                                                        resourceVO);
    }

    public static boolean doesUserHaveResourceAction(IAMAction action,
                                                     ResourceVO... res) {
        return AuthorizationAPI.isResourceActionAllowed(action,
                                                        getAuthorizationContext(),
                                                        res);
    }

    public static boolean doesUserHaveSLAAction(IAMAction action,
                                                ServiceLevelAgreementVO... sla) {
        return AuthorizationAPI.isSLAActionAllowed(action,
                                                   getAuthorizationContext(),
                                                   sla);
    }

    /**
     * Does user have privileges to perform requested action on specified address book entries.
     *
     * @param action Operation to perform.
     * @param entry Address book entries.
     * @return True if allowed otherwise false.
     */

    public static boolean doesUserHaveAddressBookAction(IAMAction action,
                                                        AddressBookVO... entry) {
        return AuthorizationAPI.isAddressBookActionAllowed(action,
                                                           getAuthorizationContext(),
                                                           entry);
    }


    /**
     * Return the authorization context.
     *
     * @return Authorization context.
     */

    public static AuthorizationContext getAuthorizationContext() {
        // In agent mode the context also carries the console's agent flag and id, so later checks
        // are scoped to that console. If agent mode is set but the console attribute is missing,
        // this fails.
        if (isAgentMode()) {
            AgentConsoleSession session = getAgentConsole();
            return new AuthorizationContext(getCurrentUserId(),
                                            session.isAgent(),
                                            session.getId());
        }
        return new AuthorizationContext(getCurrentUserId());
    }

    public static boolean doesUserHaveCategoryAction(IAMAction action) {
        // Checks against the category stored in the session as the current one. If none is stored,
        // a null category is passed on.
        return doesUserHaveCategoryAction(action,
                                          (CategoryVO) UIUtilities.getSession().getAttribute(
                                                  SessionAttributes.CURRENT_CATEGORY.getAttributeKey()));
    }

    public static boolean doesUserHaveCategoryAction(IAMAction action,
                                                     CategoryVO category) {
        return AuthorizationAPI.isCategoryActionAllowed(action,
                                                        getAuthorizationContext(),
                                                        category);
    }

    public static boolean doesUserHaveProjectAction(IAMAction action,
                                                    int projectId) {
        // Loads the project by id so the check sees its full details. If the load throws a
        // DAOException, access is denied instead of the error being passed up.
        ProjectVO vo = new ProjectVO();
        vo.setId(projectId);
        try {
            vo = ProjectAPI.getDetails(vo);
        } catch (DAOException e) {
            return false;
        }
        return AuthorizationAPI.isProjectActionAllowed(action,
                                                       getAuthorizationContext(),
                                                       vo);
    }

    public static boolean doesUserHaveProjectAction(IAMAction action,
                                                    String categoryName,
                                                    DomainVO domain,
                                                    String projectName) {
        // The domain's root category is the starting point. In agent mode it is replaced by the
        // agent console's root, so the category name is looked up under the console's tree.
        int categoryId = domain.getRootCategory();
        try {
            if (isAgentMode()) {
                CategoryVO rootCategory = CategoryAPI.getRootCategory(getAgentConsole());
                categoryId = rootCategory.getId();
            }
            // The category is looked up by name under the chosen root, and the project by name
            // within that category. Any DAOException on the way denies access.
            CategoryVO category = CategoryAPI.getDetails(categoryName,
                                                         categoryId);
            ProjectVO vo = ProjectAPI.getDetails(projectName,
                                                 category.getId());
            return AuthorizationAPI.isProjectActionAllowed(action,
                                                           getAuthorizationContext(),
                                                           vo);
        } catch (DAOException e) {
            return false;
        }
    }

    public static boolean doesUserHaveProjectAction(IAMAction action,
                                                    ProjectVO... projects) {
        return AuthorizationAPI.isProjectActionAllowed(action, getAuthorizationContext(),
                                                       projects);
    }

    public static boolean doesUserHaveFileTemplateAction(IAMAction action,
                                                         FileTemplateVO... template) {
        return AuthorizationAPI.isFileTemplateActionAllowed(action,
                                                            getAuthorizationContext(),
                                                            template);
    }

    public static boolean doesUserHavePartnerAction(IAMAction action,
                                                    PartnerVO... partner) {
        return AuthorizationAPI.isPartnerActionAllowed(action,
                                                       getAuthorizationContext(),
                                                       partner);
    }

    public static boolean isCategoryAccessAllowed(CategoryVO category) {
        return AuthorizationAPI.isCategoryAccessAllowed(category,
                                                        getAuthorizationContext());
    }

    public static boolean isCategoryAccessAllowed(String categoryName,
                                                  DomainVO domain) {
        CategoryVO category = null;
        try {
            // In agent mode categoryName and domain are ignored, and only the agent console's root
            // category is checked.
            if (isAgentMode()) {
                category = CategoryAPI.getRootCategory(getAgentConsole());
            } else {
                category = CategoryAPI.getDetails(categoryName,
                                                  domain.getRootCategory());
            }
        } catch (DAOException e) {
            return false;
        }
        return isCategoryAccessAllowed(category);
    }

    /**
     * True as soon as any one of these view permissions is allowed. The || stops at the first
     * match, and a single context is reused for every check.
     */
    public static boolean isGlobalSearchAllowed() {
        // Logs searching
        AuthorizationContext context = getAuthorizationContext();
        return (AuthorizationAPI.isActionAllowed(IAMAction.ANTIVIRUSLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.GODRIVELOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.PESITLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.TRIGGERLOGS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.JOBS_VIEW,
                                                 context) ||
                AuthorizationAPI.isActionAllowed(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW,
                                                 context));
    }

    public static UserPreferences getUserPreferences() {
        HttpSession session = UIUtilities.getSession();
        // Returns null, not a new object, when no session exists.
        if (session == null)
            return null;
        return (UserPreferences) session.getAttribute(SessionAttributes.USER_PREFERENCES.getAttributeKey());
    }

    public static DefaultUserPrincipal getCurrentPrincipal() {
        return (DefaultUserPrincipal) UIUtilities.getRequest().getUserPrincipal();
    }

    public static UserSession getAdminUserSession() {
        UserSession se = null;
        HttpServletRequest request = UIUtilities.getRequest();
        HttpSession session = UIUtilities.getSession();
        // The principal comes from the session attribute, not from the request, and the tracking
        // id is looked up from the session id. A missing session or principal makes this throw.
        DefaultUserPrincipal userPrincipal = (DefaultUserPrincipal) session.getAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL);
        se = new UserSession(session.getId(),
                             AdminService.getInstance().getTrackingId(session.getId()),
                             userPrincipal.getId(),
                             userPrincipal.getName(),
                             request.getLocalAddr(),
                             request.getLocalPort(),
                             request.getRemoteAddr(),
                             request.getRemotePort(),
                             getCurrentLanguage());
        return se;
    }

    /**
     * Same as the no-argument overload, except the caller supplies the user id and name instead of
     * taking them from the session principal.
     */
    public static UserSession getAdminUserSession(int userId,
                                                 String userName) {
        UserSession se = null;
        HttpServletRequest request = UIUtilities.getRequest();
        HttpSession session = UIUtilities.getSession();
        se = new UserSession(session.getId(),
                             AdminService.getInstance().getTrackingId(session.getId()),
                             userId,
                             userName,
                             request.getLocalAddr(),
                             request.getLocalPort(),
                             request.getRemoteAddr(),
                             request.getRemotePort(),
                             getCurrentLanguage());
        return se;
    }

    public static List<DomainVO> getSelectedDomains() {
        // Returns null when there is no session. When a session exists but no domains are stored,
        // the result is an empty list.
        HttpSession session = UIUtilities.getSession();
        if (session == null)
            return null;
        List<DomainVO> domains = new ArrayList<>();
        DomainVO domain = (DomainVO) session.getAttribute(SessionAttributes.SELECTED_DOMAIN.getAttributeKey());
        // A selected domain with id 0 stands for all available domains
        if (domain != null && domain.getId() > 0)
            domains.add(domain);
        else {
            List<DomainVO> available = (List<DomainVO>) session.getAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey());
            if (available != null) {
                domains.addAll(available);
                // Removes the selected entry (the "all" pseudo-domain) from the copied list when
                // it appears there, so id 0 never reaches the authorization checks. The session
                // list itself is left unchanged because it was copied first.
                domains.remove(domain);
            }
        }
        return domains;
    }

    public static String getSelectedDomainName() {
        // A selected domain with id 0 is shown as the localized "all" label. With no selection the
        // result is an empty string, not null.
        DomainVO v = (DomainVO) UIUtilities.getSession().getAttribute(SessionAttributes.SELECTED_DOMAIN.getAttributeKey());
        if (v != null) {
            if (v.getId() == 0)
                return getDomainBundleString("label.all");
            return v.getName();
        }
        return "";
    }

    public static String getDomainBundleString(String key) {
        Locale textLocale = AdminClientUIUtilities.getCurrentLanguage();
        // Reads the DomainMessages bundle in the current request language. A missing key throws
        // MissingResourceException from ResourceBundle.
        ResourceBundle messageBundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.DomainMessages",
                                                                textLocale);
        return messageBundle.getString(key);
    }

    public static List<DomainVO> getAvailableDomains() {
        // Always returns a new list, empty when there is no session or no stored domains, so
        // callers can change it freely.
        List<DomainVO> domains = new ArrayList<>();
        HttpSession session = UIUtilities.getSession();
        if (session == null)
            return domains;
        List<DomainVO> available = (List<DomainVO>) session.getAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey());
        if (available != null)
            domains.addAll(available);
        return domains;
    }

    public static int[] getSelectedDomainIds() {
        // Keeps the order of getSelectedDomains. For example, selected domains with ids 3 and 7
        // give {3, 7}.
        List<DomainVO> selectedDomains = getSelectedDomains();
        int[] result = new int[selectedDomains.size()];
        for (int i = 0; i < selectedDomains.size(); i++)
            result[i] = selectedDomains.get(i).getId();
        return result;
    }

    public static String getSelectedDomainsCSV() {
        // Collects the same ids as getSelectedDomainIds, as strings in the same order, before
        // joining them into one value.
        List<DomainVO> selectedDomains = getSelectedDomains();
        List<String> value = new ArrayList<>(selectedDomains.size());
        for (DomainVO v : selectedDomains)
            value.add(String.valueOf(v.getId()));
        return CollectionsUtilities.listToCSV(value);
    }

    public static AgentConsoleSession getAgentConsole() {
        // Returns null when the attribute is not set, so callers should check isAgentMode first.
        return (AgentConsoleSession) UIUtilities.getSession().getAttribute(SessionAttributes.AGENT_CONSOLE.getAttributeKey());
    }

    public static boolean isAgentMode() {
        // A missing session or a missing flag both mean not agent mode.
        HttpSession session = UIUtilities.getSession();
        if (session == null)
            return false;
        Boolean value = (Boolean) session.getAttribute(SessionAttributes.AGENT_MODE.getAttributeKey());
        if (value == null)
            return false;
        return value.booleanValue();
    }

    public static Locale getCurrentLanguage() {
        // The language comes from the request locales on each call, not from the session.
        return getSupportedLocale(UIUtilities.getRequest());
    }

    public static Locale getSupportedLocale(HttpServletRequest req) {
        // Walks the client's locales in preference order and matches only on the language part, so
        // country and variant are ignored. For example, "fr-CA, en" with French and English
        // supported returns the configured French locale, because fr-CA is tried first.
        Enumeration locales = req.getLocales();
        if (locales != null) {
            List<Languages> supported = AdminClientSettings.getInstance().getSupportedLanguages();
            while (locales.hasMoreElements()) {
                Locale userLocale = (Locale) locales.nextElement();
                for (Languages l : supported)
                    if (userLocale.getLanguage().equalsIgnoreCase(l.getLocale().getLanguage()))
                        return l.getLocale();
            }
        }
        // Used when the request has no locales or none of their languages is supported.
        return AdminClientSettings.getInstance().getDefaultLanguage().getLocale();
    }

    public static Languages getSelectedLanguage() {
        // Maps the current locale to a Languages constant by language code, ignoring case. If no
        // constant has that code, the configured default is used.
        Locale lang = getCurrentLanguage();
        for (Languages l : Languages.values())
            if (l.getCode().equalsIgnoreCase(lang.getLanguage()))
                return l;
        return AdminClientSettings.getInstance().getDefaultLanguage();
    }

    public static boolean isMultiLanguageSupported() {
        // The language choice is only worth offering when more than one language is configured.
        return AdminClientSettings.getInstance().getSupportedLanguages().size() > 1;
    }

    public static void setLanguage(String newLanguage) {
        // Lowercases the language before both steps, so the cookie and the locale of the current
        // request use the same value.
        setLanguageCookie(newLanguage.toLowerCase());
        // The cookie applies the choice to later requests. Setting the request locales as well
        // makes the rest of this request render in the new language.
        setRequestLocales(newLanguage.toLowerCase());
    }

    private static void setLanguageCookie(String language) {
        // Requires the request to be a LocaleRequestWrapper, otherwise the cast fails. Whether the
        // request is secure chooses both the cookie name and its Secure flag.
        boolean secure = ((LocaleRequestWrapper) UIUtilities.getRequest()).isSecure();
        Cookie cookie = new Cookie(HTTPCookies.ADMIN_LANGUAGE.getCookieName(secure),
                                   language);
        cookie.setHttpOnly(true);
        // A negative max age makes this a session cookie, so the browser drops it when it closes.
        cookie.setMaxAge(-1);
        // Path "/" sends the cookie with every request to this host, not just the current path.
        cookie.setPath("/");
        HttpServletResponse response = UIUtilities.getResponse();
        cookie.setSecure(secure);
        response.addCookie(cookie);
    }

    private static void setRequestLocales(String language) {
        LocaleRequestWrapper reqWrapper = ((LocaleRequestWrapper) UIUtilities.getRequest());
        // Builds a locale from the language only, with no country. The single-entry list replaces
        // whatever locales the client sent.
        Locale newLanguage = new Locale(language);
        List<Locale> locales = new ArrayList<>();
        locales.add(newLanguage);
        reqWrapper.setLocale(newLanguage);
        reqWrapper.setLocales(locales);
    }

    public static boolean isHS1DisplayMode() {
        // Needs both the global HS1 mode and an HS1 session. Either one alone gives false.
        return (HS1API.isHS1Mode() && SessionUtilities.isHS1Session(UIUtilities.getSession()));
    }

    public static boolean validateRequiredField(String fieldId, Object value) {
        // Passes the current request language so any validation message is localized.
        return UIUtilities.validateRequiredField(fieldId, value,
                                                 getCurrentLanguage());
    }

    public static boolean validateLongRange(String fieldId,
                                            String lowValue,
                                            Long value,
                                            long max) {
        // Same as the other validators: this delegates to UIUtilities and adds the current
        // language for messages.
        return UIUtilities.validateLongRange(fieldId, lowValue, value, max,
                                             getCurrentLanguage());
    }

    public static boolean validateLongRange(String fieldId,
                                            Long value,
                                            Long min,
                                            long max) {
        return UIUtilities.validateLongRange(fieldId, value, min, max,
                                             getCurrentLanguage());
    }

    public static boolean validateLongMinimum(String fieldId,
                                              String lowValue,
                                              Long value) {
        return UIUtilities.validateLongMinimum(fieldId, lowValue, value,
                                               getCurrentLanguage());
    }

    public static boolean validateLongMinimum(String fieldId,
                                              Long value,
                                              Long min) {
        return UIUtilities.validateLongMinimum(fieldId, value, min,
                                               getCurrentLanguage());
    }


    public static boolean validateIntegerRange(String fieldId,
                                               String value,
                                               Integer min,
                                               Integer max) {
        return UIUtilities.validateIntegerRange(fieldId, value, min, max,
                                                getCurrentLanguage());
    }

    /**
     * Compares two fields' values and reports messages in the current language. The rule itself
     * lives in UIUtilities.
     */
    public static boolean validateIntegerNotGreaterThanField(String fieldId1,
                                                             String fieldId2,
                                                             Integer value,
                                                             Integer value2) {
        return UIUtilities.validateIntegerNotGreaterThanField(fieldId1, fieldId2,
                                                              value, value2,
                                                              getCurrentLanguage());
    }

    public static boolean validateIntegerRange(String fieldId,
                                               Integer value,
                                               Integer min,
                                               Integer max) {
        return UIUtilities.validateIntegerRange(fieldId, value, min, max,
                                                getCurrentLanguage());
    }
}
