/*
 * Maps one Connector element of a server configuration DOM onto editable string and boolean fields
 * for an admin form, and writes those fields back. The constructor calls loadConfig, which reads
 * every attribute, turns the connection timeout from milliseconds into seconds, splits the cipher
 * list into chosen and still-available ciphers, and fills the key and trust store state inherited
 * from the certificate component. validate collects every problem before it throws one
 * ValidationException. update writes each field back to the same element, encrypts passwords and
 * sets the attributes of the unused key location to null. Option lists for the form are built on
 * first request and cached for the life of the instance.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.wcbrand.WebClientBrandAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractCertificateComponent;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Extends the certificate component: loadConfig fills its inherited keyLocation, keyNameKey,
 * keystore and truststore fields and password models, and update writes them out again using its
 * inherited encrypt and decrypt.
 */
public class GHTTPSConnector extends AbstractCertificateComponent {

    /**
     * Used only by getLoginMethods, to log a failed lookup of login methods.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GHTTPSConnector.class);

    /**
     * Also names the element inside the thread-count error message built by validate.
     */
    public static final String TAG_NAME = "Connector";
    /**
     * Prefix of the tree display string, for example "Listener: main".
     */
    public static final String LABEL = "Listener";

    /**
     * Both the source read by loadConfig and the target written by update and removed by delete.
     */
    private Element connectorElement = null;
    private String name = null;
    private String port = null;
    private String enableLookups = null;
    private String algorithm = null;
    private String trustStoreAlgorithm = null;
    private String clientAuth = null;
    private String sslProtocol = null;
    private String sslEnabledProtocols = null;
    private String protocol = null;
    private String sslEnabled = null;
    private String disableUploadTimeout = null;
    private String scheme = null;
    private String secure = null;
    private String uriEncoding = null;
    private String compression = null;
    private String noCompressionUserAgents = null;
    /**
     * Held in seconds while the element stores milliseconds: loadConfig divides by 1000 and update
     * multiplies by 1000, so "20000" shows as "20" and is saved as "20000" again, while "1500"
     * shows as "1" and is saved as "1000".
     */
    private String connectionTimeout = null;
    private String maxThreads = null;
    private String minSpareThreads = null;
    /**
     * Source holds the supported ciphers that are not chosen, and target holds the chosen ciphers
     * in attribute order; getCiphers rebuilds the attribute from the target alone.
     */
    private DualListModel<String> cipherPickList = null;
    /**
     * This list and the other SelectItem lists stay null until their getter first runs; after that
     * they are reused until the instance is discarded.
     */
    private List<SelectItem> supportedProviders = null;
    private List<SelectItem> localAddresses = null;
    private String localAddress = null;
    private boolean redirect = false;
    private String redirectHost = null;
    private String redirectPort = null;
    private String redirectProtocol = null;
    private String serverHeader = null;
    /**
     * Typed as ServerComponent but cast to GHTTPSServer by getParent, so any other kind of parent
     * fails with ClassCastException there and in validate.
     */
    private ServerComponent parent = null;
    private String proxyName = null;
    private String proxyPort = null;
    private String brand = null;
    private java.util.List<SelectItem> brands = null;
    private String domain = null;
    private java.util.List<SelectItem> domains = null;
    /**
     * When true, validate demands a non-empty loginMethod.
     */
    private boolean forceIDPLogin = false;
    private List<SelectItem> loginMethods = null;
    /**
     * Read from and written to the samlSSO attribute, and offered only from the SAML entries of
     * getLoginMethods.
     */
    private String loginMethod = null;

    /**
     * Loads at once, so the fields reflect the element as soon as the object exists; with a null
     * element loadConfig returns early and every field keeps its null or false default.
     */
    public GHTTPSConnector(ServerComponent parent, Element connectorElement) {
        this.connectorElement = connectorElement;
        this.parent = parent;
        loadConfig();
    }

    @Override
    public Element getElement() {
        return this.connectorElement;
    }

