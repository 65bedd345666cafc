/*
 * Runs the embedded Catalina HTTPS server as a singleton service and tracks its HTTP sessions.
 * startService and stopService each run doStartup or doStop on a named daemon thread, wait for it,
 * then rethrow any exception the runner captured. Startup checks the license, parses https.xml,
 * and builds a StandardService with one engine, one host, optional Web Client, AS2 and AS4
 * contexts, and one connector per Connector element. It marks the service STARTED only when the
 * container and at least one connector report STARTED. Each session entry must be added through
 * addSession before the updateSession and event methods can find it by id.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.dpa.services.events.MFAInitiatedSuccessfulEvent;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.FIPSUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.license.gen2.LicenseException;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.core.StandardService;
import org.apache.catalina.startup.ContextConfig;
import org.apache.tomcat.util.IntrospectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manages runtime state of embedded webserver.
 */
public class GHTTPSService extends AbstractService {
    private static final Logger LOGGER = LoggerFactory.getLogger(GHTTPSService.class);
    /**
     * The Catalina service built by createService on each start. It is null until the first start,
     * and doStop stops it and removes it from the shared server.
     */
    private StandardService service;
    /**
     * Keyed by HTTP session id. addSession fills it and removeSession empties it, and doStop does
     * not clear it. A ConcurrentHashMap lets those calls run alongside the snapshot copy in
     * getServiceSessions without extra locking.
     */
    private Map<String, GHTTPSActiveSession> activeSessions;
    /**
     * Redirect targets keyed by connector port. This stays null until a connector with
     * gaRedirect="true" is built, and doStop resets it to null.
     */
    private Map<Integer, RedirectInfo> redirectSettings;
    /**
     * Set by createConnector when any connector enables gaRedirect, and reset only in doStop.
     */
    private boolean redirectEnabled;

    /**
     * Creates the stopped service instance.
     */
    private GHTTPSService() {
        this.service = null;
        this.status = ServiceStatus.STOPPED;
        this.activeSessions = new ConcurrentHashMap<String, GHTTPSActiveSession>();
        this.redirectSettings = null;
        this.redirectEnabled = false;
    }

    /**
     * Utility class that holds singleton instance of the GHTTPSService.
     */
    private static class GHTTPSServiceHolder {
        /**
         * Instantiate the actual GHTTPSService singleton instance.
         */
        public static final GHTTPSService INSTANCE = new GHTTPSService();
    }

    /**
     * Return the singleton GHTTPSService instance
     *
     * @return The singleton GHTTPSService instance
     */
    public static synchronized GHTTPSService getInstance() {
        // The holder class is initialized, and the instance created, on the first call. JVM class
        // initialization guarantees that only one instance is ever built.
        return GHTTPSServiceHolder.INSTANCE;
    }

    public String getTrackingId(String pSessionId) {
        GHTTPSActiveSession activeSession = this.activeSessions.get(pSessionId);
        if ( activeSession != null ) {
            return activeSession.getTrackingId();
        }
        // An unknown session id yields an empty string rather than null, so callers can use the
        // result directly.
        return "";
    }

    @Override
    public String getGatewayLoadBalancerRule() {
        return "https";
    }

    @Override
    public int getServiceCode() {
        // The same code is stamped onto every session created by addSession.
        return 1;
    }

    @Override
    public String getLabel() {
        return "HTTPS";
    }

