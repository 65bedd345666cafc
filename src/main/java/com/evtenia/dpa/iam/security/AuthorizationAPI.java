package com.evtenia.dpa.iam.security;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.config.IAMRequirement;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.agent.AgentDAO;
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
import com.evtenia.ga.ui.admin.services.config.SystemService;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Entry points for checking what an administrator may do: each asks {@link AuthorizationController}
 * with the same arguments. Checks read the role and policy caches, which the refresh methods
 * reload.
 */
public class AuthorizationAPI
{
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private AuthorizationAPI()
	{
	}

	/**
	 * Checks an action by the context alone, with no domain or object named.
	 */
	public static boolean isActionAllowed(IAMAction action, AuthorizationContext context)
	{
		return AuthorizationController.isActionAllowed(action, context);
	}

	/**
	 * Checks an action within one domain, not on particular objects of it.
	 */
	public static boolean isActionAllowedInDomain(IAMAction action, DomainVO domain, AuthorizationContext context)
	{
		return AuthorizationController.isActionAllowedInDomain(action, domain, context);
	}

	/**
	 * In this and the other varargs checks the objects are passed on as one array. A call with no
	 * objects passes an empty array, and an explicit null passes null. How either is judged is
	 * left to the controller.
	 */
	public static boolean isWebUserActionAllowed(IAMAction action, AuthorizationContext context, WebUserVO... nodes)
	{
		return AuthorizationController.isWebUserActionAllowed(action, context, nodes);
	}

	public static boolean isSLAActionAllowed(IAMAction action, AuthorizationContext context, ServiceLevelAgreementVO... nodes)
	{
		return AuthorizationController.isSLAActionAllowed(action, context, nodes);
	}

	public static boolean isAddressBookActionAllowed(IAMAction action, AuthorizationContext context, AddressBookVO... nodes)
	{
		return AuthorizationController.isAddressBookActionAllowed(action, context, nodes);
	}

	public static boolean isWebGroupActionAllowed(IAMAction action, AuthorizationContext context, WebGroupVO... nodes)
	{
		return AuthorizationController.isWebGroupActionAllowed(action, context, nodes);
	}

	public static boolean isWebUserTemplateActionAllowed(IAMAction action, AuthorizationContext context, WebUserTemplateVO... nodes)
	{
		return AuthorizationController.isWebUserTemplateActionAllowed(action, context, nodes);
	}

	/**
	 * The service, domain and category checks take exactly one object, not a varargs array.
	 */
	public static boolean isServiceActionAllowed(IAMAction action, AuthorizationContext context,SystemService service)
	{
		return AuthorizationController.isServiceActionAllowed(action, context, service);
	}

	public static boolean isDomainActionAllowed(IAMAction action, AuthorizationContext context, DomainVO node)
	{
		return AuthorizationController.isDomainActionAllowed(action, context, node);
	}

	public static boolean isProjectActionAllowed(IAMAction action, AuthorizationContext context, ProjectVO... nodes)
	{
		return AuthorizationController.isProjectActionAllowed(action, context, nodes);
	}

	public static boolean isResourceActionAllowed(IAMAction action, AuthorizationContext context, ResourceVO... nodes)
	{
		return AuthorizationController.isResourceActionAllowed(action, context, nodes);
	}

	public static boolean isAdminUserActionAllowed(IAMAction action, AuthorizationContext context, UserVO... users)
	{
		return AuthorizationController.isAdminUserActionAllowed(action, context, users);
	}

	public static boolean isAdminUserGroupActionAllowed(IAMAction action, AuthorizationContext context, GroupVO... groups)
	{
		return AuthorizationController.isAdminUserGroupActionAllowed(action, context, groups);
	}

	public static boolean isAdminUserTemplateActionAllowed(IAMAction action, AuthorizationContext context, TemplateInfoVO... templates)
	{
		return AuthorizationController.isAdminUserTemplateActionAllowed(action, context, templates);
	}

	public static boolean isAdminUserRoleActionAllowed(IAMAction action, AuthorizationContext context, RoleVO... roles)
	{
		return AuthorizationController.isAdminUserRoleActionAllowed(action, context, roles);
	}

	public static boolean isMonitorActionAllowed(IAMAction action, AuthorizationContext context, MonitorVO... monitors)
	{
		return AuthorizationController.isMonitorActionAllowed(action, context, monitors);
	}

