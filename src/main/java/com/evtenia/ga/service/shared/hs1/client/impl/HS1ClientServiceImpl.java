package com.evtenia.ga.service.shared.hs1.client.impl;

import com.helpsystems.hs1.AppInfo;
import com.helpsystems.hs1.CertificateBundle;
import com.helpsystems.hs1.HS1ClientInterface;
import com.helpsystems.hs1.HS1ClientManager;
import com.helpsystems.hs1.MessageException;
import com.helpsystems.hs1.ResponseFuture;
import com.helpsystems.hs1.iam.AuthorizationAPI;
import com.helpsystems.hs1.iam.IamObject;
import com.helpsystems.hs1.iam.Product;
import com.helpsystems.hs1.iam.role.IAMPermissionObject;
import com.helpsystems.hs1.messages.ConnectedAppsQueryRequest;
import com.helpsystems.hs1.messages.ConnectedAppsQueryResponse;
import com.helpsystems.hs1.messages.CoreURLResponse;
import com.helpsystems.hs1.messages.common.ConnectedApp;
import com.helpsystems.hs1.messages.iam.IAMAuthorizationResponse;
import com.helpsystems.hs1.messages.iam.PermissionScheme;
import com.helpsystems.hs1.saml.HS1User;
import com.helpsystems.hs1.utils.JsonUtils;
import com.helpsystems.hs1.utils.KeyUtils;
import com.evtenia.commons.Base64;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.service.AuthenticationException;
import com.evtenia.ga.service.AuthorizationException;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.shared.hs1.client.HS1ClientService;
import com.evtenia.ga.service.shared.hs1.client.HS1ConnectionHandler;
import com.evtenia.ga.service.shared.hs1.client.HS1ConnectionStatus;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;
import com.evtenia.ga.service.shared.hs1.client.HS1PermissionObjectType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.xml.XMLObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class HS1ClientServiceImpl implements HS1ClientService {

    private static class HS1ServiceImplHolder {
        /**
         * Holder idiom: the single instance is built lazily and thread-safely the first time
         * getInstance() is called.
         */
        private static final HS1ClientServiceImpl INSTANCE = new HS1ClientServiceImpl();
    }

    public static final HS1ClientServiceImpl getInstance() {
        return HS1ServiceImplHolder.INSTANCE;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(HS1ClientServiceImpl.class);

    // Default timeout for sync calls to connected applications
    private static final int DEFAULT_TIMEOUT = 30;
    private static final TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;

    private static final long PERMISSION_SCHEMA_VERSION = 1;

    // the HS1 client
    private HS1ClientInterface hs1Client = null;
    // the information for this client to be used on the HS1 administration pages
    private HS1Info hs1Info = null;
    private Object hs1InfoLock = null;
    // a listener for HS1 connection events
    private HS1ConnectionListenerImpl connectionListener = null;
    // flag used to control the status of the HS1 client
    private boolean started = false;
    // the bundle containing identity information
    private CertificateBundle bundle = null;
    // the app info to be used for HS1
    private AppInfo appInfo = null;


    //////////////////////////////////////////////////////////////////////////////////////
    //                             START OF PUBLIC API  METHODS                         //
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of the object.
     */
    private HS1ClientServiceImpl() {
        hs1InfoLock = new Object();
        this.hs1Client = HS1ClientManager.getInstance();
        // attach the correct event handler
        HS1ClientServiceEventUtils.attachHandlers(this);

        connectionListener = new HS1ConnectionListenerImpl();
        hs1Client.registerConnectionListener(connectionListener);
    }

    /**
     * Parses a registration key for the application ID.
     * @param registrationKey The registration key in string form. Must be the complete contents of the registration key file.
     * @throws ServiceException If there is an error reading the registration key.
     */
    @Override
    public String getRegistrationKeyID(String registrationKey) throws ServiceException {
        // Every call parses the key again and does not touch the stored bundle.
        CertificateBundle bundle = parseRegistrationKey(registrationKey);
        return bundle.getId();
    }

    /**
     * Build the necessary objects for this app
     *
     * @param registrationKey The registration key in string form. Must be the complete contents of the registration key file.
     * @param appName         The name of this application as shown in HS1
     * @param appVersion      The current version of the application.
     * @param roles           A list of current roles in the application
     * @param domains         A list of current domains in the application
     * @param groups          A list of current groups in the application
     * @throws ServiceException
     */
    @Override
    public void init(String registrationKey, String appName, String appVersion, List<RoleVO> roles, List<DomainVO> domains, List<GroupVO> groups) throws ServiceException {
        try {
            bundle = parseRegistrationKey(registrationKey);

            // prepare the app to send to HS1
            appInfo = new AppInfo();
            appInfo.setName(appName);
            appInfo.setVersion(appVersion);
            appInfo.setUseCoreMenu(true);

            // build the permission scheme
            PermissionScheme scheme = new PermissionScheme();
            // The scheme ID joins the app name and the product version without dots.
            scheme.setPermissionSchemeID(appName + ProductInformation.PRODUCT_VERSION.getValueNoDots());
            scheme.setPermissionSchemeName(appName);
            // set a product permissions
            Product product = new Product();
            product.setSchemaVersion(PERMISSION_SCHEMA_VERSION);
            product.setProductName(appName);
            scheme.setProductPermissions(product);
            setObjectsOnPermissionScheme(scheme, roles, domains, groups);

            appInfo.addPermissionScheme(scheme);

        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Start the connection to HS1
     *
     * @throws ServiceException
     */
    @Override
    public void start() throws ServiceException {
        // ensure the product info object is recreated
        if (!started) {
            hs1Info = null;
        }

        try {
            // If the HS1 client has not been started, then we want to fully initialize the HS1Client service
            this.hs1Client.initialize(bundle, appInfo);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        // Set only after initialize succeeds; if it throws, the status keeps reporting
        // DISCONNECTED.
        started = true;
    }

    /**
     * Stop the HS1 connection, but don't shut down the subsystem
     *
     * @throws ServiceException
     */
    @Override
    public void stop() throws ServiceException {
        try {
            this.hs1Client.disconnect();

            // unregister the listener for HS1 events
            connectionListener.clearHandlers();

        } catch (Exception e) {
            throw new ServiceException(e);
        }
        started = false;
    }

    /**
     * Stop the HS1 connection and shutdown the subsystem
     *
     * @throws ServiceException
     */
    @Override
    public void destroy() throws ServiceException {
        // destroy() runs stop() first, so the client is disconnected and the handlers are cleared
        // before shutdown.
        stop();
        try {
            this.hs1Client.shutdown();

            // unregister the listener for HS1 events
            connectionListener.clearHandlers();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isConnectionActive() {
        HS1ConnectionStatus status = getConnectionStatus();
        return status.isActive();
    }

    /**
     * Get the information to be displayed on the HS1 administration pages
     *
     * @throws ServiceException
     */
    @Override
    public HS1Info getInfo() throws ServiceException {
        // Double-checked lazy creation guarded by hs1InfoLock; the first read is done without the
        // lock.
        if (hs1Info == null) {
            synchronized (hs1InfoLock) {
                if (hs1Info == null) {
                    // This local shadows the field; the field is only assigned once the object is
                    // fully built, so other threads never see a half-filled instance.
                    HS1Info hs1Info = new HS1Info();
                    if (bundle != null) {
                        hs1Info.setAppID(bundle.getId());
                        hs1Info.setProductAddress(bundle.getProductAddress());
                        hs1Info.setPrivateKey(getPrivateKey());
                        hs1Info.setCertificate(getCertificate());
                        hs1Info.setTrustedKeyStore(getTruststore());
                        // if the connection is active, get the rest of the data
                        if (this.isConnected()) {
                            // use the connected application to get this server's connected app info
                            ConnectedApp application = requestConnectedApp(this::isThisApp);
                            if (application != null) {
                                hs1Info.setAppAlias(application.getAlias());
                                hs1Info.setProductAddress(application.getWebAddress());
                            }
                            // get the core routing information
                            CoreURLResponse response = requestHS1CoreURL();
                            if (response != null) {
                                hs1Info.setHS1CoreUIAddress(response.getCoreURL());
                                hs1Info.setProductUIRoute(response.getProductUIRoute());
                            }
                        }
                    }
                    this.hs1Info = hs1Info;
                }
            }
        }

        // Runs on every call, so the status is always fresh even though the rest of the info is
        // cached; if the cached object was created before start(), start() clears it so it is
        // rebuilt.
        hs1Info.setConnectionStatus(getConnectionStatus());

        return this.hs1Info;
    }

    // Available interface methods

    /**
     * Update the permission scheme with changes to roles, domains or groups
     */
    @Override
    public void updatePermissionScheme(List<RoleVO> roles,
                                       List<DomainVO> domains,
                                       List<GroupVO> groups) throws ServiceException {
        if (this.appInfo != null) {
            // get the existing permission scheme from the app info object
            PermissionScheme permissionScheme = appInfo.getPermissionSchemes().get(0);
            // fill in the permission scheme
            setObjectsOnPermissionScheme(permissionScheme, roles, domains, groups);
            // set the permission schemes again (only go through this work if the app is initted, so we can be assured the list size should equal '1' )
            List<PermissionScheme> scheme = new ArrayList<PermissionScheme>(1);
            scheme.add(permissionScheme);
            appInfo.setPermissionSchemes(scheme);

            // Sends the rebuilt scheme to the client; nothing is sent before init() has run.
            hs1Client.updatePermissionsScheme(scheme);
        }
    }

    /**
     * True only for the CONNECTED status; CONNECTING and RECONNECTING both count as not connected.
     */
    private boolean isConnected() {
        return this.getConnectionStatus().equals(HS1ConnectionStatus.CONNECTED);
    }

    /**
     * Send a request to HS1 to get the core routing info
     *
     * @return the core routing info, or null if the request failed
     */
    private CoreURLResponse requestHS1CoreURL() {
        try {
            ResponseFuture response = hs1Client.getCoreRoutingInfo();
            return (CoreURLResponse) response.get(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT_UNIT);
        } catch (MessageException | TimeoutException | InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Find a particular connected application. The predicate should always return false unless a match has been found
     */
    private ConnectedApp requestConnectedApp(Predicate<ConnectedApp> isSearchedFor) {
        ConnectedAppsQueryRequest appsQueryRequest = new ConnectedAppsQueryRequest();
        // This app itself must be in the results, because getInfo() searches for its own entry.
        appsQueryRequest.setIgnoreSelf(false);
        ResponseFuture appsQueryResponse = hs1Client.findConnectedApps(appsQueryRequest);
        try {
            ConnectedAppsQueryResponse appsResponse = (ConnectedAppsQueryResponse) appsQueryResponse.get((long) DEFAULT_TIMEOUT, DEFAULT_TIMEOUT_UNIT);
            for (ConnectedApp possibility : appsResponse.getApplications()) {
                if (isSearchedFor.test(possibility)) return possibility;
            }
        } catch (MessageException | TimeoutException | InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
        return null;
    }

    /**
     * Compares this app's registration ID with the ID of the connected app; it is false before a
     * bundle is loaded.
     */
    boolean isThisApp(ConnectedApp app) {
        if (app != null && this.bundle != null) return this.bundle.getId().equals(app.getId());
        else return false;
    }

    /**
     * Get the status of the HS1 connection
     */
    private HS1ConnectionStatus getConnectionStatus() {
        // check for aborted startup
        if (!started) return HS1ConnectionStatus.DISCONNECTED;
        // the client is started, get the connection status
        else {
            HS1ClientInterface.ConnectionStatus status = hs1Client.getConnectionStatus();
            // map the connection status to the api objects status
            return parseHS1Status(status);
        }

    }

    /**
     * Load the registration key from the string representation of the file
     *
     * @param registrationKey String representation of the registration key file.
     * @throws ServiceException
     */
    private CertificateBundle parseRegistrationKey(String registrationKey) throws ServiceException {
        // The key text is read back as UTF-8 bytes.
        ByteArrayInputStream stream = new ByteArrayInputStream(registrationKey.getBytes(StandardCharsets.UTF_8));

        try {
            CertificateBundle bundle = hs1Client.loadRegistrationKey(stream);
            return bundle;
        } catch (IOException e) {
            throw new ServiceException("Could not parse registration key", e);
        }
    }

    /**
     * Map the library connection status to the service's connection status
     *
     * @param hs1Status The HS1 connection status (from the library)
     * @return The service's HS1 connection status
     */
    private static HS1ConnectionStatus parseHS1Status(HS1ClientInterface.ConnectionStatus hs1Status) {
        // switch through the HS1 statuses and map the ones that we care about
        switch (hs1Status) {
            case CONNECTING:
                return HS1ConnectionStatus.CONNECTING;
            case RECONNECTING:
                return HS1ConnectionStatus.RECONNECTING;
            case CONNECTED:
                return HS1ConnectionStatus.CONNECTED;
            case DISCONNECTED:
                return HS1ConnectionStatus.DISCONNECTED;
            // The library's FAILED status is shown as a handshake failure.
            case FAILED:
                return HS1ConnectionStatus.HANDSHAKE_FAILED;
            default:
                return HS1ConnectionStatus.UNKNOWN;
        }
    }

    /**
     * Set product, role, domain and group objects on a permission scheme
     *
     * @param permissionScheme The permission scheme for this app
     * @param roles            List of roles in the application
     * @param domains          List of domains in the application
     * @param groups           List of groups in the application
     */
    private void setObjectsOnPermissionScheme(PermissionScheme permissionScheme,
                                              List<RoleVO> roles,
                                              List<DomainVO> domains,
                                              List<GroupVO> groups) {
        Product product = permissionScheme.getProductPermissions();
        List<IamObject> objects = new ArrayList<>();
        objects.add(buildRolesObject(roles));
        objects.add(buildDomainsObject(domains));
        // Roles and domains are always added, even when empty; the groups entry is left out when
        // the list is null or empty.
        if (!CollectionsUtilities.isEmpty(groups)) {
            objects.add(buildGroupsObject(groups));
        }
        product.setIamObjects(objects);

        // update the permission scheme with the new product permissions object
        permissionScheme.setProductPermissions(product);
    }

    /**
     * Build a product-specific IamObject for roles
     */
    private IamObject buildRolesObject(List<RoleVO> roles) {
        IamObject rolesObject = new IamObject();
        rolesObject.setDisplayString("Roles");
        rolesObject.setIamObjectID(HS1PermissionObjectType.ROLE.getId());
        List<IamObject> roleObjects = new ArrayList<>(roles.size());
        // sort by role name, ignoring case
        Collections.sort(roles, new Comparator<RoleVO>() {
            @Override
            public int compare(RoleVO o1, RoleVO o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        roles.forEach((role) -> {
            IamObject roleObject = new IamObject();
            roleObject.setDisplayString(role.getName());
            roleObject.setIamObjectID(String.valueOf(role.getId()));
            roleObjects.add((roleObject));
        });
        rolesObject.setIamObjects(roleObjects);
        return rolesObject;
    }

    /**
     * Build a product-specific IamObject for Domains
     */
    private IamObject buildDomainsObject(List<DomainVO> domains) {
        IamObject domainsObject = new IamObject();
        domainsObject.setDisplayString("Domains");
        domainsObject.setIamObjectID(HS1PermissionObjectType.DOMAIN.getId());

        List<IamObject> domainObjects = new ArrayList<>(domains.size());
        domains.forEach((domain) -> {
            IamObject domainObject = new IamObject();
            domainObject.setDisplayString(domain.getName());
            domainObject.setIamObjectID(String.valueOf(domain.getId()));
            domainObjects.add(domainObject);
        });

        domainsObject.setIamObjects(domainObjects);

        return domainsObject;
    }

    /**
     * Build a product-specific IamObject for Groups
     */
    private IamObject buildGroupsObject(List<GroupVO> groups) {
        IamObject groupsObject = new IamObject();
        groupsObject.setDisplayString("Groups");
        groupsObject.setIamObjectID(HS1PermissionObjectType.GROUP.getId());

        List<IamObject> groupObjects = new ArrayList<>(groups.size());
        groups.forEach((group) -> {
            IamObject groupObject = new IamObject();
            groupObject.setDisplayString(group.getName());
            groupObject.setIamObjectID(String.valueOf(group.getId()));
            groupObjects.add(groupObject);
        });

        groupsObject.setIamObjects(groupObjects);

        return groupsObject;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //                         START OF HS1 CONNECTION METHODS                          //
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void addConnectionHandler(HS1ConnectionHandler handler) {
        connectionListener.addHandler(handler);
    }

    /**
     * Request the SAML IDP metadata from GA.
     *
     * @return A string representation of the SAML IDP metadata.
     */
    @Override
    public String requestIDPMetadata() throws ServiceException {
        // make a request to the connected app for the metadata
        ResponseFuture metadataResponse = this.hs1Client.sendRequestToConnectedApp("6f0714bc-1016-5ceb-8df5-c7f47be9b2e8",
                "/saml/metadata",
                bundle.getId(),
                String.class);
        try {
            return (String) metadataResponse.get((long) DEFAULT_TIMEOUT, DEFAULT_TIMEOUT_UNIT);
        } catch (MessageException | TimeoutException | InterruptedException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //                             START OF KEY/CERT METHODS                            //
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the private key from the bundle
     *
     * @return The private key from the bundle.
     * @throws ServiceException
     */
    private PrivateKey getPrivateKey() throws ServiceException {
        try {
            return KeyUtils.getPrivateKey(bundle);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Get the X509 Certificate from the bundle
     *
     * @return The X509 certificate from the bundle.
     * @throws ServiceException
     */
    private X509Certificate getCertificate() throws ServiceException {
        try {
            return KeyUtils.getCertificate(bundle);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Gets a key store with all trusted certificates in it.
     *
     * @return JKS keystore containing the HS1 trusted certificate
     * @throws ServiceException If an error occurs while generating the truststore.
     */
    private KeyStore getTruststore() throws ServiceException {
        try {
            X509Certificate certificate = KeyUtils.getTrustedCertificate(bundle);
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // Loading with a null stream creates a new empty store.
            keyStore.load(null, "goanywhere".toCharArray());

            keyStore.setCertificateEntry("HelpSystems One", certificate);
            return keyStore;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Gets the permissions of the HS1User from a SAML assertion
     *
     * @return The permissions of the HS1User from the assertion, or null if the assertion has no HS1 user
     * @throws ServiceException
     */
    @Override
    public Map<HS1PermissionObjectType, Set<Integer>> getHS1Roles(Assertion assertion) throws ServiceException {
        // Only the first value of the first attribute named hs1User, compared ignoring case, is
        // used; it is Base64 text holding the user as JSON. The method returns null when no such
        // attribute has a value.
        for (AttributeStatement statement : assertion.getAttributeStatements()) {
            for (Attribute attribute : statement.getAttributes()) {
                if ("hs1User".equalsIgnoreCase(attribute.getName())) {
                    for (XMLObject attributeValue : attribute.getAttributeValues()) {
                        Element value = attributeValue.getDOM();
                        byte[] json = Base64.decode(value.getTextContent());
                        // Decodes the bytes with the platform default charset.
                        HS1User user = JsonUtils.fromJson(new String(json), HS1User.class);
                        return getHS1Permissions(user);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Determines if the user is able to log into this HelpSystems One application.
     *
     * @param username The username to check
     * @param password The password of the user
     * @return The permissions this user has been granted.
     * @throws ServiceException if an error occurs while authenticate the user
     */
    @Override
    public Map<HS1PermissionObjectType, Set<Integer>> authenticate(String username, String password) throws ServiceException {
        ResponseFuture authenticateResponse = this.hs1Client.authenticate(username, password);
        try {
            IAMAuthorizationResponse response = (IAMAuthorizationResponse) authenticateResponse.get((long) DEFAULT_TIMEOUT, DEFAULT_TIMEOUT_UNIT);
            // A failed login throws AuthenticationException; transport errors and timeouts become
            // ServiceException.
            if (response.isSuccessful()) {
                return getHS1Permissions(response.getUser());
            } else throw new AuthenticationException("HelpSystems One authentication failed.");
        } catch (MessageException | TimeoutException | InterruptedException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Admins get every ID listed in the current permission scheme; others get only the objects on
     * their own permission list, and a null list yields an empty map. IDs are parsed with
     * Integer.parseInt, so a non-numeric ID throws NumberFormatException.
     */
    private Map<HS1PermissionObjectType, Set<Integer>> getHS1Permissions(HS1User user) throws ServiceException {
        Map<HS1PermissionObjectType, Set<Integer>> permissions = new HashMap<>();

        // if the user isn't authorized, throw an error
        if (!(AuthorizationAPI.hasApplicationAccess(user, this.bundle.getId(), this.appInfo.getName()))) {
            throw new AuthorizationException("User is not authorized to GoAnywhere.");
        }

        // if the user is an administrator, return all permissions, otherwise only return the permissions this user has
        if (AuthorizationAPI.isAdmin(user)) {
            // loop through all the permission schemes
            for (PermissionScheme scheme : this.appInfo.getPermissionSchemes()) {
                // loop through all the root-level iam objects
                for (IamObject iamObject : scheme.getProductPermissions().getIamObjects()) {
                    HS1PermissionObjectType permissionType = HS1PermissionObjectType.parse(iamObject.getIamObjectID());
                    List<IamObject> objects = iamObject.getIamObjects();
                    // create a set to store the IDs of the iam objects
                    Set<Integer> iamObjectIds = new HashSet<>(objects.size());
                    // add all the IDs to the set
                    objects.forEach((object) -> iamObjectIds.add(Integer.parseInt(object.getIamObjectID())));
                    permissions.put(permissionType, iamObjectIds);
                }
            }
        } else {
            // get the list of permission objects assigned to the user
            List<IAMPermissionObject> userPermissions = user.getPermissions();

            // if the list is not null, then process the permissions granted
            if (userPermissions != null) {
                for (IAMPermissionObject permission : userPermissions) {
                    HS1PermissionObjectType permissionType = HS1PermissionObjectType.parse(permission.getIamObjectID());
                    List<IAMPermissionObject> objects = permission.getObjects();
                    Set<Integer> iamObjectIds = new HashSet<>(objects.size());
                    objects.forEach((object) -> iamObjectIds.add(Integer.parseInt(object.getIamObjectID())));
                    permissions.put(permissionType, iamObjectIds);
                }
            }
        }

        return permissions;
    }

    /**
     * Gets the HS1 client being used by the service
     *
     * @return the HS1 client
     */
    HS1ClientInterface getHS1Client() {
        return hs1Client;
    }
}
