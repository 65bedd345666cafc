/*
 * Backs the admin page for the agent's XML ssl element. Construction runs loadConfig, which copies
 * the protocol, enabled-protocol and cipher attributes into fields and fetches the agent's CA and
 * server certificates through AgentAPI. update writes the edited fields back to the element, and
 * validate checks the protocol names against the JSSE SSLContext and SSLEngine.
 * prepareCACertificateView or prepareServerCertificateView picks the certificate that the view,
 * validity, usage and export methods then read, so one of them must run before those methods.
 */
package com.evtenia.ga.ui.admin.services.config.agent;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentServerCertificates;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.CharArrayWriter;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.bouncycastle.openssl.PEMWriter;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class AgentSSLComponent implements ServerComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentSSLComponent.class);
    public static final String TAG_NAME = "ssl";
    private Element sslElement = null;
    private String protocol = null;
    private String sslEnabledProtocols = null;
    /**
     * Source side holds supported ciphers that are not enabled; target side holds the enabled
     * ciphers in the order stored in the attribute.
     */
    private DualListModel<String> cipherPickList = null;
    private List<SelectItem> supportedProviders = null;
    private Certificate certificateAuthorityCertificate = null;
    private CertificateInfo caCertificateInfo = null;
    private Certificate serverCertificate = null;
    private CertificateInfo serverCertificateInfo = null;
    private String viewCertificateTitle = null;
    /**
     * This field, exportCertificate and exportCertificateName describe the currently selected
     * certificate; all three stay null until a prepare method runs.
     */
    private CertificateInfo certificateInfo = null;
    private Certificate exportCertificate = null;
    private String exportCertificateName = null;
    private ServerComponent parent = null;
    private Formatter timestampFormater = new Formatter();

    /**
     * Loading in the constructor means each new instance reads the element and calls AgentAPI at
     * once, and may add a UI error.
     */
    public AgentSSLComponent(ServerComponent parent, Element sslElement) {
        this.sslElement = sslElement;
        this.parent = parent;
        loadConfig();
    }

    @Override
    public String getDisplayString() {
        return ServiceConfigMessages.getUIString("label.ssl", AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    @Override
    public String getLabel() {
        return ServiceConfigMessages.getUIString("label.component.agentssl", AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public List<ServerComponent> getChildren() {
        // Has no children, so the recursive branch of validate finds nothing to visit.
        List<ServerComponent> list = new ArrayList<ServerComponent>();
        return list;
    }

    @Override
    public Element getElement() {
        return sslElement;
    }

    @Override
    public boolean isDeleteAllowed() {
        return false;
    }

    @Override
    public boolean isAddAllowed() {
        return false;
    }

    @Override
    public String getAddLabel() {
        return null;
    }

    @Override
    public void update() {
        // The cipher attribute is rebuilt from the pick list's target side, so moving ciphers in
        // the UI changes what is saved.
        ServerConfigUtils.updateAttribute(sslElement, "protocol", protocol);
        ServerConfigUtils.updateAttribute(sslElement, "enabledCipherSuites", getCiphers());
        ServerConfigUtils.updateAttribute(sslElement, "enabledSSLProtocols", sslEnabledProtocols);
    }

    @Override
    public void delete() {
    }

    @Override
    public void loadConfig() {
        // With no element every field keeps its null default, including cipherPickList, so
        // getCiphers later returns null.
        if (sslElement == null) {
            return;
        }
        // DOM getAttribute returns an empty string for a missing attribute, and splitting an empty
        // string gives one empty entry, so the target list then holds a single empty string.
        protocol = sslElement.getAttribute("protocol");
        sslEnabledProtocols = sslElement.getAttribute("enabledSSLProtocols");
        String ciphers = sslElement.getAttribute("enabledCipherSuites");
        String[] cs = CipherUtilities.getSupportedCiphers();
        List<String> all = new ArrayList<String>(cs.length);
        for (String c : cs) {
            all.add(c);
        }
        String[] cs2 = ciphers.split(",");
        List<String> active = new ArrayList<String>(cs2.length);
        for (String c2 : cs2) {
            active.add(c2);
        }
        // Removes each enabled cipher from the supported list so no name shows on both sides; e.g.
        // supported A,B,C with attribute "B,D" gives source [A,C] and target [B,D], and D stays
        // although unsupported.
        Iterator<String> it;
        for (String activeCipher : active) {
            for (it = all.iterator(); it.hasNext();) {
                String s = it.next();
                if (s.equals(activeCipher)) {
                    it.remove();
                }
            }
        }
        cipherPickList = new DualListModel<String>(all, active);
        // A failure here only adds a UI message; the cipher state is already set, while the
        // certificate fields keep whatever was assigned before the exception.
        try {
            AgentServerCertificates certificates = AgentAPI.getAgentServerCertificates();
            certificateAuthorityCertificate = certificates.getCertificateAuthorityCertificate();
            caCertificateInfo = new CertificateInfo(certificateAuthorityCertificate);
            serverCertificate = certificates.getServerCertificate();
            serverCertificateInfo = new CertificateInfo(serverCertificate);
        } catch (Exception ex) {
            UIUtilities.addError(ex.getMessage());
        }
    }

    @Override
    public void validate(boolean recursive) throws ValidationException {
        List<Message> errors = new ArrayList<Message>();
        // Starts true so an empty protocol skips its own check and still lets the enabled-protocol
        // check run.
        boolean protocolValid = true;
        if (!StringUtilities.isEmpty(protocol)) {
            protocolValid = true;
            try {
                // Called only to see whether the name is known; the context is discarded.
                SSLContext.getInstance(protocol);
            } catch (NoSuchAlgorithmException ex) {
                String message = ServiceConfigMessages.getUIString("error.ssl.protocol",
                        AdminClientUIUtilities.getCurrentLanguage());
                message = MessageFormat.format(message, new Object[]{protocol});
                errors.add(new Message(message));
                protocolValid = false;
            }
        }
        if (!StringUtilities.isEmpty(sslEnabledProtocols) && protocolValid) {
            try {
                SSLContext c = null;
                if (!StringUtilities.isEmpty(protocol)) {
                    c = SSLContext.getInstance(protocol);
                } else {
                    // Falls back to "TLS" so enabled protocols can be checked even when no
                    // protocol is configured.
                    c = SSLContext.getInstance("TLS");
                }
                // JSSE uses default key managers, trust managers and random source for null
                // arguments; the context must be initialised before it can create an engine.
                c.init(null, null, null);
                SSLEngine sslEngine = c.createSSLEngine();
                String sslProtocols[] = StringUtilities.csvToStringArray(sslEnabledProtocols);
                if (sslProtocols != null) {
                    String sslProtocol;
                    // Each name is tried on its own so one bad entry does not hide the others;
                    // e.g. "TLSv1.2,Bogus" yields one error naming Bogus.
                    for (String s : sslProtocols) {
                        try {
                            sslProtocol = s;
                            sslEngine.setEnabledProtocols(new String[]{sslProtocol});
                        } catch (IllegalArgumentException e) {
                            String message = ServiceConfigMessages.getUIString("error.ssl.enabledProtocol",
                                    AdminClientUIUtilities.getCurrentLanguage());
                            message = MessageFormat.format(message, new Object[]{s});
                            errors.add(new Message(message));
                        }
                    }
                }
            } catch (KeyManagementException ex) {
                errors.add(new Message(ex.getMessage()));
            } catch (NoSuchAlgorithmException ex) {
                errors.add(new Message(ex.getMessage()));
            }
        }
        if (recursive) {
            List<ServerComponent> children = getChildren();
            for (ServerComponent serverComponent : children) {
                try {
                    serverComponent.validate(recursive);
                } catch (ValidationException e) {
                    errors.addAll(e.getMessages());
                }
            }
        }
        // All messages are gathered first and thrown together in one exception.
        if (errors.size() > 0) {
            throw new ValidationException(errors);
        }
    }

    @Override
    public AgentServerComponent getParent() {
        // The constructor accepts any ServerComponent, but this cast throws ClassCastException
        // unless the parent is an AgentServerComponent.
        return (AgentServerComponent) parent;
    }

    @Override
    public ServerComponent createChild() {
        return null;
    }

    @Override
    public boolean createChildAsFirstSibling() {
        return false;
    }

    @Override
    public String getComponentType() {
        return "agentSSLConfig";
    }

    public List<SelectItem> getSupportedProviders() {
        // Built on first use and cached for this instance's lifetime.
        if (supportedProviders == null) {
            supportedProviders = ServerConfigUtils.getSupportedProvidersSelectItems();
        }
        return supportedProviders;
    }

    public String getCiphers() {
        if (cipherPickList == null) {
            return null;
        }
        // Joins the target list with commas, e.g. [A,B,C] becomes "A,B,C"; an empty target gives
        // an empty string.
        List<String> l = cipherPickList.getTarget();
        String s = "";
        for (int i = 0; i < l.size(); i++) {
            s += l.get(i);
            if (i < l.size() - 1) {
                s += ",";
            }
        }
        return s;
    }

    public DualListModel<String> getCipherPickList() {
        return cipherPickList;
    }

    public void setCipherPickList(DualListModel<String> cipherPickList) {
        this.cipherPickList = cipherPickList;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSslEnabledProtocols(String sslEnabledProtocols) {
        this.sslEnabledProtocols = sslEnabledProtocols;
    }

    public String getSslEnabledProtocols() {
        return sslEnabledProtocols;
    }

    public CertificateInfo getCaCertificateInfo() {
        return caCertificateInfo;
    }

    public CertificateInfo getServerCertificateInfo() {
        return serverCertificateInfo;
    }

    public String getViewCertificateTitle() {
        return viewCertificateTitle;
    }

    public CertificateInfo getCertificateInfo() {
        return certificateInfo;
    }

    /**
     * The title is a fixed English string, unlike the bundle-based labels elsewhere.
     */
    public void prepareCACertificateView() {
        certificateInfo = caCertificateInfo;
        viewCertificateTitle = "Certificate Authority Certificate";
        exportCertificate = certificateAuthorityCertificate;
        exportCertificateName = "agent-ca.crt";

    }

    public void prepareServerCertificateView() {
        certificateInfo = serverCertificateInfo;
        viewCertificateTitle = "Server Certificate";
        exportCertificate = serverCertificate;
        exportCertificateName = "agent-server.crt";
    }

    /**
     * This and isExpired dereference certificateInfo, so they need a prepare method to have run
     * and the certificate to have loaded.
     */
    public boolean isNotYetValid() {
        return (System.currentTimeMillis() < certificateInfo.getValidFrom().getTime());
    }

    public boolean isExpired() {
        return (System.currentTimeMillis() > certificateInfo.getValidUntil().getTime());
    }

    public String getValidFrom() {
        String timestamp = null;
        // A missing date yields null rather than a formatted string.
        if (certificateInfo.getValidFrom() != null) {
            timestamp = timestampFormater.formatDate(certificateInfo.getValidFrom());
        }
        return timestamp;
    }

    public String getValidUntil() {
        String timestamp = null;
        if (certificateInfo.getValidUntil() != null) {
            timestamp = timestampFormater.formatDate(certificateInfo.getValidUntil());
        }
        return timestamp;
    }

    public String exportCertificate() {
        try {
            // Encodes the selected certificate as PEM in memory; closing the writer flushes it
            // into the buffer before the characters are sent as a download.
            CharArrayWriter charArray = new CharArrayWriter(2048);
            PEMWriter pemWriter = null;
            pemWriter = new PEMWriter(charArray);
            try {
                pemWriter.writeObject(exportCertificate);
                pemWriter.close();
                JSFUtilities.sendChars(charArray, exportCertificateName);
            } catch (Throwable e) {
                e.printStackTrace();
                UIUtilities.addError(e, true);
            }
        } catch (Throwable e) {
            UIUtilities.addError(e);
        }
        // A null action result keeps JSF on the current page.
        return null;
    }

    public String getCaCertPemFormat() {
        try {
            // Always uses the CA certificate, whatever view is currently selected.
            return X509Utilities.getPEMFormat(certificateAuthorityCertificate);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
        }
        return null;
    }

    private static String getBundleString(String key) {
        // Looked up on each call in the current language; a missing key makes getString throw
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.services.AgentSettings",
                AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }

    public String getExtendedUsage() {
        List<String> l = new ArrayList<String>();
        // Adds a label per extended usage the certificate carries; e.g. server and client
        // authentication give two labels joined by listToCSV.
        if (getCertificateInfo().isServerAuthentication()) {
            l.add(getBundleString("label.extendedKey.server"));
        }
        if (getCertificateInfo().isClientAuthentication()) {
            l.add(getBundleString("label.extendedKey.client"));
        }
        if (getCertificateInfo().isEmailProtection()) {
            l.add(getBundleString("label.extendedKey.email"));
        }
        String text = CollectionsUtilities.listToCSV(l, true);
        return text;
    }

    /**
     * Unlike the other view methods this tolerates no selection; only X.509 version 3 certificates
     * carry extensions such as subject alternative names.
     */
    public boolean renderSubjectAltNames() {
        if (getCertificateInfo() == null) {
            return false;
        }
        if (getCertificateInfo().getVersion() == 3) {
            return true;
        }
        return false;
    }
}