	public static boolean isSchedulerActionAllowed(IAMAction action, AuthorizationContext context, ScheduledJobVO... jobs)
	{
		return AuthorizationController.isSchedulerActionAllowed(action, context, jobs);
	}

	public static boolean isTriggerActionAllowed(IAMAction action, AuthorizationContext context, TriggerVO... triggers)
	{
		return AuthorizationController.isTriggerActionAllowed(action, context, triggers);
	}

	public static boolean isHolidayCalendarActionAllowed(IAMAction action, AuthorizationContext context, HolidayCalendarVO... nodes)
	{
		return AuthorizationController.isHolidayCalendarActionAllowed(action, context, nodes);
	}

	public static boolean isSecureFormsActionAllowed(IAMAction action, AuthorizationContext context, SecureFormVO... nodes)
	{
		return AuthorizationController.isSecureFormsActionAllowed(action, context, nodes);
	}

	public static boolean isKeyVaultsActionAllowed(IAMAction action, AuthorizationContext context, KeyVaultVO... nodes)
	{
		return AuthorizationController.isKeyVaultsActionAllowed(action, context, nodes);
	}

	public static boolean isCategoryActionAllowed(IAMAction action, AuthorizationContext context, CategoryVO category)
	{
		return AuthorizationController.isCategoryActionAllowed(action, context, category);
	}

	/**
	 * Checks the context against the objects within one domain. isContextAllowed below does the
	 * same over a list of domains.
	 */
	public static boolean isAgentContextAllowed(AuthorizationContext context, DomainVO domain, IAMObject... objects)
	{
		return AuthorizationController.isAgentContextAllowed(context, domain, objects);
	}

	public static boolean isContextAllowed(AuthorizationContext context, List<DomainVO> domains, IAMObject... objects)
	{
		return AuthorizationController.isContextAllowed(context, domains, objects);
	}

	/**
	 * Checks the page at requestURI for the context, with the domains passed on as given.
	 */
	public static boolean isAccessAllowed(String requestURI, AuthorizationContext context, List<DomainVO> domains)
	{
		return AuthorizationController.isAccessAllowed(requestURI, context, domains);
	}

	/**
	 * Takes the category first and the context second, unlike the action checks.
	 */
	public static boolean isCategoryAccessAllowed(CategoryVO category, AuthorizationContext context)
	{
		return AuthorizationController.isCategoryAccessAllowed(category, context);
	}

	public static boolean isAgentActionAllowed(IAMAction action, AuthorizationContext context, AgentVO... agents)
	{
		return AuthorizationController.isAgentActionAllowed(action, context, agents);
	}

	public static boolean isAgentGroupActionAllowed(IAMAction action, AuthorizationContext context, AgentGroupVO... nodes)
	{
		return AuthorizationController.isAgentGroupActionAllowed(action, context, nodes);
	}

	public static boolean isAgentTemplateActionAllowed(IAMAction action, AuthorizationContext context, AgentTemplateVO... nodes)
	{
		return AuthorizationController.isAgentTemplateActionAllowed(action, context, nodes);
	}

	public static boolean isFileTemplateActionAllowed(IAMAction action, AuthorizationContext context, FileTemplateVO... nodes)
	{
		return AuthorizationController.isFileTemplateActionAllowed(action, context, nodes);
	}

	public static boolean isPartnerActionAllowed(IAMAction action, AuthorizationContext context, PartnerVO... nodes)
	{
		return AuthorizationController.isPartnerActionAllowed(action, context, nodes);
	}

	/**
	 * Until this runs, checks go on using the roles as last loaded. Call it after roles change so
	 * that later checks see the change.
	 */
	public static void refreshRoleCache()
	{
		AuthorizationController.refreshRoleCache();
	}

	/**
	 * Until this runs, checks go on using the policies as last loaded.
	 */
	public static void refreshPolicyCache()
	{
		AuthorizationController.refreshPolicyCache();
	}

	/**
	 * Gives the names of the actions tied to the page at requestUri. agentMode is passed on
	 * unchanged.
	 */
	public static List<String> getActionsByRequestURI(String requestUri, boolean agentMode)
	{
		return AuthorizationController.getActionsByRequestURI(requestUri, agentMode);
	}
}