    /**
     * Fetched once from ServerConfigUtils and cached for later calls.
     */
    public List<SelectItem> getSupportedProviders() {
        if (this.supportedProviders == null) {
            this.supportedProviders = ServerConfigUtils.getSupportedProvidersSelectItems();
        }
        return supportedProviders;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getEnableLookups() {
        return enableLookups;
    }

    public void setEnableLookups(String enableLookups) {
        this.enableLookups = enableLookups;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getTruststoreAlgorithm() {
        return trustStoreAlgorithm;
    }

    public void setTruststoreAlgorithm(String trustStoreAlgorithm) {
        this.trustStoreAlgorithm = trustStoreAlgorithm;
    }

    public String getClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(String clientAuth) {
        this.clientAuth = clientAuth;
    }

    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(String sslProtocol) {
        this.sslProtocol = sslProtocol;
    }

    public String getSslEnabledProtocols() {
        return sslEnabledProtocols;
    }

    public void setSslEnabledProtocols(String sslEnabledProtocols) {
        this.sslEnabledProtocols = sslEnabledProtocols;
    }

    /**
     * Joins the target side of the pick list with commas and no spaces, so [A, B, C] gives "A,B,C"
     * and an empty target gives ""; returns null only when no pick list was ever built or set.
     */
    public String getCiphers() {
        if (cipherPickList == null) {
            return null;
        }
        List<String> target = cipherPickList.getTarget();
        String cipherList = "";
        for (int i = 0; i < target.size(); i++) {
            cipherList += target.get(i);
            if (i < target.size() - 1) {
                cipherList += ",";
            }
        }
        return cipherList;
    }

    public String getDisableUploadTimeout() {
        return disableUploadTimeout;
    }

    public void setDisableUploadTimeout(String disableUploadTimeout) {
        this.disableUploadTimeout = disableUploadTimeout;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(String sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getUriEncoding() {
        return uriEncoding;
    }

    public void setUriEncoding(String uriEncoding) {
        this.uriEncoding = uriEncoding;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getNoCompressionUserAgents() {
        return noCompressionUserAgents;
    }

    public void setNoCompressionUserAgents(String noCompressionUserAgents) {
        this.noCompressionUserAgents = noCompressionUserAgents;
    }

    public String getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(String connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(String maxThreads) {
        this.maxThreads = maxThreads;
    }

    public String getMinSpareThreads() {
        return minSpareThreads;
    }

    public void setMinSpareThreads(String minSpareThreads) {
        this.minSpareThreads = minSpareThreads;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public String getRedirectHost() {
        return redirectHost;
    }

    public void setRedirectHost(String redirectHost) {
        this.redirectHost = redirectHost;
    }

    public String getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }

    public String getRedirectProtocol() {
        return redirectProtocol;
    }

    public void setRedirectProtocol(String redirectProtocol) {
        this.redirectProtocol = redirectProtocol;
    }

    public String getServerHeader() {
        return serverHeader;
    }

    public void setServerHeader(String serverHeader) {
        this.serverHeader = serverHeader;
    }

    public String getProxyName() {
        return proxyName;
    }

    public void setProxyName(String proxyName) {
        this.proxyName = proxyName;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public DualListModel<String> getCipherPickList() {
        return cipherPickList;
    }

    public void setCipherPickList(DualListModel<String> cipherPickList) {
        this.cipherPickList = cipherPickList;
    }

    public boolean isForceIDPLogin() {
        return forceIDPLogin;
    }

    public void setForceIDPLogin(boolean forceIDPLogin) {
        this.forceIDPLogin = forceIDPLogin;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so after this runs most
     * fields hold "" rather than null.
     */
    @Override
    public void loadConfig() {
        String attValue;

        if (connectorElement == null) {
            return;
        }
        name = connectorElement.getAttribute("name");
        port = connectorElement.getAttribute("port");
        enableLookups = connectorElement.getAttribute("enableLookups");
        algorithm = connectorElement.getAttribute("algorithm");
        trustStoreAlgorithm = connectorElement.getAttribute("truststoreAlgorithm");
        clientAuth = connectorElement.getAttribute("clientAuth");
        sslProtocol = connectorElement.getAttribute("sslProtocol");
        sslEnabledProtocols = connectorElement.getAttribute("sslEnabledProtocols");
        protocol = connectorElement.getAttribute("protocol");
        sslEnabled = connectorElement.getAttribute("SSLEnabled");
        disableUploadTimeout = connectorElement.getAttribute("disableUploadTimeout");
        scheme = connectorElement.getAttribute("scheme");
        secure = connectorElement.getAttribute("secure");
        uriEncoding = connectorElement.getAttribute("URIEncoding");
        compression = connectorElement.getAttribute("compression");
        noCompressionUserAgents = connectorElement.getAttribute("noCompressionUserAgents");

        // A blank timeout leaves the field untouched; a non-numeric value throws
        // NumberFormatException out of loadConfig, and so out of the constructor too.
        attValue = connectorElement.getAttribute("connectionTimeout");
        if (!StringUtilities.isEmpty(attValue)) {
            connectionTimeout = String.valueOf(Integer.parseInt(attValue) / 1000);
        }

        maxThreads = connectorElement.getAttribute("maxThreads");
        minSpareThreads = connectorElement.getAttribute("minSpareThreads");
        localAddress = connectorElement.getAttribute("address");

        // An empty attribute splits into one empty string, which becomes a single empty entry in
        // the chosen list and is written back as "" by getCiphers.
        String ciphers = connectorElement.getAttribute("ciphers");
        String[] supportedCiphers = CipherUtilities.getSupportedCiphers();
        List<String> leftCiphers = new ArrayList<String>(supportedCiphers.length);
        for (String cipher : supportedCiphers) {
            leftCiphers.add(cipher);
        }
        String[] cipherArray = ciphers.split(",");
        List<String> rightCiphers = new ArrayList<String>(cipherArray.length);
        for (String cipher : cipherArray) {
            rightCiphers.add(cipher);
        }
        // Removes each chosen cipher from the available side, including all of its duplicates; a
        // chosen cipher that is not supported stays on the chosen side only. Example: supported
        // [A, B, C] and attribute "B,X" give available [A, C] and chosen [B, X].
        for (String cipher : rightCiphers) {
            for (Iterator<String> i = leftCiphers.iterator(); i.hasNext();) {
                if (i.next().equals(cipher)) {
                    i.remove();
                }
            }
        }
        this.cipherPickList = new DualListModel<String>(leftCiphers, rightCiphers);

        // With no keyLocation attribute, restricted mode defaults to KEY_VAULT and any other mode
        // to FILE.
        attValue = connectorElement.getAttribute("keyLocation");
        if (StringUtilities.isEmpty(attValue)) {
            if (SystemInfo.isRestrictedMode()) {
                keyLocation = KeyLocation.KEY_VAULT;
            } else {
                keyLocation = KeyLocation.FILE;
            }
        } else {
            keyLocation = KeyLocation.parseByName(attValue);
        }
        attValue = connectorElement.getAttribute("keyName");
        // A fresh key object is always created, so update's KEY_VAULT branch sees a non-null
        // keyNameKey whose name is the trimmed attribute.
        keyNameKey = new CertificateKeyVO();
        if (attValue != null) {
            attValue = attValue.trim();
            keyNameKey.setName(attValue);
        }
        // The key-name password is held decrypted in its model; update encrypts it again on every
        // save when it is non-empty.
        attValue = decrypt(connectorElement.getAttribute("keyNamePassword"));
        keyNamePasswordModel = new ManagePasswordModel(attValue);

        // Store passwords are kept as stored; the matching is...Encrypted attribute tells the
        // password model whether that text is already encrypted, and a missing attribute means
        // false.
        keystoreFile = connectorElement.getAttribute("keystoreFile");
        keystorePass = connectorElement.getAttribute("keystorePass");
        boolean isEncrypted = false;
        attValue = connectorElement.getAttribute("isKeystorePassEncrypted");
        if (!StringUtilities.isEmpty(attValue)) {
            isEncrypted = StringUtilities.parseBoolean(attValue);
        }
        keystorePasswordModel = new ManagePasswordModel(keystorePass, false, isEncrypted);
        keystoreType = connectorElement.getAttribute("keystoreType");
        keystoreProvider = connectorElement.getAttribute("keystoreProvider");
        keyAlias = connectorElement.getAttribute("keyAlias");
        truststoreFile = connectorElement.getAttribute("truststoreFile");
        truststorePass = connectorElement.getAttribute("truststorePass");
        isEncrypted = false;
        attValue = connectorElement.getAttribute("isTruststorePassEncrypted");
        if (!StringUtilities.isEmpty(attValue)) {
            isEncrypted = StringUtilities.parseBoolean(attValue);
        }
        truststorePasswordModel = new ManagePasswordModel(truststorePass, false, isEncrypted);
        truststoreType = connectorElement.getAttribute("truststoreType");
        truststoreProvider = connectorElement.getAttribute("truststoreProvider");
        // A missing attribute gives false; otherwise only "true", in any letter case, gives true,
        // so "yes" reads as false.
        attValue = connectorElement.getAttribute("gaRedirect");
        redirect = StringUtilities.isEmpty(attValue) ? false : Boolean.parseBoolean(attValue);
        redirectHost = connectorElement.getAttribute("gaRedirectHost");
        redirectPort = connectorElement.getAttribute("gaRedirectPort");
        redirectProtocol = connectorElement.getAttribute("gaRedirectScheme");
        serverHeader = connectorElement.getAttribute("server");
        proxyName = connectorElement.getAttribute("proxyName");
        proxyPort = connectorElement.getAttribute("proxyPort");
        brand = connectorElement.getAttribute("brand");
        domain = connectorElement.getAttribute("domain");
        loginMethod = connectorElement.getAttribute("samlSSO");
        attValue = connectorElement.getAttribute("forceIDPLogin");
        forceIDPLogin = StringUtilities.isEmpty(attValue) ? false : Boolean.parseBoolean(attValue);
    }

    /**
     * Thread limits default to 4 minimum and 200 maximum when blank, and the maximum must be
     * strictly greater: min "10" with max blank passes because 200 > 10, while min "10" with max
     * "10" adds an error. A non-numeric thread count throws NumberFormatException instead of
     * adding a message.
     */
    @Override
    public void validate(boolean skipChildren) throws ValidationException {
        List<Message> messages = new ArrayList<Message>();

        if (forceIDPLogin && StringUtilities.isEmpty(loginMethod)) {
            String s = ServiceConfigMessages.getUIString("error.samlRequired", AdminClientUIUtilities.getCurrentLanguage());
            messages.add(new Message(s));
        }

        int min = 4;
        int max = 200;
        if (!StringUtilities.isEmpty(minSpareThreads)) {
            min = Integer.parseInt(minSpareThreads);
        }
        if (!StringUtilities.isEmpty(maxThreads)) {
            max = Integer.parseInt(maxThreads);
        }
        if (max <= min) {
            String msgStr = ServiceConfigMessages.getUIString("error.maxLessThanMin", AdminClientUIUtilities.getCurrentLanguage());
            String message = MessageFormat.format(msgStr, "maxThreads", "minSpareThreads", TAG_NAME);
            messages.add(new Message(Message.Severity.ERROR, message));
        }

        // If we are not enabling SSL then it is OK for the key/trust stores to be null.
        if (!StringUtilities.isEmpty(sslEnabled) && Boolean.parseBoolean(sslEnabled)) {
            // The inherited no-argument validate returns the key and trust store messages; they
            // are added only when sslEnabled parses as true.
            messages.addAll(validate());
        }
        // Unless skipChildren is set, the messages returned by the parent server's
        // validateChildren are added to this connector's own.
        if (!skipChildren) {
            GHTTPSServer httpsServer = getParent();
            messages.addAll(httpsServer.validateChildren(null, false));
        }
        // Returns normally when nothing was collected; otherwise every message goes out together
        // in one exception.
        if (messages.size() > 0) {
            throw new ValidationException(messages);
        }
    }

    /**
     * Writes every field back to the element; the key location decides which group of store
     * attributes is written and which is set to null. keyLocation must be set, since its name is
     * read here without a check.
     */
    @Override
    public void update() {

        ServerConfigUtils.updateAttribute(connectorElement, "name", name);
        ServerConfigUtils.updateAttribute(connectorElement, "port", port);
        ServerConfigUtils.updateAttribute(connectorElement, "enableLookups", enableLookups);
        ServerConfigUtils.updateAttribute(connectorElement, "algorithm", algorithm);
        ServerConfigUtils.updateAttribute(connectorElement, "truststoreAlgorithm", trustStoreAlgorithm);
        ServerConfigUtils.updateAttribute(connectorElement, "clientAuth", clientAuth);
        ServerConfigUtils.updateAttribute(connectorElement, "sslProtocol", sslProtocol);
        ServerConfigUtils.updateAttribute(connectorElement, "sslEnabledProtocols", sslEnabledProtocols);
        String ciphers = getCiphers();
        ServerConfigUtils.updateAttribute(connectorElement, "ciphers", ciphers);
        ServerConfigUtils.updateAttribute(connectorElement, "keyLocation", keyLocation.getName());
        // For FILE, a non-empty password is always stored encrypted: a password the model does not
        // flag as encrypted, such as a newly typed one, is encrypted here, while one loaded
        // already encrypted is written unchanged. The is...Encrypted flag is therefore true for
        // any non-empty password and false for an empty one.
        if (keyLocation == KeyLocation.FILE) {
            ServerConfigUtils.updateAttribute(connectorElement, "keystoreFile", keystoreFile);
            keystorePass = keystorePasswordModel.getPassword();
            boolean isEncrypted = false;
            if (!StringUtilities.isEmpty(keystorePass)) {
                isEncrypted = true;
                // If it wasn't already encrypted, encrypt it now
                if (!keystorePasswordModel.isEncryptedFlag()) {
                    keystorePass = encrypt(keystorePass);
                }
            }
            ServerConfigUtils.updateAttribute(connectorElement, "keystorePass", keystorePass);
            ServerConfigUtils.updateAttribute(connectorElement, "isKeystorePassEncrypted", Boolean.toString(isEncrypted));
            ServerConfigUtils.updateAttribute(connectorElement, "keystoreType", keystoreType);
            ServerConfigUtils.updateAttribute(connectorElement, "keystoreProvider", keystoreProvider);
            ServerConfigUtils.updateAttribute(connectorElement, "keyAlias", keyAlias);
            ServerConfigUtils.updateAttribute(connectorElement, "truststoreFile", truststoreFile);
            truststorePass = truststorePasswordModel.getPassword();
            isEncrypted = false;
            if (!StringUtilities.isEmpty(truststorePass)) {
                isEncrypted = true;
                // If it wasn't already encrypted, encrypt it now
                if (!truststorePasswordModel.isEncryptedFlag()) {
                    truststorePass = encrypt(truststorePass);
                }
            }
            ServerConfigUtils.updateAttribute(connectorElement, "truststorePass", truststorePass);
            ServerConfigUtils.updateAttribute(connectorElement, "isTruststorePassEncrypted", Boolean.toString(isEncrypted));
            ServerConfigUtils.updateAttribute(connectorElement, "truststoreType", truststoreType);
            ServerConfigUtils.updateAttribute(connectorElement, "truststoreProvider", truststoreProvider);
            // FILE and KEY_VAULT each set the other location's attributes to null, so the element
            // keeps only one set of key settings.
            ServerConfigUtils.updateAttribute(connectorElement, "keyName", null);
            ServerConfigUtils.updateAttribute(connectorElement, "keyNamePassword", null);
        }
        // Unlike the store passwords, there is no encrypted flag here: loadConfig decrypted the
        // key-name password, so it is encrypted again on each save.
        if (keyLocation == KeyLocation.KEY_VAULT) {
            if (this.keyNameKey != null) {
                ServerConfigUtils.updateAttribute(connectorElement, "keyName", this.keyNameKey.getName().trim());
            } else {
                ServerConfigUtils.updateAttribute(connectorElement, "keyName", null);
            }
            if (keyNamePasswordModel != null && !StringUtilities.isEmpty(keyNamePasswordModel.getPassword())) {
                ServerConfigUtils.updateAttribute(connectorElement, "keyNamePassword", encrypt(keyNamePasswordModel.getPassword()));
            } else {
                ServerConfigUtils.updateAttribute(connectorElement, "keyNamePassword", null);
            }
            ServerConfigUtils.updateAttribute(connectorElement, "keystoreFile", null);
            ServerConfigUtils.updateAttribute(connectorElement, "keystorePass", null);
            ServerConfigUtils.updateAttribute(connectorElement, "isKeystorePassEncrypted", null);
            ServerConfigUtils.updateAttribute(connectorElement, "keystoreType", null);
            ServerConfigUtils.updateAttribute(connectorElement, "keystoreProvider", null);
            ServerConfigUtils.updateAttribute(connectorElement, "keyAlias", null);
            ServerConfigUtils.updateAttribute(connectorElement, "truststoreFile", null);
            ServerConfigUtils.updateAttribute(connectorElement, "truststorePass", null);
            ServerConfigUtils.updateAttribute(connectorElement, "isTruststorePassEncrypted", null);
            ServerConfigUtils.updateAttribute(connectorElement, "truststoreType", null);
            ServerConfigUtils.updateAttribute(connectorElement, "truststoreProvider", null);
        }
        // The scheme and secure attributes follow sslEnabled alone, and the scheme and secure
        // fields are not written: "TRUE" gives https/true, "no" gives http/false, and an empty
        // value sets both to null.
        ServerConfigUtils.updateAttribute(connectorElement, "SSLEnabled", sslEnabled);
        if (StringUtilities.isEmpty(sslEnabled)) {
            ServerConfigUtils.updateAttribute(connectorElement, "scheme", null);
            ServerConfigUtils.updateAttribute(connectorElement, "secure", null);
        } else if (Boolean.parseBoolean(sslEnabled)) {
            ServerConfigUtils.updateAttribute(connectorElement, "scheme", "https");
            ServerConfigUtils.updateAttribute(connectorElement, "secure", "true");
        } else {
            ServerConfigUtils.updateAttribute(connectorElement, "scheme", "http");
            ServerConfigUtils.updateAttribute(connectorElement, "secure", "false");
        }
        ServerConfigUtils.updateAttribute(connectorElement, "disableUploadTimeout", disableUploadTimeout);
        ServerConfigUtils.updateAttribute(connectorElement, "protocol", protocol);
        ServerConfigUtils.updateAttribute(connectorElement, "URIEncoding", uriEncoding);
        ServerConfigUtils.updateAttribute(connectorElement, "compression", compression);
        ServerConfigUtils.updateAttribute(connectorElement, "noCompressionUserAgents", noCompressionUserAgents);

        // Converts seconds back to milliseconds, so "30" is saved as "30000"; a blank timeout
        // writes null, and a non-numeric one throws NumberFormatException.
        String timeout = null;
        if (!StringUtilities.isEmpty(connectionTimeout)) {
            timeout = String.valueOf(Integer.parseInt(connectionTimeout) * 1000);
        }
        ServerConfigUtils.updateAttribute(connectorElement, "connectionTimeout", timeout);

        ServerConfigUtils.updateAttribute(connectorElement, "maxThreads", maxThreads);
        ServerConfigUtils.updateAttribute(connectorElement, "minSpareThreads", minSpareThreads);
        ServerConfigUtils.updateAttribute(connectorElement, "address", localAddress);

        // Boolean flags are always written as "true" or "false", never null, so a missing
        // attribute becomes an explicit "false" after the first save.
        ServerConfigUtils.updateAttribute(connectorElement, "gaRedirect", String.valueOf(redirect));
        ServerConfigUtils.updateAttribute(connectorElement, "gaRedirectHost", redirectHost);
        ServerConfigUtils.updateAttribute(connectorElement, "gaRedirectPort", redirectPort);
        ServerConfigUtils.updateAttribute(connectorElement, "gaRedirectScheme", redirectProtocol);
        ServerConfigUtils.updateAttribute(connectorElement, "server", serverHeader);

        ServerConfigUtils.updateAttribute(connectorElement, "proxyName", proxyName);
        ServerConfigUtils.updateAttribute(connectorElement, "proxyPort", proxyPort);
        ServerConfigUtils.updateAttribute(connectorElement, "brand", brand);
        ServerConfigUtils.updateAttribute(connectorElement, "domain", domain);
        
        ServerConfigUtils.updateAttribute(connectorElement, "samlSSO", loginMethod);
        ServerConfigUtils.updateAttribute(connectorElement, "forceIDPLogin", String.valueOf(forceIDPLogin));
    }

    /**
     * Detaches the element from its parent node; an element with no parent gives a
     * NullPointerException here.
     */
    @Override
    public void delete() {

        Node parent = connectorElement.getParentNode();
        parent.removeChild(connectorElement);
    }

    /**
     * A connector is a leaf, so a new empty list is returned on each call.
     */
    @Override
    public List<ServerComponent> getChildren() {

        return new ArrayList<ServerComponent>();
    }

    @Override
    public String getDisplayString() {
        if (!StringUtilities.isEmpty(name)) {
            return LABEL + ": " + name;
        } else {
            return LABEL;
        }
    }

    /**
     * Casts the stored parent; see the parent field for what happens with another kind of parent.
     */
    @Override
    public GHTTPSServer getParent() {
        return (GHTTPSServer) parent;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

    /**
     * Deletion is refused in restricted mode and allowed in every other mode.
     */
    @Override
    public boolean isDeleteAllowed() {
        if (SystemInfo.isRestrictedMode()) {
            return false;
        }
        return true;
    }

    /**
     * This method and the three after it declare that a connector cannot have children added: no
     * add button, no add label and no child factory.
     */
    @Override
    public boolean isAddAllowed() {

        return false;
    }

    @Override
    public String getAddLabel() {

        return null;
    }

    @Override
    public ServerComponent createChild() {

        return null;
    }

    @Override
    public boolean createChildAsFirstSibling() {

        return false;
    }

    /**
     * Each available local address becomes an item whose value and label are the same string; the
     * list is built once and cached.
     */
    public List<SelectItem> getLocalAddresses() {
        if (this.localAddresses == null) {
            List<String> addresses = ServerConfigUtils.getAvailableLocalAddresses();
            this.localAddresses = new ArrayList<SelectItem>();
            for (String s : addresses) {
                this.localAddresses.add(new SelectItem(s, s));
            }
        }
        return this.localAddresses;
    }

    /**
     * Any service type other than 1 counts as an admin server; this choice decides which login
     * methods are listed and whether the domain field is shown.
     */
    public boolean isAdminServer() {
        return  ServerConfigUtils.getServiceType() != 1 ;
    }

    /**
     * Starts with a blank item so a connector can be left without a brand. If the lookup throws,
     * the error goes to the UI and null is returned, and since the cache stays null the next call
     * tries again.
     */
    public java.util.List<SelectItem> getBrands() {
        if (this.brands == null) {
            try {
                java.util.List<WebClientBrandVO> vos = WebClientBrandAPI.getBrandsList();
                this.brands = new java.util.ArrayList<SelectItem>();
                this.brands.add(new SelectItem("", ""));
                for (WebClientBrandVO vo : vos) {
                    this.brands.add(new SelectItem(vo.getName(), vo.getName()));
                }
            } catch (DAOException e) {
                UIUtilities.addError(e);
            }
        }
        return brands;
    }

    /**
     * Sorts the list returned by DomainAPI in place by domain name; unlike brands there is no
     * blank entry, and lookup exceptions are not caught here.
     */
    public java.util.List<SelectItem> getDomains() {
        if (this.domains == null) {
            java.util.List<DomainVO> vos = DomainAPI.getDomains();
            vos.sort(new DomainNameComparator());
            this.domains = new java.util.ArrayList<SelectItem>();
            for (DomainVO vo : vos) {
                this.domains.add(new SelectItem(vo.getName(), vo.getName()));
            }
        }
        return domains;
    }

    @Override
    public String getComponentType() {
        return "ghttpsConnectorConfig";
    }

    /**
     * Lists only the SAML methods, taking admin or web user methods as isAdminServer decides. A
     * DAOException is logged and an empty list is cached, so there is no retry on later calls.
     */
    public List<SelectItem> getLoginMethods() {
        if (this.loginMethods == null) {
            List<LoginMethodVO> l = new ArrayList<LoginMethodVO>(0);
            try {
                if (isAdminServer()) {
                    l = LoginMethodAPI.getAdminUserLoginMethods();
                } else {
                    l = LoginMethodAPI.getWebUserLoginMethods();
                }
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(),e);
            }
            this.loginMethods = new ArrayList<SelectItem>();
            for (LoginMethodVO vo : l) {
                if (vo.getType() == LoginMethodType.SAML) {
                    this.loginMethods.add(new SelectItem(vo.getName(),vo.getName()));
                }
            }
        }
        return loginMethods;
    }

    /**
     * This flag and the four after it hide their fields in restricted mode, where isDeleteAllowed
     * also forbids deletion.
     */
    public boolean isPortRendered() {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isLocalAddressRendered() {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isProxyNameRendered() {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isProxyPortRendered() {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isKeyLocationRendered() {
        return !SystemInfo.isRestrictedMode();
    }

    /**
     * The domain field appears only for non-admin servers outside restricted mode.
     */
    public boolean isDomainRendered() {
        return !this.isAdminServer() && !SystemInfo.isRestrictedMode();
    }
}
