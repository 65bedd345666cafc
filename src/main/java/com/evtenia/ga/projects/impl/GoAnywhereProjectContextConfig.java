/*
 * Implements the project runtime's configuration interface. It answers each query from server
 * settings, system properties, domains and the key vault, mostly by handing off to static helpers.
 * Eight helper objects are built once in the constructor and returned by their getters. Other
 * getters query their source on each call instead of keeping values here. The key-vault methods
 * share one pattern: resolve a vault id from a domain and an optional vault name, find the key,
 * check or supply its password, then wrap the key material in a context object. Lookup and
 * data-access failures become KMS exceptions.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.exception.kms.KMSException;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.DPAConstants;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.FTPTypeDAO;
import com.evtenia.dpa.dao.FTPTypeVO;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.AddonResourceTestContext;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.gofast.GoFastSettings;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyRingResponse;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.services.gofast.GoFastMonitorFactoryImpl;
import com.evtenia.ga.core.sms.SMSProvider;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.core.taskregistry.TaskRegistry;
import com.evtenia.ga.core.taskregistry.TaskRegistryException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskRegistryFactory;
import com.evtenia.ga.projects.addons.Addon;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.http.CustomProtocolSocketFactory;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.forms.GlobalPreferencesForm;
import com.evtenia.gofast.common.monitor.GoFastMonitorFactory;
import com.evtenia.projects.context.AgentContext;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.KeyStoreManagerInterface;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.PGPKeyRingContext;
import com.evtenia.projects.context.PGPPublicKeyRingContext;
import com.evtenia.projects.context.PartnerContext;
import com.evtenia.projects.context.ProjectAPIComparator;
import com.evtenia.projects.context.ProjectAPIDrummondMonitor;
import com.evtenia.projects.context.ProjectAPIFileAuditor;
import com.evtenia.projects.context.ProjectAPIFileSystem;
import com.evtenia.projects.context.ProjectAPIPGPUtilities;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContextConfiguration;
import com.evtenia.projects.context.SSHKeyContext;
import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.BufferedInputStream;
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
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

public class GoAnywhereProjectContextConfig
  implements ProjectContextConfiguration
{
  /**
   * The eight helper fields are set only in the constructor, and their getters hand back the same
   * instance on every call, so all callers share one helper of each kind per configuration object.
   */
  private ProjectAPIFileAuditor jobFileAuditor = null;
  private ProjectAPIUtilities projectUtilities = null;
  private ProjectAPIFileSystem fileSystem = null;
  private ProjectAPIComparator changeComparator = null;
  private ProjectAPIPGPUtilities pgpUtilities = null;
  private ProjectAPIDrummondMonitor drummondEventMonitor = null;
  private PartnerContext partnerContext = null;
  private AgentContext agentContext = null;
  
  /**
   * Only the utilities helper receives this configuration object, so it can call back into these
   * getters; the other helpers are built without arguments.
   */
  public GoAnywhereProjectContextConfig()
  {
    this.jobFileAuditor = new GoAnywhereJobFileAuditor();
    this.projectUtilities = new GoAnywhereProjectUtilities(this);
    this.fileSystem = new GoAnywhereProjectFileSystem();
    this.changeComparator = new GoAnywhereChangeComparator();
    this.pgpUtilities = new GoAnywhereProjectPGPUtilities();
    this.drummondEventMonitor = new GoAnywhereDrummondEventMonitor();
    this.partnerContext = new GoAnywherePartnerContext();
    this.agentContext = new GoAnywhereAgentContext();
  }
  
  public DateFormat getISODateFormatter()
  {
    return DPAConstants.getISODateFormatter();
  }
  
  public DateFormat getISOTimeFormatter()
  {
    return DPAConstants.getISOTimeFormatter();
  }
  
  public DateFormat getISOTimestampFormatter()
  {
    return DPAConstants.getISOTimestampFormatter();
  }
  
  public Locale getSystemLogLocale()
  {
    return DPASettings.getCurrentSettings().getSystemLogLocale();
  }
  
  public Locale getFormatLocale()
  {
    return DPASettings.getCurrentSettings().getLocale();
  }
  
  /**
   * These pattern strings are fixed literals and are not read from the formatter objects returned
   * above; the timestamp pattern carries millisecond precision through its three S digits.
   */
  public String getISODateFormat()
  {
    return "yyyy-MM-dd";
  }
  
  public String getISOTimeFormat()
  {
    return "HH:mm:ss";
  }
  
  public String getISOTimestampFormat()
  {
    return "yyyy-MM-dd HH:mm:ss.SSS";
  }
  
  public boolean useLegacyJMSXAppIDSystemProperty()
  {
    // Boolean.parseBoolean gives false when the property is unset or holds anything other than
    // "true" in any letter case, so the legacy behaviour applies only when it is explicitly
    // switched on.
    return Boolean.parseBoolean(System.getProperty("com.evtenia.mq.useLegacyJMSXAppID"));
  }
  
  public String getProductVendor()
  {
    // Fixed literal, not read from settings or product information.
    return "HelpSystems";
  }
  
  public ProjectAPIFileAuditor getJobFileAuditor()
  {
    return this.jobFileAuditor;
  }
  
  public Format getTimestampFormat()
  {
    return DPASettings.getCurrentSettings().getTimestampFormat();
  }
  
  public String getProductName()
  {
    return "GoAnywhere";
  }
  
  public Version getProductVersion()
  {
    return ProductInformation.PRODUCT_VERSION;
  }
  
  public String getOSName()
  {
    return SystemInfo.OS_NAME;
  }
  
  public String getOSVersion()
  {
    return SystemInfo.OS_VERSION;
  }
  
  public String getOSArch()
  {
    return SystemInfo.OS_ARCH;
  }
  
  public String getSystemName()
  {
    return SystemInfo.getName();
  }
  
  public String getSystemProvider()
  {
    return SystemInfo.getProviderName();
  }
  
  public boolean isPGPProviderEnforced()
  {
    // The default "true" is used when the system property is unset, so enforcement stays on unless
    // the property is set to some other value.
    return Boolean.parseBoolean(SystemProperty.USE_BC_PROVIDER_FOR_PGP.getValue("true"));
  }
  
  public File getDocumentsDirectory()
  {
    return DPASettings.getCurrentSettings().getDocumentsDirectory();
  }
  
  public String getEnvironmentName()
  {
    return DPASettings.getCurrentSettings().getEnvironmentName();
  }
  
  /**
   * These three methods forward unchanged to the static ProjectUtilities versions, letting project
   * code reach them through the configuration interface.
   */
  public FileList<BaseFile> internalValidateLocalOrNetworkFileList(Task task, String fileSpec, String qualifier, String parameterName)
    throws ExecutionException
  {
    return ProjectUtilities.internalValidateLocalOrNetworkFileList(task, fileSpec, qualifier, parameterName);
  }
  
  public FileList<BaseFile> getMasterFileList(BaseFile baseDirectory, FileList<BaseFile> mangleList, List<FileSet> fileSets)
    throws ExecutionException
  {
    return ProjectUtilities.getMasterFileList(baseDirectory, mangleList, fileSets);
  }
  
  public void validateFile(ProjectComponentInterface project, String paramName, String optionalDomainName, String typeStr, boolean isMapNetworkDrive, List<Message> messages)
  {
    ProjectUtilities.validateFile(project, paramName, optionalDomainName, typeStr, isMapNetworkDrive, messages);
  }
  
  public NumberFormat getDefaultIntegerFormat()
  {
    return DPAConstants.getDefaultIntegerFormat();
  }
  
  public NumberFormat getDefaultDecimalFormat()
  {
    return DPAConstants.getDefaultDecimalFormat();
  }
  
  public ProjectAPIUtilities getProjectUtilities()
  {
    return this.projectUtilities;
  }
  
  public ProjectAPIFileSystem getFileSystem()
  {
    return this.fileSystem;
  }
  
  public KeyStoreInfo getTrustStoreInfo()
    throws CryptoException
  {
    // Both trust and key store info come from the current X509 preferences; any CryptoException
    // raised there passes straight to the caller.
    return X509Preferences.getCurrentPreferences().getTrustStoreInfo();
  }
  
  public ProjectAPIComparator getComparator()
  {
    return this.changeComparator;
  }
  
  public Locale getDefaultLocale()
  {
    return DPAConstants.DEFAULT_LOCALE;
  }
  
  public long getSystemStartTime()
  {
    return SystemInfo.getSystemStartTime();
  }
  
  public Proxy.Type getHttpProxyType()
  {
    return DPASettings.getCurrentSettings().getHttpProxyType();
  }
  
  public String getHttpProxyHost()
  {
    return DPASettings.getCurrentSettings().getHttpProxyHost();
  }
  
  public int getHttpProxyPort()
  {
    return DPASettings.getCurrentSettings().getHttpProxyPort();
  }
  
  public String getHttpProxyUsername()
  {
    return DPASettings.getCurrentSettings().getHttpProxyUsername();
  }
  
  public String getHttpProxyPassword()
  {
    return DPASettings.getCurrentSettings().getHttpProxyPassword();
  }
  
  public boolean isResolveHostAtProxy()
  {
    return DPASettings.getCurrentSettings().isResolveHostAtProxy();
  }
  
  /**
   * A new socket factory is built on each call with the given proxy settings and timeout; nothing
   * is cached here.
   */
  public CustomSocketFactory getCustomSocketFactory(ProxyConfig proxyConfig, int socketTimeout)
  {
    return new CustomProtocolSocketFactory(proxyConfig, socketTimeout);
  }
  
  public boolean isSmsEnabled()
  {
    return DPASettings.getCurrentSettings().isSmsEnabled();
  }
  
  public SMSProvider getSMSProvider()
  {
    return DPASettings.getCurrentSettings().getSMSProvider();
  }
  
  public KeyStoreManagerInterface getDefaultTrustStoreManager()
    throws CryptoException
  {
    return KeyStoreManager.getDefaultTrustStoreManager();
  }
  
  public KeyStoreManagerInterface getDefaultKeyStoreManager()
    throws CryptoException
  {
    return KeyStoreManager.getDefaultKeyStoreManager();
  }
  
  public boolean isFipsMode()
  {
    return SystemInfo.isFipsMode();
  }
  
  public boolean isBCFipsMode()
  {
    return SystemInfo.isBCFipsMode();
  }
  
  public boolean isRSAFipsMode()
  {
    return SystemInfo.isFipsMode();
  }
  
  public ProjectAPIPGPUtilities getPGPUtilities()
  {
    return this.pgpUtilities;
  }
  
  /**
   * Falls back to TLSv1.2 when the system property has no value.
   */
  public String getFipsDefaultSslProtocol()
  {
    return SystemProperty.FIPS_MODE_DEFAULT_SSL_PROTOCOL.getValue("TLSv1.2");
  }
  
  public String getProductNameWithNoSpaces()
  {
    return "GoAnywhere";
  }
  
  public KeyStoreInfo getKeyStoreInfo()
    throws CryptoException
  {
    return X509Preferences.getCurrentPreferences().getKeyStoreInfo();
  }
  
  public String getDefaultHTTPCharset()
  {
    return "UTF-8";
  }
  
  public boolean isGoFastEnabled()
  {
    return GoFastSettings.getInstance().isGoFastEnabled();
  }
  
  /**
   * Unlike the helper fields, a new monitor factory is created on each call.
   */
  @Override
  public GoFastMonitorFactory getGoFastMonitorFactory()
  {
    return new GoFastMonitorFactoryImpl();
  }
  
  public String canonicalize(String inputPath)
  {
    return FileSystemUtilities.canonicalize(inputPath);
  }
  
  /**
   * The file-system helper resolves the domain-relative path, and getWrappedFile unwraps its
   * result to a plain java.io.File; the array overload does the same across several partner
   * domains.
   */
  public File resolveLocalFile(int partnerDomainId, String partnerDomainPathName)
    throws FileSystemException
  {
    return FileSystemUtilities.resolveLocalFile(partnerDomainId, partnerDomainPathName).getWrappedFile();
  }
  
  public File resolveLocalFile(int[] partnerDomainIds, String partnerDomainPathName)
    throws FileSystemException
  {
    return FileSystemUtilities.resolveLocalFile(partnerDomainIds, partnerDomainPathName).getWrappedFile();
  }
  
  public InputStream getCryptoStream(InputStream in, EncryptionInfo encryptionInfo)
    throws CryptoException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException
  {
    return FileSystemUtilities.getCryptoStream(in, encryptionInfo);
  }
  
  public OutputStream getCryptoStream(OutputStream out, EncryptionInfo encryptionInfo)
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, CryptoException
  {
    return FileSystemUtilities.getCryptoStream(out, encryptionInfo);
  }
  
  /**
   * Returns nothing on success; a denial shows up only as a DomainAccessFileSystemException from
   * DomainAPI.hasAccess.
   */
  public void hasDomainAccess(int domainId, String resourcePath)
    throws DomainAccessFileSystemException
  {
    DomainAPI.hasAccess(domainId, resourcePath);
  }
  
  public void hasDomainAccess(int[] partnerDomainIds, String partnerDomainPathName, boolean isAbsolutePath)
    throws DomainAccessFileSystemException
  {
    DomainAPI.hasAccess(partnerDomainIds, partnerDomainPathName, isAbsolutePath);
  }
  
  public boolean isSMBLegacyPathSupported()
  {
    return SystemProperty.LEGACY_SMB_PATH.isTrue();
  }
  
  /**
   * Copies ids in list order, so index i of the result matches the i-th domain returned by
   * DomainAPI; with no domains the result is a zero-length array.
   */
  public int[] getDomainIds()
  {
    List<DomainVO> domains = DomainAPI.getDomains();
    int[] domainIds = new int[domains.size()];
    for (int idx = 0; idx < domains.size(); idx++) {
      domainIds[idx] = domains.get(idx).getId();
    }
    return domainIds;
  }
  
  /**
   * The domain lookup result is dereferenced directly, so these two methods depend on
   * DomainAPI.getDomain returning a domain for the id.
   */
  public String getDomainWebDocsSetting(int domainId)
  {
    return DomainAPI.getDomain(domainId).getWebDocsSetting();
  }
  
  public String getDomainName(int domainId)
  {
    return DomainAPI.getDomain(domainId).getName();
  }
  
  public DefaultUserPrincipal getLoggedInUserPrincipal()
  {
    return AdminClientUIUtilities.getCurrentPrincipal();
  }
  
  /**
   * Returns a private SSH key with the passphrase needed to use it. An empty vault name selects
   * the domain's default vault. The key is looked up with type PRIVATE, so a public key of the
   * same name is not found here. A missing vault or key becomes its own KMS exception, and every
   * other failure is wrapped in KMSException.
   */
  @Override
  public SSHKeyContext getSSHPrivateKey(int domainId, String keyVaultName, String keyName, String passphrase)
    throws KMSException
  {
    String keyVaultId = null;
    // StringUtilities.isEmpty decides between the domain default vault and a named lookup; most
    // key-vault methods below repeat this resolution step unchanged.
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    SSHKeyVO key = null;
    try
    {
      key = SSHKeyAPI.find(keyVaultId, keyName, KeyVaultKeyType.PRIVATE);
    }
    catch (NoDataFoundException e)
    {
      throw new KMSKeyNotFoundException();
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
    // The caller's passphrase is checked only when the vault does not store one; with a stored
    // passphrase the argument is ignored.
    if (!key.isPassphraseStored()) {
      try
      {
        if (!SSHKeyAPI.isPassphraseValid(key.getKeyId(), passphrase)) {
          throw new KMSInvalidPasswordException();
        }
      }
      catch (KMSInvalidPasswordException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new KMSException(e);
      }
    }
    SSHKeyContext context = new SSHKeyContext();
    try
    {
      context.setKeyBytes(SSHKeyAPI.getKeyBytes(key.getKeyId()));
      // The stored passphrase wins over the argument; otherwise the passphrase validated above is
      // passed on.
      if (key.isPassphraseStored()) {
        context.setPrivateKeyPassword(key.getUnencryptedPassphrase());
      } else {
        context.setPrivateKeyPassword(passphrase);
      }
      context.setName(key.getName());
      
      return context;
    }
    catch (Exception e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Builds an SSL private-key context from a KEY_PAIR entry in the vault. When no password is
   * stored, an empty caller password fails early with KMSKeyPasswordRequiredException before any
   * validation call. A wrong password gives KMSInvalidPasswordException. The key, its certificate
   * chain and the chain's first certificate are returned together.
   */
  @Override
  public SSLPrivateKeyContext getSSLPrivateKey(int domainId, String keyVaultName, String keyName, String password)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    CertificateKeyVO key = null;
    try
    {
      key = CertificateKeyAPI.find(keyVaultId, keyName, KeyVaultKeyType.KEY_PAIR);
    }
    catch (NoDataFoundException e)
    {
      throw new KMSKeyNotFoundException();
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
    if (!key.isPasswordStored())
    {
      if (StringUtilities.isEmpty(password)) {
        throw new KMSKeyPasswordRequiredException();
      }
      try
      {
        if (!CertificateKeyAPI.isPasswordValid(key.getId(), password)) {
          throw new KMSInvalidPasswordException();
        }
      }
      catch (KMSInvalidPasswordException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new KMSException(e);
      }
    }
    PrivateKey privateKey = null;
    Certificate[] certificateChain = null;
    try
    {
      // The private key is decrypted with the stored password when one exists; otherwise the
      // caller's password, already validated above, is used.
      if (key.isPasswordStored()) {
        privateKey = CertificateKeyUtilities.getPrivateKey(key);
      } else {
        privateKey = CertificateKeyUtilities.getPrivateKey(key, password);
      }
      certificateChain = CertificateKeyUtilities.getCertificateChain(key);
      
      // Each chain entry is cast to X509Certificate; a non-X509 entry raises ClassCastException,
      // which the catch below wraps as KMSException. The first element becomes the context's own
      // certificate, and the full array becomes its chain.
      X509Certificate[] certArray = new X509Certificate[certificateChain.length];
      for (int i = 0; i < certificateChain.length; i++) {
        certArray[i] = ((X509Certificate)certificateChain[i]);
      }
      return new SSLPrivateKeyContext(key.getName(), privateKey, certArray[0], certArray);
    }
    catch (Exception e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Looks up the key without a type filter, so any vault entry with this name qualifies, and no
   * password is needed because only the first certificate of its chain is returned.
   */
  @Override
  public SSLPublicKeyContext getSSLPublicKey(int domainId, String keyVaultName, String keyName)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    CertificateKeyVO key = null;
    try
    {
      key = CertificateKeyAPI.find(keyVaultId, keyName);
    }
    catch (NoDataFoundException e)
    {
      throw new KMSKeyNotFoundException();
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
    try
    {
      Certificate[] certificateChain = CertificateKeyUtilities.getCertificateChain(key);
      X509Certificate certificate = (X509Certificate)certificateChain[0];
      return new SSLPublicKeyContext(key.getName(), certificate);
    }
    catch (Exception e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Without a store type the key store is built as BCFKS.
   */
  @Override
  public SSLKeyStoreContext getKeyStore(int domainId, String keyVaultName)
    throws KMSException
  {
    return getKeyStore(domainId, keyVaultName, KeyStoreType.BCFKS);
  }
  
  /**
   * Exports the whole resolved vault as a key store of the requested type.
   */
  public SSLKeyStoreContext getKeyStore(int domainId, String keyVaultName, KeyStoreType keyStoreType)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    try
    {
      // A fresh random UUID protects the new store, and it is returned inside the context because
      // it is the only way to open the store's entries; each call produces a different password.
      String password = UUID.randomUUID().toString();
      KeyStore keyStore = CertificateKeyAPI.getKeyStore(keyVaultId, password, true, keyStoreType);
      return new SSLKeyStoreContext(keyStore, password);
    }
    catch (Exception e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Same as the key-store pair above, but CertificateKeyAPI.getTrustStore builds the store from
   * the vault's trust entries; BCFKS is again the default type.
   */
  @Override
  public SSLKeyStoreContext getTrustStore(int domainId, String keyVaultName)
    throws KMSException
  {
    return getTrustStore(domainId, keyVaultName, KeyStoreType.BCFKS);
  }
  
  public SSLKeyStoreContext getTrustStore(int domainId, String keyVaultName, KeyStoreType keyStoreType)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    try
    {
      String password = UUID.randomUUID().toString();
      KeyStore trustStore = CertificateKeyAPI.getTrustStore(keyVaultId, password, true, keyStoreType);
      return new SSLKeyStoreContext(trustStore, password);
    }
    catch (Exception e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * A new preferences form is created on each call, and the value is read from it.
   */
  public String getGpfDateTimePattern()
  {
    return new GlobalPreferencesForm().getDateTimePattern();
  }
  
  public Locale getGpfLocale()
  {
    return new GlobalPreferencesForm().getLocale();
  }
  
  /**
   * Builds a map from file extension to FTP transfer type from the database table. Code "A" maps
   * to ASCII, "E" to EBCDIC, and "I" or any other code to BINARY. For example, a row with code "X"
   * becomes BINARY. When two rows share an extension, the later row overwrites the earlier one. If
   * reading fails, the error is printed to stderr and the map is returned as filled so far, which
   * is empty when the row list itself could not be read.
   */
  public Map<String, FTPInterface.DataType> getFTPTypeMap()
  {
    // 35 is only the initial HashMap capacity; the map grows past it as needed.
    Map<String, FTPInterface.DataType> ftpTypeMap = new HashMap<>(35);
    DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
    FTPTypeDAO ftpTypeDao = daoFactory.getFTPTypeDAO();
    try
    {
      List<FTPTypeVO> fileTypes = ftpTypeDao.getFileTypes();
      for (FTPTypeVO ftpVo : fileTypes)
      {
        String extension = ftpVo.getExtension();
        FTPInterface.DataType dataType = FTPInterface.DataType.BINARY;
        String fileType = ftpVo.getDataType();
        if (fileType.equals("A")) {
          dataType = FTPInterface.DataType.ASCII;
        } else if (fileType.equals("E")) {
          dataType = FTPInterface.DataType.EBCDIC;
        } else if (fileType.equals("I")) {
          dataType = FTPInterface.DataType.BINARY;
        }
        ftpTypeMap.put(extension, dataType);
      }
    }
    catch (DAOException ex)
    {
      System.err.println("Unable to load FTP file types from the database");
      ex.printStackTrace();
    }
    return ftpTypeMap;
  }
  
  public ProjectAPIDrummondMonitor getDrummondEventMonitor()
  {
    return this.drummondEventMonitor;
  }
  
  public String getFingerprint(Certificate certificate, String algorithm)
    throws CertificateEncodingException, NoSuchAlgorithmException
  {
    return X509Utilities.getFingerprint(certificate, algorithm);
  }
  
  /**
   * Returns a fixed string constant held in the class; nothing here derives, checks or parses it.
   */
  public String getZIPLicenseCode()
  {
    return "315A4A42564131535542524131535542394138443433353300000000000000000000000000000000434556304B38503200003731534E4546594A4E3356390000";
  }
  
  /**
   * The caller's map is passed through to EncryptedFolderCache so that repeated checks within one
   * operation can reuse earlier answers.
   */
  public boolean isFolderEncrypted(BaseFile directory, Map<String, Boolean> temporaryEncryptedFolderCache)
    throws FileSystemException
  {
    return EncryptedFolderCache.isFolderEncrypted(directory, temporaryEncryptedFolderCache);
  }
  
  public DomainContext getDomainContext(Project project)
  {
    return project.getDomainContext();
  }
  
  /**
   * The keyName argument is used as the vault name, with no default-vault fallback for an empty
   * name, and all exceptions propagate unwrapped; only the store is returned, not its random
   * password.
   */
  public KeyStore getTrustedKeyStore(String keyName, int domainId)
    throws Exception
  {
    return CertificateKeyAPI.getTrustStore(KeyVaultAPI.findKeyVault(domainId, keyName).getId(), UUID.randomUUID().toString(), true);
  }
  
  /**
   * The four-argument form builds a BCFKS store.
   */
  @Override
  public SSLKeyStoreContext getPrivateKeyStore(String keyVaultName, int domainId, String keyName, String password)
    throws KMSException
  {
    return getPrivateKeyStore(keyVaultName, domainId, keyName, password, KeyStoreType.BCFKS);
  }
  
  /**
   * Builds a key store holding one KEY_PAIR key from the vault. It applies the same password rules
   * as getSSLPrivateKey. A stored password replaces the argument, so the returned context carries
   * the password that actually protects the store.
   */
  public SSLKeyStoreContext getPrivateKeyStore(String keyVaultName, int domainId, String keyName, String password, KeyStoreType keyStoreType)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    CertificateKeyVO key = null;
    try
    {
      key = CertificateKeyAPI.find(keyVaultId, keyName, KeyVaultKeyType.KEY_PAIR);
    }
    catch (NoDataFoundException e)
    {
      throw new KMSKeyNotFoundException();
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
    if (!key.isPasswordStored())
    {
      if (StringUtilities.isEmpty(password)) {
        throw new KMSKeyPasswordRequiredException();
      }
      try
      {
        if (!CertificateKeyAPI.isPasswordValid(key.getId(), password)) {
          throw new KMSInvalidPasswordException();
        }
      }
      catch (KMSInvalidPasswordException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new KMSException(e);
      }
    }
    try
    {
      KeyStore keyStore = null;
      if (key.isPasswordStored())
      {
        // The local password is overwritten before building the store so the context returned
        // below and the store agree on the password.
        password = key.getPassword();
        keyStore = CertificateKeyAPI.getKeyStore(keyVaultId, key.getPassword(), keyName, keyStoreType);
      }
      else
      {
        keyStore = CertificateKeyAPI.getKeyStore(keyVaultId, password, keyName, keyStoreType);
      }
      return new SSLKeyStoreContext(keyName, keyStore, password);
    }
    catch (Exception e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Resolves the vault in the same way as the key methods, then asks CertificateKeyAPI whether the
   * fingerprint is present there; DAO failures from that final call are not wrapped.
   */
  public boolean verifySHA1FingerprintExists(String keyVaultName, int domainId, String fingerprint)
    throws DAOException, KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    return CertificateKeyAPI.verifySHA1FingerprintExists(keyVaultId, fingerprint);
  }
  
  /**
   * Copies one entry from the server's default key store manager into a new in-memory store of the
   * JVM default type. A fresh random password protects both the store and the entry.
   */
  public SSLKeyStoreContext getPrivateKeyStore(String keyName)
    throws Exception
  {
    KeyStoreManager manager = KeyStoreManager.getDefaultKeyStoreManager();
    PrivateKey pk = manager.getPrivateKey(keyName);
    Certificate[] cert = manager.getCertificateChain(keyName);
    
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    String password = UUID.randomUUID().toString();
    // load(null, ...) initializes an empty store; without it KeyStore.setKeyEntry throws
    // KeyStoreException because the store was never loaded.
    ks.load(null, password.toCharArray());
    ks.setKeyEntry(keyName, pk, password.toCharArray(), cert);
    
    return new SSLKeyStoreContext(keyName, ks, password);
  }
  
  /**
   * Loads a store of the given type from a URL, and the try-with-resources block closes the stream
   * even if loading fails. Per KeyStore.load, a null password still loads the store but skips its
   * integrity check. The keyValue argument is stored in the context as the key name.
   */
  @Override
  public SSLKeyStoreContext getPrivateKeyStore(String keyValue, URL keyResource, String keyStorePassword, KeyStoreType keyStoreType)
    throws Exception
  {
    KeyStore ks = KeyStore.getInstance(keyStoreType.toString());
    try (InputStream keyStream = keyResource.openStream())
    {
      ks.load(keyStream, keyStorePassword != null ? keyStorePassword.toCharArray() : null);
    }
    return new SSLKeyStoreContext(keyValue, ks, keyStorePassword);
  }
  
  /**
   * Builds the global trust store from CertificateKeyAPI under a fresh random password returned in
   * the context.
   */
  public SSLKeyStoreContext getGlobalTrustStore()
    throws Exception
  {
    String password = UUID.randomUUID().toString();
    KeyStore ks = CertificateKeyAPI.getTrustStore(password);
    return new SSLKeyStoreContext(ks, password);
  }
  
  public SSLKeyStoreContext getDomainTrustStore(int domainId, KeyStoreType keyStoreType)
    throws Exception
  {
    String password = UUID.randomUUID().toString();
    KeyStore ks = CertificateKeyAPI.getDomainTrustStore(domainId, password, keyStoreType);
    return new SSLKeyStoreContext(ks, password);
  }
  
  /**
   * Finds the project's domain through its domain context and then builds that domain's trust
   * store.
   */
  public SSLKeyStoreContext getDomainTrustStore(Project project, KeyStoreType keyStoreType)
    throws Exception
  {
    DomainContext domainContext = getDomainContext(project);
    return getDomainTrustStore(domainContext.getId(), keyStoreType);
  }
  
  /**
   * Loads a trust store from a URL in the same way as the URL-based key store above, including the
   * null-password case.
   */
  @Override
  public SSLKeyStoreContext getFileBasedTrustStore(URL trustStoreUrl, String trustStorePassword, KeyStoreType keyStoreType)
    throws Exception
  {
    KeyStore trustStore = KeyStore.getInstance(keyStoreType.toString());
    try (InputStream trustStream = trustStoreUrl.openStream())
    {
      trustStore.load(trustStream, trustStorePassword != null ? trustStorePassword.toCharArray() : null);
    }
    return new SSLKeyStoreContext(trustStore, trustStorePassword);
  }
  
  /**
   * Returns a PGP public key as a key pair with no secret ring and no password. With no key name,
   * the vault must hold exactly one key of type KEY_PAIR or PUBLIC; for example, a vault holding
   * two keys gives KMSKeyNotFoundException. With a name, a KEY_PAIR entry is tried first and a
   * PUBLIC entry second.
   */
  @Override
  public PGPKeyPairContext getPGPPublicKeyPair(String keyVaultKeyName, int domainId, String keyVaultName)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    PGPKeyVO key = null;
    try
    {
      try
      {
        if (StringUtilities.isEmpty(keyVaultKeyName))
        {
          List<PGPKeyVO> keys = PGPKeyAPI.findKeys(keyVaultId, null);
          if (keys.size() != 1) {
            throw new KMSKeyNotFoundException();
          }
          key = keys.get(0);
          if ((key.getKeyType() != KeyVaultKeyType.KEY_PAIR) && (key.getKeyType() != KeyVaultKeyType.PUBLIC)) {
            throw new KMSKeyNotFoundException();
          }
        }
        else
        {
          key = PGPKeyAPI.getDetails(keyVaultId, keyVaultKeyName, KeyVaultKeyType.KEY_PAIR);
        }
      }
      catch (NoDataFoundException e1)
      {
        try
        {
          key = PGPKeyAPI.getDetails(keyVaultId, keyVaultKeyName, KeyVaultKeyType.PUBLIC);
        }
        catch (NoDataFoundException e2)
        {
          throw new KMSKeyNotFoundException();
        }
      }
      // Only the public part of the key is fetched. The first object parsed from those bytes is
      // cast to a public key ring; any other object type raises ClassCastException, which none of
      // the catches below handle.
      byte[] keyBytes = PGPKeyAPI.getKeyBytes(key.getKeyId(), PGPKeyType.PUBLIC);
      PGPPublicKeyRing ring = (PGPPublicKeyRing)new PGPObjectFactory(keyBytes, new JcaKeyFingerprintCalculator()).nextObject();
      KeyPair pair = new KeyPair(ring, null);
      return new PGPKeyPairContext(pair, null);
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
    catch (IOException e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Returns a PGP secret key ring together with the password needed to unlock it. Key selection
   * mirrors the public variant, but accepts KEY_PAIR or PRIVATE entries and falls back to PRIVATE.
   * Data-access, I/O and crypto failures are all wrapped in KMSException.
   */
  @Override
  public PGPKeyPairContext getPGPPrivateKeyPair(String keyVaultKeyName, int domainId, String keyVaultName, String keyPassword)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    PGPKeyVO key = null;
    try
    {
      try
      {
        if (StringUtilities.isEmpty(keyVaultKeyName))
        {
          List<PGPKeyVO> keys = PGPKeyAPI.findKeys(keyVaultId, null);
          if (keys.size() != 1) {
            throw new KMSKeyNotFoundException();
          }
          key = keys.get(0);
          if ((key.getKeyType() != KeyVaultKeyType.KEY_PAIR) && (key.getKeyType() != KeyVaultKeyType.PRIVATE)) {
            throw new KMSKeyNotFoundException();
          }
        }
        else
        {
          key = PGPKeyAPI.getDetails(keyVaultId, keyVaultKeyName, KeyVaultKeyType.KEY_PAIR);
        }
      }
      catch (NoDataFoundException e1)
      {
        try
        {
          key = PGPKeyAPI.getDetails(keyVaultId, keyVaultKeyName, KeyVaultKeyType.PRIVATE);
        }
        catch (NoDataFoundException e2)
        {
          throw new KMSKeyNotFoundException();
        }
      }
      // Only a null password counts as missing here, so an empty string passes this check and is
      // then tested against the key below.
      if ((keyPassword == null) && (!key.isPasswordStored())) {
        throw new KMSKeyPasswordRequiredException();
      }
      // A stored passphrase replaces the caller's value, so the context receives the passphrase
      // kept in the vault.
      if (key.isPasswordStored()) {
        keyPassword = key.getUnencryptedPassphrase();
      }
      byte[] keyBytes = PGPKeyAPI.getKeyBytes(key.getKeyId(), PGPKeyType.SECRET);
      // The password is validated against the secret key bytes only when it came from the caller;
      // a stored passphrase is not rechecked.
      if ((!key.isPasswordStored()) && (!PGPKeyAPI.isPasswordValid(keyBytes, keyPassword))) {
        throw new KMSInvalidPasswordException();
      }
      PGPSecretKeyRing ring = (PGPSecretKeyRing)new PGPObjectFactory(keyBytes, new JcaKeyFingerprintCalculator()).nextObject();
      KeyPair pair = new KeyPair(null, ring);
      return new PGPKeyPairContext(pair, keyPassword);
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
    catch (IOException e)
    {
      throw new KMSException(e);
    }
    catch (CryptoException e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Reads a public key ring collection from a file. PGPUtil.getDecoderStream accepts ASCII-armored
   * or binary input. The stream is wrapped in a BufferedInputStream unless it already is one, and
   * the finally block closes it whether parsing succeeds or fails.
   */
  @Override
  public PGPPublicKeyRingContext getPGPPublicKeyRingContext(BaseFile file)
    throws Exception
  {
    InputStream inputStream = null;
    try
    {
      inputStream = file.getInputStream();
      
      inputStream = PGPUtil.getDecoderStream(inputStream);
      if (!(inputStream instanceof BufferedInputStream)) {
        inputStream = new BufferedInputStream(inputStream);
      }
      PGPPublicKeyRingCollection collection = new PGPPublicKeyRingCollection(inputStream, new JcaKeyFingerprintCalculator());
      return new PGPPublicKeyRingContext(collection);
    }
    finally
    {
      IOUtils.closeQuietly(inputStream);
    }
  }
  
  /**
   * Loads every public key ring in the resolved vault into one collection; an empty vault name
   * uses the domain's default vault.
   */
  @Override
  public PGPPublicKeyRingContext getPGPPublicKeyRingContext(int domainId, String keyVaultName)
    throws KMSException
  {
    String keyVaultId = null;
    PGPPublicKeyRingCollection collection = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    try
    {
      collection = PGPKeyAPI.getPublicKeys(keyVaultId);
      return new PGPPublicKeyRingContext(collection);
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * Parses the key id text stored on the vault entry into a numeric PGP key id; an unknown key
   * name becomes KMSKeyNotFoundException.
   */
  @Override
  public long getPGPPublicKeyID(int domainId, String keyVaultName, String keyName)
    throws KMSException
  {
    String keyVaultId = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    try
    {
      PGPKeyVO key = PGPKeyAPI.findKey(keyVaultId, keyName);
      return PGPUtilities.parseKeyID(key.getPgpKeyId()).longValue();
    }
    catch (NoDataFoundException e)
    {
      throw new KMSKeyNotFoundException();
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
  }
  
  /**
   * The public ring file is optional: when it is null, the public collection stays null. The
   * secret ring file is always read, using the same decode-and-buffer steps. The caller's password
   * is passed to the context as given, without validation.
   */
  @Override
  public PGPKeyRingContext getPGPKeyRingContext(BaseFile publicKeyRingFile, BaseFile secretKeyRingFile, String secretPassword)
    throws Exception
  {
    PGPSecretKeyRingCollection secretKeyRingCollection = null;
    PGPPublicKeyRingCollection publicKeyRingCollection = null;
    if (publicKeyRingFile != null)
    {
      InputStream inputStream = null;
      try
      {
        inputStream = publicKeyRingFile.getInputStream();
        
        inputStream = PGPUtil.getDecoderStream(inputStream);
        if (!(inputStream instanceof BufferedInputStream)) {
          inputStream = new BufferedInputStream(inputStream);
        }
        publicKeyRingCollection = new PGPPublicKeyRingCollection(inputStream, new JcaKeyFingerprintCalculator());
      }
      finally
      {
        IOUtils.closeQuietly(inputStream);
      }
    }
    InputStream inputStream = null;
    try
    {
      inputStream = secretKeyRingFile.getInputStream();
      
      inputStream = PGPUtil.getDecoderStream(inputStream);
      if (!(inputStream instanceof BufferedInputStream)) {
        inputStream = new BufferedInputStream(inputStream);
      }
      secretKeyRingCollection = new PGPSecretKeyRingCollection(inputStream, new JcaKeyFingerprintCalculator());
    }
    finally
    {
      IOUtils.closeQuietly(inputStream);
    }
    return new PGPKeyRingContext(publicKeyRingCollection, secretKeyRingCollection, secretPassword);
  }
  
  /**
   * Takes both ring collections and the stored secret-ring passwords from one vault response. The
   * keyRingName argument is not used to look anything up; it is only passed into the context.
   */
  @Override
  public PGPKeyRingContext getPGPKeyRingContext(int domainId, String keyVaultName, String keyRingName)
    throws KMSException
  {
    String keyVaultId = null;
    PGPPublicKeyRingCollection publicKeyRingCollection = null;
    PGPSecretKeyRingCollection secretKeyRingCollection = null;
    if (StringUtilities.isEmpty(keyVaultName))
    {
      keyVaultId = DomainAPI.getDomain(domainId).getDefaultKeyVault();
    }
    else
    {
      try
      {
        keyVaultId = KeyVaultAPI.findKeyVault(domainId, keyVaultName).getId();
      }
      catch (NoDataFoundException e)
      {
        throw new KMSVaultNotFoundException();
      }
      catch (DAOException e)
      {
        throw new KMSException(e);
      }
    }
    try
    {
      PGPKeyRingResponse response = PGPKeyAPI.getPGPKeyRing(keyVaultId);
      publicKeyRingCollection = response.getPublicKeyRingCollection();
      secretKeyRingCollection = response.getSecretKeyRingcollection();
      return new PGPKeyRingContext(publicKeyRingCollection, secretKeyRingCollection, keyRingName, response.getSecretKeyRingPasswords());
    }
    catch (DAOException e)
    {
      throw new KMSException(e);
    }
  }
  
  public boolean useDefaultJvmSslContextProtocol()
  {
    // Same parseBoolean rules as above: only a value of "true" in any letter case switches this
    // on.
    if (Boolean.parseBoolean(System.getProperty("com.evtenia.tasks.email.useDefaultJvmSslContext"))) {
      return true;
    }
    return false;
  }
  
  /**
   * Each call asks the factory for the database-backed task registry; whether that returns a
   * shared instance is decided by the factory.
   */
  public TaskRegistry getTaskRegistry()
    throws TaskRegistryException
  {
    return TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS);
  }
  
  public Addon getAddon(String id)
  {
    return AddonCache.getInstance().getAddon(id);
  }
  
  /**
   * A new test execution context is built on each call for the given domain and principal.
   */
  public ExecutionContext getAddonResourceTestContext(DomainContext domainContext, DefaultPrincipal principal)
  {
    return new AddonResourceTestContext(domainContext, principal);
  }
  
  public boolean isAS2MessageSignatureCMSAlgorithmIdentifierProtectionAttributeRemoved()
  {
    return SystemProperty.AS2_AIP_SIGNMSG_REMOVE_ATTRIBUTE.isTrue();
  }
  
  public boolean isAS2MessageSignatureReceiptsCMSAlgorithmIdentifierProtectionAttributeRemoved()
  {
    return SystemProperty.AS2_AIP_SIGNRCT_REMOVE_ATTRIBUTE.isTrue();
  }
  
  public long getAs2MaxUploadSize()
  {
    return GHTTPSSettings.getCurrentSettings().getAs2MaxUploadSize();
  }
  
  public SSLPublicKeyContext findCertificate(byte[] certificateBytes, int domainId)
    throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException
  {
    return CertificateKeyAPI.findCertificate(certificateBytes, domainId);
  }
  
  public File getAddonWorkspaceDirectory()
  {
    return DPASettings.getCurrentSettings().getAddonWorkspaceDirectory();
  }
  
  public boolean overrideRSASignatureDefault()
  {
    return SystemProperty.OVERRIDE_SSH_RESOURCE_RSA_ALGORITHM.isTrue();
  }
  
  /**
   * -1 is returned when the property is unset; these values are passed on as read and are not
   * checked here.
   */
  public int getSSHClientMaxBytesBeforeRekey()
  {
    return SystemProperty.SSH_CLIENT_MAX_BYTES_BEFORE_REKEY.getIntValue(-1);
  }
  
  public int getSSHClientMaxSecondsBeforeRekey()
  {
    return SystemProperty.SSH_CLIENT_MAX_SECONDS_BEFORE_REKEY.getIntValue(-1);
  }
  
  /**
   * 1048576 bytes is 1024 × 1024, one mebibyte. It is used when the property is unset, and also
   * when it holds zero or a negative number; for example, a configured value of 0 or -5 becomes
   * 1048576.
   */
  public int getCopyTaskBufferSize()
  {
    int bufferSize = SystemProperty.COPY_TASK_BUFFER_SIZE.getIntValue(1048576);
    if (bufferSize <= 0) {
      bufferSize = 1048576;
    }
    return bufferSize;
  }
  
  /**
   * Returns the partner and agent contexts built in the constructor; each call yields the same
   * instance.
   */
  public PartnerContext getPartnerContext()
  {
    return this.partnerContext;
  }
  
  public AgentContext getAgentContext()
  {
    return this.agentContext;
  }
}