    @Override
    public boolean isAutoStartup() {
        // Read from the current settings on every call, so a settings change affects the next
        // check without a restart.
        return GHTTPSSettings.getCurrentSettings().getAutoStartup();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<GHTTPSActiveSession> getServiceSessions() {
        // While the service is not STARTED this reports no sessions, even though activeSessions
        // may still hold entries left over from before a stop.
        if(status != ServiceStatus.STARTED) return Collections.EMPTY_LIST;

        // Copies the values into a new list so callers iterate a snapshot that later adds or
        // removes cannot change.
        List<GHTTPSActiveSession> v = new ArrayList<>(activeSessions.size());
        v.addAll(activeSessions.values());
        return v;
    }

    @Override
    public boolean translateRemoteAddress() {
        return false;
    }

    public Map<Integer, RedirectInfo> getRedirectSettings(){
        // Returns the field itself, not a copy. It is null when no connector enabled gaRedirect
        // since the last stop, so callers must handle null.
        return this.redirectSettings;
    }

    public boolean isRedirectEnabled(){
        return this.redirectEnabled;
    }

    /**
     * Parses https.xml File
     * 1. Initializes the GHTTPSListenerInfoCache
     * 2. Creates StandardService
     * 3. Configures StandardService.
     * 4. Starts HTTPS service.
     */
    @Override
    protected synchronized List<ListenerInfo> startService() throws ServiceException, LicenseException {
        // The runner stores any ServiceException or LicenseException thrown by doStartup, because
        // an exception thrown inside the thread would not otherwise reach this caller.
        GHTTPSServiceRunner runner = new GHTTPSServiceRunner(this::doStartup);

        Thread t = new Thread(runner);
        t.setName("GHTTPSService-start");
        t.setDaemon(true);
        t.start();

        try {
            // Blocks until startup finishes, so the method behaves synchronously. If the caller is
            // interrupted, the wait ends with a ServiceException while the startup thread keeps
            // running.
            t.join();
        } catch(InterruptedException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }

        // The license failure is checked first, so a licensing problem surfaces as a
        // LicenseException rather than being reported as a ServiceException.
        if(runner.getLicenseException() != null) throw runner.getLicenseException();

        if(runner.getServiceException() != null) throw runner.getServiceException();

        // Only connectors that reached STARTED have added their info to the cache, via the
        // listener set in createConnector, so failed listeners are absent from this list.
        return GHTTPSListenerInfoCache.getInstance().getActiveListeners();
    }

    /**
     * Startup logic to be executed
     *
     * @throws ServiceException
     * @throws LicenseException
     */
    private void doStartup() throws ServiceException, LicenseException{
        // Not licensed for HTTPS, BUT may have other licenses with product
        // features that rely on HTTPS; therefore, this is fatal.
        if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.HTTPS_SERVER)) {
            // The license check happens before the try block, so startLoading has not been called
            // and finishedLoading will not run on this path.
            status = ServiceStatus.STOPPED;
            // The message names the features that depend on HTTPS. AS2 and AS4 are appended only
            // when enabled; with only AS2 enabled, the message lists four features.
            String sFeatures = com.evtenia.license.gen2.FeatureType.GODRIVE.getName() + ", " + com.evtenia.license.gen2.FeatureType.SECURE_FOLDERS.getName()
                    + ", " + com.evtenia.license.gen2.FeatureType.SECURE_MAIL.getName();

            if(GHTTPSSettings.getCurrentSettings().isAs2Enabled()) sFeatures += (", " + com.evtenia.license.gen2.FeatureType.AS2_RECEIVE.getName());

            if(GHTTPSSettings.getCurrentSettings().isAs4Enabled()) sFeatures += (", " + com.evtenia.license.gen2.FeatureType.AS4_PARTNER.getName());

            throw new LicenseException(CommonMessages.getUnlicensedFeatureErrorString(sFeatures));
        }

