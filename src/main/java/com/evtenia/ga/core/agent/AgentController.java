/*
 * Static operations for agent records, used by the surrounding service code. Writes run on a
 * connection opened with getConnection(false) and end in an explicit commit, or a rollback when a
 * DAOException or other failure is caught. Reads open a connection, load the row through AgentDAO,
 * add location and contact details, and close it. SystemWorkerDispatcher and the agent connection
 * are called only after the connection has been committed or closed. Some readers log a
 * DAOException and return null or 0, while others throw it, so callers must know which kind they
 * call.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.InitializeUpgradeRequest;
import com.evtenia.agent.common.messages.UnregisterRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.adminlog.AdminLogAgentWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.contact.ComponentContactWorker;
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.location.ComponentLocationWorker;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.software.SoftwareWorker;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupPermissionDAO;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentSearchRequest;
import com.evtenia.ga.data.agent.AgentSearchResponse;
import com.evtenia.ga.data.agent.AgentTemplateDAO;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.agent.AgentUserPermissionDAO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.contact.ComponentContactVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.location.ComponentLocationVO;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.software.SoftwareVO;
import com.evtenia.ga.service.AuthorizationException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentController.class);

    /**
     * Builds a new enabled agent from the request and checks that the user may create agents in
     * the target domain before any connection is opened. It then validates the agent. Inside one
     * transaction it applies an optional named template, saves the agent, copies the template's
     * user and group permissions, and commits. Post-save notifications run only after the
     * connection is closed.
     */
    protected static void add(AddAgentRequest request) throws Exception {

        AgentVO agent = new AgentVO();
        agent.setName(request.getName());
        // An absent description is stored as an empty string, not null.
        agent.setDescription(request.getDescription().orElse(""));
        agent.setEnabled(true);
        agent.setDomain(DomainWorker.getDomain(request.getDomainId()));
        agent.setRegistrationCode(request.getRegistrationCode());

        AuthorizationWorker.verifyActionAllowed(
                IAMAction.AGENTS_CREATE,
                new AuthorizationContext(request.getUserSession().getUserId()),
                true,
                DomainWorker.getDomain(request.getDomainId()),
                request.getUserSession().getLocale()
        );

        AgentWorker.validateAgent(request.getUserSession(), agent);

        // Stays empty when no template name is given, so the permission-copy block after the save
        // is skipped.
        Optional<AgentTemplateVO> templateToUse = Optional.ofNullable(null);
        SaveAgentResponse response = null;

        try (Connection con = RDBMSDataSource.getConnection(false)) {

            if (request.getTemplateName().isPresent()) {
                templateToUse = AgentTemplateDAO.find(con, request.getDomainId(), request.getTemplateName().get());
                // If the named template does not exist, a BasicValidationException with the
                // template name is thrown before anything is saved. The throw happens outside the
                // inner try, so no rollback is called, and try-with-resources closes the
                // connection.
                AgentWorker.applyTemplate(agent, templateToUse.orElseThrow(() -> getTemplateNotFoundException(request.getUserSession().getLocale(), request.getTemplateName().get())));
            }

            // Runs after applyTemplate, so a feature set given in the request overrides any value
            // the template may have set.
            request.getFeatureSet().ifPresent(featureSet -> agent.setFeatureSet(featureSet.getCode()));

            try {
                // The last argument is true only when no template name was supplied.
                response = AgentWorker.save(request.getUserSession(), con, agent, !request.getTemplateName().isPresent());

                // The role rows use agent.getId(), so they depend on the save above having given
                // the new agent its id on the same connection.
                if (templateToUse.isPresent()) {
                    List<AgentPermission> userPermissionsToAdd = AgentUserPermissionDAO.getPermissions(con, templateToUse.get().getId());
                    List<AgentPermission> groupPermissionsToAdd = AgentGroupPermissionDAO.getPermissions(con, templateToUse.get().getId());

                    for (AgentPermission permission : userPermissionsToAdd) {
                        RoleWorker.createAgentRoleForUser(con, permission, agent.getId(), true, request.getUserSession());
                    }

                    for (AgentPermission permission : groupPermissionsToAdd) {
                        RoleWorker.createAgentRoleForGroup(con, permission, agent.getId(), true, request.getUserSession());
                    }
                    // Makes postSaveProcessing refresh the policy cache once the transaction is
                    // committed.
                    response.setPermissionsChanged(true);
                }

                // One commit covers the agent row and every copied role, so a failure while
                // creating any role rolls back the new agent as well.
                RDBMSDataSource.commit(con);

            } catch (DataIntegrityException wde) {
                RDBMSDataSource.rollback(con);
                // A data-integrity failure is reported as a localized duplicate-name validation
                // error, with the original exception kept as the cause.
                throw new BasicValidationException(AgentMessages.getUIString("error.name.duplicate", request.getUserSession().getLocale()), wde);
            } catch (Exception e) {
                RDBMSDataSource.rollback(con);
                throw e;
            }
        }

        //Post Processing:
        postSaveProcessing(response);
    }

    /**
     * Loads the localized message and passes templateName as argument 0 to MessageFormat. The
     * result is returned, not thrown, so it can be used as the supplier in orElseThrow.
     */
    protected static BasicValidationException getTemplateNotFoundException(Locale locale, String templateName) {

        String errorTemplate = AgentMessages.getUIString("error.templateNotFound", locale);
        String errorMessage = MessageFormat.format(errorTemplate, templateName);
        return new BasicValidationException(errorMessage);
    }

    /**
     * Validates, then saves an existing agent in its own transaction with the last save argument
     * fixed at true. Unlike add, it rethrows any failure unchanged after the rollback, with no
     * duplicate-name translation. Post-save notifications follow the commit.
     */
    protected static void saveAgent(UserSession userSession, AgentVO agent) throws Exception {

        AgentWorker.validateAgent(userSession, agent);

        SaveAgentResponse response = null;

        try (Connection con = RDBMSDataSource.getConnection(false)) {
            
            try {
                response = AgentWorker.save(userSession, con, agent, true);
                RDBMSDataSource.commit(con);
            } catch (Exception e) {
                RDBMSDataSource.rollback(con);
                throw e;
            }
        }
        
        // Post Processing:
        postSaveProcessing(response);
    }

    /**
     * Each flag on the save response is checked on its own, so one save can trigger several
     * dispatcher calls. Both callers invoke this only after a successful commit, so the notified
     * workers see committed data.
     */
    private static void postSaveProcessing(SaveAgentResponse response) {
        if (response.isNotificationAdded()) {
            SystemWorkerDispatcher.agentNotification();
        }

        if (response.isNameChanged()) {
            SystemWorkerDispatcher.updateAgentSession(response.getAgent().getId(), response.getAgent().getName());
        }

        if (response.isEnabledStateChanged()) {
            SystemWorkerDispatcher.agentStateChanged(response.getAgent().getId(), response.getAgent().isEnabled());
        }

        if (response.isPermissionsChanged()) {
            SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        }

        if (response.isAutoResumeSettingsUpdated()) {
            // Passes the agent's current auto-resume enabled flag, retry count and interval, taken
            // from the saved agent object.
            SystemWorkerDispatcher.agentAutoResumeSettingsChanged(response.getAgent().getId(), response.getAgent().getAutoResumeEnabled(), response.getAgent().getAutoResumeRetries(), response.getAgent().getAutoResumeInterval());
        }
    }

    protected static void validateAgentNotWebdocs(UserSession userSession, AgentVO agent) throws DomainAccessResourceException {
        AgentWorker.validateAgentNotWebdocs(userSession, agent);
    }

    /**
     * Handles a newly connected agent in one transaction. It stores the version the agent reports
     * if it differs from the stored one, logs a CONNECT event, and marks an agent still flagged as
     * UPGRADING as FAILED. It then announces the connection to the system workers.
     */
    protected static void agentConnected(int agentId, AgentProtocolVersion agentProtocolVersion, Version agentVersion, InetSocketAddress address) throws DAOException {
        Connection con = null;
        AgentVO agent = null;
        try {
            con = RDBMSDataSource.getConnection(false);
            agent = AgentDAO.getAgent(con, agentId, true);

            // The stored parts are joined into a dotted string to build a Version. For example,
            // stored 3.1.0 compared with a reported 3.2.0 gives a non-zero compareTo, so the three
            // new parts are written.
            String currentAgentVersion = agent.getMajorVersion() + "." + agent.getMinorVersion() + "." + agent.getPatchVersion();
            Version currentAgentVersionAsVersion = new Version(currentAgentVersion);

            if (currentAgentVersionAsVersion.compareTo(agentVersion) != 0) {
                AgentDAO.updateAgentVersion(con, agentId, agentVersion.getMajorVersion(), agentVersion.getMinorVersion(), agentVersion.getPatchVersion());
            }

            AgentEventWorker.logEvent(con, agent, AgentEventType.CONNECT);

            if (agent.getUpgradeStatus() == AgentUpgradeStatus.UPGRADING) {
                // The fact that we connected here means that the upgrade failed.
                AgentDAO.updateAgentUpgradeStatus(con, agentId, AgentUpgradeStatus.FAILED, "system");
            }
            
            RDBMSDataSource.commit(con);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(con);
            throw e;
        }
        catch (Exception e) {
            RDBMSDataSource.rollback(con);
            // Any failure other than DAOException is rolled back and wrapped, so callers see only
            // DAOException.
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        // Uses the agent as read before the updates above. None of the values passed here are the
        // version or upgrade-status columns changed in this transaction.
        SystemWorkerDispatcher.agentConnected(agent.getId(), SystemInfo.getName(), address.getAddress().getHostAddress(), address.getPort(), agent.isEnabled(), agent.getRegistrationStatus(), agentProtocolVersion, agent.getAutoResumeEnabled(), agent.getAutoResumeRetries(), agent.getAutoResumeInterval());
    }

    /**
     * Never throws a DAOException. On failure the exception is attached to a fresh, empty response
     * through setException, so callers must check it.
     */
    protected static AgentSearchResponse getAgents(AgentSearchRequest searchVO) {
        Connection con = null;
        AgentSearchResponse response = new AgentSearchResponse();

        try {
            con = RDBMSDataSource.getConnection();
            response = AgentDAO.getAgents(con, searchVO);
        } catch (DAOException e) {
            response.setException(e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
        return response;
    }

    /**
     * Returns null, not an empty list, when the DAO call fails; the error is only logged.
     */
    protected static List<AgentVO> getAllAgents() {
        List<AgentVO> agents = null;
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection();
            agents = AgentDAO.getAllAgents(con);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
        return agents;
    }

    /**
     * Loads the agents for the given domains and fills in each one's location on the same
     * connection. DAOException is rethrown unchanged.
     */
    protected static List<AgentVO> getAgents(List<DomainVO> domains) throws DAOException {
        List<AgentVO> agents = null;
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection();
            agents = AgentDAO.getAgents(con, domains);

            getAgentLocations(con, agents);
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agents;
    }

    /**
     * Same as the domain-only variant, with tag filters passed to the DAO; errors propagate, and
     * the finally block only closes the connection.
     */
    protected static List<AgentVO> getAgents(List<DomainVO> domains, List<BaseFilter> tagFilters) throws DAOException {
        List<AgentVO> agents = null;
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection();
            agents = AgentDAO.getAgents(con, domains, tagFilters);
            getAgentLocations(con, agents);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agents;
    }

    /**
     * A null or empty list returns at once. Otherwise one location lookup runs per agent, and
     * agents with no location row keep their current location value.
     */
    protected static void getAgentLocations(Connection con, List<AgentVO> agents) throws DAOException {
        if (CollectionsUtilities.isEmpty(agents)) {
            return;
        }

        for (AgentVO agent : agents) {
            ComponentLocationVO location = ComponentLocationWorker.getDetails(con, agent.getId(), ComponentType.AGENT);

            if (location != null) {
                agent.setLocation(location);
            }
        }
    }

    /**
     * Returns 0 on failure, which looks the same as having no agents.
     */
    protected static int getAgentCount() {
        Connection con = null;
        int count = 0;

        try {
            con = RDBMSDataSource.getConnection();
            count = AgentDAO.getAgentCount(con);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return count;
    }

    /**
     * Counts outdated agents without excluding ones whose upgrade has already been requested.
     */
    protected static int getOutdatedAgentCount(Version pmrLatestVersion) {
        return getOutdatedAgentCount(false, pmrLatestVersion);
    }

    /**
     * The latest version is split into major, minor and patch for the DAO query. A DAOException is
     * logged and yields 0.
     */
    protected static int getOutdatedAgentCount(boolean excludeRequested, Version pmrLatestVersion) {
        Connection con = null;
        int count = 0;

        try {
            con = RDBMSDataSource.getConnection();

            count = AgentDAO.getOutdatedAgentCount(
                    con,
                    excludeRequested,
                    pmrLatestVersion.getMajorVersion(),
                    pmrLatestVersion.getMinorVersion(),
                    pmrLatestVersion.getPatchVersion()
            );

        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
        return count;
    }

    /**
     * Scoped to the given domains, with excludeRequested fixed at false; failures yield 0.
     */
    protected static int getOutdatedAgentCount(List<DomainVO> domains, Version pmrLatestVersion) {
        Connection con = null;
        int count = 0;

        try {
            con = RDBMSDataSource.getConnection();
            count = AgentDAO.getOutdatedAgentCount(
                    con,
                    false,
                    domains,
                    pmrLatestVersion.getMajorVersion(),
                    pmrLatestVersion.getMinorVersion(),
                    pmrLatestVersion.getPatchVersion()
            );
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
        return count;
    }

    /**
     * Unlike the counting variants, this one propagates a DAOException.
     */
    protected static List<AgentVO> getOutdatedAgents(List<DomainVO> domains, Version pmrLatestVersion) throws DAOException {
        Connection con = null;
        List<AgentVO> agents = null;

        try {
            con = RDBMSDataSource.getConnection();

            agents = AgentDAO.getOutdatedAgents(
                    con,
                    domains,
                    pmrLatestVersion.getMajorVersion(),
                    pmrLatestVersion.getMinorVersion(),
                    pmrLatestVersion.getPatchVersion()
            );
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agents;
    }

    /**
     * Checks the software file against the library settings before opening a connection, so a bad
     * file stops the call with no database change. Each agent is then marked REQUESTED under the
     * user's name and gets a queued notification carrying an InitializeUpgradeRequest. One commit
     * covers all agents.
     */
    protected static void applyUpgrade(UserSession userSession, SoftwareVO agentSoftware, List<AgentVO> agents) throws DAOException, FileSystemException, IOException {
        Connection con = null;

        try {
            SoftwareWorker.validateSoftwareFile(SettingsAPI.getLibrarySettings(), agentSoftware, userSession.getLocale());
            con = RDBMSDataSource.getConnection(false);

            for (AgentVO agent : agents) {
                AgentDAO.updateAgentUpgradeStatus(con, agent.getId(), AgentUpgradeStatus.REQUESTED, userSession.getUserName());

                // The request is sent with no fields set here; only its serialized bytes go into
                // the notification.
                InitializeUpgradeRequest initializeUpgradeRequest = new InitializeUpgradeRequest();

                AgentNotificationVO agentNotification = new AgentNotificationVO();
                agentNotification.setAgentId(agent.getId());
                agentNotification.setMessage(AgentWorker.getRequestMessageBytes(initializeUpgradeRequest));
                agentNotification.setPriority(10);

                AgentNotificationWorker.addNotification(con, agentNotification);
            }

            RDBMSDataSource.commit(con);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(con);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        // Runs only after the commit, so the dispatcher finds the queued notification rows.
        SystemWorkerDispatcher.agentNotification();
    }

    /**
     * Writes the new status with "system" as the modifier through a default connection, with no
     * explicit commit here. The dispatcher is told of the change only if the write did not throw.
     */
    public static void updateAgentUpgradeStatus(int agentId, AgentUpgradeStatus upgradeStatus) throws DAOException {
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection();
            AgentDAO.updateAgentUpgradeStatus(con, agentId, upgradeStatus, "system");
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
        SystemWorkerDispatcher.agentUpgradeStatusChanged(agentId, upgradeStatus);
    }

    /**
     * Loads an agent, optionally with tags and its offline alert, and always with its location and
     * contacts. A DAOException is logged, not thrown, so the result may be null or an agent filled
     * in only partway.
     */
    protected static AgentVO getAgent(int id, boolean getTags, boolean getAlert) {

        Connection con = null;
        AgentVO agent = null;

        try {
            con = RDBMSDataSource.getConnection();
            agent = AgentDAO.getAgent(con, id, getTags);

            if (getAlert) {
                // The loaded alert is handed back through the setOfflineAlert method reference,
                // not returned.
                AgentWorker.loadAlert(con, agent.getId(), AlertComponentType.AGENT, AlertType.AGENT_OFFLINE, agent::setOfflineAlert);
            }

            // Get agent location.
            ComponentLocationVO agentLocation = ComponentLocationWorker.getDetails(con, agent.getId(), ComponentType.AGENT);

            if (agentLocation != null) {
                agent.setLocation(agentLocation);
            }

            // Get agent contacts.
            List<ComponentContactVO> contacts = ComponentContactWorker.getContacts(con, agent.getId(), ComponentType.AGENT);

            // Each contact goes to the primary or secondary slot by its flag. If several contacts
            // share a flag, the last one in the list wins that slot.
            if (contacts.size() > 0) {
                for (ComponentContactVO contact : contacts) {
                    if (contact.isPrimary()) {
                        agent.setPrimaryContact(contact);
                    } else {
                        agent.setSecondaryContact(contact);
                    }
                }
            }
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agent;
    }

    /**
     * Finds an agent by domain and name. Tags are fetched separately through getGroupsForAgent,
     * and location and contacts only when asked for. All DAO errors propagate.
     */
    protected static AgentVO findAgent(int domainId, String name, boolean getTags, boolean getLocation, boolean getContacts) throws DAOException {
        Connection con = null;
        AgentVO agent = null;

        try {
            con = RDBMSDataSource.getConnection();
            agent = AgentDAO.findAgent(con, domainId, name);

            if (getTags) {
                agent.setGroups(AgentDAO.getGroupsForAgent(con, agent.getId()));
            }

            if (getLocation) {
                // get agent location.
                ComponentLocationVO agentLocation = ComponentLocationWorker.getDetails(con, agent.getId(), ComponentType.AGENT);

                if (agentLocation != null) {
                    agent.setLocation(agentLocation);
                }
            }

            if (getContacts) {
                // get agent contacts.
                List<ComponentContactVO> contacts = ComponentContactWorker.getContacts(con, agent.getId(), ComponentType.AGENT);

                for (ComponentContactVO contact : contacts) {
                    if (contact.isPrimary()) {
                        agent.setPrimaryContact(contact);
                    } else {
                        agent.setSecondaryContact(contact);
                    }
                }
            }
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agent;
    }

    /**
     * Looks up by fingerprint, with tag loading left to the DAO. Location and contacts are always
     * loaded, and errors propagate.
     */
    protected static AgentVO findAgent(String fingerprint, boolean getTags) throws DAOException {
        Connection con = null;
        AgentVO agent = null;

        try {
            con = RDBMSDataSource.getConnection();
            agent = AgentDAO.findAgentByFingerprint(con, fingerprint, getTags);

            // get agent location.
            ComponentLocationVO agentLocation = ComponentLocationWorker.getDetails(con, agent.getId(), ComponentType.AGENT);

            if (agentLocation != null) {
                agent.setLocation(agentLocation);
            }

            // get agent contacts.
            List<ComponentContactVO> contacts = ComponentContactWorker.getContacts(con, agent.getId(), ComponentType.AGENT);

            for (ComponentContactVO contact : contacts) {
                if (contact.isPrimary()) {
                    agent.setPrimaryContact(contact);
                } else {
                    agent.setSecondaryContact(contact);
                }
            }
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agent;
    }

    /**
     * Declares DAOException but catches it, so a failed lookup returns null after logging.
     */
    protected static String getAgentName(int agentId) throws DAOException {
        Connection con = null;
        String name = null;

        try {
            con = RDBMSDataSource.getConnection();
            name = AgentDAO.getAgentName(con, agentId);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return name;
    }

    /**
     * In one transaction it marks the agent unregistered, drops its auth data, approved info and
     * queued notifications, gives it a new registration code, and writes an admin log entry. It
     * returns true once this is committed and false after a rollback on DAOException.
     */
    protected static boolean unregisterAgent(UserSession session, AgentVO agent) {
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection(false);
            AgentDAO.updateRegistrationStatus(con, agent.getId(), AgentRegistrationStatus.NO, session.getUserName());
            AgentDAO.deleteAgentAuth(con, agent.getId());
            AgentDAO.clearApprovedInfo(con, agent.getId());
            AgentNotificationWorker.deleteAgentNotifications(con, agent.getId());

            // Replaces the stored registration code with a newly generated one that is not in use.
            generateNewRegCode(con, agent.getId(), session.getUserName());
            insertAdminLogAgentUnregistered(con, agent, session);
            RDBMSDataSource.commit(con);

            // Notify the agent it's now unregistered; delivery failures are ignored.
            UnregisterRequest unregisterRequest = new UnregisterRequest();
            // The agent is told only after the commit. An IOException while sending is ignored, so
            // true is returned even when the agent did not receive the request.
            try {
                AgentConnectionManager.getInstance().sendFireAndForgetRequest(unregisterRequest, agent.getId(), true);
            } catch (IOException ignored) {
            }

            return true;
        } catch (DAOException e) {
            RDBMSDataSource.rollback(con);
            LOGGER.error(e.getMessage(), e);
            return false;
        } finally {
            RDBMSDataSource.closeConnection(con);
        }
    }

    /**
     * Generates candidate codes until AgentRegistrationWorker reports one as unused, then stores
     * it for the agent on the caller's connection. Each candidate is a random string made with
     * length 16 and the system provider name, then passed to hyphenate with 4.
     */
    private static void generateNewRegCode(Connection con, int id, String modifier) throws DAOException {
        // Starts as true so the loop body runs at least once.
        boolean regCodeUsed = true;
        String regCode = null;

        // Get unique code.
        while (regCodeUsed) {
            regCode = StringUtilities.hyphenate(
                    StringUtilities.generateRandomString(
                            16,
                            SystemInfo.getProviderName()),
                    4);

            regCodeUsed = AgentRegistrationWorker.isRegistrationCodeUsed(con, regCode);
        }

        AgentDAO.updateRegistrationCode(con, id, regCode, modifier);
    }

    /**
     * Looks up by name in a domain, with tags optional, and always adds location and contacts.
     * Both NoDataFoundException and DAOException propagate.
     */
    protected static AgentVO findByName(String name, int domainId, boolean withTags) throws NoDataFoundException, DAOException {
        Connection con = null;
        AgentVO agent = null;

        try {
            con = RDBMSDataSource.getConnection();
            agent = AgentDAO.findByName(con, name, domainId, withTags);

            // Get agent location.
            ComponentLocationVO agentLocation = ComponentLocationWorker.getDetails(con, agent.getId(), ComponentType.AGENT);

            if (agentLocation != null) {
                agent.setLocation(agentLocation);
            }

            // Get agent contacts.
            List<ComponentContactVO> contacts = ComponentContactWorker.getContacts(con, agent.getId(), ComponentType.AGENT);

            if (contacts.size() > 0) {
                for (ComponentContactVO contact : contacts) {
                    if (contact.isPrimary()) {
                        agent.setPrimaryContact(contact);
                    } else {
                        agent.setSecondaryContact(contact);
                    }
                }
            }
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return agent;
    }

    /**
     * Deletes the agent and writes its DELETE admin log entry in one transaction. Post-processing
     * runs on a one-element stream only after the commit and close.
     */
    protected static void deleteAgent(UserSession userSession, AgentVO agentVO) throws AuthorizationException, DAOException {
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection(false);
            AgentDeleteWorker.deleteAgent(userSession, con, agentVO);
            AgentWorker.insertAdminLogAgentEntry(con, AdminActionType.DELETE, null, agentVO, userSession);
            RDBMSDataSource.commit(con);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(con);
            throw e;
        } finally {
            RDBMSDataSource.close(con);
        }

        AgentDeleteWorker.deleteAgentPostProcessing(Stream.of(agentVO));
    }

    /**
     * Resolves the agent by name inside the same transaction as the delete, so the lookup, delete
     * and log entry commit together.
     */
    protected static void deleteAgent(UserSession userSession, DomainVO domainVO, String agentName) throws AuthorizationException, DAOException {
        Connection con = null;
        AgentVO agentVO = null;

        try {
            con = RDBMSDataSource.getConnection(false);

            agentVO = AgentDAO.findAgent(con, domainVO.getId(), agentName);
            AgentDeleteWorker.deleteAgent(userSession, con, agentVO);
            AgentWorker.insertAdminLogAgentEntry(con, AdminActionType.DELETE, null, agentVO, userSession);

            RDBMSDataSource.commit(con);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(con);
            throw e;
        } finally {
            RDBMSDataSource.close(con);
        }

        AgentDeleteWorker.deleteAgentPostProcessing(Stream.of(agentVO));
    }

    /**
     * Each agent is deleted and committed on its own, so one failure rolls back only that agent
     * and the loop goes on. For example, with three agents where the second fails authorization,
     * two are deleted and 2 is returned. If no connection can be obtained, nothing is deleted and
     * 0 is returned.
     */
    protected static int deleteAgents(UserSession userSession, List<AgentVO> agentsToDelete) {
        Connection con = null;
        List<AgentVO> deletedAgents = new ArrayList<>();

        try {
            con = RDBMSDataSource.getConnection(false);

            for (AgentVO agentVO : agentsToDelete) {
                try {
                    AgentDeleteWorker.deleteAgent(userSession, con, agentVO);
                    AgentWorker.insertAdminLogAgentEntry(con, AdminActionType.DELETE, null, agentVO, userSession);

                    RDBMSDataSource.commit(con);
                    deletedAgents.add(agentVO);
                } catch (AuthorizationException | DAOException e) {
                    RDBMSDataSource.rollback(con);
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.close(con);
        }

        // Post-processing gets only the agents whose delete was committed, and is skipped when
        // there are none.
        if (!deletedAgents.isEmpty()) {
            AgentDeleteWorker.deleteAgentPostProcessing(deletedAgents.stream());
        }

        return deletedAgents.size();
    }

    /**
     * Returns null on success or when the code is unchanged; otherwise it returns a message key,
     * not a message. Only agents with registration status NO may change their code.
     */
    public static String updateRegistrationCode(int agentId, String newRegCode, String userName) {
        String errorMessage = null;
        AgentVO agent = null;
        Connection con = null;

        try {
            con = RDBMSDataSource.getConnection(false);
            agent = AgentDAO.getAgent(con, agentId, false);

            // This path sets the key and falls through to the finally block without a commit.
            if (agent.getRegistrationStatus() != AgentRegistrationStatus.NO) {
                errorMessage = "error.notUnregistered";
            } else if (agent.getRegistrationCode().equals(newRegCode)) {
                return null;
            } else {
                if (AgentRegistrationWorker.isRegistrationCodeUsed(con, newRegCode)) {
                    // Returns directly from inside the try; the finally block still closes the
                    // connection.
                    return "error.regCodeUsed";
                } else {
                    AgentDAO.updateRegistrationCode(con, agent.getId(), newRegCode, userName);
                    RDBMSDataSource.commit(con);
                }
            }
        } catch (DAOException e) {
            RDBMSDataSource.rollback(con);
            LOGGER.error(e.getMessage(), e);
            errorMessage = "error.unexpected";
        } finally {
            RDBMSDataSource.closeConnection(con);
        }

        return errorMessage;
    }

    /**
     * Records the unregistration as an UPDATE action, with the changes built from the agent's
     * name. It runs on the caller's connection, so it commits or rolls back with the unregister
     * transaction.
     */
    private static void insertAdminLogAgentUnregistered(Connection con, AgentVO agent, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> changes = Comparator.agentUnregistered(agent.getName());
        AdminLogAgentWorker adminLog = new AdminLogAgentWorker(actionType, agent, userSession);
        adminLog.logEvent(con, changes, userSession.getLocale());
    }

}
