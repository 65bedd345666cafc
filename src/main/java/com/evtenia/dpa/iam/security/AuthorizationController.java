/*
 * Decides whether an authorization context may act on objects of many kinds, reach a request URI,
 * or hold any permission on an object type. Most per-object checks build an object string for each
 * node and hand it to AuthorizationWorker, with the node's domain or without one, and stop at the
 * first refused node. isContextAllowed instead reads policies directly: it gets role ids from
 * RoleCache and policies from PolicyCache, collects allowed and denied "action:domain" keys, and
 * lets denials cancel matching grants. isAccessAllowed takes the actions and requirements mapped
 * to a URI from URLAuthorizationCache. All of these read the shared singleton caches, so role or
 * policy changes show up only after the refresh methods run.
 */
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
 * Holder of static, protected checks, so only callers in this package or subclasses reach them; it
 * keeps no state of its own beyond the singleton caches it reads.
 */
public class AuthorizationController {


    /**
     * Checks an action with domain control off: the private overload receives false and a null
     * domain.
     */
    protected static boolean isActionAllowed(IAMAction action, AuthorizationContext context) {
        return isActionAllowed(action, context, false, null);
    }

    /**
     * Checks an action with domain control on, against the given domain.
     */
    protected static boolean isActionAllowedInDomain(IAMAction action, DomainVO domain, AuthorizationContext context) {
        return isActionAllowed(action, context, true, domain);
    }

    /**
     * Every plain action check funnels through here to AuthorizationWorker.isActionAllowed, so
     * changing how actions are judged means changing that worker method.
     */
    private static boolean isActionAllowed(IAMAction action, AuthorizationContext context, boolean controlDomain, DomainVO domain) {
      return AuthorizationWorker.isActionAllowed(action, context, controlDomain, domain);
    }