        try {
            // Paired with finishedLoading in the finally block, so the cache leaves its loading
            // state on success and on every failure after this point.
            GHTTPSListenerInfoCache.getInstance().startLoading();

            File configFile = GAFileUtilities.resolveConfigFile(
                    "config" + File.separator + "https.xml");

            // 1. config File..
            LOGGER.info("Loading HTTPS Server configuration from " + configFile);
            // A missing or malformed file throws here. The catch-all below converts that into a
            // ServiceException and sets the status to STOPPED.
            Document doc = parseXML(configFile);

            // 2. Create Service
            Element serviceElm = (Element) doc.getDocumentElement().getElementsByTagName("Service").item(0);
            service = createService(serviceElm);
            LOGGER.info("HTTPS server configuration was loaded successfully");

            // Starting the service starts the engine and connectors. Each connector's lifecycle
            // listener adds its listener info to the cache during this call.
            service.start();

            // If the container is down or no connector started, the partly started service is
            // stopped before the failure is reported.
            if(isServiceStarted()) {
                status = ServiceStatus.STARTED;
                startTime = System.currentTimeMillis();
            } else {
                service.stop();
                throw new ServiceException("Failed to start one or more HTTPS Service listeners. See log for more details.");
            }

        } catch(ServiceException serex) {
            status = ServiceStatus.STOPPED;
            throw serex;

        } catch (Throwable ex) {
            status = ServiceStatus.STOPPED;
            throw new ServiceException(ex.getMessage(), ex);

        } finally {
            GHTTPSListenerInfoCache.getInstance().finishedLoading();
        }
    }

    /**
     * Checks to make sure that Container AND Connector are running.
     *
     * @return boolean true if both Container AND Connector are started.
     */
    private boolean isServiceStarted() {
        // Connectors are checked only when the container itself is STARTED.
        boolean isServiceContainerStarted = (service.getState() == LifecycleState.STARTED);
        boolean isConnectorStarted = false;
        if(isServiceContainerStarted) {
            Connector [] connectors = service.findConnectors();
            if(connectors != null) {
                // One started connector is enough: with three connectors and only the second
                // STARTED, the flag ends true.
                for(Connector cnnctr : connectors) {
                    if(cnnctr.getState() == LifecycleState.STARTED) {
                        isConnectorStarted = true;
                    }
                }
            }
        }
        return (isServiceContainerStarted && isConnectorStarted);
    }

    @Override
    protected synchronized void stopService() throws ServiceException {
        // Uses the same thread-and-wait pattern as startService. doStop only declares
        // ServiceException, so no license check follows.
        GHTTPSServiceRunner runner = new GHTTPSServiceRunner(this::doStop);

        Thread t = new Thread(runner);
        t.setName("GHTTPSService-stop");
        t.setDaemon(true);
        t.start();

        try {
            t.join();
        } catch(InterruptedException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }

        if(runner.getServiceException() != null) throw runner.getServiceException();
    }

    /**
     * Shutdown logic to be executed.
     *
     * @throws ServiceException
     */
    private void doStop() throws ServiceException {
        // Redirect state is reset first, so it is cleared even if stopping the service then fails.
        redirectSettings = null;
        redirectEnabled = false;
        try {
            // Listener info is removed before the connectors stop, so the cache stops advertising
            // listeners that are shutting down.
            GHTTPSListenerInfoCache.getInstance().clearListenerInfo();
            service.stop();
            // Detaches the service from the shared server object it was attached to in
            // createService.
            ServerFactory.getServer().removeService(service);
            status = ServiceStatus.STOPPED;
            startTime = 0L;
        } catch(LifecycleException ex) {
            status = ServiceStatus.STARTED;
            throw new ServiceException(ex);
        }
    }

    /**
     * Parses the specified xml File
     *
     * @param srcXML The XML file to be parsed
     * @throws javax.xml.parsers.ParserConfigurationException
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     *
     * @return the parsed xml document
     */
    private Document parseXML(File srcXML)
            throws ParserConfigurationException, SAXException, IOException {
        return XMLUtilities.parse(srcXML);
    }

    /**
     * Creates the StandardService configuration using parameters from the
     * https.xml file.
     *
     * @param serviceElm The service element
     * @return the created Service
     * @throws java.lang.Exception
     */
    private StandardService createService(Element serviceElm) throws Exception {
        StandardService ss = new StandardService();

        // Service name?
        String s = serviceElm.getAttribute("name");

        // DOM getAttribute returns an empty string for a missing attribute, so an absent name
        // leaves the Catalina default in place.
        if(!StringUtilities.isEmpty(s)) ss.setName(s);

        ss.setServer(ServerFactory.getServer());

        // Engine
        Element rel = (Element) serviceElm.getElementsByTagName("Engine").item(0);
        StandardEngine se = createEngine(rel);
        ss.setContainer(se);

        // Connectors
        NodeList connectors = serviceElm.getElementsByTagName("Connector");

        // getElementsByTagName matches Connector elements at any depth below the Service, in
        // document order. They are copied into an array for createConnectors.
        Element[] res = new Element[connectors.getLength()];

        for(int i = 0; i < connectors.getLength(); i++) res[i] = (Element) connectors.item(i);

        List<Connector> cnnctrs = createConnectors(res);

        if(cnnctrs != null) {
            for(Connector cnnctr : cnnctrs) ss.addConnector(cnnctr);
        }

        return ss;
    }

    /**
     * Creates the Standard Engine and HTTPS Context
     *
     * @param se The engine element
     * @return the created engine
     */
    private StandardEngine createEngine(Element se) {
        // The engine gets two valves and one host, then up to three contexts depending on settings
        // and licenses.
        StandardEngine sengine = new StandardEngine();

        // Catalina runs valves in the order they are added, so GHTTPSIpFilter runs after the
        // remote IP valve for every request.
        addRemoteIPValve(sengine);
        sengine.addValve(new GHTTPSIpFilter());

        String name = se.getAttribute("name");

        if(!StringUtilities.isEmpty(name)) sengine.setName(name);

        String defaultHost = se.getAttribute("defaultHost");

        if(!StringUtilities.isEmpty(defaultHost)) sengine.setDefaultHost(defaultHost);

        // Only the first Host element is used, and every context created below is added to this
        // host.
        Element rel = (Element) se.getElementsByTagName("Host").item(0);
        StandardHost host = createHost(rel);

        // The error report valve is set by class name, so the named class must be loadable when
        // the host starts.
        host.setErrorReportValveClass("com.evtenia.dpa.j2ee.CustomErrorReportValve");

        sengine.addChild(host);

        // Context
        GHTTPSSettings globalSettings = GHTTPSSettings.getCurrentSettings();

        // Web Client
        if(globalSettings.isClientEnabled()) {
            if(ProductLicenseAPI.isFeatureLicensed(ProductFeature.WEB_CLIENT)) {
                host.addChild(createHttpsContext());

                LOGGER.info(ServiceMessages.getContextEnabledMessage("Web Client"));

            } else {
                // Not licensed for the Web Client; log the error and skip the context.
                String s = com.evtenia.license.gen2.FeatureType.GODRIVE.getName() + " or "
                        + com.evtenia.license.gen2.FeatureType.SECURE_FOLDERS.getName() + " or "
                        + com.evtenia.license.gen2.FeatureType.SECURE_MAIL.getName();

                LOGGER.error(CommonMessages.getUnlicensedFeatureErrorString(s));
            }

        } else {
            LOGGER.warn(ServiceMessages.getContextDisabledMessage("Web Client"));
        }

        // AS2
        if(globalSettings.isAs2Enabled()) {
            if(ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS2_SERVER)) {
                host.addChild(createAs2Context());

                LOGGER.info(ServiceMessages.getContextEnabledMessage("AS2"));
            } else {
                // Not licensed for AS2; log the error and skip the context.
                LOGGER.error(CommonMessages.getUnlicensedFeatureErrorString(com.evtenia.license.gen2.FeatureType.AS2_RECEIVE.getName()));
            }

        } else {
            LOGGER.warn(ServiceMessages.getContextDisabledMessage("AS2"));
        }

        // AS4
        if(globalSettings.isAs4Enabled()) {
            if(ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS4)) {
                host.addChild(createAs4Context());

                LOGGER.info(ServiceMessages.getContextEnabledMessage("AS4"));

            } else {
                // Not licensed for AS4; log the error and skip the context.
                LOGGER.error(CommonMessages.getUnlicensedFeatureErrorString(com.evtenia.license.gen2.FeatureType.AS4_PARTNER.getName()));
            }

        } else {
            LOGGER.warn(ServiceMessages.getContextDisabledMessage("AS4"));
        }

        return sengine;
    }

    /**
     * Creates the Main HTTPS context
     *
     * @return the created https context
     */
    private StandardContext createHttpsContext() {
        // An empty path makes this the root context of the host, served from the ghttpsroot
        // directory.
        return createContext("", "ghttpsroot");
    }

    /**
     * Creates the AS2 Context
     *
     * @return the created as2 context
     */
    private StandardContext createAs2Context(){
        // Mounted at /as2 alongside the root context.
        return createContext("/as2", "as2root");
    }

    /**
     * Creates the AS4 Context
     *
     * @return the created as4 context
     */
    private StandardContext createAs4Context(){
        // Mounted at /as4 alongside the root context.
        return createContext("/as4", "as4root");
    }

    /**
     * Creates a context with the given path (level within URI)
     *
     * @param path the context path
     * @param sbase The base directory relative to the web home
     * @return The created context
     */
    private StandardContext createContext(String path, String sbase) {
        StandardContext c = new StandardContext();
        c.setPath(path);

        // All three callers pass a non-empty base, so the document base is always set through this
        // branch in the shown code.
        if(!StringUtilities.isEmpty(sbase)) {
            File f = GAFileUtilities.resolveFile(sbase);
            c.setDocBase(f.getPath());
        }

        // With reloading off, the context does not watch its classes for changes at runtime.
        c.setReloadable(false);
        // ContextConfig is the Catalina listener that reads the web application descriptors and
        // configures the context when it starts. Without it the context would have no servlets
        // configured.
        c.addLifecycleListener(new ContextConfig());

        return c;
    }

    /**
     * Creates the Standard Host
     *
     * @param node the host tag
     * @return the created host
     */
    private StandardHost createHost(Element node) {
        // Only the name attribute is applied. Any other Host attributes in https.xml are ignored.
        StandardHost host = new StandardHost();
        String s = node.getAttribute("name");

        if(!StringUtilities.isEmpty(s)) host.setName(s);

        return host;
    }

    /**
     * Creates a set of Connectors using the specified element set.
     *
     * @param connectors The array of connector elements
     * @return the list of created connectors
     * @throws java.lang.Exception
     */
    private List<Connector> createConnectors(Element[] connectors)
            throws Exception {
        List<Connector> connectorsPool = new ArrayList<Connector>(connectors.length);

        // Runs once before any connector is built. The temporary key and trust store names made in
        // createConnector start with this same prefix.
        deleteTempFiles("mft_https");

        // The index is pre-incremented, so numbering starts at 1: the second connector gets 2 and
        // its temporary keystore is named with the prefix mft_https_ks_2.
        int i=0;
        for(Element element : connectors) {
            connectorsPool.add(createConnector(element, ++i));
        }

        return connectorsPool;
    }

    /**
     * Creates a <code>Connector</code>
     *
     * @param node The connector element
     * @param i the index of the connector
     * @return the created connector
     * @throws java.lang.Exception
     */
    private Connector createConnector(Element node, int i) throws Exception {

        // This object is filled in as attributes are read, then registered in the cache only after
        // the connector starts.
        final GHTTPSListenerInfo listenerInfo = new GHTTPSListenerInfo();

        String name = node.getAttribute("name");
        listenerInfo.setName(name);

        // An empty protocol attribute leaves strProtocol null, so the Connector is built with
        // Catalina's default protocol.
        String protocol = node.getAttribute("protocol");
        String strProtocol = null;

        if(!StringUtilities.isEmpty(protocol)) {
            strProtocol = protocol;
        }

        Connector cnnctr = null;

        try {
            cnnctr = new Connector();
            if(strProtocol != null) {
                cnnctr = new Connector(strProtocol);
            } else {
                cnnctr = new Connector();
            }

            // With bindOnInit false, Catalina binds the listening socket when the connector starts
            // rather than when it is initialized.
            cnnctr.setProperty("bindOnInit", "false");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }

        // Each attribute below is applied only when it is non-empty. Because missing attributes
        // read as empty strings, an absent attribute leaves the Catalina default.
        String scheme = node.getAttribute("scheme");

        if(!StringUtilities.isEmpty(scheme)) cnnctr.setScheme(scheme);

        String secure = node.getAttribute("secure");

        // Boolean.parseBoolean yields true only for "true", ignoring case. Any other text, such as
        // "yes", gives false.
        if(!StringUtilities.isEmpty(secure)) cnnctr.setSecure(Boolean.parseBoolean(secure));

        String port = node.getAttribute("port");

        if(!StringUtilities.isEmpty(port)) {
            // A non-numeric port throws NumberFormatException. That exception reaches the
            // catch-all in doStartup, which aborts the whole start.
            int iport = Integer.parseInt(port);
            cnnctr.setPort(iport);

            listenerInfo.setPort(iport);
        }

        String addr = node.getAttribute("address");

        if(!StringUtilities.isEmpty(addr)) {
            // IntrospectionUtils sets the value reflectively, through a matching setter or the
            // connector's generic property mechanism, passing the string unchanged.
            IntrospectionUtils.setProperty(cnnctr, "address", addr);

            listenerInfo.setAddress(addr);
        }

        String enable = node.getAttribute("enableLookups");

        if(!StringUtilities.isEmpty(enable))
            cnnctr.setEnableLookups(Boolean.parseBoolean(enable));

        String disableUploadTimeout = node.getAttribute("disableUploadTimeout");
        if ( !StringUtilities.isEmpty(disableUploadTimeout)) {
            IntrospectionUtils.setProperty(cnnctr, "disableUploadTimeout",
                    disableUploadTimeout);
        }

        String compression = node.getAttribute("compression");

        if(!StringUtilities.isEmpty(compression))
            IntrospectionUtils.setProperty(cnnctr, "compression", compression);

        String noCompressionUserAgents = node.getAttribute("noCompressionUserAgents");

        if ( !StringUtilities.isEmpty(noCompressionUserAgents)) {
            IntrospectionUtils.setProperty(cnnctr, "noCompressionUserAgents", noCompressionUserAgents);

        }

        String connectionTimeout = node.getAttribute("connectionTimeout");
        if(!StringUtilities.isEmpty(connectionTimeout))
            IntrospectionUtils.setProperty(cnnctr, "connectionTimeout", connectionTimeout);

        String maxThreads = node.getAttribute("maxThreads");
        if(!StringUtilities.isEmpty(maxThreads))
            IntrospectionUtils.setProperty(cnnctr, "maxThreads", maxThreads);

        String minSpareThreads = node.getAttribute("minSpareThreads");
        if(!StringUtilities.isEmpty(minSpareThreads))
            IntrospectionUtils.setProperty(cnnctr, "minSpareThreads", minSpareThreads);

        // SSL. Support for encrypted keystore passwords
        boolean sslEnabled = false;
        // sslEnabled is kept locally so the keystore is validated only for connectors that
        // actually enable SSL.
        String s1 = node.getAttribute("SSLEnabled");

        if(!StringUtilities.isEmpty(s1)) {
            IntrospectionUtils.setProperty(cnnctr, "SSLEnabled", s1);
            sslEnabled = Boolean.parseBoolean(s1);
        }

        String s2 = node.getAttribute("sslProtocol");

        if(!StringUtilities.isEmpty(s2))
            IntrospectionUtils.setProperty(cnnctr, "sslProtocol", s2);

        String s2a = node.getAttribute("sslEnabledProtocols");

        if(!StringUtilities.isEmpty(s2a))
            IntrospectionUtils.setProperty(cnnctr, "sslEnabledProtocols", s2a);

        String s3 = node.getAttribute("algorithm");

        if(!StringUtilities.isEmpty(s3)) {
            IntrospectionUtils.setProperty(cnnctr, "algorithm", s3);
        }

        String s3a = node.getAttribute("truststoreAlgorithm");

        if(!StringUtilities.isEmpty(s3a)) {
            IntrospectionUtils.setProperty(cnnctr, "truststoreAlgorithm", s3a);
        }

        String s4 = node.getAttribute("clientAuth");

        if(!StringUtilities.isEmpty(s4))
            IntrospectionUtils.setProperty(cnnctr, "clientAuth", s4);

        String s5 = node.getAttribute("server");

        if(!StringUtilities.isEmpty(s5))
            IntrospectionUtils.setProperty(cnnctr, "server", s5);

        String s6 = node.getAttribute("ciphers");

        if(!StringUtilities.isEmpty(s6)) {
            // The configured list is split at commas, passed through
            // CipherUtilities.scrubForSupportedCiphers, and joined back into CSV. On an IBM JVM
            // the list is then passed through addTLSCiphersForSSLCiphers before being set.
            String supportedCipherSuites = CollectionsUtilities.listToCSV(
                    CipherUtilities.scrubForSupportedCiphers(s6.split(",")));

            if(SystemInfo.isIBMJVM())
                supportedCipherSuites = CipherUtilities.addTLSCiphersForSSLCiphers(
                        supportedCipherSuites);

            IntrospectionUtils.setProperty(cnnctr, "ciphers", supportedCipherSuites);

        } else if(!Boolean.parseBoolean(System.getProperty("com.evtenia.security.disableJvmCiphers"))) {
            // No ciphers configured; fall back to the default cipher list.
            String supportedCipherSuites = CipherUtilities.getDefaultCiphers(",");

            if(SystemInfo.isIBMJVM())
                supportedCipherSuites = CipherUtilities.addTLSCiphersForSSLCiphers(
                        supportedCipherSuites);

            IntrospectionUtils.setProperty(cnnctr, "ciphers", supportedCipherSuites);

        }

        // With no keyLocation attribute the keystore comes from a file. Only FILE and KEY_VAULT
        // configure a keystore below, and any other parsed location sets none.
        String keyLocationName = node.getAttribute("keyLocation");
        KeyLocation keyLocation = KeyLocation.FILE;

        if(!StringUtilities.isEmpty(keyLocationName)) {
            keyLocation = KeyLocation.parseByName(keyLocationName);
        }

        KeyStoreInfo keyStoreInfo;
        // keyStoreInfo mirrors the keystore file, password, type and provider set on the
        // connector, so FIPS validation checks the same values.
        if(keyLocation == KeyLocation.FILE) {
            keyStoreInfo = new KeyStoreInfo();

            s6 = node.getAttribute("keystoreFile");
            if(!StringUtilities.isEmpty(s6)) {
                File f = GAFileUtilities.resolveFile(s6);
                IntrospectionUtils.setProperty(cnnctr, "keystoreFile", f.getPath());

                keyStoreInfo.setLocation(f);
            }

            // s6 is reused from here on for each successive attribute value.
            s6 = node.getAttribute("keystorePass");
            String keyPassEncrypted = node.getAttribute("isKeystorePassEncrypted");
            boolean isKeystorePasswordEncrypted = false;

            // The encryption flag is also passed to the connector as a property, while the
            // password set below is already in plain form.
            if(!StringUtilities.isEmpty(keyPassEncrypted)) {
                isKeystorePasswordEncrypted = StringUtilities.parseBoolean(keyPassEncrypted);
                IntrospectionUtils.setProperty(cnnctr, "isKeystorePassEncrypted", keyPassEncrypted);
            }

            // The password is decrypted only when isKeystorePassEncrypted parses as true.
            // Otherwise the attribute text is used as the password.
            if(!StringUtilities.isEmpty(s6)) {
                if(isKeystorePasswordEncrypted) {
                    s6 = decrypt(s6);
                }

                IntrospectionUtils.setProperty(cnnctr, "keystorePass", s6);
                keyStoreInfo.setPassword(s6);
            }

            String keystoreType = node.getAttribute("keystoreType");
            if (!StringUtilities.isEmpty(keystoreType)) {
                IntrospectionUtils.setProperty(cnnctr, "keystoreType", keystoreType);
                keyStoreInfo.setType(KeyStoreType.parse(keystoreType));
            }

            String keystoreProvider = node.getAttribute("keystoreProvider");
            if (!StringUtilities.isEmpty(keystoreProvider)) {
                IntrospectionUtils.setProperty(cnnctr, "keystoreProvider", keystoreProvider);
                keyStoreInfo.setProvider(keystoreProvider);
            }

            // Validation runs only after location, password, type and provider have all been
            // collected, and only when SSLEnabled was "true".
            if(sslEnabled) {
                FIPSUtilities.validateKeyStore(keyStoreInfo);
            }

            s6 = node.getAttribute("keyAlias");
            if(!StringUtilities.isEmpty(s6)) {
                IntrospectionUtils.setProperty(cnnctr, "keyAlias", s6);
            }

            // Trust store settings follow the same pattern as the keystore, but they are not added
            // to keyStoreInfo and are not FIPS-validated.
            s6 = node.getAttribute("truststoreFile");
            if(!StringUtilities.isEmpty(s6)) {
                IntrospectionUtils.setProperty(cnnctr, "truststoreFile", GAFileUtilities.resolveFile(s6).getPath());
            }

            s6 = node.getAttribute("truststorePass");
            String trustPassEncrypted = node.getAttribute("isTruststorePassEncrypted");
            boolean isTruststorePasswordEncrypted = false;

            if(!StringUtilities.isEmpty(trustPassEncrypted)) {
                isTruststorePasswordEncrypted = StringUtilities.parseBoolean(trustPassEncrypted);
                IntrospectionUtils.setProperty(cnnctr, "isTruststorePassEncrypted", trustPassEncrypted);
            }

            if(!StringUtilities.isEmpty(s6)) {
                if(isTruststorePasswordEncrypted) {
                    s6 = decrypt(s6);
                }

                IntrospectionUtils.setProperty(cnnctr, "truststorePass", s6);
            }

            String truststoreType = node.getAttribute("truststoreType");
            if(!StringUtilities.isEmpty(truststoreType)) {
                IntrospectionUtils.setProperty(cnnctr, "truststoreType", truststoreType);
            }

            String truststoreProvider = node.getAttribute("truststoreProvider");
            if(!StringUtilities.isEmpty(truststoreProvider)) {
                IntrospectionUtils.setProperty(cnnctr, "truststoreProvider", truststoreProvider);
            }

        }

        // The private key comes from the key management store by keyName, instead of from a
        // keystore file.
        if(keyLocation == KeyLocation.KEY_VAULT) {
            String certKeyName = node.getAttribute("keyName");
            CertificateKeyVO privateCertKey = getKMSPrivateKey(certKeyName);
            String password = privateCertKey.getPassword();
            // When the stored key has no saved password, the connector must supply an encrypted
            // keyNamePassword. Without one, startup fails with KMSKeyPasswordRequiredException.
            if(!privateCertKey.isPasswordStored()) {
                String kmsPasswordValue = node.getAttribute("keyNamePassword");
                if(StringUtilities.isEmpty(kmsPasswordValue))
                    throw new KMSKeyPasswordRequiredException(MessageFormat.format(
                            ServiceConfigMessages.getSystemString("log.error.keyPasswordRequired"), certKeyName));
                password = decrypt(kmsPasswordValue);
            }

            // The password is checked against the key before any temporary store is written, so a
            // wrong password fails startup with KMSInvalidPasswordException.
            if(!CertificateKeyAPI.isPasswordValid(privateCertKey.getId(), password)) {
                throw new KMSInvalidPasswordException(MessageFormat.format(
                        ServiceConfigMessages.getSystemString("log.error.keyPasswordInvalid"), certKeyName));
            }

            // Each connector gets its own temporary keystore, named by its index.
            File localKS = createTempKMSKeyStore(
                    "mft_https_ks_" + i,
                    privateCertKey,
                    password);

            IntrospectionUtils.setProperty(cnnctr, "keystoreFile", localKS.getAbsolutePath());
            // The keystore type set here is JKS in RSA FIPS mode and BCFKS otherwise. The alias is
            // fixed to "key".
            if(SystemInfo.isRSAFipsMode()) {
                IntrospectionUtils.setProperty(cnnctr, "keystoreType", KeyStoreType.JKS.toString());
            } else {
                IntrospectionUtils.setProperty(cnnctr, "keystoreType", KeyStoreType.BCFKS.toString());
            }

            IntrospectionUtils.setProperty(cnnctr, "keyAlias", "key");
            IntrospectionUtils.setProperty(cnnctr, "keystorePass", password);

            // A new random password is generated per connector on each start. It is used both to
            // create the temporary trust store and as the connector's truststorePass.
            String randomPass = UUID.randomUUID().toString();
            File localTS = createTempKMSTrustStore("mft_https_ts_" + i, randomPass);

            IntrospectionUtils.setProperty(cnnctr, "truststoreFile", localTS.getAbsolutePath());
            IntrospectionUtils.setProperty(cnnctr, "truststorePass", randomPass);
            IntrospectionUtils.setProperty(cnnctr, "truststoreType", KeyStoreType.BCFKS.toString());
        }

        s6 = node.getAttribute("gaRedirect");
        // gaRedirect must parse as true. Once any connector sets redirectEnabled, it stays true
        // until doStop.
        if(!StringUtilities.isEmpty(s6) && Boolean.parseBoolean(s6)) {
            redirectEnabled = true;

            String host = node.getAttribute("gaRedirectHost");
            String port1 = node.getAttribute("gaRedirectPort");
            String scheme1 = node.getAttribute("gaRedirectScheme");

            if(this.redirectSettings == null) {
                this.redirectSettings = new HashMap<Integer, RedirectInfo>(1);
            }

            // Entries are keyed by the connector's port, so two redirecting connectors on port
            // 8443 leave only the later one's target.
            this.redirectSettings.put(cnnctr.getPort(), new RedirectInfo(host, port1, scheme1));
        }

        String proxyName = node.getAttribute("proxyName");
        if(!StringUtilities.isEmpty(proxyName))
            IntrospectionUtils.setProperty(cnnctr, "proxyName", proxyName);

        String proxyPort = node.getAttribute("proxyPort");
        if(!StringUtilities.isEmpty(proxyPort))
            IntrospectionUtils.setProperty(cnnctr, "proxyPort", proxyPort);

        // The brand is stored even when the attribute is missing, in which case it is an empty
        // string.
        listenerInfo.setBrandName(node.getAttribute("brand"));
        String forceIDPLogin = node.getAttribute("forceIDPLogin");
        if (!StringUtilities.isEmpty(forceIDPLogin)) {
            listenerInfo.setForceIDPLogin(Boolean.parseBoolean(forceIDPLogin));
        }

        String samlSSO = node.getAttribute("samlSSO");
        if (!StringUtilities.isEmpty(samlSSO)) {
            listenerInfo.setLoginMethodName(samlSSO);
        }

        // An unknown domain throws IllegalArgumentException naming the service, domain and
        // listener. doStartup wraps it, so one bad connector aborts the whole start.
        String domain = node.getAttribute("domain");
        if (!StringUtilities.isEmpty(domain)) {
            try {
                listenerInfo.setDomainId(DomainAPI.find(domain).getId());
            } catch (NoDataFoundException e) {
                throw new IllegalArgumentException(MessageFormat.format(
                        ServiceConfigMessages.getSystemString("error.restrictedDomainError"),
                        "HTTPS", domain, name));
            }
        }

        // Registering only on AFTER_START while the state is STARTED keeps connectors that fail to
        // bind out of the listener cache.
        cnnctr.addLifecycleListener(new LifecycleListener() {
            @Override
            public void lifecycleEvent(LifecycleEvent event) {
                Lifecycle lifecycle = event.getLifecycle();
                if ( Lifecycle.AFTER_START_EVENT.equals(event.getType()) &&
                        lifecycle.getState() == LifecycleState.STARTED ) {
                    // Only add the listener info after the connector lifecycle is STARTED
                    try {
                        GHTTPSListenerInfoCache.getInstance().addListenerInfo(listenerInfo);
                    } catch (UnknownHostException e) {
                        // A host-resolution failure is only logged. The connector keeps running
                        // but will not appear among the active listeners.
                        LOGGER.error(
                                "Failed to add listener info to the cache: " + e.getMessage(),
                                e);
                    }
                }
            }
        });
        return cnnctr;
    }

    /**
     * Registers an HttpSession as an active session.
     *
     * @param httpSession the http session
     */
    public void addSession(final HttpSession httpSession) {
        // Builds the tracking entry from the servlet session plus this node's name and cluster
        // address. A second call with the same id replaces the earlier entry.
        GHTTPSActiveSession newSession = new GHTTPSActiveSession();

        final String sessionID = httpSession.getId();
        newSession.setId(sessionID);

        newSession.setProtocol("https");

        newSession.setCreationTime(httpSession.getCreationTime());
        newSession.setWrappedSession(httpSession);
        newSession.setSystemName(SystemInfo.getName());
        newSession.setSystemAddress(ClusterManager.getInstance().getMyAddress());
        newSession.setServiceCode(getServiceCode());
        newSession.setLocalSystem(true);
        this.activeSessions.put(sessionID, newSession);
    }

    /**
     * Removes an HttpSession from the active sessions.
     *
     * @param httpSession The HTTP session to remove
     */
    public void removeSession(HttpSession httpSession) {
        this.activeSessions.remove(httpSession.getId());
    }

    /**
     * The session must already have been registered by addSession, because its entry is used
     * directly after the lookup.
     */
    public void updateSession(UserSession session) {
        GHTTPSActiveSession se = this.activeSessions.get(session.getId());
        se.setRemoteAddress(session.getRemoteAddress());
        se.setRemotePort(session.getRemotePort());
        se.setThroughGateway(session.isThroughGateway());
        se.setLocalAddress(session.getLocalAddress());
        se.setLocalPort(session.getLocalPort());
        se.setUser(session.getUserName());
        se.setDeviceId(session.getDeviceId());
        se.setTrackingId(session.getTrackingId());
    }

    /**
     * Requires an entry added by addSession for the event's session id. Address and user data are
     * copied before the base class handles the event.
     */
    @Override
    public void fireLoginSuccessfulEvent(LoginSuccessfulEvent event) {
        String sessionID = event.getSessionID();
        GHTTPSActiveSession gaas = this.activeSessions.get(sessionID);
        gaas.setRemoteAddress(event.getRemoteAddress());
        gaas.setRemotePort(event.getRemotePort());
        gaas.setThroughGateway(event.getSession().isThroughGateway());
        gaas.setLocalAddress(event.getLocalAddress());
        gaas.setLocalPort(event.getLocalPort());
        gaas.setUser(event.getUser().getName());

        super.fireLoginSuccessfulEvent(event);
    }

    /**
     * Same precondition as the login event. The user name is not set at this stage, only
     * connection details.
     */
    @Override
    public void fireMFAInitiatedSuccessfulEvent(MFAInitiatedSuccessfulEvent event) {
        String sessionID = event.getSessionID();
        GHTTPSActiveSession gaas = this.activeSessions.get(sessionID);
        gaas.setRemoteAddress(event.getRemoteAddress());
        gaas.setRemotePort(event.getRemotePort());
        gaas.setThroughGateway(event.getSession().isThroughGateway());
        gaas.setLocalAddress(event.getLocalAddress());
        gaas.setLocalPort(event.getLocalPort());

        super.fireMFAInitiatedSuccessfulEvent(event);
    }

    /**
     * Sessions of this service cannot be killed.
     * @param pSessionID the session id
     * @return false
     */
    @Override
    public boolean killSession(String pSessionID) {
        return false;
    }

    /**
     * Requires an existing entry for pSessionID, since the looked-up entry is used without a null
     * check.
     */
    public void updateSession(String pSessionID, String pAddress, int pPort,
            String pLocalAddress, int pLocalPort,
            boolean pThroughGateway) {
        GHTTPSActiveSession gaas = this.activeSessions.get(pSessionID);
        gaas.setRemoteAddress(pAddress);
        gaas.setRemotePort(pPort);
        gaas.setThroughGateway(pThroughGateway);
        gaas.setLocalAddress(pLocalAddress);
        gaas.setLocalPort(pLocalPort);
    }

    /**
     * Unlike the other overloads, an unknown session id is silently ignored here.
     */
    public void updateSession(String sessionId, String trackingId) {
        GHTTPSActiveSession session = this.activeSessions.get(sessionId);
        if ( session != null ) {
            session.setTrackingId(trackingId);
        }
    }

    private void addRemoteIPValve(StandardEngine sengine) {
        final GHTTPSRemoteIPValve rmtValve = new GHTTPSRemoteIPValve();
        // The proxy pattern comes from a system property. When the property is empty, the valve is
        // added without a pattern.
        String regexPattern = SystemProperty.WEBCLIENT_X_FORWARDED_FOR_PROXY_PATTERN.getValue();
        if (StringUtilities.isNotEmpty(regexPattern)) {
            try {
                Pattern proxyPattern = Pattern.compile(regexPattern);
                rmtValve.setPattern(proxyPattern);

            } catch (PatternSyntaxException ex) {
                LOGGER.error("Regular Expression '" + regexPattern
                        + "' specified by '" + SystemProperty.WEBCLIENT_X_FORWARDED_FOR_PROXY_PATTERN
                        + "' is not valid.", ex);
            }
        }
        sengine.addValve(rmtValve);
    }

}
