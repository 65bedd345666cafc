/*
 * Implements the exportCertificate command-center action, which reads a certificate key from a key
 * vault and returns it base64-encoded in the response properties. The XML setters fill the request
 * fields first. validate then resolves the domain and key vault, checks the caller's rights and
 * loads the key into a field. execute must come after it: it branches on the export type to one of
 * three private exporters, and each fills the shared response map. The output file parameter is
 * accepted, but its value is discarded.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;

import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.xml.security.utils.Base64;
import org.bouncycastle.openssl.PEMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 * <p>Description: 
 * e.g.
 * </p>
 * <br>
 * <pre>
 * &lt;command type='exportCertificate'&gt;
 *  &lt;keyName&gt;...&lt;/keyName&gt;
 *  &lt;exportType&gt;['headCertificate' | 'certificateChain' | 'privateKey']&lt;/exportType&gt;
 *  &lt;keyPassword&gt;...&lt;/keyPassword&gt;  (necessaria solo se si sceglie l'export con chiave privata: protegge la chiave
 *  esportata e di conseguenza anche il keystore esportato in pkcs12, o bcfks in modalita' FIPS)
 *  &lt;certificateOutputFile&gt;...&lt;/certificateOutputFile&gt;
 *  &lt;domain&gt;...&lt;/domain&gt;  (opzionale)
 *  &lt;keyVault&gt;...&lt;/keyVault&gt;  (opzionale)
 * &lt;/command&gt;
 * 
 * response properties
 *  certificate = ...base64 string...
 *  base64 = true
 * </pre>
 */
public class ExportCertificateAction extends AbstractXMLBean implements ExternalActionInterface {

    private final static Logger LOGGER = LoggerFactory.getLogger(ExportCertificateAction.class);
    
    /**
     * Tag name returned by getTagName; the other command actions in this package use the same
     * value.
     */
    private static final String TAG_NAME = "command";
    //--
    private final static String HEAD_CERTIFICATE = "headCertificate";
    /**
     * These are the three accepted exportType values; validate rejects any other string, so the
     * switch in execute has no default branch.
     */
    private final static String CERTIFICATE_CHAIN = "certificateChain";
    private final static String PRIVATE_KEY_AND_CERTIFICATES = "privateKey";
    /**
     * Built once in the constructor and returned unchanged by getCommandDefinition.
     */
    private CommandDefinition commandDefinition = null;
    //--
    private String keyName = null;
    /**
     * Request values filled by the Element setters before validate runs; domain, keyVault and
     * keyPassword are optional and may stay null or empty.
     */
    private String exportType = null;
    private String keyPassword = null;
    private String domain = null;
    private String keyVault = null;
    //--
    private CertificateKeyVO key = null;
    /**
     * Null until execute creates it; getResponseProperties returns it as is, so it holds
     * certificate and base64 only after an export succeeds.
     */
    private Map<String, String> response = null;

    public ExportCertificateAction() {
        super();
        // "definisce" i parametri per la esportazione del certificato
        List<CommandParameter> parameter = new ArrayList<>(6);
        // keyName, exportType and certificateOutputFile are declared required, while keyPassword
        // is declared optional even though validate demands it for the privateKey export.
        parameter.add(new CommandParameter("keyName", true, CommandParameterType.STRING,
                ExportCertificateAction.getBundleString("description.parameter.keyName")));
        parameter.add(new CommandParameter("exportType", true, CommandParameterType.STRING,
                ExportCertificateAction.getBundleString("description.parameter.exportType")));
        parameter.add(new CommandParameter("keyPassword", false, CommandParameterType.STRING,
                ExportCertificateAction.getBundleString("description.parameter.keyPassword")));
        parameter.add(new CommandParameter("certificateOutputFile", true, CommandParameterType.STRING,
                ExportCertificateAction.getBundleString("description.parameter.certificateOutputFile")));
        parameter.add(new CommandParameter("domain", false, CommandParameterType.STRING,
                ExportCertificateAction.getBundleString("description.parameter.domain")));
        parameter.add(new CommandParameter("keyVault", false, CommandParameterType.STRING,
                ExportCertificateAction.getBundleString("description.parameter.keyVault")));
        commandDefinition = new CommandDefinition("exportCertificate",
                ExportCertificateAction.getBundleString("description.action"), parameter);
    }

