package com.evtenia.ga.core.hs1.client;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.adminlog.AdminLogActionWorker;
import com.evtenia.ga.core.hs1.registration.HS1RegistrationHelper;
import com.evtenia.ga.core.hs1.settings.HS1SettingsHelper;
import com.evtenia.ga.core.saml.IdentityProviderMetadata;
import com.evtenia.ga.core.saml.SAMLCreationFilterSettings;
import com.evtenia.ga.core.saml.SAMLMetadataWorker;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.saml.exception.InvalidMetadataFileException;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.service.PersistenceServiceFactory;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.domain.DomainDataService;
import com.evtenia.ga.service.data.loginmethod.LoginMethodDataService;
import com.evtenia.ga.service.data.role.RoleDataService;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.hs1.client.HS1ClientService;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;
import com.evtenia.ga.service.shared.hs1.client.HS1PermissionObjectType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.opensaml.saml2.core.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the HS1 client lifecycle, the HS1 SAML login method, and users built from HS1 role
 * mappings.
 */
public class HS1ClientHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(HS1ClientHelper.class);
    private static final String PRODUCT_NAME = "GoAnywhere Managed File Transfer";
    private static final String COMPONENT_NAME = "HelpSystems One Service";


    /**
     * Attempt to destroy the HS1 Client
     * @throws BusinessException BusinessException
     */
    public static void destroyService(UserSession userSession) throws BusinessException {

        // Does nothing when HS1 is disabled.
        if (!HS1SettingsHelper.get(userSession).isEnabled())
            return;

        try {
            SharedServiceFactory.getHS1ClientService().destroy();
        }
        catch (ServiceException se) {
            throw new BusinessException(se);
        }
    }

    /**
     * Attempt to initialize the HS1 Client. If HS1 is not enabled, the
     * initialization will not occur. If HS1 is not registered, an error is thrown.
     * If a registration key is found, the client will be initialized and started.
     * @throws BusinessException BusinessException
     */
    public static void initializeService(UserSession userSession) throws BusinessException {

        // A disabled HS1 returns quietly, with no registration check.
        if (!HS1SettingsHelper.get(userSession).isEnabled())
            return;

        try {
            String registrationKey = HS1RegistrationHelper.getRegistrationKey();
            // Reaching this point means HS1 is enabled, so a missing key always throws and the
            // return below is never reached.
            if (StringUtilities.isEmpty(registrationKey)) {
                if (HS1SettingsHelper.get(userSession).isEnabled())
                    throw new BusinessException("HelpSystems One is not registered");
                return;
            }

            // The role, domain and group lists seed the client's permission scheme before it
            // starts.
            List<RoleVO> allRoles = PersistenceServiceFactory.getRoleDataService().getRoles();
            List<DomainVO> allDomains = PersistenceServiceFactory.getDomainDataService().getAllDomains();
            List<GroupVO> groups = PersistenceServiceFactory.getAdminUserDataService().getConfigurableGroups(userSession);

            SharedServiceFactory.getHS1ClientService().init(registrationKey,
                                                            PRODUCT_NAME,
                                                            ProductInformation.PRODUCT_VERSION.toString(),
                                                            allRoles,
                                                            allDomains,
                                                            groups);

            // Starting here also registers the login-method connection handler and writes the
            // START admin log entry.
            startService(userSession);
        }
        catch (ServiceException se) {
            throw new BusinessException(se);
        }
    }

    /**
     * Makes no permission check; HS1ClientDelegate.startService performs that check before calling
     * this method.
     */
    public static void startService(UserSession userSession) throws BusinessException {


        try {
            // Registers the handler again on every start.
            SharedServiceFactory.getHS1ClientService()
                                .addConnectionHandler(HS1ClientHelper::setupLoginMethod);

            SharedServiceFactory.getHS1ClientService().start();
            logServiceStatus(userSession, ActionType.START);
        }
        catch (ServiceException se) {
            throw new BusinessException(se);
        }
    }

    /**
     * Whenever the connection connects or
     * establishes, the HS1 Login Method will be setup
     * again using the latest information.
     */
    private static void setupLoginMethod() {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Setting up the HelpSystems One SAML login method with the latest data.");

        LoginMethodDataService loginMethodDataService = PersistenceServiceFactory.getLoginMethodDataService();
        try {
            // 102 is the HelpSystems One SAML login method
            LoginMethodVO hs1Method = loginMethodDataService.getDetails(102);
            // This is the same reference as hs1Method and not a copy, so save receives the
            // modified object as both arguments.
            LoginMethodVO originalHS1Method = hs1Method;
            AdminSingleSignOnSettings settings = new AdminSingleSignOnSettings();

            // When the method has no settings it is treated as first-time setup: it is made
            // visible and auto-create, login sync and HS1 are switched on.
            if (CollectionsUtilities.isEmpty(hs1Method.getLoginMethodSetting())) {
                hs1Method.setVisible(true);
                settings.setAutoCreateUserAllowed(true);
                settings.setSyncUserDuringLogin(true);
                settings.setHS1(true);
            }

            settings.load(hs1Method.getLoginMethodSetting(),
                          new SAMLCreationFilterSettings(),
                          hs1Method.getName());
            // Settings from the IDP metadata and client info overwrite the loaded values before
            // saving.
            updateSSOSettings(settings);
            hs1Method.setLoginMethodSetting(settings.getSaveSettings());
            loginMethodDataService.save(new SystemSession(), hs1Method, originalHS1Method);
        }
        catch (ServiceException | BusinessException se) {
            LOGGER.error(se.getMessage(), se);
        }
    }

    /**
     * Update the SSO Settings using the metadata from HS1
     * @param settings The model to update
     * @throws BusinessException BusinessException
     */
    private static void updateSSOSettings(SingleSignOnSettings settings) throws BusinessException {
        // Retrieve SAML metadata from IDP
        IdentityProviderMetadata metadata = getMetadata();


        settings.setIdentityProviderID(metadata.getId());
        // Only the HTTP Redirect binding is accepted; metadata without it aborts the whole setup.
        if (!metadata.isHttpRedirectSupported()) {
            throw new BusinessException("HTTP Post not currently supported from HelpSystems One SAML.");
        }
        else {
            // The default configuration expects HTTP Redirect
            settings.setSupportedBinding(SingleSignOnSettings.FlowBinding.HTTP_REDIRECT);
            settings.setIdentityProviderRedirectURL(metadata.getHttpRedirectURL());
            settings.setResponseSignatureRequired(true);
            settings.setAssertionEncryptionRequired(true);
            settings.setAssertionSignatureRequired(true);
            settings.setForceAuthentication(true);
        }


        settings.setPrivateKeyName("HelpSystems One");
        // The template and WS-Trust password are cleared to empty strings on every run.
        settings.setTemplateName("");
        settings.setEncryptedWsTrustPrivateKeyPassword("");

        try {
            HS1Info hs1Info = SharedServiceFactory.getHS1ClientService().getInfo();
            // The service-provider id and base URL come from the live client, so this fails when
            // the client cannot be reached.
            settings.setServiceProviderID(hs1Info.getAppID());
            settings.setSsoBaseSiteUrl(hs1Info.getProductAddress());
        }
        catch (ServiceException se) {
            throw new BusinessException(se.getMessage(), se);
        }

    }

    /**
     * Contact the HS1 Client to retrieve its metadata document.
     * This document contains the cert and url information required to use the
     * SAML IDP.
     * @return IdentityProviderMetadata
     * @throws BusinessException BusinessException
     */
    private static IdentityProviderMetadata getMetadata() throws BusinessException {
        try {
            String metadata = SharedServiceFactory.getHS1ClientService().requestIDPMetadata();
            SAMLMetadataWorker samlMetadataWorker = new SAMLMetadataWorker();
            // The metadata string is parsed as UTF-8 using the system log locale.
            return samlMetadataWorker.parseIdentityProviderMetadata(
                    IOUtils.toInputStream(metadata, StandardCharsets.UTF_8.name()),
                    DPASettings.getCurrentSettings().getSystemLogLocale());
        }
        catch (ServiceException | InvalidMetadataFileException se) {
            throw new BusinessException(se.getMessage(), se);
        }
    }


    /**
     * Retrieve the Roles, Domains, and Groups. If HS1 is enabled,
     * send the permission information to the server.
     */
    public static void updateHS1PermissionScheme(UserSession userSession) throws DAOException {
        HS1ClientService hs1ClientService = SharedServiceFactory.getHS1ClientService();

        try {
            if (HS1SettingsHelper.get(userSession).isEnabled()) {
                hs1ClientService.updatePermissionScheme(
                        PersistenceServiceFactory.getRoleDataService().getRoles(),
                        PersistenceServiceFactory.getDomainDataService().getAllDomains(),
                        PersistenceServiceFactory.getAdminUserDataService().getConfigurableGroups(userSession)
                );
            }
        }
        catch (ServiceException se) {
            throw new DAOException(se.getMessage(), se);
        }
    }

    /**
     * Update the HS1 User using the data supplied in the SAML 2 Assertion
     * @param assertion SAML 2 Assertion
     * @param user User to update
     * @throws Exception Exception
     */
    public static void updateHS1User(Assertion assertion, UserVO user) throws Exception {
        updateHS1User(SharedServiceFactory.getHS1ClientService().getHS1Roles(assertion), user);
    }

    public static boolean isHS1Mode() {
        return PersistenceServiceFactory.getSettingsDataService().getHS1Settings().isEnabled();
    }

    /**
     * Update the HS1 User using the data supplied in the the applications
     * scope model.
     * @param applicationsScopeToRole Application's Scope to Role HashMap
     * @param user User to update
     * @throws Exception Exception
     */
    public static void updateHS1User(Map<HS1PermissionObjectType, Set<Integer>> applicationsScopeToRole,
                                     UserVO user) throws Exception {

        List<DomainVO> domains = getDomains(applicationsScopeToRole.get(HS1PermissionObjectType.DOMAIN));
        List<RoleVO> roles = getRoles(applicationsScopeToRole.get(HS1PermissionObjectType.ROLE));
        List<GroupVO> groups = getGroups(applicationsScopeToRole.get(HS1PermissionObjectType.GROUP));

        user.setRoles(roles);
        user.setDomains(domains);
        user.setGroups(groups);

        // The user's roles, domains and groups are fully replaced, not merged.
        UserAPI.update(new SystemSession(), user, false);
    }

    /**
     * Create a new HS1 GA User using the data supplied in the SAML 2 Assertion
     * @param assertion SAML 2 Assertion
     * @param username Given username
     * @param email Given email
     * @param password Given password
     * @return Newly added User
     * @throws Exception Exception
     */
    public static UserVO addHS1User(Assertion assertion,
                                    String username,
                                    String email,
                                    String password) throws Exception {
        return addHS1User(SharedServiceFactory.getHS1ClientService().getHS1Roles(assertion), username, email, password);
    }

    /**
     * Create a new HS1 User using the data supplied in the the applications
     * scope model.
     * @param applicationsScopeToRole Application's Scope to Role HashMap
     * @param username Given username
     * @param email Given email
     * @param password Given password
     * @return Newly added User
     * @throws Exception Exception
     */
    public static UserVO addHS1User(Map<HS1PermissionObjectType, Set<Integer>> applicationsScopeToRole,
                                    String username,
                                    String email,
                                    String password) throws Exception {

        TemplateVO template = new TemplateVO();
        HS1SettingsVO settings = PersistenceServiceFactory.getSettingsDataService()
                                                                        .getHS1Settings();

        // Home directory, file permissions and restriction settings come from the current HS1
        // settings.
        template.setHomeDirectory(settings.getHomeDirectory());
        template.setFilePermissions(settings.getFilePermissions());
        template.setRestrictedToHomeDir(settings.isRestrictedToHomeDir());
        // 102 is the HelpSystems One SAML login method
        template.setLoginMethod(102);


        List<DomainVO> domains = getDomains(applicationsScopeToRole.get(HS1PermissionObjectType.DOMAIN));
        List<RoleVO> roles = getRoles(applicationsScopeToRole.get(HS1PermissionObjectType.ROLE));
        List<GroupVO> groups = getGroups(applicationsScopeToRole.get(HS1PermissionObjectType.GROUP));

        template.setRoles(roles);
        template.setDomains(domains);
        template.setGroups(groups);

        return UserAPI.addUserFromTemplate(new SystemSession(), username, password, email, template);
    }

    /**
     * Fetch the domains using the supplied IDs
     * @param domainIds Domain IDs to load
     * @return Domains
     */
    private static List<DomainVO> getDomains(Set<Integer> domainIds) {
        List<DomainVO> domains = new ArrayList<>();
        if (domainIds != null) {
            DomainDataService domainDataService = PersistenceServiceFactory.getDomainDataService();
            // Each id is fetched one at a time; an id with no record adds whatever getDomain
            // returns.
            domainIds.forEach(id -> domains.add(domainDataService.getDomain(id)));
        }

        return domains;
    }

    /**
     * Fetch the roles using the supplied IDs
     * @param roleIds Role IDs to load
     * @return Roles
     */
    private static List<RoleVO> getRoles(Set<Integer> roleIds) {
        List<RoleVO> roles = new ArrayList<>();
        if (roleIds != null) {
            RoleDataService roleService = PersistenceServiceFactory.getRoleDataService();
            roleIds.forEach(id -> roles.add(roleService.getRole(id)));
        }

        return roles;
    }

    /**
     * Fetch the groups using the supplied IDs
     * @param groupIds IDs to load
     * @return Groups
     */
    private static List<GroupVO> getGroups(Set<Integer> groupIds) throws ServiceException {
        List<GroupVO> groups = new ArrayList<>();
        if (groupIds != null) {
            // Groups are loaded in a single call for all the ids.
            groups.addAll(PersistenceServiceFactory.getAdminUserDataService().getGroups(groupIds));
        }

        return groups;
    }


    /**
     * Log the status of the HS1 service
     * @param userSession The user making the changes
     * @param type The type of the service action being logged.
     * @throws ServiceException ServiceException
     */
    public static void logServiceStatus(UserSession userSession, ActionType type) throws ServiceException {
        // Action types other than START or STOP are logged with an empty message.
        String message = "";
        switch (type) {
            case START:
                message = getBundleString("action.started");
                break;
            case STOP:
                message = getBundleString("action.stopped");
                break;
            default:
                break;
        }

        final AdminLogActionWorker worker =
                new AdminLogActionWorker(AdminActionType.UPDATE, ComponentType.HELPSYSTEMS_ONE, COMPONENT_NAME, message, userSession);

        PersistenceServiceFactory.getLogDataService()
                .saveAdminLog(connection -> worker.logEvent(connection, userSession.getLocale()));
    }

    private static String getBundleString(String key) {
        // The message is looked up in the system log locale, while the log event itself uses the
        // session locale.
        return ResourceBundle.getBundle("com.evtenia.ga.core.hs1.HS1CoreMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