    /**
     * All-or-nothing over the nodes: the first refused node returns false. With no nodes the loop
     * never runs and the result is true.
     */
    protected static boolean isWebUserActionAllowed(IAMAction action, AuthorizationContext context, WebUserVO... nodes) {
        String objectString;
        for(WebUserVO node : nodes) {
            // The object string comes from the context, the object type and the node id; the
            // node's own domain goes to the domain-aware validation.
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.WEBUSERS, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Same all-or-nothing pattern as the web user check, using the SLA object type and the SLA's
     * domain.
     */
    protected static boolean isSLAActionAllowed(IAMAction action, AuthorizationContext context, ServiceLevelAgreementVO... nodes) {
        String objectString;
        for(ServiceLevelAgreementVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.SERVICE_LEVEL_AGREEMENTS, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * The domain comes from DomainAPI.getDomain on the stored domain id rather than from a domain
     * object on the node.
     */
    protected static boolean isAddressBookActionAllowed(IAMAction action, AuthorizationContext context, AddressBookVO... nodes) {
        String objectString;
        for(AddressBookVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.ADDRESSBOOKS, node.getId());
            // A domain lookup happens once per address book, so a long array means as many
            // lookups.
            if(!AuthorizationWorker.domainObjectActionValidation(action, DomainAPI.getDomain(node.getDomainId()), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Web groups follow the same pattern, each checked against its own domain.
     */
    protected static boolean isWebGroupActionAllowed(IAMAction action, AuthorizationContext context, WebGroupVO... nodes) {
        String objectString;
        for(WebGroupVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.WEBUSERGROUPS, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Web user templates are identified by getTemplateId, not getId, in the object string.
     */
    protected static boolean isWebUserTemplateActionAllowed(IAMAction action, AuthorizationContext context, WebUserTemplateVO... nodes) {
        String objectString;
        for(WebUserTemplateVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.WEBUSERTEMPLATES, node.getTemplateId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }


    /**
     * A service is named by its service code, and no domain takes part: objectActionValidation
     * gets only the action, context and object string.
     */
    protected static boolean isServiceActionAllowed(IAMAction action, AuthorizationContext context,SystemService service) {
        return AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.SERVICES, service.getServiceCode()));
    }

    /**
     * A domain is itself checked as a plain object by its id, with no surrounding domain argument.
     */
    protected static boolean isDomainActionAllowed(IAMAction action, AuthorizationContext context, DomainVO node) {
        return AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.DOMAINS, node.getId()));
    }

    /**
     * Projects get their object string from buildProjectString, which receives the whole project
     * rather than only an id.
     */
    protected static boolean isProjectActionAllowed(IAMAction action, AuthorizationContext context, ProjectVO... nodes) {
        String objectString;
        for(ProjectVO node : nodes) {
            objectString = AuthorizationWorker.buildProjectString(context, node);
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Resources use the generic object string and are checked inside their own domain.
     */
    protected static boolean isResourceActionAllowed(IAMAction action, AuthorizationContext context, ResourceVO... nodes) {
        String objectString;
        for(ResourceVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.RESOURCES, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }


    /**
     * Admin users, groups, templates and roles are checked without any domain, only by object
     * string.
     */
    protected static boolean isAdminUserActionAllowed(IAMAction action, AuthorizationContext context, UserVO... users) {
        for(UserVO user : users) {
            if (!AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.USERS, user.getId())))
                return false;
        }
        return true;
    }

    /**
     * Same domainless, all-or-nothing check for admin user groups.
     */
    protected static boolean isAdminUserGroupActionAllowed(IAMAction action, AuthorizationContext context, GroupVO... groups) {
        for(GroupVO group : groups) {
            if (!AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.USERGROUPS, group.getId())))
                return false;
        }
        return true;
    }

    /**
     * Same domainless check for admin user templates, keyed by getId.
     */
    protected static boolean isAdminUserTemplateActionAllowed(IAMAction action, AuthorizationContext context, TemplateInfoVO... templates) {
        for(TemplateInfoVO template : templates) {
            if (!AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.USERTEMPLATES, template.getId())))
                return false;
        }
        return true;
    }

    /**
     * Same domainless check for admin user roles.
     */
    protected static boolean isAdminUserRoleActionAllowed(IAMAction action, AuthorizationContext context, RoleVO... roles) {
        for(RoleVO role : roles) {
            if (!AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.USERROLES, role.getId())))
                return false;
        }
        return true;
    }

    /**
     * Monitors are checked inside each monitor's own domain.
     */
    protected static boolean isMonitorActionAllowed(IAMAction action, AuthorizationContext context, MonitorVO... monitors) {
        String objectString;
        for(MonitorVO monitor : monitors) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.MONITORS, monitor.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, monitor.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Scheduled jobs are checked inside each job's own domain.
     */
    protected static boolean isSchedulerActionAllowed(IAMAction action, AuthorizationContext context, ScheduledJobVO... jobs) {
        String objectString;
        for(ScheduledJobVO job : jobs) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.SCHEDULES, job.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, job.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Triggers are checked inside each trigger's own domain.
     */
    protected static boolean isTriggerActionAllowed(IAMAction action, AuthorizationContext context, TriggerVO... triggers) {
        String objectString;
        for(TriggerVO trigger : triggers) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.TRIGGERS, trigger.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, trigger.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Holiday calendars are checked without a domain.
     */
    protected static boolean isHolidayCalendarActionAllowed(IAMAction action, AuthorizationContext context, HolidayCalendarVO... nodes) {
        for(HolidayCalendarVO node : nodes) {
            if (!AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.HOLIDAYCALENDARS, node.getId())))
                return false;
        }
        return true;
    }

    /**
     * Secure forms are checked inside each form's own domain.
     */
    protected static boolean isSecureFormsActionAllowed(IAMAction action, AuthorizationContext context, SecureFormVO... nodes) {
        String objectString;
        for(SecureFormVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.SECUREFORMS, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * The whole key vault check, loop included, lives in AuthorizationWorker.
     */
    protected static boolean isKeyVaultsActionAllowed(IAMAction action, AuthorizationContext context, KeyVaultVO... nodes) {
    	return AuthorizationWorker.isKeyVaultsActionAllowed(action, context, nodes);
    }

    /**
     * Takes a single category, not an array, and returns the worker's verdict for its domain
     * directly.
     */
    protected static boolean isCategoryActionAllowed(IAMAction action, AuthorizationContext context, CategoryVO category) {
        String objectString;
    	objectString = AuthorizationWorker.buildObjectString(context, IAMObject.PROJECTCATEGORIES, category.getId());
        return AuthorizationWorker.domainObjectActionValidation(action, category.getDomain(), context, objectString);
    }

    /**
     * Tries the context on the given domain first; when that fails and the context is an agent, it
     * falls back to the agent's groups, so an agent can gain access through any group it belongs
     * to.
     */
    protected static boolean isAgentContextAllowed(AuthorizationContext context, DomainVO domain, IAMObject... objects) {
        List<DomainVO> domains = new ArrayList<>();
        domains.add(domain);
        // The single domain is wrapped in a list because the policy evaluation works over a domain
        // list.
        if(!isContextAllowed(context, domains, objects)){
            if(!context.isAgent()) {
                return false;
            }else {
                return isContextAllowedOnAgentGroup(context, objects);
            }
        }
        return true;
    }

    /**
     * Any-of over the object types: the first type with a remaining permission wins. With no
     * objects the result is false.
     */
    protected static boolean isContextAllowed(AuthorizationContext context, List<DomainVO> domains, IAMObject... objects) {
        for(IAMObject object : objects){
            if(isContextAllowed(context, domains, object))
                return true;
        }
        return false;
    }

    /**
     * Answers whether the context keeps at least one action on this object type in any listed
     * domain once denials are applied. Allowed keys go into checkPolicies and denied keys into
     * rejectSet, each shaped "action:domainId", or "action:*" for objects that are not
     * domain-scoped.
     */
    private static boolean isContextAllowed(AuthorizationContext context, List<DomainVO> domains, IAMObject object) {
        Set<String> checkPolicies = new HashSet<>();
        Set<String> rejectSet = new HashSet<>();
        // The prefix from AuthorizationWorker starts every candidate object string; appending "*"
        // gives the wildcard for everything under that prefix.
        String objPerm = AuthorizationWorker.getPrefix(context);

        String objPermAll = objPerm + "*";
        String objPermAllAgentGroup = "gon:agentGroup:*";
        String objPermAllAgent = "gon:agent:*";

        // Candidates are the specific object string, the object's all-objects string and the
        // prefix wildcard.
        List<String> objPermissions = new ArrayList<>();
        objPermissions.add(objPerm + object.toString());
        objPermissions.add(objPerm + object.getAllObjectString());
        objPermissions.add(objPermAll);
        // The agent-group test runs first because "gon:agent" is also a prefix of
        // "gon:agentGroup"; checking "gon:agent" first would wrongly add the agent wildcard for
        // agent-group prefixes.
        if(objPermAll.startsWith("gon:agentGroup")) {
            objPermissions.add(objPermAllAgentGroup);
        } else if(objPermAll.startsWith("gon:agent")) {
            objPermissions.add(objPermAllAgent);
        }


        // Every role of the user contributes its policy; a role with no cached policy is skipped.
        Set<Integer> roleIds = RoleCache.getInstance().getRoles(context.getUserId());
        for(int id : roleIds) {
            IAMPolicy policy = PolicyCache.getInstance().getPolicy(id);
            if(policy == null)
                continue;
            for(IAMPolicy.Statement statement : policy.getStatements()) {
                for(String object1 : statement.getObjects()){
                    // A statement object matches when it equals the wildcard ignoring case, or
                    // when it contains any candidate as a substring, so longer statement objects
                    // that embed a candidate also match.
                    if(object1.equalsIgnoreCase(objPermAll) || objPermissions.stream().anyMatch(object1::contains)){
                        // When the statement lists the object's all-actions string, every
                        // IAMAction whose name starts with the object's string is expanded instead
                        // of using the statement's own action list.
                        boolean isAll = statement.getActions().contains(object.getAllActionString());
                        // Effects are compared ignoring case; a statement whose effect is neither
                        // allow nor deny adds nothing.
                        if(statement.getEffect().equalsIgnoreCase("allow")) {
                            // Domain-scoped objects produce keys per domain; other objects fall
                            // through to "*" keys.
                            if(object.isDomainObject()) {
                                // A "*" domain list applies the statement to every requested
                                // domain. Example: requested domain 7, statement action "P:view"
                                // with object string "P", gives key "P:view:7".
                                if(statement.getDomains().contains("*")) {
                                    for(DomainVO vo : domains) {
                                        if(isAll)
                                            checkPolicies.addAll(Stream.of(IAMAction.values()).filter(action -> action.toString().startsWith(object.toString())).
                                                    map(action -> action +":"+vo.getId()).collect(Collectors.toSet()));
                                        else
                                            checkPolicies.addAll(statement.getActions().stream().filter(s -> s.startsWith(object.toString())).map(s->s+":"+vo.getId()).collect(Collectors.toSet()));
                                    }
                                }else {
                                    // With explicit domains, only ids that appear in the requested
                                    // list produce keys.
                                    if(isAll) {
                                        for(String domId : statement.getDomains()) {
                                            // A DomainVO carrying only the id is built so
                                            // domains.contains can test the requested list by that
                                            // id.
                                            DomainVO dom = new DomainVO();
                                            // Integer.parseInt throws NumberFormatException on a
                                            // non-numeric domain entry, which aborts the whole
                                            // evaluation.
                                            dom.setId(Integer.parseInt(domId));
                                            if(domains.contains(dom))
                                                checkPolicies.addAll(Stream.of(IAMAction.values()).filter(action -> action.toString().startsWith(object.toString())).
                                                        map(action -> action +":"+domId).collect(Collectors.toSet()));
                                        }
                                    }else {
                                        for(String domId : statement.getDomains()) {
                                            DomainVO dom = new DomainVO();
                                            dom.setId(Integer.parseInt(domId));
                                            if(domains.contains(dom))
                                                checkPolicies.addAll(statement.getActions().stream().filter(s -> s.startsWith(object.toString())).map(action -> action +":"+domId).collect(Collectors.toSet()));
                                        }
                                    }
                                }
                            }else {
                                // Non-domain objects ignore the requested domains and key each
                                // action with "*".
                                if(isAll)
                                    checkPolicies.addAll(Stream.of(IAMAction.values()).filter(action -> action.toString().startsWith(object.toString())).
                                            map(action -> action +":"+"*").collect(Collectors.toSet()));
                                else
                                    checkPolicies.addAll(statement.getActions().stream().filter(s -> s.startsWith(object.toString())).map(action -> action +":"+"*").collect(Collectors.toList()));
                            }
                        }else if(statement.getEffect().equalsIgnoreCase("deny")) {
                            // Deny statements mirror the allow branches exactly, so an allow and a
                            // deny for the same action and domain produce identical keys and can
                            // cancel.
                            if(object.isDomainObject()) {
                                if(statement.getDomains().contains("*")) {
                                    for(DomainVO vo : domains) {
                                        if(isAll)
                                            rejectSet.addAll(Stream.of(IAMAction.values()).filter(action -> action.toString().startsWith(object.toString())).
                                                    map(action -> action +":"+vo.getId()).collect(Collectors.toSet()));
                                        else
                                            rejectSet.addAll(statement.getActions().stream().filter(s -> s.startsWith(object.toString())).map(s->s+":"+vo.getId()).collect(Collectors.toSet()));
                                    }
                                }else {
                                    // Same per-domain expansion as the allow side, feeding
                                    // rejectSet.
                                    if(isAll) {
                                        for(String domId : statement.getDomains()) {
                                            DomainVO dom = new DomainVO();
                                            dom.setId(Integer.parseInt(domId));
                                            if(domains.contains(dom))
                                                rejectSet.addAll(Stream.of(IAMAction.values()).filter(action -> action.toString().startsWith(object.toString())).
                                                        map(action -> action +":"+domId).collect(Collectors.toSet()));
                                        }
                                    }else {
                                        for(String domId : statement.getDomains()) {
                                            DomainVO dom = new DomainVO();
                                            dom.setId(Integer.parseInt(domId));
                                            if(domains.contains(dom))
                                                rejectSet.addAll(statement.getActions().stream().filter(s -> s.startsWith(object.toString())).map(action -> action +":"+domId).collect(Collectors.toSet()));
                                        }
                                    }
                                }
                            }else {
                                // Non-domain denials also use "*" keys, matching non-domain
                                // grants.
                                if(isAll)
                                    rejectSet.addAll(Stream.of(IAMAction.values()).filter(action -> action.toString().startsWith(object.toString())).
                                            map(action -> action +":"+"*").collect(Collectors.toSet()));
                                else
                                    rejectSet.addAll(statement.getActions().stream().filter(s -> s.startsWith(object.toString())).map(action -> action +":"+"*").collect(Collectors.toSet()));
                            }
                        }
                    }
                }
            }
        }
        // denied permissions override allowed ones
        checkPolicies.removeIf(rejectSet::contains);
        // True when any grant survives. Example: allow gives {"P:view:7","P:edit:7"}, deny gives
        // {"P:edit:7"}; "P:view:7" remains, so the result is true.
        return checkPolicies.size() > 0;
    }

    /**
     * Looks up what a URI demands and checks it. Agent mode consults only the agent action map and
     * never requirements.
     */
    protected static boolean isAccessAllowed(String requestURI, AuthorizationContext context, List<DomainVO> domains) {
        // r carries the requirement result forward, so when requirements pass and no actions are
        // mapped, or the domain list is empty, the method returns true.
        boolean r = false;
        List<String> actions = null;
        List<String> requirements = null;
        if(context.isAgentMode()) {
            actions = URLAuthorizationCache.getInstance().getAgentAction(requestURI);
        }else {
            actions = URLAuthorizationCache.getInstance().getAction(requestURI);
            requirements = URLAuthorizationCache.getInstance().getRequirement(requestURI);
        }

        // Requirements are a gate: any failure returns false before actions are considered.
        if(CollectionsUtilities.isNotEmpty(requirements)){
            r = isRequirementsMet(requirements);
            if(!r)
                return r;
        }

        if(actions != null && actions.size() > 0) {
            // A "*" as the first mapped action grants access outright, whatever the domains.
            if(actions.get(0).equals("*")) {
                return true;
            }
            // Domains are tried in order, and within a domain any parsed action allowed with
            // domain control on is enough; the first success stops the loop.
            for(DomainVO vo : domains) {
                r = actions.stream().map(action -> IAMAction.parse(action)).anyMatch(action -> isActionAllowed(action, context,  true, vo));
                if(r)
                    break;
            }
        }
        return r;
    }


    /**
     * Every requirement string is parsed on each call and must report a true result; an empty list
     * yields true.
     */
    private static boolean isRequirementsMet(List<String> requirements) {
        for(String str : requirements) {
            IAMRequirement requirement = IAMRequirement.parse(str);
            if(!requirement.getResult())
                return false;
        }
        return true;
    }


    /**
     * Category access is decided entirely in AuthorizationWorker.
     */
    protected static boolean isCategoryAccessAllowed(CategoryVO category, AuthorizationContext context) {
        return AuthorizationWorker.isCategoryAccessAllowed(category, context);
    }


    /**
     * Agent checks, including their loop, are delegated to AuthorizationWorker.
     */
    protected static boolean isAgentActionAllowed(IAMAction action, AuthorizationContext context, AgentVO... agents) {
        return AuthorizationWorker.isAgentActionAllowed(action, context, agents);
    }

    /**
     * Agent groups are checked inside each group's own domain.
     */
    protected static boolean isAgentGroupActionAllowed(IAMAction action, AuthorizationContext context, AgentGroupVO... nodes) {
        String objectString;
        for(AgentGroupVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.AGENTGROUPS, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Agent templates are checked inside each template's own domain.
     */
    protected static boolean isAgentTemplateActionAllowed(IAMAction action, AuthorizationContext context, AgentTemplateVO... nodes) {
        String objectString;
        for(AgentTemplateVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.AGENTTEMPLATES, node.getId());
            if (!AuthorizationWorker.domainObjectActionValidation(action, node.getDomain(), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Fallback for agents: loads the agent by the context id and retries the policy check as each
     * of its groups.
     */
    private static boolean isContextAllowedOnAgentGroup(AuthorizationContext context, IAMObject... objects) {
        Connection con = null;
        AgentVO agentVO = null;
        try{
            // The connection serves only this one lookup and is closed in finally whether or not
            // the lookup fails.
            con = RDBMSDataSource.getConnection();
            agentVO = AgentDAO.getAgent(con, context.getId(), true);
        } catch (DAOException e) {
            // A DAO failure is treated as no access rather than propagated.
            return false;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        for(AgentGroupVO group : agentVO.getGroups()) {
            // Each group gets a fresh context built from the same user id, false and the group id,
            // so the object prefix reflects the group.
            AuthorizationContext aContext = new AuthorizationContext(context.getUserId(), false, group.getId());
            List<DomainVO> domains = new ArrayList<>();
            // Only the group's own domain is checked for that group.
            domains.add(group.getDomain());
            if(isContextAllowed(aContext, domains, objects)) {
                return true;
            }
        }

        return false;
    }

    /**
     * File templates resolve their domain through DomainWorker.getDomain on the stored id, unlike
     * address books, which use DomainAPI.
     */
    protected static boolean isFileTemplateActionAllowed(IAMAction action, AuthorizationContext context, FileTemplateVO... nodes) {
        String objectString;
        for(FileTemplateVO node : nodes) {
            objectString = AuthorizationWorker.buildObjectString(context, IAMObject.PESIT_FILE_TEMPLATES, node.getId());
            if(!AuthorizationWorker.domainObjectActionValidation(action, DomainWorker.getDomain(node.getDomainId()), context, objectString))
                return false;
        }
        return true;
    }

    /**
     * Partners are checked without a domain.
     */
    protected static boolean isPartnerActionAllowed(IAMAction action, AuthorizationContext context, PartnerVO... nodes) {
        for(PartnerVO node : nodes) {
            if (!AuthorizationWorker.objectActionValidation(action, context, AuthorizationWorker.buildObjectString(context, IAMObject.PARTNERS, node.getId())))
                return false;
        }
        return true;
    }

    /**
     * Reloads the user-to-role mapping that isContextAllowed reads.
     */
    protected static void refreshRoleCache() {
        RoleCache.getInstance().refresh();
    }

    /**
     * Reloads the policies that isContextAllowed and getRole read.
     */
    protected static void refreshPolicyCache() {
        PolicyCache.getInstance().refreshPolicies();
    }

    /**
     * Returns the cached policy for an id; PolicyCache is keyed by the same role ids that
     * RoleCache returns.
     */
    protected static IAMPolicy getRole(int id) {
        return PolicyCache.getInstance().getPolicy(id);
    }

    /**
     * Same map choice as isAccessAllowed, returning the raw action strings without checking
     * requirements or permissions.
     */
    protected static List<String> getActionsByRequestURI(String requestUri, boolean agentMode) {
        if(agentMode) {
            return URLAuthorizationCache.getInstance().getAgentAction(requestUri);
        }else {
            return URLAuthorizationCache.getInstance().getAction(requestUri);
        }
    }
}