    /**
     * Resolves domain, then key vault, then key, each step needing the result of the previous one;
     * any failed check throws before the key field is set.
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession session)
            throws CommandValidationException, CommandAuthorizationException {
        // validate domain
        DomainVO domainVO = CommandCenterUtilities.validateDomain(principal, domain,
                MessageFormat.format(getBundleString("error.domainAccessDenied"), domain));

        // Get key vault
        KeyVaultVO keyVaultVO = null;
        try {
            // An empty keyVault falls back to the domain's default vault; otherwise the vault is
            // looked up by name inside the resolved domain.
            if (StringUtilities.isEmpty(keyVault)) {
                keyVaultVO = KeyVaultAPI.getKeyVault(domainVO.getDefaultKeyVault());
            } else {
                keyVaultVO = KeyVaultAPI.findKeyVault(domainVO.getId(), keyVault);
            }
        } catch (NoDataFoundException e) {
            LOGGER.error(e.getMessage(), e);
            // A missing vault is reported as an authorization failure rather than a validation
            // failure, with the requested vault name in the message.
            throw new CommandAuthorizationException(MessageFormat.format(getBundleString("error.keyVaultNotAccessible"), keyVault), e);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new CommandValidationException(e);
        }

        // Check for rights to access key vault
        boolean allowed;
        // System vaults need the system-level manage right; any other vault is checked against the
        // per-vault manage right for this vault object.
        if (keyVaultVO.getType().equals(KeyVaultType.SYSTEM)) {
            allowed = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM,
                    new AuthorizationContext(principal.getId()));
        } else {
            allowed = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,
                    new AuthorizationContext(principal.getId()), keyVaultVO);
        }
        if (!allowed) {
            throw new CommandAuthorizationException();
        }

        // Get key
        try {
            switch (exportType) {
                // The certificate-only exports accept either a key pair or a bare certificate
                // entry, while the privateKey export accepts only a key pair because it reads the
                // private key from it.
                case HEAD_CERTIFICATE, CERTIFICATE_CHAIN ->
                        key = CertificateKeyAPI.find(keyVaultVO.getId(), keyName,
                                KeyVaultKeyType.KEY_PAIR, KeyVaultKeyType.CERTIFICATE);
                case PRIVATE_KEY_AND_CERTIFICATES -> {
                    // The password is checked before the lookup, so a missing password fails
                    // without querying for the key.
                    if (StringUtilities.isEmpty(keyPassword)) {
                        throw new CommandValidationException(getBundleString("error.keyPasswordRequired"));
                    }
                    key = CertificateKeyAPI.find(keyVaultVO.getId(), keyName, KeyVaultKeyType.KEY_PAIR);
                }
                default -> throw new CommandValidationException(getBundleString("error.invalidExportType"));
            }
        } catch (NoDataFoundException e) {
            LOGGER.error(e.getMessage(), e);
            // A lookup miss becomes a validation error, while a database failure is logged and
            // wrapped with its cause.
            throw new CommandValidationException(MessageFormat.format(getBundleString("error.keyNotFound"), keyVault), e);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new CommandValidationException(e);
        }
    }

    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
        // A fresh map on each run, so entries from an earlier execute on the same instance are not
        // carried over.
        response = new HashMap<>(1);

        // Only the three values that validate accepted can reach here, and each branch writes its
        // own response entries.
        switch (exportType) {
            case HEAD_CERTIFICATE -> exportHeadCertificate();
            case CERTIFICATE_CHAIN -> exportCertificateChain();
            case PRIVATE_KEY_AND_CERTIFICATES -> exportPrivateKeyAndCertificates();
        }

        return MessageFormat.format(getBundleString("info.exportSuccessful"), keyName);
    }

    /**
     * Takes only the first certificate of the stored chain and writes it as PEM text, then
     * base64-encodes that text, so the caller decodes to a PEM block rather than to raw
     * certificate bytes.
     */
    private void exportHeadCertificate() throws ExecutionException {
        // get the certificate 
        X509Certificate headCertificate;
        try (StringWriter sWriter = new StringWriter();
             PEMWriter pWriter = new PEMWriter(sWriter)) {
            headCertificate = (X509Certificate) CertificateKeyUtilities.getCertificateChain(key)[0];
            pWriter.writeObject(headCertificate);
            // Closing the PEM writer flushes its buffered output into sWriter before the string is
            // read below.
            pWriter.close();
            response.put("certificate", Base64.encode(sWriter.toString().getBytes()));
            response.put("base64", "true");
        } catch (Throwable e) {
            // Any failure, including an empty chain at index 0 or a non-X.509 first entry, is
            // logged and rethrown wrapped in ExecutionException.
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(e);
        }
    }

