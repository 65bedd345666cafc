package com.evtenia.projects.context;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.exception.kms.KMSException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.sms.SMSProvider;
import com.evtenia.ga.core.taskregistry.TaskRegistry;
import com.evtenia.ga.core.taskregistry.TaskRegistryException;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.addons.Addon;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.gofast.common.monitor.GoFastMonitorFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * What the application hands the project engine: its settings, file system, key and certificate access, helpers and contexts.
 */
public interface ProjectContextConfiguration {

	/**
	 * java.text.DateFormat is not thread-safe. Unless each call returns a new instance, callers on
	 * different threads must not share the returned formatter.
	 */
	DateFormat getISODateFormatter();

	DateFormat getISOTimeFormatter();

	DateFormat getISOTimestampFormatter();

	Locale getSystemLogLocale();

	Locale getFormatLocale();

	String getISODateFormat();

	String getISOTimeFormat();

	String getISOTimestampFormat();

	boolean useLegacyJMSXAppIDSystemProperty();

	String getProductVendor();

	ProjectAPIFileAuditor getJobFileAuditor();

	Format getTimestampFormat();

	String getProductName();

	/**
	 * Returned as a Version. ProjectContext hands its callers the String form.
	 */
	Version getProductVersion();

	String getOSName();

	String getOSVersion();

	String getOSArch();

	String getSystemName();

	String getSystemProvider();

	boolean isPGPProviderEnforced();

	File getDocumentsDirectory();

	String getEnvironmentName();

	FileList<BaseFile> internalValidateLocalOrNetworkFileList(Task task, String fileSpec, String qualifier, String parameterName) throws ExecutionException;

	FileList<BaseFile> getMasterFileList(BaseFile baseDirectory, FileList<BaseFile> mangleList, List<FileSet> fileSets) throws ExecutionException;

	/**
	 * Problems are reported by adding to messages, not by throwing, and nothing is returned.
	 */
	void validateFile(ProjectComponentInterface project, String paramName, String optionalDomainName, String typeStr, boolean isMapNetworkDrive, List<Message> messages);

	NumberFormat getDefaultIntegerFormat();

	NumberFormat getDefaultDecimalFormat();

	ProjectAPIUtilities getProjectUtilities();

	ProjectAPIFileSystem getFileSystem();

	KeyStoreInfo getTrustStoreInfo() throws CryptoException;

	ProjectAPIComparator getComparator();

	Locale getDefaultLocale();

	long getSystemStartTime();

	Proxy.Type getHttpProxyType();

	String getHttpProxyHost();

	int getHttpProxyPort();

	String getHttpProxyUsername();

	String getHttpProxyPassword();

	boolean isResolveHostAtProxy();

	CustomSocketFactory getCustomSocketFactory(ProxyConfig proxyConfig, int socketTimeout);

	boolean isSmsEnabled();

	SMSProvider getSMSProvider();

	KeyStoreManagerInterface getDefaultTrustStoreManager() throws CryptoException;

	KeyStoreManagerInterface getDefaultKeyStoreManager() throws CryptoException;

	boolean isFipsMode();

	boolean isBCFipsMode();

	boolean isRSAFipsMode();

	ProjectAPIPGPUtilities getPGPUtilities();

	String getFipsDefaultSslProtocol();

	String getProductNameWithNoSpaces();

	KeyStoreInfo getKeyStoreInfo() throws CryptoException;

	String getDefaultHTTPCharset();

	boolean isGoFastEnabled();

	GoFastMonitorFactory getGoFastMonitorFactory();

	String canonicalize(String inputPath);

	File resolveLocalFile(int partnerDomainId, String partnerDomainPathName) throws FileSystemException;

	File resolveLocalFile(int[] partnerDomainIds, String partnerDomainPathName) throws FileSystemException;

	/**
	 * There is one overload for each stream direction. Callers read through the returned
	 * InputStream or write through the returned OutputStream, using the settings in
	 * encryptionInfo.
	 */
	InputStream getCryptoStream(InputStream in, EncryptionInfo encryptionInfo) throws CryptoException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException;

	OutputStream getCryptoStream(OutputStream out, EncryptionInfo encryptionInfo) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, CryptoException;

	/**
	 * Returns nothing: access is granted by returning normally and denied by throwing
	 * DomainAccessFileSystemException. Callers must not swallow that exception.
	 */
	void hasDomainAccess(int domainId, String resourcePath) throws DomainAccessFileSystemException;

	void hasDomainAccess(int[] partnerDomainIds, String partnerDomainPathName, boolean isAbsolutePath) throws DomainAccessFileSystemException;

	boolean isSMBLegacyPathSupported();

	int[] getDomainIds();

	String getDomainWebDocsSetting(int domainId);

	String getDomainName(int domainId);

	DefaultUserPrincipal getLoggedInUserPrincipal();

	/**
	 * keyVaultName, keyName and passphrase are all Strings, so the compiler does not catch them
	 * being passed in the wrong order. The same holds for the SSL lookups below.
	 */
	SSHKeyContext getSSHPrivateKey(int domainId, String keyVaultName, String keyName, String passphrase) throws KMSException;

