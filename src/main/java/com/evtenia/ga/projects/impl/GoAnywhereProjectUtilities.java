/*
 * Supplies the utility operations that project tasks reach through ProjectAPIUtilities, mostly by
 * forwarding each call unchanged to the static ProjectUtilities helpers. Key-resolution methods
 * first turn raw attribute strings into checked values with the internalValidate helpers. They
 * then fetch SSH, SSL, key-store or PGP material through the ProjectContextConfiguration held in
 * contextImpl, from the default key and trust store managers, or by reading PGP key ring files.
 * Lookup failures become ExecutionException messages that name the element and attribute at fault.
 * License methods compare resource counts and task settings with license quantities, and the form
 * methods gate secure-form access for PayloadVariable recipients.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.exception.kms.KMSException;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.conditions.Condition;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FIPSUtilities;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.IncompatibileRSAKeyStoreException;
import com.evtenia.ga.core.as4.AS4EnqueueMessage;
import com.evtenia.ga.core.as4.AS4NoSubchannelException;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.core.license.FeatureRestrictions;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.secureform.PayloadVariable;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.ResourceOverrideInfo;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.resources.AS2Resource;
import com.evtenia.ga.projects.resources.AS4Resource;
import com.evtenia.ga.projects.resources.PeSITResource;
import com.evtenia.ga.projects.resources.ResourceMessages;
import com.evtenia.ga.projects.resources.ResourceTypeMessages;
import com.evtenia.ga.projects.tasks.as2.AS2TaskMessages;
import com.evtenia.ga.projects.tasks.as4.AS4TaskMessages;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.ga.projects.tasks.pesit.PeSITTaskMessages;
import com.evtenia.ga.projects.tasks.pgp.DecryptTaskMessages;
import com.evtenia.ga.projects.tasks.pgp.EncryptTaskMessages;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.PGPKeyRingContext;
import com.evtenia.projects.context.PGPPublicKeyRingContext;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.ProjectContextConfiguration;
import com.evtenia.projects.context.SSHKeyContext;
import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.bouncycastle.openpgp.PGPException;

/**
 * Goanywhere implementations of provided utilites
 */
public class GoAnywhereProjectUtilities extends ProjectAPIUtilities {

    /**
     * Source of every vault-based lookup and of several file-based ones in this class (SSH keys,
     * SSL keys and stores, PGP keys and rings). It is assigned once by the constructor and never
     * changed afterwards, so the instance must be built with a usable configuration before any of
     * those methods run.
     */
    private ProjectContextConfiguration contextImpl = null;

    /**
     * Stores the configuration used by the key-resolution methods; nothing is looked up here, so
     * an unusable configuration only shows up later, when one of those methods dereferences
     * contextImpl.
     */
    public GoAnywhereProjectUtilities(final ProjectContextConfiguration contextImpl) {
        this.contextImpl = contextImpl;
    }

    /**
     * The validate-style methods here take a messageList and declare no checked exception, while
     * the internalValidate-style methods return a converted value and declare ExecutionException;
     * both kinds simply forward to the same-named ProjectUtilities method with the same arguments.
     */
    @Override
    public void validateString(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, List<Message> messageList) {
        ProjectUtilities.validateString(pci, elementName, attributeName, attributeValue, required, allowEmpty, messageList);
    }

    public void validateStaticEnum(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messageList) {
        ProjectUtilities.validateStaticEnum(pci, elementName, attributeName, attributeValue, required, enumClass, messageList);
    }