    /**
     * Packs the whole stored chain, in the order getCertificateChain returns it, into a
     * certificate path and base64-encodes its PKCS#7 binary form.
     */
    private void exportCertificateChain() throws ExecutionException {
        final Certificate[] certificateChain;
        final String certificate;

        try {
            certificateChain = CertificateKeyUtilities.getCertificateChain(key);
            // build the chain
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // generateCertPath takes a list, hence Arrays.asList; PKCS7 is one of the standard
            // CertPath encodings supported for X.509.
            CertPath certPath = certificateFactory.generateCertPath(Arrays.asList(certificateChain));
            certificate = Base64.encode(certPath.getEncoded("PKCS7"));

            // return the data
            response.put("base64", "true");
            response.put("certificate", certificate);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(e);
        }
    }

    /**
     * Builds a new keystore that holds the private key and its chain under the key's name,
     * protected by the caller's keyPassword, and returns its bytes base64-encoded.
     */
    private void exportPrivateKeyAndCertificates() throws ExecutionException {
        try {
            KeyStore keyStore = CertificateKeyUtilities.getKeyStore(key);
            // The stored key is unlocked with its own saved password when one is stored, otherwise
            // with the caller's keyPassword; either way, the output keystore uses the caller's
            // keyPassword.
            String masterPassword = keyPassword;
            if (key.isPasswordStored()) {
                masterPassword = key.getPassword();
            }
            PrivateKey privateKey = CertificateKeyUtilities.getPrivateKey(keyStore, masterPassword);
            Certificate[] certificateChain = CertificateKeyUtilities.getCertificateChain(key);
            // In BC FIPS mode the export is a BCFKS keystore, otherwise PKCS12, as the command
            // documentation describes.
            KeyStoreType keyStoreType = SystemInfo.isBCFipsMode() ? KeyStoreType.BCFKS : KeyStoreType.PKCS12;
            KeyStore outputKeyStore = CertificateKeyUtilities.getKeyStore(keyPassword, keyStoreType);
            // The same keyPassword protects both the key entry and the keystore as a whole, so a
            // single password opens both on import.
            outputKeyStore.setKeyEntry(key.getName(), privateKey, keyPassword.toCharArray(), certificateChain);
            byte[] keyStoreBytes = CertificateKeyUtilities.getBytes(outputKeyStore, keyPassword);
            String certificate = Base64.encode(keyStoreBytes);
            response.put("certificate", certificate);
            response.put("base64", "true");
        } catch (UnrecoverableKeyException e) {
            // UnrecoverableKeyException means the stored private key could not be recovered, for
            // example with a wrong unlock password; the caller gets a localized message and the
            // cause is only logged.
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(getBundleString("error.exportPvk"));
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            throw new ExecutionException(e);
        }
    }

    @Override
    public Map<String, String> getResponseProperties() {
        return response;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    public String getKeyNameElement() {
        return keyName;
    }

    public void setKeyNameElement(String keyName) {
        this.keyName = keyName;
    }

    public String getExportTypeElement() {
        return exportType;
    }

    public void setExportTypeElement(String exportType) {
        this.exportType = exportType;
    }

    public String getKeyPasswordElement() {
        return keyPassword;
    }

    public void setKeyPasswordElement(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getDomainElement() {
        return domain;
    }

    public void setDomainElement(String domain) {
        this.domain = domain;
    }

    public String getKeyVaultElement() {
        return keyVault;
    }

    public void setKeyVaultElement(String keyVault) {
        this.keyVault = keyVault;
    }

    public void setCertificateOutputFileElement(String certificateOutputFile) {
        // accepted but not used by this action
    }

    /**
     * Loads the bundle on every call using the system log locale; a missing key makes
     * ResourceBundle throw MissingResourceException. It is called statically from the constructor
     * as well as from validate and the exporters.
     */
    protected static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ExportCertificateActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());
        return bundle.getString(key);
    }
}