	SSLPrivateKeyContext getSSLPrivateKey(int domainId, String keyVaultName, String keyName, String password) throws KMSException;

	SSLPublicKeyContext getSSLPublicKey(int domainId, String keyVaultName, String keyName) throws KMSException;

	/**
	 * Overloads without a KeyStoreType. ProjectContext only calls the typed ones.
	 */
	SSLKeyStoreContext getKeyStore(int domainId, String keyVaultName) throws KMSException;

	SSLKeyStoreContext getKeyStore(int domainId, String keyVaultName, KeyStoreType keyStoreType) throws KMSException;

	SSLKeyStoreContext getTrustStore(int domainId, String keyVaultName) throws KMSException;

	SSLKeyStoreContext getTrustStore(int domainId, String keyVaultName, KeyStoreType keyStoreType) throws KMSException;

	String getGpfDateTimePattern();

	Locale getGpfLocale();

	Map<String, FTPInterface.DataType> getFTPTypeMap();

	ProjectAPIDrummondMonitor getDrummondEventMonitor();

	String getFingerprint(Certificate certificate, String algorithm) throws CertificateEncodingException, NoSuchAlgorithmException;

	String getZIPLicenseCode();

	/**
	 * temporaryEncryptedFolderCache is supplied and kept by the caller, so the caller decides how
	 * long results are reused.
	 */
	boolean isFolderEncrypted(BaseFile directory, Map<String, Boolean> temporaryEncryptedFolderCache) throws FileSystemException;

	DomainContext getDomainContext(Project project);

	KeyStore getTrustedKeyStore(String keyName, int domainId) throws Exception;

	/**
	 * Unlike the other vault lookups, these take keyVaultName before domainId.
	 */
	SSLKeyStoreContext getPrivateKeyStore(String keyVaultName, int domainId, String keyName, String password) throws KMSException;

	SSLKeyStoreContext getPrivateKeyStore(String keyVaultName, int domainId, String keyName, String password, KeyStoreType keyStoreType) throws KMSException;

	boolean verifySHA1FingerprintExists(String keyVaultName, int domainId, String fingerprint) throws DAOException, KMSException;

	/**
	 * The key-name-only, URL and file-based overloads declare plain Exception, so callers must
	 * catch broadly. The vault-based lookups throw only KMSException.
	 */
	SSLKeyStoreContext getPrivateKeyStore(String keyName) throws Exception;

	SSLKeyStoreContext getPrivateKeyStore(String keyValue, URL keyResource, String keyStorePassword, KeyStoreType keyStoreType) throws Exception;

	SSLKeyStoreContext getGlobalTrustStore() throws Exception;

	SSLKeyStoreContext getDomainTrustStore(int domainId, KeyStoreType keyStoreType) throws Exception;

	SSLKeyStoreContext getDomainTrustStore(Project project, KeyStoreType keyStoreType) throws Exception;

	SSLKeyStoreContext getFileBasedTrustStore(URL trustStoreUrl, String trustStorePassword, KeyStoreType keyStoreType) throws Exception;

	/**
	 * The public lookup takes no password, while the private one needs keyPassword.
	 * keyVaultKeyName comes first here, unlike in the SSL and SSH lookups.
	 */
	PGPKeyPairContext getPGPPublicKeyPair(String keyVaultKeyName, int domainId, String keyVaultName) throws KMSException;

	PGPKeyPairContext getPGPPrivateKeyPair(String keyVaultKeyName, int domainId, String keyVaultName, String keyPassword) throws KMSException;

	PGPPublicKeyRingContext getPGPPublicKeyRingContext(BaseFile file) throws Exception;

	PGPPublicKeyRingContext getPGPPublicKeyRingContext(int domainId, String keyVaultName) throws KMSException;

	long getPGPPublicKeyID(int domainId, String keyVaultName, String keyName) throws KMSException;

	PGPKeyRingContext getPGPKeyRingContext(BaseFile publicKeyRingFile, BaseFile secretKeyRingFile, String secretPassword) throws Exception;

	PGPKeyRingContext getPGPKeyRingContext(int domainId, String keyVaultName, String keyRingName) throws KMSException;

	boolean useDefaultJvmSslContextProtocol();

	TaskRegistry getTaskRegistry() throws TaskRegistryException;

	Addon getAddon(String id);

	ExecutionContext getAddonResourceTestContext(DomainContext domainContext, DefaultPrincipal principal);

	boolean isAS2MessageSignatureCMSAlgorithmIdentifierProtectionAttributeRemoved();

	boolean isAS2MessageSignatureReceiptsCMSAlgorithmIdentifierProtectionAttributeRemoved();

	long getAs2MaxUploadSize();

	SSLPublicKeyContext findCertificate(byte[] certificateBytes, int domainId) throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException;

	File getAddonWorkspaceDirectory();

	boolean overrideRSASignatureDefault();

	int getSSHClientMaxBytesBeforeRekey();

	int getSSHClientMaxSecondsBeforeRekey();

	int getCopyTaskBufferSize();

	PartnerContext getPartnerContext();

	AgentContext getAgentContext();
}