    public boolean validateStaticBoolean(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        return ProjectUtilities.validateStaticBoolean(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public Condition validateCondition(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        return ProjectUtilities.validateCondition(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    /**
     * Overload of validateIdentifier that also passes allowLeadingNumber through; the other
     * overload below forwards without that flag and leaves its handling to ProjectUtilities.
     */
    public void validateIdentifier(ProjectComponentInterface pci, ProjectComponentInterface pci2, String elementName, String attributeName, String attributeValue, boolean required, boolean allowLeadingNumber, List<Message> messageList) {
        ProjectUtilities.validateIdentifier(pci, pci2, elementName, attributeName, attributeValue, required, allowLeadingNumber, messageList);
    }

    @Override
    public void validateIdentifier(ProjectComponentInterface pci, ProjectComponentInterface pci2, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateIdentifier(pci, pci2, elementName, attributeName, attributeValue, required, messageList);
    }

    public void validatePropertyReference(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validatePropertyReference(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public void validateLongTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, long minValue, List<Message> messageList) {
        ProjectUtilities.validateLongTooLow(pci, elementName, attributeName, attributeValue, required, minValue, messageList);
    }

    public boolean containsProperty(final String value) {
        return ProjectUtilities.containsProperty(value);
    }

    /**
     * Returns the parsed long or throws ExecutionException, rather than adding to a message list,
     * which is how the runtime-side internalValidate methods in this class report problems.
     */
    public long internalValidateLongTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, long minValue) throws ExecutionException {
        return ProjectUtilities.internalValidateLongTooLow(pci, elementName, attributeName, attributeValue, minValue);
    }

    public void validateLong(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateLong(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public long internalValidateLong(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateLong(pci, elementName, attributeName, attributeValue);
    }

    public void validateName(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateName(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public void validateOnError(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateOnError(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public boolean isValidName(String name) {
        return ProjectUtilities.isValidName(name);
    }

    public void validateStringLengthTooHigh(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, int maxLength, List<Message> messageList) {
        ProjectUtilities.validateStringLengthTooHigh(pci, elementName, attributeName, attributeValue, required, allowEmpty, maxLength, messageList);
    }

    public String resolveOnErrorModule(String moduleName) {
        return ProjectUtilities.resolveOnErrorModule(moduleName);
    }

    public Date internalValidateDateOrDateTime(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateDateOrDateTime(pci, elementName, attributeName, attributeValue);
    }

    public void validateBoolean(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateBoolean(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    @Override
    public void validateEnum(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messageList) {
        ProjectUtilities.validateEnum(pci, elementName, attributeName, attributeValue, required, enumClass, messageList);
    }

    @Override
    public String internalValidateString(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException {
        return ProjectUtilities.internalValidateString(pci, elementName, attributeName, attributeValue, required);
    }

    public String internalValidateEncoding(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException {
        return ProjectUtilities.internalValidateEncoding(pci, elementName, attributeName, attributeValue, required);
    }

    public byte[] internalValidateByteArray(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Charset charset) throws ExecutionException {
        return ProjectUtilities.internalValidateByteArray(pci, elementName, attributeName, attributeValue, required, charset);
    }

    public byte[] internalValidateByteArray(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException {
        // Convenience overload that fixes the charset to UTF-8 by looking it up with
        // Charset.forName, so callers that do not care about encoding get the same bytes as
        // passing that charset to the other overload.
        return ProjectUtilities.internalValidateByteArray(pci, elementName, attributeName, attributeValue, required, Charset.forName("UTF-8"));
    }

    public boolean internalValidateBoolean(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateBoolean(pci, elementName, attributeName, attributeValue);
    }

    @Override
    public <T extends Enum<T>> T internalValidateEnum(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, Class<T> enumClass) throws ExecutionException {
        return ProjectUtilities.internalValidateEnum(pci, elementName, attributeName, attributeValue, enumClass);
    }

    /**
     * Used throughout this class as the fallback whenever a KMS, file or PGP failure has no
     * dedicated message; it pairs the cause with pci so the resulting exception is tied to that
     * component.
     */
    public ExecutionException getExecutionException(ProjectComponentInterface pci, Exception cause) {
        return ProjectUtilities.getExecutionException(pci, cause);
    }

    public Set<String> getReservedKeywords() {
        return ProjectUtilities.getReservedKeywords();
    }

    public void validateLocale(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateLocale(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public Locale internalValidateLocale(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateLocale(pci, elementName, attributeName, attributeValue);
    }

    public void validateFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateFile(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public void validateURL(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowPropertyReference, List<Message> messageList) {
        ProjectUtilities.validateURL(pci, elementName, attributeName, attributeValue, required, allowPropertyReference, messageList);
    }

    public URL internalValidateURL(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean replaceKeys) throws ExecutionException {
        return ProjectUtilities.internalValidateURL(pci, elementName, attributeName, attributeValue, replaceKeys);
    }

    public FileList<BaseFile> internalValidateLocalOrNetworkFileList(Task task, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateLocalOrNetworkFileList(task, elementName, attributeName, attributeValue);
    }

    public void validateIntTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int minValue, List<Message> messageList) {
        ProjectUtilities.validateIntTooLow(pci, elementName, attributeName, attributeValue, required, minValue, messageList);
    }

    public int internalValidateIntTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, int minValue) throws ExecutionException {
        return ProjectUtilities.internalValidateIntTooLow(pci, elementName, attributeName, attributeValue, minValue);
    }

    public String loadResource(Task task, String elementName, String attributeName, String attributeValue, String encoding) throws ExecutionException {
        return ProjectUtilities.loadResource(task, elementName, attributeName, attributeValue, encoding);
    }

    /**
     * The key-resolution methods below call this with the encrypted flag parsed from a separate
     * attribute and allowEmpty set to true, so the flag must be known before the password is
     * validated.
     */
    public String internalValidatePassword(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean encrypted, boolean allowEmpty) throws ExecutionException {
        return ProjectUtilities.internalValidatePassword(pci, elementName, attributeName, attributeValue, encrypted, allowEmpty);
    }

    public int internalValidatePort(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidatePort(pci, elementName, attributeName, attributeValue);
    }

    public void validatePort(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validatePort(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public FileList<BaseFile> getMasterFileList(BaseFile baseFile, FileList<BaseFile> fileList, List<FileSet> fileSets) throws ExecutionException {
        return ProjectUtilities.getMasterFileList(baseFile, fileList, fileSets);
    }

    @Override
    public int internalValidateIntRange(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, int minValue, int maxValue) throws ExecutionException {
        return ProjectUtilities.internalValidateIntRange(pci, elementName, attributeName, attributeValue, minValue, maxValue);
    }

    @Override
    public void validateIntRange(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int minValue, int maxValue, List<Message> messageList) {
        ProjectUtilities.validateIntRange(pci, elementName, attributeName, attributeValue, required, minValue, maxValue, messageList);
    }

    /**
     * Returns a BaseFile; the PGP key ring methods below call it and then run their own exists,
     * isFile and canRead checks on the result.
     */
    public BaseFile internalValidateFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateFile(pci, elementName, attributeName, attributeValue);
    }

    public void checkForSameInputOutput(Task task, BaseFile inputFile, BaseFile outputFile, boolean checkForSame) throws ExecutionException {
        ProjectUtilities.checkForSameInputOutput(task, inputFile, outputFile, checkForSame);
    }

    public String decryptPassword(String elementName, String attributeName, String attributeValue, ProjectComponentInterface pci) throws ExecutionException {
        return ProjectUtilities.decryptPassword(elementName, attributeName, attributeValue, pci);
    }

    public int validateInt(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        return ProjectUtilities.validateInt(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    public int internalValidateInt(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateInt(pci, elementName, attributeName, attributeValue);
    }

    public void validateStringLength(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, int length, List<Message> messageList) {
        ProjectUtilities.validateStringLength(pci, elementName, attributeName, attributeValue, required, allowEmpty, length, messageList);
    }

    public String internalValidateStringLength(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int valueLength) throws ExecutionException {
        return ProjectUtilities.internalValidateStringLength(pci, elementName, attributeName, attributeValue, required, valueLength);
    }

    public String internalValidateTextElement(ProjectComponentInterface pci, String elementName, String variableName, boolean required) throws ExecutionException {
        return ProjectUtilities.internalValidateTextElement(pci, elementName, variableName, required);
    }

    public FileList<BaseFile> internalValidateLocalFileList(Task task, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateLocalFileList(task, elementName, attributeName, attributeValue);
    }

    public String internalValidateStringLengthTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int minLength) throws ExecutionException {
        return ProjectUtilities.internalValidateStringLengthTooLow(pci, elementName, attributeName, attributeValue, required, minLength);
    }

    public void validateStringLengthTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, int maxLength, List<Message> messageList) {
        ProjectUtilities.validateStringLengthTooLow(pci, elementName, attributeName, attributeValue, required, allowEmpty, maxLength, messageList);
    }

    public void validateDateOrDateTime(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList) {
        ProjectUtilities.validateDateOrDateTime(pci, elementName, attributeName, attributeValue, required, messageList);
    }

    /**
     * Forwards to FIPSUtilities; both catch blocks rethrow the same exception object, so callers
     * receive exactly the two declared checked types with nothing added.
     * internalValidateFileBasedKeyStore calls this with the enum name as the type and a null
     * provider.
     */
    @Override
    public void validateKeyStore(File file, String password, String type, String provider) throws KeyStoreException, IncompatibileRSAKeyStoreException {
        try {
            FIPSUtilities.validateKeyStore(file, password, type, provider);
        } catch (KeyStoreException kse) {
            throw kse;
        } catch (IncompatibileRSAKeyStoreException irkse) {
            throw irkse;
        }
    }

    /**
     * Unlike internalValidateFile, this yields a java.io.File, which the file-based key and trust
     * store methods below turn into a URL for contextImpl.
     */
    public File internalValidateJavaFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateJavaFile(pci, elementName, attributeName, attributeValue);
    }

    public FileList<RemoteFile> internalValidateRemoteFileList(Task task, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateRemoteFileList(task, elementName, attributeName, attributeValue);
    }

    /**
     * Checks a file name with ServiceUtilities against the singleton service from
     * GoFastService.getInstance(); a ServiceException is rethrown as BasicValidationException with
     * the same message and the original as cause.
     */
    public void validateGoFastFileName(String fileName) throws BasicValidationException {
        try {
            ServiceUtilities.validateFileName(GoFastService.getInstance(), fileName);
        } catch (ServiceException e) {
            throw new BasicValidationException(e.getMessage(), e);
        }
    }

    public FileList<RemoteFile> internalValidateRemoteFileList(Task task, String elementName, String attributeName, String attributeValue, String codePage) throws ExecutionException {
        return ProjectUtilities.internalValidateRemoteFileList(task, elementName, attributeName, attributeValue);
    }

    public void validateListShuttle(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messageList) {
        ProjectUtilities.validateListShuttle(pci, elementName, attributeName, attributeValue, required, enumClass, messageList);
    }

    public String internalValidateStringLengthTooHigh(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int maxLength) throws ExecutionException {
        return ProjectUtilities.internalValidateStringLengthTooHigh(pci, elementName, attributeName, attributeValue, required, maxLength);
    }

    public String internalValidateName(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        return ProjectUtilities.internalValidateName(pci, elementName, attributeName, attributeValue);
    }

    /**
     * Resolves an SSH private key from a key vault. The key name is optional, the vault name is
     * validated as required only when an attribute value is present, and a null vault name is
     * handed on unchanged to contextImpl. The encrypted flag is parsed before the password because
     * internalValidatePassword needs it; the password may be empty. The domain ID comes from the
     * component's project, which must be a ProjectV1 or the cast fails.
     */
    public SSHKeyContext internalValidateSSHPrivateKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException {
        SSHKeyContext ctx = null;

        String keyName = internalValidateString(pci, elementName, keyNameAttribute, keyNameValue, false);
        String vaultName = attributeValue;
        if (vaultName != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }
        String password = null;
        boolean encrypted = false;
        if (encryptedValue != null) {
            encrypted = internalValidateBoolean(pci, elementName, encryptedAttribute, encryptedValue);
        }
        if (passwordValue != null) {
            password = internalValidatePassword(pci, elementName, passwordAttribute, passwordValue, encrypted, true);
        }

        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ctx = contextImpl.getSSHPrivateKey(domainID, vaultName, keyName, password);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(pci.getDisplayString(), elementName, keyNameAttribute, keyName));
        } catch (KMSInvalidPasswordException ke) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordErrorString(pci.getDisplayString(), elementName, passwordAttribute, keyName));
        } catch (KMSException ke) {
            throw getExecutionException(pci, ke);
        }
        return ctx;
    }

    /**
     * Looks up an alias in the default key store manager and builds a context from its private
     * key, certificate and chain. The alias must already be present, otherwise an alias-not-found
     * message naming the attribute is raised before any key is read.
     */
    public SSLPrivateKeyContext internalValidateFileBasedSSLPrivateKeyAlias(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException {
        SSLPrivateKeyContext ctx = null;
        try {
            String alias = internalValidateString(pci, elementName, attributeName, attributeValue, required);
            KeyStoreManager manager = KeyStoreManager.getDefaultKeyStoreManager();
            if (!manager.containsAlias(alias)) {
                throw new ExecutionException(ProjectMessages.getAttributeSSLPrivateKeyAliasNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, alias));
            }

            PrivateKey key = manager.getPrivateKey(alias);
            X509Certificate cert = (X509Certificate) manager.getCertificate(alias);
            Certificate[] certChain = manager.getCertificateChain(alias);
            // Copies the chain into an X509Certificate array one element at a time, so a chain of
            // three certificates yields indexes 0 to 2; a non-X.509 entry fails the cast and
            // surfaces as a wrapped ExecutionException.
            X509Certificate[] x509CertChain = new X509Certificate[certChain.length];
            for (int i = 0; i < certChain.length; i++) {
                x509CertChain[i] = (X509Certificate) certChain[i];
            }

            ctx = new SSLPrivateKeyContext(alias, key, cert, x509CertChain);
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }

        return ctx;
    }

    /**
     * Same alias check as the private-key variant but against the default trust store manager, and
     * only the certificate is read, so the context carries no private key or chain.
     */
    public SSLPublicKeyContext internalValidateFileBasedSSLPublicKeyAlias(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException {
        SSLPublicKeyContext ctx = null;
        try {
            String alias = internalValidateString(pci, elementName, attributeName, attributeValue, required);
            KeyStoreManager manager = KeyStoreManager.getDefaultTrustStoreManager();
            if (!manager.containsAlias(alias)) {
                throw new ExecutionException(ProjectMessages.getAttributeSSLPublicKeyAliasNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, alias));
            }

            X509Certificate cert = (X509Certificate) manager.getCertificate(alias);
            ctx = new SSLPublicKeyContext(alias, cert);
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
        return ctx;
    }

    /**
     * KMS counterpart of the SSH lookup for an SSL private key; here the vault name is validated
     * with required set to false. Besides vault, key and invalid-password failures, it also maps a
     * missing-password failure to its own message naming the password attribute.
     */
    public SSLPrivateKeyContext internalValidateKMSBasedSSLPrivateKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException {

        SSLPrivateKeyContext ctx = null;

        String keyName = internalValidateString(pci, elementName, keyNameAttribute, keyNameValue, false);
        String vaultName = attributeValue;
        if (vaultName != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, false);
        }
        String password = null;
        boolean encrypted = false;
        if (encryptedValue != null) {
            encrypted = internalValidateBoolean(pci, elementName, encryptedAttribute, encryptedValue);
        }
        if (passwordValue != null) {
            password = internalValidatePassword(pci, elementName, passwordAttribute, passwordValue, encrypted, true);
        }

        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ctx = contextImpl.getSSLPrivateKey(domainID, vaultName, keyName, password);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(pci.getDisplayString(), elementName, keyNameAttribute, keyName));
        } catch (KMSKeyPasswordRequiredException re) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordRequiredString(pci.getDisplayString(), elementName, passwordAttribute, keyName));
        } catch (KMSInvalidPasswordException ke) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordErrorString(pci.getDisplayString(), elementName, passwordAttribute, keyName));
        } catch (KMSException ke) {
            throw getExecutionException(pci, ke);
        }
        return ctx;
    }

    /**
     * Resolves only a public SSL certificate from a vault, so there are no password or encrypted
     * attributes and only vault and key-name failures get specific messages.
     */
    public SSLPublicKeyContext internalValidateKMSBasedSSLPublicKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue) throws ExecutionException {
        SSLPublicKeyContext ctx = null;

        String keyName = internalValidateString(pci, elementName, keyNameAttribute, keyNameValue, false);
        String vaultName = attributeValue;
        if (vaultName != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, false);
        }

        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ctx = contextImpl.getSSLPublicKey(domainID, vaultName, keyName);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(pci.getDisplayString(), elementName, keyNameAttribute, keyName));
        } catch (KMSException ke) {
            throw getExecutionException(pci, ke);
        }
        return ctx;
    }

    /**
     * Fetches the whole key store of a vault for the project's domain; only a missing vault gets a
     * specific message, and a null attribute value reaches contextImpl as a null vault name.
     */
    public SSLKeyStoreContext internalValidateKMSBasedKeyStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        SSLKeyStoreContext ks = null;

        String vaultName = attributeValue;
        if (vaultName != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, false);
        }
        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ks = contextImpl.getKeyStore(domainID, vaultName);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSException ke) {
            throw getExecutionException(pci, ke);
        }
        return ks;
    }

    /**
     * Builds a private key store context from one key in a vault. Unlike the other contextImpl
     * calls in this class, getPrivateKeyStore takes the vault name before the domain ID. The
     * encrypted flag is parsed first because password validation depends on it.
     */
    public SSLKeyStoreContext internalValidateKMSBasedKeyStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException {
        SSLKeyStoreContext ks = null;

        String keyName = internalValidateString(pci, elementName, keyNameAttribute, keyNameValue, false);
        String vaultName = attributeValue;
        if (attributeValue != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }

        boolean encrypted = false;
        if (encryptedValue != null) {
            encrypted = internalValidateBoolean(pci, elementName, encryptedAttribute, encryptedValue);
        }

        String password = null;
        if (passwordValue != null) {
            password = internalValidatePassword(pci, elementName, passwordAttribute, passwordValue, encrypted, true);
        }

        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ks = contextImpl.getPrivateKeyStore(vaultName, domainID, keyName, password);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(pci.getDisplayString(), elementName, keyNameAttribute, keyName));
        } catch (KMSKeyPasswordRequiredException re) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordRequiredString(pci.getDisplayString(), elementName, passwordAttribute, keyName));
        } catch (KMSInvalidPasswordException ke) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordErrorString(pci.getDisplayString(), elementName, passwordAttribute, keyName));
        } catch (KMSException ke) {
            throw getExecutionException(pci, ke);
        }
        return ks;
    }

    /**
     * Confirms the alias exists in the default key store manager, then obtains the store context
     * from the ProjectContext singleton rather than from contextImpl. The alias check runs first
     * so a missing alias gets an attribute-specific message instead of a wrapped failure.
     */
    public SSLKeyStoreContext internalValidateFileBasedKeyStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException {
        SSLKeyStoreContext ctx = null;
        try {
            String alias = internalValidateString(pci, elementName, attributeName, attributeValue, required);
            KeyStoreManager manager = KeyStoreManager.getDefaultKeyStoreManager();
            if (!manager.containsAlias(alias)) {
                throw new ExecutionException(ProjectMessages.getAttributeSSLPrivateKeyAliasNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, alias));
            }
            ctx = ProjectContext.getInstance().getPrivateKeyStore(alias);
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }

        return ctx;
    }

    /**
     * Trust-store counterpart of the vault key store lookup; only a missing vault is reported with
     * its own message.
     */
    public SSLKeyStoreContext internalValidateKMSBasedTrustStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        SSLKeyStoreContext ts = null;

        String vaultName = attributeValue;
        if (vaultName != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, false);
        }
        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ts = contextImpl.getTrustStore(domainID, vaultName);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSException ke) {
            throw getExecutionException(pci, ke);
        }
        return ts;
    }

    /**
     * Overload that validates a key store described by a KeyStoreInfo; as with the file-based
     * overload, the two checked exceptions are rethrown as they are.
     */
    public void validateKeyStore(final KeyStoreInfo keyStoreInfo) throws KeyStoreException, IncompatibileRSAKeyStoreException {
        try {
            FIPSUtilities.validateKeyStore(keyStoreInfo);
        } catch (KeyStoreException kse) {
            throw kse;
        } catch (IncompatibileRSAKeyStoreException irkse) {
            throw irkse;
        }
    }

    /**
     * Guards creation of a new PeSIT resource. The feature must be licensed first; then, unless
     * the licensed quantity is -1 (which skips the count), the existing "pesit" resource count
     * must stay below it. With a quantity of 5 and 5 resources present, 5 >= 5 rejects the sixth
     * insert.
     */
    public void validatePeSITResourceInsert() throws BasicValidationException, DAOException {
        // check for licensed feature
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.PESIT_TASK))
            throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.PESIT_CLIENT.getName()));

        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.PESIT_CLIENT);
        if (maxResources != -1) {
            if (ResourceAPI.getMFTResourceCount("pesit") >= maxResources) {
                // The error text comes from a resource bundle in the system log locale, so it
                // follows the server's logging language rather than any user's.
                ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.resources.PeSITResourceMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
                throw new BasicValidationException(bundle.getString("error.numPeSITResourcesExceeded"));
            }
        }
    }

    /**
     * When the PeSIT license has a limited quantity, a task must use a named resource and may not
     * override its connection details. Host, server ID and requester ID are compared
     * case-insensitively with the stored resource, so "Srv1" against "srv1" passes. A quantity of
     * -1 skips every check.
     */
    public void validatePeSITLicenseQuantity(String elementName, String resourceName, String host, String serverId,
                                             String requesterId, String label) throws DAOException, ExecutionException,
                                             MalformedURLException {
        // make sure the selected resource is approved
        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.PESIT_CLIENT);
        if (maxResources != -1) {

            if (StringUtilities.isEmpty(resourceName)) {
                String msgformat = PeSITTaskMessages.getString("error.licenseResourceRequired");
                String msg = MessageFormat.format(msgformat, label);
                throw new ExecutionException(msg);
            }

            // The resource is loaded with a new SystemSession, and its resource object is cast to
            // PeSITResource, so the named resource must be of that type.
            PeSITResource resource = (PeSITResource) ResourceAPI.getDetails(new SystemSession(),
                                                                            elementName, resourceName, -1).getResourceObject();
            if (!host.equalsIgnoreCase(resource.getHost()) || !serverId.equalsIgnoreCase(resource.getServerId()) ||
                !requesterId.equalsIgnoreCase(resource.getRequesterId())) {
                String msgformat = PeSITTaskMessages.getString("error.licenseResourceOverride");
                String msg = MessageFormat.format(msgformat, label);
                throw new ExecutionException(msg);
            }
        }
    }

    /**
     * Same insert guard as the PeSIT version, for AS2 resources counted under "as2" and limited by
     * the AS2 send quantity.
     */
    public void validateAS2ResourceInsert() throws BasicValidationException, DAOException {
        // check for licensed feature
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS2_TASK))
            throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.AS2_SEND.getName()));

        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS2_SEND);
        if (maxResources != -1) {
            if (ResourceAPI.getMFTResourceCount("as2") >= maxResources) {
                ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.resources.AS2ResourceMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
                throw new BasicValidationException(bundle.getString("error.numAs2ResourcesExceeded"));
            }
        }
    }

    /**
     * AS2 version of the override check: with a limited quantity the task's URL, from ID and to ID
     * must match the named resource. MalformedURLException is declared because the resource's
     * stored URL string is parsed here.
     */
    public void validateAS2LicenseQuantity(String elementName, String resourceName, URL url, String fromId,
                                           String toId, String label) throws DAOException, ExecutionException,
                                           MalformedURLException {
        // make sure the selected resource is approved
        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS2_SEND);
        if (maxResources != -1) {

            if (StringUtilities.isEmpty(resourceName)) {
                String msgformat = AS2TaskMessages.getString("error.licenseResourceRequired");
                String msg = MessageFormat.format(msgformat, label);
                throw new ExecutionException(msg);
            }

            AS2Resource resource = (AS2Resource) ResourceAPI.getDetails(new SystemSession(),
                                                                        elementName, resourceName, -1).getResourceObject();
            // The URL test uses java.net.URL.equals, which compares protocol, host, port and file
            // and may resolve host names, while the two IDs are compared ignoring case.
            if (!url.equals(new URL(resource.getUrl())) || !fromId.equalsIgnoreCase(resource.getFromId()) ||
                !toId.equalsIgnoreCase(resource.getToId())) {
                String msgformat = AS2TaskMessages.getString("error.licenseResourceOverride");
                String msg = MessageFormat.format(msgformat, label);
                throw new ExecutionException(msg);
            }
        }
    }

    /**
     * AS4 version of the override check, keyed on the label. The resource URL is parsed before the
     * label is examined, so a bad stored URL fails for every label.
     */
    public void validateAS4LicenseQuantity(String elementName, String resourceName, URL url, String fromId,
                                           String toId, String label) throws DAOException, ExecutionException,
                                           MalformedURLException {
        // make sure the selected resource is approved
        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS4_PARTNER);
        if (maxResources != -1) {

            if (StringUtilities.isEmpty(resourceName)) {
                String msgformat = AS4TaskMessages.getString("error.licenseResourceRequired");
                String msg = MessageFormat.format(msgformat, label);
                throw new ExecutionException(msg);
            }

            AS4Resource resource = (AS4Resource) ResourceAPI.getDetails(new SystemSession(),
                                                                        elementName, resourceName, -1).getResourceObject();
            URL resourceURL = new URL(resource.getUrl());

            // "as4Push" (in any letter case) requires the URL to match and checks from and to IDs
            // only when the task supplies them, so a null fromId is accepted. "as4Pull" checks the
            // URL alone, and any other label passes once the resource is found.
            if (label.equalsIgnoreCase("as4Push")) {

                if (!url.equals(resourceURL) ||
                    (fromId != null && !fromId.equalsIgnoreCase(resource.getFromId())) ||
                    (toId != null && !toId.equalsIgnoreCase(resource.getToId()))) {
                    String msgformat = AS4TaskMessages.getString("error.licenseResourceOverridePush");
                    String msg = MessageFormat.format(msgformat, label);
                    throw new ExecutionException(msg);
                }
            } else if (label.equalsIgnoreCase("as4Pull")) {
                if (!url.equals(resourceURL)) {
                    String msgformat = AS4TaskMessages.getString("error.licenseResourceOverridePull");
                    String msg = MessageFormat.format(msgformat, label);
                    throw new ExecutionException(msg);
                }
            }
        }
    }

    /**
     * Insert guard for AS4 resources counted under "as4"; unlike the PeSIT, AS2 and AS3 guards,
     * the limit message comes from AS4TaskMessages instead of a locale-specific bundle.
     */
    public void validateAS4ResourceInsert() throws BasicValidationException, DAOException {
        // check for licensed feature
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS4))
            throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.AS4_PARTNER.getName()));

        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS4_PARTNER);
        if (maxResources != -1) {
            if (ResourceAPI.getMFTResourceCount("as4") >= maxResources) {
                String msg = AS4TaskMessages.getString("error.numAS4ResourcesExceeded");
                throw new BasicValidationException(msg);
            }
        }
    }

    /**
     * Insert guard for AS3 resources counted under "as3", following the same licensed-then-count
     * order as the other insert guards.
     */
    public void validateAS3ResourceInsert() throws BasicValidationException, DAOException {
        // check for licensed feature
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS3_TASK))
            throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.AS3_PARTNER.getName()));

        int maxResources = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS3_PARTNER);
        if (maxResources != -1) {
            if (ResourceAPI.getMFTResourceCount("as3") >= maxResources) {
                ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.resources.AS3ResourceMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
                throw new BasicValidationException(bundle.getString("error.numAs3ResourcesExceeded"));
            }
        }
    }

    /**
     * Returns the output file's own path unchanged; the input variant below does the same for the
     * input file.
     */
    public String getZipOutputFilePath(BaseFile outputFile) throws FileSystemException {
        return outputFile.getPath();
    }

    public String getZipInputFilePath(BaseFile inputFile) throws FileSystemException {
        return inputFile.getPath();
    }

    /**
     * Both key-location methods forward to ProjectUtilities: the first collects problems into
     * messageList, the second throws ExecutionException.
     */
    public void validateKeyLocation(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, Class<? extends Enum<?>> keyLocationEnum, List<Message> messageList) {
        ProjectUtilities.validateKeyLocation(pci, elementName, attributeName, attributeValue, keyLocationEnum, messageList);
    }

    public void internalValidateKeyLocation(ProjectComponentInterface pci, KeyLocation keyLocation) throws ExecutionException {
        ProjectUtilities.internalValidateKeyLocation(pci, keyLocation);
    }

    public String validateKeyVault(ProjectComponentInterface pci, String vaultName, int domainID) throws ExecutionException {
        return null;
    }

    /**
     * Builds a trust store context from a file. The type defaults to JKS when no type attribute is
     * given, and the encrypted flag is parsed before the password because password validation
     * depends on it.
     */
    public SSLKeyStoreContext internalValidateFileBasedTrustStore(ProjectComponentInterface pci, String elementName, String locationAttribute, String locationValue, String passwordAttribute, String passwordValue, String typeAttribute, String typeValue, String encryptedAttribute, String encryptedValue) throws ExecutionException {
        File trustStore = null;
        boolean encrypted = false;
        String password = null;
        KeyStoreType type = KeyStoreType.JKS;

        if (locationValue != null) {
            trustStore = internalValidateJavaFile(pci, elementName, locationAttribute, locationValue);
        }
        if (encryptedValue != null) {
            encrypted = internalValidateBoolean(pci, elementName, encryptedAttribute, encryptedValue);
        }
        if (passwordValue != null) {
            password = internalValidatePassword(pci, elementName, passwordAttribute, passwordValue, encrypted, true);
        }
        if (typeValue != null) {
            type = internalValidateEnum(pci, elementName, typeAttribute, typeValue, KeyStoreType.class);
        }

        // no location given, so fall back to the default trust store
        if (trustStore == null) {
            try {
                KeyStoreInfo info = ProjectContext.getInstance().getTrustStoreInfo();
                trustStore = info.getLocation();
                password = info.getPassword();
                type = info.getType();
            } catch (CryptoException e) {
                throw new RuntimeException(e);
            }
        }

        SSLKeyStoreContext context = null;
        // A null context is returned when no file could be determined; any failure while opening
        // the store is converted with getExecutionException.
        if (trustStore != null) {
            try {
                context = contextImpl.getFileBasedTrustStore(trustStore.toURL(), password, type);
            } catch (Exception e) {
                throw getExecutionException(pci, e);
            }
        }

        return context;
    }

    /**
     * Builds a private key store context from a file, with the same JKS default and
     * flag-before-password order as the trust store variant. The store is opened by
     * validateKeyStore before the alias is read, so a wrong password or type fails first. A
     * missing alias attribute leaves alias null.
     */
    public SSLKeyStoreContext internalValidateFileBasedKeyStore(ProjectComponentInterface pci, String elementName, String locationAttribute, String locationValue, String passwordAttribute, String passwordValue, String typeAttribute, String typeValue, String encryptedAttribute, String encryptedValue, String aliasAttribute, String aliasValue) throws ExecutionException {

        File keyStore = null;
        String password = null;
        KeyStoreType type = KeyStoreType.JKS;
        boolean encrypted = false;
        String alias = null;

        if (locationValue != null) {
            keyStore = internalValidateJavaFile(pci, elementName, locationAttribute, locationValue);
        }
        if (encryptedValue != null) {
            encrypted = internalValidateBoolean(pci, elementName, encryptedAttribute, encryptedValue);
        }
        if (passwordValue != null) {
            password = internalValidatePassword(pci, elementName, passwordAttribute, passwordValue, encrypted, true);
        }
        if (typeValue != null) {
            type = internalValidateEnum(pci, elementName, typeAttribute, typeValue, KeyStoreType.class);
        }

        try {
            validateKeyStore(keyStore, password, type.name(), null);
        } catch (Exception e) {
            throw getExecutionException(pci, e);
        }

        if (aliasValue != null) {
            alias = internalValidateString(pci, elementName, aliasAttribute, aliasValue, false);
        }

        SSLKeyStoreContext context = null;
        try {
            context = contextImpl.getPrivateKeyStore(alias, keyStore.toURL(), password, type);
        } catch (Exception e) {
            throw getExecutionException(pci, e);
        }
        return context;
    }

    /**
     * Resolves a PGP public key from a vault. The vault attribute is validated against pci, but
     * the key name is taken from keyVaultValue and validated against taskPci, whose project also
     * supplies the domain ID. A null keyVaultValue leaves the key name null for contextImpl.
     */
    public PGPKeyPairContext internalValidateKMSBasedPGPPublicKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, ProjectComponentInterface taskPci, String keyNameAttribute, String keyNameValue, String keyVaultValue) throws ExecutionException {

        String vaultName = attributeValue;
        if (attributeValue != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }
        String keyName = null;
        if (keyVaultValue != null) {
            keyName = internalValidateString(taskPci, keyNameAttribute, keyNameValue, keyVaultValue, false);
        }

        PGPKeyPairContext ctx = null;
        try {
            int domainID = ((ProjectV1) taskPci.getProject()).getDomain().getId();
            ctx = contextImpl.getPGPPublicKeyPair(keyName, domainID, vaultName);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            // the field to use may be the key value or alias
            if (keyVaultValue != null) {
                throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(taskPci.getDisplayString(), keyNameAttribute, keyNameValue, keyVaultValue));
            } else {
                String msgformat = EncryptTaskMessages.getString("error.keyVaultInfoRequired");
                String msg = MessageFormat.format(msgformat, taskPci.getDisplayString(), keyNameAttribute, keyNameValue);
                throw new ExecutionException(msg);
            }
        } catch (KMSException ke) {
            throw getExecutionException(taskPci, ke);
        }
        return ctx;
    }

    /**
     * Secret-key counterpart of the vault public key lookup. The encrypted flag and password are
     * validated against taskPci with keyNameAttribute as the element name, and password-required
     * and invalid-password failures get their own messages tied to the task.
     */
    public PGPKeyPairContext internalValidateKMSBasedPGPSecretKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, ProjectComponentInterface taskPci, String keyNameAttribute, String keyNameValue, String keyVaultValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException {
        String vaultName = attributeValue;
        if (attributeValue != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }
        String keyName = null;
        if (keyVaultValue != null) {
            keyName = internalValidateString(taskPci, keyNameAttribute, keyNameValue, keyVaultValue, false);
        }
        boolean encrypted = false;
        if (encryptedValue != null) {
            encrypted = internalValidateBoolean(taskPci, keyNameAttribute, encryptedAttribute, encryptedValue);
        }
        String password = null;
        if (passwordValue != null) {
            password = internalValidatePassword(taskPci, keyNameAttribute, passwordAttribute, passwordValue, encrypted, true);
        }

        PGPKeyPairContext ctx = null;
        try {
            int domainID = ((ProjectV1) taskPci.getProject()).getDomain().getId();
            ctx = contextImpl.getPGPPrivateKeyPair(keyName, domainID, vaultName, password);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            // the field to use may be the key value or alias
            if (keyVaultValue != null) {
                throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(taskPci.getDisplayString(), keyNameAttribute, keyNameValue, keyName));
            } else {
                String msgformat = EncryptTaskMessages.getString("error.keyVaultInfoRequired");
                String msg = MessageFormat.format(msgformat, taskPci.getDisplayString(), keyNameAttribute, keyNameValue);
                throw new ExecutionException(msg);
            }
        } catch (KMSKeyPasswordRequiredException re) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordRequiredString(taskPci.getDisplayString(), keyNameAttribute, passwordAttribute, keyName));
        } catch (KMSInvalidPasswordException ke) {
            throw new ExecutionException(ProjectMessages.getAttributeInvalidKeyPasswordErrorString(taskPci.getDisplayString(), keyNameAttribute, passwordAttribute, keyName));
        } catch (KMSException ke) {
            throw getExecutionException(taskPci, ke);
        }
        return ctx;
    }

    /**
     * Selects a public key from a PGP key ring file. The file must exist, be a regular file and be
     * readable, checked in that order so the message names the first problem. Selectors are tried
     * by priority: key ID, then key name, then email, then the ring's sole key. The resulting
     * context carries no passphrase.
     */
    public PGPKeyPairContext internalValidateFileBasedPGPPublicKey(ProjectComponentInterface pci, String elementName, BaseFile pgpFile, String keyIDAttribute, String keyIDValue, String keyNameAttribute, String keyNameValue, String emailAttribute, String emailValue) throws ExecutionException {

        PGPKeyPairContext ctx = null;
        KeyPair key = null;

        try {
            if (!pgpFile.exists()) {
                throw new ExecutionException(ProjectMessages.getFileNotFoundError(elementName, pgpFile));
            }
            if (!pgpFile.isFile()) {
                throw new ExecutionException(ProjectMessages.getNotAFileErrorString(elementName, pgpFile));
            }
            if (!pgpFile.canRead()) {
                throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(elementName, pgpFile));
            }

            // The file is loaded into the public slot of the KeyRing, with the secret slot left
            // null.
            KeyRing keyRing = new KeyRing(pgpFile, null);

            if (keyIDValue != null) {
                String keyID = null;
                keyID = internalValidateString(pci, elementName, keyIDAttribute, keyIDValue, false);
                try {
                    // The key ID text is parsed by the PGP utilities; a NumberFormatException from
                    // that parse is reported as an invalid value for the key ID attribute.
                    long ekeyID = ProjectContext.getInstance().getPGPUtilities().parseKeyID(keyID);
                    key = keyRing.findKeyPairByID(ekeyID);
                    if (key == null) {
                        String msgformat = EncryptTaskMessages.getString("error.publicKeyNotFound");
                        String msg = MessageFormat.format(msgformat, elementName, keyID);
                        throw new ExecutionException(msg);
                    }
                    ctx = new PGPKeyPairContext(key, null);
                } catch (NumberFormatException nfe) {
                    throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(pci.getDisplayString(), elementName, keyIDAttribute, keyID), nfe);
                }
            } else if (keyNameValue != null) {
                String keyName = null;
                keyName = internalValidateString(pci, elementName, keyNameAttribute, keyNameValue, false);
                key = keyRing.findKeyPairByName(keyName);
                if (key == null) {
                    String msgformat = EncryptTaskMessages.getString("error.publicKeyNotFound");
                    String msg = MessageFormat.format(msgformat, elementName, keyName);
                    throw new ExecutionException(msg);
                }
                ctx = new PGPKeyPairContext(key, null);
            } else if (emailValue != null) {
                String email = null;
                email = internalValidateString(pci, elementName, emailAttribute, emailValue, false);
                key = keyRing.findKeyPairByEmail(email);
                if (key == null) {
                    String msgformat = EncryptTaskMessages.getString("error.publicKeyNotFound");
                    String msg = MessageFormat.format(msgformat, elementName, email);
                    throw new ExecutionException(msg);
                }
                ctx = new PGPKeyPairContext(key, null);
            } else { // no key selector given, so use the key ring's only key
                key = null;
                // Without any selector a key is chosen only when the ring holds exactly one; with
                // zero or two or more keys the error lists all three selector attributes so the
                // user can pick one.
                if (keyRing.getKeyCount() == 1) {
                    key = keyRing.findKeyPair();
                }
                if (key == null) {
                    String msgformat = EncryptTaskMessages.getString("error.keyInfoRequired");
                    String msg = MessageFormat.format(msgformat, pci.getDisplayString(), elementName, keyIDAttribute, keyNameAttribute, emailAttribute);
                    throw new ExecutionException(msg);
                }
                ctx = new PGPKeyPairContext(key, null);
            }

        } catch (FileSystemException fse) {
            throw getExecutionException(pci, fse);
        } catch (PGPException pge) {
            throw getExecutionException(pci, pge);
        } catch (IOException ie) {
            throw getExecutionException(pci, ie);
        }

        return ctx;
    }

    /**
     * Loads a whole public key ring from a file attribute after the same three file checks.
     * Because the catch takes every Exception, the ExecutionExceptions thrown by those checks also
     * pass through getExecutionException.
     */
    public PGPPublicKeyRingContext internalValidateFileBasedPGPPublicKeyRing(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        PGPPublicKeyRingContext ctx = null;
        BaseFile pgpFile = internalValidateFile(pci, elementName, attributeName, attributeValue);
        try {
            if (!pgpFile.exists()) {
                throw new ExecutionException(ProjectMessages.getFileNotFoundError(elementName, pgpFile));
            }
            if (!pgpFile.isFile()) {
                throw new ExecutionException(ProjectMessages.getNotAFileErrorString(elementName, pgpFile));
            }
            if (!pgpFile.canRead()) {
                throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(elementName, pgpFile));
            }
            ctx = contextImpl.getPGPPublicKeyRingContext(pgpFile);
        } catch (Exception e) {
            throw getExecutionException(pci, e);
        }
        return ctx;
    }

    /**
     * Loads the public key ring of a vault for the project's domain; a missing vault gets its own
     * message and every other failure goes through getExecutionException.
     */
    public PGPPublicKeyRingContext internalValidateKMSBasedPGPPublicKeyRing(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException {
        PGPPublicKeyRingContext ctx = null;
        String vaultName = null;
        if (attributeValue != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }
        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ctx = contextImpl.getPGPPublicKeyRingContext(domainID, vaultName);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (Exception ke) {
            throw getExecutionException(pci, ke);
        }
        return ctx;
    }

    /**
     * Returns the numeric ID of a public key in a vault. The vault name is optional and validated
     * as required only when present, and the key name is optional; 0 is the starting value before
     * contextImpl supplies the ID.
     */
    public long internalValidateKMSPGPPublicKeyID(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttributeName, String keyNameValue) throws ExecutionException {
        long ret = 0;
        String vaultName = null;
        if (attributeValue != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }
        String keyName = internalValidateString(pci, elementName, keyNameAttributeName, keyNameValue, false);
        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ret = contextImpl.getPGPPublicKeyID(domainID, vaultName, keyName);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (KMSKeyNotFoundException knfe) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyNameNotFoundErrorString(pci.getDisplayString(), elementName, keyNameAttributeName, keyName));
        } catch (Exception ke) {
            throw getExecutionException(pci, ke);
        }
        return ret;
    }

    /**
     * Secret-key counterpart of the file-based public key lookup, using the same checks and
     * selector priority. The file is loaded into the secret slot of the KeyRing, with the public
     * slot null.
     */
    public PGPKeyPairContext internalValidateFileBasedPGPSecretKey(ProjectComponentInterface pci, String elementName, BaseFile pgpFile, String keyIDAttribute, String keyIDValue, String keyNameAttribute, String keyNameValue, String emailAttribute, String emailValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException {

        PGPKeyPairContext ctx;
        KeyPair key = null;
        try {
            if (!pgpFile.exists()) {
                throw new ExecutionException(ProjectMessages.getFileNotFoundError(elementName, pgpFile));
            }
            if (!pgpFile.isFile()) {
                throw new ExecutionException(ProjectMessages.getNotAFileErrorString(elementName, pgpFile));
            }
            if (!pgpFile.canRead()) {
                throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(elementName, pgpFile));
            }

            KeyRing keyRing = new KeyRing(null, pgpFile);

            if (keyIDValue != null) {
                String keyID = null;
                keyID = internalValidateString(pci, elementName, keyIDAttribute, keyIDValue, false);
                try {
                    long ekeyID = ProjectContext.getInstance().getPGPUtilities().parseKeyID(keyID);
                    key = keyRing.findKeyPairByID(ekeyID);
                    if (key == null) {
                        String msgformat = EncryptTaskMessages.getString("error.secretKeyNotFound");
                        String msg = MessageFormat.format(msgformat, elementName, keyID);
                        throw new ExecutionException(msg);
                    }
                } catch (NumberFormatException nfe) {
                    throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(pci.getDisplayString(), elementName, keyIDAttribute, keyID), nfe);
                }
            } else if (keyNameValue != null) {
                String keyName = null;
                keyName = internalValidateString(pci, elementName, keyNameAttribute, keyNameValue, false);
                key = keyRing.findKeyPairByName(keyName);
                if (key == null) {
                    String msgformat = EncryptTaskMessages.getString("error.secretKeyNotFound");
                    String msg = MessageFormat.format(msgformat, elementName, keyName);
                    throw new ExecutionException(msg);
                }
            } else if (emailValue != null) {
                String email = null;
                email = internalValidateString(pci, elementName, emailAttribute, emailValue, false);
                key = keyRing.findKeyPairByEmail(email);
                if (key == null) {
                    String msgformat = EncryptTaskMessages.getString("error.secretKeyNotFound");
                    String msg = MessageFormat.format(msgformat, elementName, email);
                    throw new ExecutionException(msg);
                }
            } else { // no key selector given, so use the key ring's only key

                if (keyRing.getKeyCount() == 1) {
                    key = keyRing.findKeyPair();
                }
                if (key == null) {
                    String msgformat = EncryptTaskMessages.getString("error.keyInfoRequired");
                    String msg = MessageFormat.format(msgformat, pci.getDisplayString(), elementName, keyIDAttribute, keyNameAttribute, emailAttribute);
                    throw new ExecutionException(msg);
                }
            }

            // Lets go ahead and check the passphrase too
            String passphrase = null;
            boolean encrypted = false;
            if (encryptedValue != null) {
                encrypted = internalValidateBoolean(pci, elementName, encryptedAttribute, encryptedValue);
            }
            if (passwordValue != null) {
                passphrase = internalValidatePassword(pci, elementName, passwordAttribute, passwordValue, encrypted, true);
            }

            // An absent or empty passphrase is always rejected here, with the
            // incorrect-signature-passphrase message, before the context is built.
            if (StringUtilities.isEmpty(passphrase)) {
                String msg = MessageFormat.format(DecryptTaskMessages.getString("error.incorrectSignaturePassphrase"), elementName);
                throw new ExecutionException(msg);
            }
            ctx = new PGPKeyPairContext(key, passphrase);
        } catch (FileSystemException fse) {
            throw getExecutionException(pci, fse);
        } catch (PGPException pge) {
            throw getExecutionException(pci, pge);
        } catch (IOException ie) {
            throw getExecutionException(pci, ie);
        }

        return ctx;
    }

    /**
     * Builds a key ring context from a public and a secret ring file. The public file is optional
     * and checked only when given; the secret file is always validated and checked. Both files,
     * with the public one possibly null, and the password go to contextImpl together.
     */
    public PGPKeyRingContext internalValidateFileBasedPGPKeyRing(ProjectComponentInterface pci, String elementName, String publicAttributeName, String publicAttributeValue, String secretAttributeName, String secretAttributeValue, String passwordAttributeName, String passwordAttributeValue, String encryptedAttributeName, String encryptedAttributeValue) throws ExecutionException {

        BaseFile publicKeyRingFile = null;
        if (publicAttributeValue != null) {
            publicKeyRingFile = internalValidateFile(pci, elementName, publicAttributeName, publicAttributeValue);
            try {
                if (!publicKeyRingFile.exists()) {
                    throw new ExecutionException(ProjectMessages.getFileNotFoundError(elementName, publicKeyRingFile));
                }
                if (!publicKeyRingFile.isFile()) {
                    throw new ExecutionException(ProjectMessages.getNotAFileErrorString(elementName, publicKeyRingFile));
                }
                if (!publicKeyRingFile.canRead()) {
                    throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(elementName, publicKeyRingFile));
                }
            } catch (Exception e) {
                throw getExecutionException(pci, e);
            }
        }
        BaseFile secretKeyRingFile = internalValidateFile(pci, elementName, secretAttributeName, secretAttributeValue);
        try {
            if (!secretKeyRingFile.exists()) {
                throw new ExecutionException(ProjectMessages.getFileNotFoundError(elementName, secretKeyRingFile));
            }
            if (!secretKeyRingFile.isFile()) {
                throw new ExecutionException(ProjectMessages.getNotAFileErrorString(elementName, secretKeyRingFile));
            }
            if (!secretKeyRingFile.canRead()) {
                throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(elementName, secretKeyRingFile));
            }
        } catch (Exception e) {
            throw getExecutionException(pci, e);
        }

        boolean encrypted = false;
        if (encryptedAttributeValue != null) {
            encrypted = internalValidateBoolean(pci, elementName, encryptedAttributeName, encryptedAttributeValue);
        }

        String password = null;
        if (passwordAttributeValue != null) {
            password = internalValidatePassword(pci, elementName, passwordAttributeName, passwordAttributeValue, encrypted, true);
        }

        PGPKeyRingContext ctx = null;
        try {
            ctx = contextImpl.getPGPKeyRingContext(publicKeyRingFile, secretKeyRingFile, password);
        } catch (Exception ke) {
            throw getExecutionException(pci, ke);
        }
        return ctx;
    }

    /**
     * Loads a vault's PGP key ring for the project's domain. The encrypted flag is parsed only
     * when a password attribute is present, since it matters only for password validation; without
     * a password, null goes to contextImpl.
     */
    public PGPKeyRingContext internalValidateKMSBasedPGPKeyRing(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String passwordAttributeName, String passwordAttributeValue, String encryptedAttributeName, String encryptedAttributeValue) throws ExecutionException {

        PGPKeyRingContext ctx = null;

        String vaultName = null;
        if (attributeValue != null) {
            vaultName = internalValidateString(pci, elementName, attributeName, attributeValue, true);
        }

        String password = null;
        if (passwordAttributeValue != null) {
            boolean encrypted = false;
            if (encryptedAttributeValue != null) {
                encrypted = internalValidateBoolean(pci, elementName, encryptedAttributeName, encryptedAttributeValue);
            }
            if (passwordAttributeValue != null) {
                password = internalValidatePassword(pci, elementName, passwordAttributeName, passwordAttributeValue, encrypted, true);
            }
        }
        try {
            int domainID = ((ProjectV1) pci.getProject()).getDomain().getId();
            ctx = contextImpl.getPGPKeyRingContext(domainID, vaultName, password);
        } catch (KMSVaultNotFoundException kmsvnf) {
            throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, vaultName));
        } catch (Exception ke) {
            throw getExecutionException(pci, ke);
        }
        return ctx;

    }

    /**
     * Maps an attribute name to its write method name through ProjectUtilities; the read, create,
     * delete and text-element helpers below follow the same forwarding pattern.
     */
    public String getAttributeWriteMethod(String attributeName) {
        return ProjectUtilities.getAttributeWriteMethod(attributeName);
    }

    public String getElementWriteMethod(String elementName) {
        return ProjectUtilities.getElementWriteMethod(elementName);
    }

    public String getElementCreateMethod(String text) {
        return ProjectUtilities.getElementCreateMethod(text);
    }

    public String getAttributeReadMethod(String attributeName) {
        return ProjectUtilities.getAttributeReadMethod(attributeName);
    }

    public String getElementReadMethod(String elementName) {
        return ProjectUtilities.getElementReadMethod(elementName);
    }

    public String getTextElementReadMethod() {
        return ProjectUtilities.getTextElementReadMethod();
    }

    public String getTextElementWriteMethod() {
        return ProjectUtilities.getTextElementWriteMethod();
    }

    public String getElementDeleteMethod(String elementName) {
        return ProjectUtilities.getElementDeleteMethod(elementName);
    }

    /**
     * The AS4 message methods from here down forward to ProjectUtilities; enqueueing can fail with
     * missing data or a missing subchannel as well as data-access errors.
     */
    public void enqueueAS4Message(final AS4EnqueueMessage enqueueMessage) throws DAOException, NoDataFoundException, AS4NoSubchannelException {
        ProjectUtilities.enqueueMessage(enqueueMessage);
    }

    public boolean isManageMessagesAllowed(final int webUserId, final int domainId) {
        return ProjectUtilities.isManageMessagesAllowed(webUserId, domainId);
    }

    public void logUserMessage(final AS4ReceptionAwarenessVO as4ReceptionAwarenessVO) throws DAOException {
        ProjectUtilities.logUserMessage(as4ReceptionAwarenessVO);
    }

    public void markMessageAsTransmitted(String messageId) throws DAOException {
        ProjectUtilities.markMessageAsTransmitted(messageId);
    }

    public void deleteMessage(String messageId) throws DAOException {
        ProjectUtilities.deleteMessage(messageId);
    }

    /**
     * Checks that a secure form can be sent to a PayloadVariable recipient; any other recipient
     * type passes with no checks. The form is found by name, then its details are loaded in the
     * admin client's default language, and a data-access failure is reported as the form not being
     * retrievable.
     */
    public void validateFormPermissions(Object recipient, String formName, String elementName) throws ExecutionException {
        if (recipient instanceof PayloadVariable) {
            PayloadVariable pv = (PayloadVariable) recipient;
            String user = pv.getUser();
            SecureFormVO form = null;
            try {
                form = SecureFormAPI.getDetails(SecureFormAPI.getFormByName(formName).getId(), AdminClientSettings.getInstance().getDefaultLanguage().getLocale());
            } catch (DAOException e) {
                throw new ExecutionException(ProjectMessages.getFormNotRetrieved(elementName, formName));
            }
            // the form must be ACTIVE
            if (form.getStatus() != SFStatus.ACTIVE) {
                throw new ExecutionException(ProjectMessages.getFormNotActive(elementName, formName));
            }
            // if user is empty, the form must be PUBLIC
            if (StringUtilities.isEmpty(user)) {
                if (!form.isPublicAccess()) {
                    throw new ExecutionException(ProjectMessages.getFormNotPublic(elementName, formName));
                }
            } //  Check the form to make sure it's accessible by this user
            else if (!form.getWebUsers().stream().anyMatch(wu -> wu.getName().equalsIgnoreCase(user))) {
                throw new ExecutionException(ProjectMessages.getFormNotAccessible(elementName, user, formName));
            }

        }
    }

    /**
     * Returns the recipient's user when it is a PayloadVariable, which may itself be empty, and
     * null for any other recipient type.
     */
    public String getAccessingWebUser(Object recipient) {
        if (recipient instanceof PayloadVariable) {
            PayloadVariable pv = (PayloadVariable) recipient;
            return pv.getUser();
        }
        return null;
    }

    /**
     * For a PayloadVariable the answer comes from the recipient's own public-access flag, not from
     * any form's settings.
     */
    public boolean isPublicAccess(Object recipient) {
        if (recipient instanceof PayloadVariable) {
            PayloadVariable pv = (PayloadVariable) recipient;
            return pv.isPublicAccess();
        }
        return true; // other recipient types are treated as public access
    }

    /**
     * Generic insert guard driven by a ProductFeature. An overridden validation returns at once,
     * skipping even the license check. Otherwise the feature must be licensed and, when its
     * quantity is restricted, the current count for the resource type must stay below that
     * quantity.
     */
    public void validateResourceInsertForLicensedFeature(String resource, boolean validationOverridden, ProductFeature productFeature) throws BasicValidationException, DAOException {
        if (validationOverridden) {
            return;
        }
        FeatureRestrictions featureResrictions = ProductLicenseAPI.getFeatureRestrictions(productFeature);

        if (!featureResrictions.isLicensed()) {
            throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(featureResrictions.getFeatureType().getName()));
        }

        if (featureResrictions.isRestrictedQuantity()) {
            if (ResourceAPI.getMFTResourceCount(resource) >= featureResrictions.getQuantity()) {
                // The resource type name is looked up under "label.resourceType." plus the
                // resource, so "as2" reads the key "label.resourceType.as2" for the message.
                String type = ResourceTypeMessages.getMessage("label.resourceType." + resource);
                throw new BasicValidationException(ResourceMessages.getSystemMessage("error.numResourcesExceeded", new Object[]{type}));
            }
        }
    }

    /**
     * Generic override check for a task's licensed feature. It requires the feature to be
     * licensed, returns at once when the quantity is unlimited, and otherwise requires a resource
     * path. The connection info stored for that resource must then equal the info the task
     * supplied.
     */
    @SuppressWarnings("Squid:S1774")
    public void validateTaskForLicenseQuantity(Task task, String label, String resourcePath, ResourceOverrideInfo resourceOverrideInfo) throws ExecutionException {
        // make sure the selected resource is approved
        FeatureRestrictions featureResrictions = ProductLicenseAPI.getFeatureRestrictions(task.getProductFeature());
        if (!featureResrictions.isLicensed()) {
            throw new ExecutionException(CommonMessages.getUnlicensedFeatureErrorString(featureResrictions.getFeatureType().getName()));
        }

        if (featureResrictions.isUnlimitedQuantity()) {
            return;
        }

        if (StringUtilities.isEmpty(resourcePath)) {
            String msg = ResourceMessages.getSystemMessage("error.licenseResourceRequired", new Object[]{task.getFriendlyName(), featureResrictions.getFeatureType().getName(), task.getFriendlyName()});
            throw new ExecutionException(msg);
        }
        ResourceOverrideInfo actual = ProjectUtilities.getResourceConnectionInfo(task, label, resourcePath);

        // The comparison relies on ResourceOverrideInfo.equals; on mismatch the message lists the
        // properties the task supplied, from getPropertiesString.
        if (!actual.equals(resourceOverrideInfo)) {
            String msgformat = ResourceMessages.getSystemMessage("error.licenseResourceOverride", new Object[]{task.getFriendlyName(), featureResrictions.getFeatureType().getName(), resourceOverrideInfo.getPropertiesString()});
            throw new ExecutionException(msgformat);
        }

    }

    /**
     * Forwards the identifier test to ProjectUtilities.
     */
    public boolean isIdentifier(String name) {
        return ProjectUtilities.isIdentifier(name);
    }

}
