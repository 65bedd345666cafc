/*
 * Imports certificates or key pairs from an uploaded file into a key vault, as one command-center
 * command. The setters take the parameters, and the file is Base64-decoded on the way in. validate
 * then checks the parameters for the chosen format, resolves the domain and key vault, and checks
 * the caller's rights. execute wraps the file bytes in a stream and sends it to exactly one import
 * method chosen by format. That method stores the result through CertificateKeyAPI and returns
 * newline-separated text. validate must run before execute, because keyVaultVO and keyTypesList
 * are only filled there.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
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
import com.evtenia.ga.core.kms.key.cert.CertificateKeyImportResult;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.crypto.BadPaddingException;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds the state of one command, from parameters to resolved domain, vault and open
 * stream, so an instance is not meant to be shared between commands.
 */
public class ImportCertificateAction
  extends AbstractXMLBean
  implements ExternalActionInterface
{
  private static final Logger LOGGER = LoggerFactory.getLogger(ImportCertificateAction.class);
  private static final String TAG_NAME = "command";
  private static final String CERTIFICATE = "certificate";
  private static final String BCFKS = "bcfks";
  private static final String JKS = "jks";
  private static final String PEM = "pem";
  private static final String PKCS12 = "pkcs12";
  /**
   * Decoded file content; execute wraps it in a ByteArrayInputStream, so it must be set before
   * execute runs.
   */
  private byte[] file = null;
  private String keyName = null;
  /**
   * Compared lowercased against the format names in validateParameters and execute, so "PEM" and
   * "pem" select the same path.
   */
  private String fileFormat = "certificate";
  /**
   * Only built by validateParameters for the bcfks and jks formats; it stays null for the other
   * formats and is only read by those two import methods.
   */
  private List<String> keyTypesList = null;
  private String keyTypes = null;
  private String keyPassword = null;
  /**
   * Passed to createVO for key pairs from PEM, PKCS12, JKS and BCFKS; plain certificate imports
   * always pass false and no password.
   */
  private boolean storeKeyPassword = true;
  private String domain = null;
  private DomainVO domainVO = null;
  private String keyVault = null;
  /**
   * Set by validate; every import method reads its id, so execute depends on validate having
   * succeeded first.
   */
  private KeyVaultVO keyVaultVO = null;
  /**
   * Opened at the start of execute and closed quietly in its finally block.
   */
  private ByteArrayInputStream in = null;
  private CommandDefinition commandDefinition = null;
  
  /**
   * Declares the eight parameters of the "importCertificate" command; file is the only one built
   * with true as its second argument. Descriptions come from the resource bundle, so construction
   * needs the current DPASettings.
   */
  public ImportCertificateAction()
  {
    List<CommandParameter> l = new ArrayList();
    l.add(new CommandParameter("file", true, CommandParameterType.FILE64, getBundleString("description.parameter.file")));
    
    l.add(new CommandParameter("keyName", false, CommandParameterType.STRING, getBundleString("description.parameter.keyName")));
    
    l.add(new CommandParameter("fileFormat", false, CommandParameterType.STRING, getBundleString("description.parameter.fileFormat")));
    
    l.add(new CommandParameter("keyTypes", false, CommandParameterType.STRING, getBundleString("description.parameter.keyTypes")));
    
    l.add(new CommandParameter("keyPassword", false, CommandParameterType.STRING, getBundleString("description.parameter.keyPassword")));
    
    l.add(new CommandParameter("storeKeyPassword", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.storeKeyPassword")));
    
    l.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.parameter.domain")));
    
    l.add(new CommandParameter("keyVault", false, CommandParameterType.STRING, getBundleString("description.parameter.keyVault")));
    
    this.commandDefinition = new CommandDefinition("importCertificate", getBundleString("description.action"), l);
  }
  
  /**
   * Runs in a fixed order: parameter rules first, then domain access, then vault lookup, then the
   * vault permission check, so a bad format fails before any lookup is made.
   */
  public void validate(DefaultPrincipal principal, UserSession usersession)
    throws CommandValidationException, CommandAuthorizationException
  {
    validateParameters();
    // The access-denied message is formatted with the requested domain name and used if the
    // principal may not use the domain.
    this.domainVO = CommandCenterUtilities.validateDomain(principal, this.domain, MessageFormat.format(getBundleString("error.domainAccessDenied"), new Object[] { this.domain }));
    try
    {
      // An empty keyVault parameter falls back to the domain's default vault; otherwise the name
      // is looked up within the domain.
      if (StringUtilities.isEmpty(this.keyVault)) {
        this.keyVaultVO = KeyVaultAPI.getKeyVault(this.domainVO.getDefaultKeyVault());
      } else {
        this.keyVaultVO = KeyVaultAPI.findKeyVault(this.domainVO.getId(), this.keyVault);
      }
    }
    catch (NoDataFoundException e)
    {
      LOGGER.error(e.getMessage(), e);
      String msg = MessageFormat.format(getBundleString("error.keyVaultNotAccessible"), new Object[] { this.keyVault });
      
      throw new CommandAuthorizationException(msg, e);
    }
    catch (DAOException e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new CommandValidationException(e);
    }
    boolean allowed = false;
    // System vaults need the system-wide manage permission; any other vault is checked against
    // that specific vault with the general manage permission.
    if (this.keyVaultVO.getType().equals(KeyVaultType.SYSTEM)) {
      allowed = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM, new AuthorizationContext(principal.getId()));
    } else {
      allowed = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS, new AuthorizationContext(principal.getId()), this.keyVaultVO);
    }
    if (!allowed) {
      throw new CommandAuthorizationException();
    }
  }
  
  public String execute(DefaultPrincipal principal, UserSession usersession)
    throws Throwable
  {
    try
    {
      this.in = new ByteArrayInputStream(this.file);
      // Formats outside the five names return null here, but validateParameters rejects them
      // earlier with the notValidFormat error.
      switch (this.fileFormat.toLowerCase())
      {
        case "certificate": 
          return importPublicKey(principal, usersession);
        case "bcfks": 
          return importFromBCFKS(principal, usersession);
        case "jks": 
          return importFromJKS(principal, usersession);
        case "pem": 
          return importFromPEM(principal, usersession);
        case "pkcs12": 
          return importFromPKCS12(principal, usersession);
      }
      return null;
    }
    finally
    {
      // Closes the stream whether the import returned or threw.
      IOUtils.closeQuietly(this.in);
    }
  }
  
  public Map<String, String> getResponseProperties()
  {
    // No extra response properties; a new empty map is returned on each call.
    return new HashMap();
  }
  
  public String getTagName()
  {
    return "command";
  }
  
  /**
   * Looks the key up on each call, using the system log locale rather than the caller's locale.
   */
  protected static String getBundleString(String key)
  {
    DPASettings settings = DPASettings.getCurrentSettings();
    Locale lc = settings.getSystemLogLocale();
    ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportCertificateActionMessages", lc);
    
    return rb.getString(key);
  }
  
  /**
   * Each format has its own required parameters. Certificate needs keyName; bcfks and jks need
   * keyTypes and keyPassword; pem and pkcs12 need keyName and keyPassword. Any other format is
   * rejected.
   */
  private void validateParameters()
    throws CommandValidationException
  {
    switch (this.fileFormat.toLowerCase())
    {
      case "certificate": 
        if (StringUtilities.isEmpty(this.keyName))
        {
          String msg = MessageFormat.format(getBundleString("error.keyNameRequired"), new Object[] { this.fileFormat });
          
          throw new CommandValidationException(msg);
        }
        break;
      case "bcfks": 
      case "jks": 
        if (StringUtilities.isEmpty(this.keyTypes))
        {
          String msg = MessageFormat.format(getBundleString("error.keyTypesRequired"), new Object[] { this.fileFormat });
          
          throw new CommandValidationException(msg);
        }
        // Only "certificates", "keypairs" or "both" are accepted, in any letter case.
        if ((!this.keyTypes.equalsIgnoreCase("certificates")) && (!this.keyTypes.equalsIgnoreCase("keypairs")) && (!this.keyTypes.equalsIgnoreCase("both"))) {
          throw new CommandValidationException(getBundleString("error.invalidKeyType"));
        }
        this.keyTypesList = new ArrayList();
        // Example: "both" gives ["certificate", "keypair"], "Certificates" gives "certificate",
        // and "KEYPAIRS" gives "keypair". The lowercased value loses its last character, and for
        // these ASCII values the length is the same before and after lowercasing.
        if (this.keyTypes.equalsIgnoreCase("both"))
        {
          this.keyTypesList.add("certificate");
          this.keyTypesList.add("keypair");
        }
        else
        {
          // singular form: drop the trailing "s"
          this.keyTypesList.add(this.keyTypes.toLowerCase().substring(0, this.keyTypes.length() - 1));
        }
        // The keystore password is required for both keystore formats, whatever key types were
        // chosen.
        if (StringUtilities.isEmpty(this.keyPassword))
        {
          String msg = MessageFormat.format(getBundleString("error.keyPasswordRequired"), new Object[] { this.fileFormat });
          
          throw new CommandValidationException(msg);
        }
        break;
      case "pem": 
      case "pkcs12": 
        // keyTypes is not checked for these formats; the whole file becomes a single entry under
        // keyName.
        if (StringUtilities.isEmpty(this.keyName)) {
          throw new CommandValidationException(MessageFormat.format(getBundleString("error.keyNameRequired"), this.fileFormat));
        }
        if (StringUtilities.isEmpty(this.keyPassword)) {
          throw new CommandValidationException(MessageFormat.format(getBundleString("error.keyPasswordRequired"), this.fileFormat));
        }
        break;
      default: 
        throw new CommandValidationException(getBundleString("error.notValidFormat"));
    }
  }
  
  /**
   * Stores every certificate found in the stream as a separate CERTIFICATE entry, with no
   * password, and inserts them all in one call.
   */
  private String importPublicKey(DefaultPrincipal principal, UserSession usersession)
    throws ExecutionException
  {
    try
    {
      Certificate[] certs = CertificateKeyUtilities.getCertificates(this.in);
      // An empty file or one with no certificates yields this error, which the generic catch below
      // wraps again.
      if (certs.length < 1) {
        throw new ExecutionException(getBundleString("error.noCertificatesFound"));
      }
      List<CertificateKeyVO> list = new ArrayList(certs.length);
      for (int i = 0; i < certs.length; i++)
      {
        Certificate cert = certs[i];
        // Entries after the first get a numbered name: for keyName "web" and three certificates,
        // the names are "web", "web 1" and "web 2".
        String suffix = "";
        if (i > 0) {
          suffix = " " + i;
        }
        CertificateInfo certInfo = new CertificateInfo(cert);
        
        list.add(CertificateKeyAPI.createVO(this.keyName + suffix, certInfo, certs[i].getEncoded(), KeyVaultKeyType.CERTIFICATE, this.keyVaultVO.getId(), null, false, principal.getName()));
      }
      CertificateKeyAPI.insertCertificates(list, usersession);
      StringBuilder sb = new StringBuilder();
      // One "imported" line is added per stored entry, in file order.
      for (CertificateKeyVO certificateKeyVO : list) {
        sb.append(MessageFormat.format(getBundleString("info.imported"), new Object[] { certificateKeyVO.getName() }))
          .append("\n");
      }
      return sb.toString();
    }
    catch (DataIntegrityException e)
    {
      LOGGER.error(e.getMessage(), e);
      return getBundleString("error.nameExists");
    }
    catch (Throwable e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(e);
    }
  }
  
  /**
   * Hands parsing and storing to CertificateKeyAPI. Every message summary goes on its own line,
   * and a failed result raises an ExecutionException carrying that same text.
   */
  private String importFromJKS(DefaultPrincipal principal, UserSession usersession)
    throws ExecutionException, DAOException
  {
    CertificateKeyImportResult result = CertificateKeyAPI.importJKSKeys(usersession, this.in, this.keyPassword, this.storeKeyPassword, this.keyTypesList, this.keyVaultVO.getId());
    
    StringBuilder sb = new StringBuilder();
    for (Message msg : result.getMessages())
    {
      sb.append(msg.getSummary()).append("\n");
    }
    if (!result.isSuccess()) {
      throw new ExecutionException(sb.toString());
    }
    return sb.toString();
  }
  
  /**
   * Same flow as importFromJKS, using the BCFKS reader of CertificateKeyAPI.
   */
  private String importFromBCFKS(DefaultPrincipal principal, UserSession usersession)
    throws ExecutionException, DAOException
  {
    CertificateKeyImportResult result = CertificateKeyAPI.importBCFKSKeys(usersession, this.in, this.keyPassword, this.storeKeyPassword, this.keyTypesList, this.keyVaultVO.getId());
    
    StringBuilder sb = new StringBuilder();
    for (Message msg : result.getMessages())
    {
      sb.append(msg.getSummary()).append("\n");
    }
    if (!result.isSuccess()) {
      throw new ExecutionException(sb.toString());
    }
    return sb.toString();
  }
  
  /**
   * Reads PEM objects in sequence. It accepts exactly one private key in any of four encodings and
   * collects every certificate, ignoring other object types. The result is stored as one KEY_PAIR
   * entry protected by keyPassword.
   */
  private String importFromPEM(DefaultPrincipal principal, UserSession usersession)
    throws ExecutionException
  {
    PEMParser parser = null;
    
    Object pemObject = null;
    
    PrivateKey privateKey = null;
    
    List<X509Certificate> l = new ArrayList(1);
    
    // Key conversion uses the provider named by SystemInfo, as do the decryptors and the
    // certificate converter below.
    JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(SystemInfo.getProviderName());
    try
    {
      parser = new PEMParser(new InputStreamReader(this.in));
      while ((pemObject = parser.readObject()) != null) {
        if ((pemObject instanceof PKCS8EncryptedPrivateKeyInfo))
        {
          // A second private key of any of the four forms aborts the whole import, so files may
          // hold only one key.
          if (privateKey != null) {
            throw new ExecutionException(getBundleString("error.tooManyKeysFound"));
          }
          // Encrypted PKCS#8 keys are decrypted with keyPassword through a password-based
          // decryptor; a wrong password makes the decrypt call throw.
          InputDecryptorProvider encryptionDecryptorProvider = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(SystemInfo.getProviderName()).build(this.keyPassword.toCharArray());
          
          PrivateKeyInfo privateKeyInfo = ((PKCS8EncryptedPrivateKeyInfo)pemObject).decryptPrivateKeyInfo(encryptionDecryptorProvider);
          
          privateKey = converter.getPrivateKey(privateKeyInfo);
        }
        else if ((pemObject instanceof PrivateKeyInfo))
        {
          if (privateKey != null) {
            throw new ExecutionException(getBundleString("error.tooManyKeysFound"));
          }
          privateKey = converter.getPrivateKey((PrivateKeyInfo)pemObject);
        }
        else if ((pemObject instanceof PEMEncryptedKeyPair))
        {
          if (privateKey != null) {
            throw new ExecutionException(getBundleString("error.tooManyKeysFound"));
          }
          // OpenSSL-style encrypted key pairs use the same keyPassword, through a PEM decryptor.
          PEMDecryptorProvider encryptionDecryptorProvider = new JcePEMDecryptorProviderBuilder().setProvider(SystemInfo.getProviderName()).build(this.keyPassword.toCharArray());
          
          PEMKeyPair keyPair = ((PEMEncryptedKeyPair)pemObject).decryptKeyPair(encryptionDecryptorProvider);
          
          privateKey = converter.getPrivateKey(keyPair.getPrivateKeyInfo());
        }
        else if ((pemObject instanceof PEMKeyPair))
        {
          if (privateKey != null) {
            throw new ExecutionException(getBundleString("error.tooManyKeysFound"));
          }
          privateKey = converter.getPrivateKey(((PEMKeyPair)pemObject).getPrivateKeyInfo());
        }
        else if ((pemObject instanceof X509CertificateHolder))
        {
          X509CertificateHolder holder = (X509CertificateHolder)pemObject;
          // Certificates are kept in file order; their chain order is worked out after parsing.
          l.add(new JcaX509CertificateConverter().setProvider(SystemInfo.getProviderName())
            .getCertificate(holder));
        }
      }
    }
    catch (Exception e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(e);
    }
    finally
    {
      // Closing the parser also closes the reader over the stream; the later quiet close in
      // execute then has nothing left to do.
      IOUtils.closeQuietly(parser);
    }
    // Both a key and at least one certificate are required; the key is checked first, so a file
    // with neither reports noKeysFound.
    if (privateKey == null) {
      throw new ExecutionException(getBundleString("error.noKeysFound"));
    }
    if (l.isEmpty()) {
      throw new ExecutionException(getBundleString("error.noCertsFound"));
    }
    try
    {
      // The collected certificates are passed through X509Utilities.orderCertificateChain, and
      // element 0 of the result supplies the stored certificate info.
      X509Certificate[] certChain = X509Utilities.orderCertificateChain(l
        .toArray(new X509Certificate[l
        .size()]));
      
      // Packs the key and chain into a key-pair store protected by keyPassword; those bytes become
      // the stored content.
      byte[] keyPairContent = CertificateKeyUtilities.createKeyPairStore(privateKey, this.keyPassword, certChain);
      
      CertificateInfo certInfo = new CertificateInfo(certChain[0]);
      
      CertificateKeyVO vo = CertificateKeyAPI.createVO(this.keyName, certInfo, keyPairContent, KeyVaultKeyType.KEY_PAIR, this.keyVaultVO
        .getId(), this.keyPassword, this.storeKeyPassword, principal
        .getName());
      List<CertificateKeyVO> list = new ArrayList(1);
      list.add(vo);
      CertificateKeyAPI.insertCertificates(list, usersession);
      return MessageFormat.format(getBundleString("info.imported"), new Object[] { this.keyName });
    }
    catch (DataIntegrityException e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(getBundleString("error.nameExists"));
    }
    catch (Throwable e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(e);
    }
  }
  
  /**
   * Loads the PKCS12 store with keyPassword and uses only its first alias, which must be a
   * private-key entry. Other aliases are ignored.
   */
  private String importFromPKCS12(DefaultPrincipal principal, UserSession usersession)
    throws ExecutionException
  {
    try
    {
      KeyStore pkcs12 = CertificateKeyUtilities.getKeyStore(this.in, this.keyPassword, KeyStoreType.PKCS12);
      Enumeration<String> eAliases = pkcs12.aliases();
      if (!eAliases.hasMoreElements()) {
        throw new ExecutionException(getBundleString("error.noKeysFound"));
      }
      String alias = eAliases.nextElement();
      if (!pkcs12.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
        throw new ExecutionException(getBundleString("error.notPrivate"));
      }
      // The same password opens both the store and the key entry.
      PrivateKey key = (PrivateKey)pkcs12.getKey(alias, this.keyPassword.toCharArray());
      
      Certificate[] chain = pkcs12.getCertificateChain(alias);
      
      byte[] keyPairContent = CertificateKeyUtilities.createKeyPairStore(key, this.keyPassword, chain);
      
      // The first certificate of the entry's chain supplies the metadata for the stored record.
      CertificateInfo certInfo = new CertificateInfo(chain[0]);
      
      List<CertificateKeyVO> list = new ArrayList(1);
      
      CertificateKeyVO vo = CertificateKeyAPI.createVO(this.keyName, certInfo, keyPairContent, KeyVaultKeyType.KEY_PAIR, this.keyVaultVO.getId(), this.keyPassword, this.storeKeyPassword, principal
        .getName());
      list.add(vo);
      CertificateKeyAPI.insertCertificates(list, usersession);
      return MessageFormat.format(getBundleString("info.imported"), new Object[] { this.keyName });
    }
    catch (DataIntegrityException e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(getBundleString("error.nameExists"));
    }
    catch (IOException e)
    {
      LOGGER.error(e.getMessage(), e);
      
      Throwable c = e.getCause();
      if (c != null)
      {
        // a wrong password surfaces as one of these causes
        if (((c instanceof UnrecoverableKeyException)) || ((c instanceof BadPaddingException))) {
          throw new ExecutionException(getBundleString("error.exportPvk"));
        }
        throw new ExecutionException(e);
      }
      else
      {
        // With no cause the same exception is logged again before it is wrapped.
        LOGGER.error(e.getMessage(), e);
        throw new ExecutionException(e);
      }
    }
    catch (Throwable e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(e);
    }
  }
  
  public String getKeyNameElement()
  {
    return this.keyName;
  }
  
  public void setKeyNameElement(String keyName)
  {
    this.keyName = keyName;
  }
  
  public String getFileFormatElement()
  {
    return this.fileFormat;
  }
  
  public void setFileFormatElement(String fileFormat)
  {
    this.fileFormat = fileFormat;
  }
  
  public String getKeyTypesElement()
  {
    return this.keyTypes;
  }
  
  public void setKeyTypesElement(String keyTypes)
  {
    this.keyTypes = keyTypes;
  }
  
  public String getKeyPasswordElement()
  {
    return this.keyPassword;
  }
  
  public void setKeyPasswordElement(String keyPassword)
  {
    this.keyPassword = keyPassword;
  }
  
  public String getStoreKeyPasswordElement()
  {
    // Exposes the flag as "true" or "false" text for the element form.
    return Boolean.toString(this.storeKeyPassword);
  }
  
  public void setStoreKeyPasswordElement(String storeKeyPassword)
  {
    // Any value other than "true", ignoring case, including null, sets the flag to false.
    this.storeKeyPassword = Boolean.parseBoolean(storeKeyPassword);
  }
  
  public boolean isStoreKeyPassword()
  {
    return this.storeKeyPassword;
  }
  
  public void setStoreKeyPassword(boolean storeNewPassword)
  {
    this.storeKeyPassword = storeNewPassword;
  }
  
  public String getDomainElement()
  {
    return this.domain;
  }
  
  public void setDomainElement(String domain)
  {
    this.domain = domain;
  }
  
  public String getKeyVaultElement()
  {
    return this.keyVault;
  }
  
  public void setKeyVaultElement(String keyVault)
  {
    this.keyVault = keyVault;
  }
  
  public byte[] getFileElement()
  {
    return this.file;
  }
  
  public void setFileElement(byte[] file)
  {
    // The element setter expects Base64 text bytes and keeps the decoded bytes, while setFile
    // below stores raw bytes as given.
    this.file = Base64.decodeBase64(file);
  }
  
  public void setFile(byte[] file)
  {
    this.file = file;
  }
  
  public CommandDefinition getCommandDefinition()
  {
    // Returns the definition built once in the constructor.
    return this.commandDefinition;
  }
}
