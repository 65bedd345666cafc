/*
 * Builds and configures an SSH/SFTP server on top of the Maverick NIO daemon. When the daemon
 * calls configure, it creates one shared SshContext and an auth mechanism factory, applies tuning
 * from system properties, and then reads config/sftp.xml. In that file, the server element sets
 * limits and algorithm lists, each listener element registers an address and port, the hostKeys
 * element loads host keys from files or a key vault, and a welcome message becomes the banner.
 * Algorithm factories are rebuilt from mode-specific tables, and only classes whose self-test
 * passes are kept. Listener metadata is kept per socket address so other code can look it up.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfo;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.maverick.nio.Daemon;
import com.maverick.nio.DaemonContext;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.ComponentFactory;
import com.maverick.ssh.components.SshCipher;
import com.maverick.ssh.components.SshHmac;
import com.maverick.ssh.components.SshKeyExchange;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh.components.jce.AbstractHmac;
import com.maverick.ssh.components.jce.AbstractJCECipher;
import com.maverick.ssh.components.jce.JCEProvider;
import com.maverick.sshd.Connection;
import com.maverick.sshd.ForwardingPolicy;
import com.maverick.sshd.KeyboardInteractiveAuthenticationProvider;
import com.maverick.sshd.PasswordAuthenticationProvider;
import com.maverick.sshd.PasswordKeyboardInteractiveProvider;
import com.maverick.sshd.ShellPolicy;
import com.maverick.sshd.SshContext;
import com.maverick.sshd.components.SshKeyExchangeServer;
import com.maverick.sshd.platform.KeyboardInteractiveProvider;
import com.maverick.sshd.scp.ScpCommand;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Daemon subclass whose configure hook fills the fields below; most of them stay null until
 * configure has run, so getSshContext returns null before then.
 */
public class SFTPDaemon extends Daemon {
  private static final Logger LOGGER = LoggerFactory.getLogger(SFTPDaemon.class);

  /**
   * Fallback used when minDHKey is missing or is not one of ALLOWABLE_KEY_SIZES, and also when the
   * min ends up above the max.
   */
  private static final int DEFAULT_MIN_KEY_SIZE = 1024;
  /**
   * Fallback max size, applied only when the configured min exceeds the max; an invalid maxDHKey
   * leaves the context's own maximum in place.
   */
  private static final int DEFAULT_MAX_KEY_SIZE = 8192;
  /**
   * Only these bit sizes are accepted for minDHKey and maxDHKey; a value such as 3072 is rejected
   * and logged.
   */
  private static final int[] ALLOWABLE_KEY_SIZES = {1024, 2048, 4096, 8192};

  /**
   * Created fresh in configure and shared by every listener that processListenerElement adds.
   */
  private SshContext sshContext = null;
  /**
   * Kept so processListenerElement can add listening interfaces while the XML is being parsed.
   */
  private DaemonContext daemonContext = null;
  /**
   * Must exist before configureFromXML, because each listener element records its allowed auth
   * type here; the authentication providers are added afterwards.
   */
  private GSFTPAuthMechanismFactory authFactory = null;
  /**
   * Zero until processServerElement resets it to 5000 and then applies any loginFailureDelay
   * attribute; this class only stores and exposes it.
   */
  private int loginFailureDelay = 0;

  /**
   * softwareVersion and comments come from server element attributes during configureFromXML and
   * are read later in configure to build the version string, so the XML step must come first.
   */
  private String softwareVersion = null;
  private String comments = null;
  /**
   * Set only by processMessagesElement; configure turns it into the banner after the XML has been
   * read.
   */
  private String welcomeMessage = null;
  /**
   * Registered statically with DaemonContext at the end of configure and removed in shutdown;
   * stays null if configure fails before that point.
   */
  private GSFTPEventListener listener = null;

  /**
   * Keyed by a listener's local address and port; a second listener element with the same pair
   * replaces the earlier entry.
   */
  private Map<InetSocketAddress, GSFTPListenerInfo> listenerInformation = null;

  /**
   * The map is created here rather than in configure, so getListenerInformation never returns
   * null, even before configuration.
   */
  public SFTPDaemon() {
    listenerInformation = new HashMap<>(10);
  }

  public SshContext getSshContext() {
    return sshContext;
  }

  public void setSshContext(SshContext sshContext) {
    this.sshContext = sshContext;
  }

  public int getLoginFailureDelay() {
    return loginFailureDelay;
  }

  public void setLoginFailureDelay(int loginFailureDelay) {
    this.loginFailureDelay = loginFailureDelay;
  }

  /**
   * Returns the field itself, so callers see the listeners that configure adds.
   */
  public Map<InetSocketAddress, GSFTPListenerInfo> getListenerInformation() {
    return listenerInformation;
  }

  /**
   * Called by the daemon to set up the server, and the order matters. The context and auth factory
   * are built before the XML is read because listener parsing uses both. The banner, version
   * string and auth providers are applied only after the XML has set their inputs. Any failure has
   * its stack trace printed and is rethrown as an IOException.
   */
  @Override
  protected void configure(DaemonContext context) throws IOException {
    this.daemonContext = context;
    sshContext = new SshContext(this);
    authFactory = new GSFTPAuthMechanismFactory();

    // Port forwarding stays off unless the system property com.evtenia.sshPortForwardEnabled
    // equals "true" (Boolean.getBoolean ignores case); a missing property counts as false.
    if (!Boolean.getBoolean("com.evtenia.sshPortForwardEnabled")) {
      ForwardingPolicy policy = sshContext.getForwardingPolicy();
      policy.disableForwarding();
      sshContext.setForwardingPolicy(policy);
    }

    // The same opt-in rule applies to shell access; without the property, one entry is removed
    // from the shell policy.
    if (!Boolean.getBoolean("com.evtenia.sshShellEnabled")) {
      ShellPolicy policy = sshContext.getShellPolicy();
      policy.remove(4096);
      sshContext.setShellPolixy(policy);
    }

    // Rekey limits come from system properties, with defaults of 1024*1024*1024 = 1,073,741,824
    // bytes, Integer.MAX_VALUE packets and -1 seconds passed to getIntValue.
    setRekeySetting(SystemProperty.SFTP_SERVER_MAX_BYTES_BEFORE_REKEY, 1024 * 1024 * 1024,
        (value) -> sshContext.setKeyExchangeTransferLimit(value));
    setRekeySetting(SystemProperty.SFTP_SERVER_MAX_PACKETS_BEFORE_REKEY, Integer.MAX_VALUE,
        (value) -> sshContext.setKeyExchangePacketLimit(value));
    setRekeySetting(SystemProperty.SFTP_SERVER_MAX_SECONDS_BEFORE_REKEY, -1,
        (value) -> sshContext.setKeyExchangeExpirationLimit(value));

    // An unset or empty window size keeps the library default. A value of "0" or "-5" logs a "must
    // be greater than 0" warning, and "abc" logs an invalid-value warning; in both cases the
    // default stays.
    String value = SystemProperty.SFTP_SERVER_MAX_WINDOW_SIZE.getValue();

    if (StringUtilities.isNotEmpty(value)) {
      try {
        int windowSize = Integer.parseInt(value);
        if (windowSize > 0) {
          sshContext.setMaximumSFTPWindowSpace(windowSize);
        } else {
          LOGGER.warn("Value for " + SystemProperty.SFTP_SERVER_MAX_WINDOW_SIZE.getPropertyKey()
              + " must be greater than 0, continuing with the default value");
        }
      } catch (NumberFormatException nfe) {
        LOGGER.warn("Invalid value for " + SystemProperty.SFTP_SERVER_MAX_WINDOW_SIZE.getPropertyKey()
            + ", continuing with the default value");
      }
    }

    // Any error from parsing, key loading or validation, including RuntimeExceptions thrown for
    // bad attributes, becomes an IOException that carries only the original message text. The
    // cause is not attached, so the printed stack trace is the full record.
    try {
      configureFromXML(context);
    } catch (Throwable ex) {
      ex.printStackTrace();
      throw new IOException(ex.getMessage());
    }

    // Everything in this block depends on values the XML step set; failures here are reported with
    // a generic message, and details go only to the printed stack trace.
    try {
      sshContext.setIPPolicy(new GSFTPIPPolicy());

      // Providers are added to the same factory that already holds the per-listener auth types
      // recorded during listener parsing.
      setupAuthenticationProvider(sshContext);

      sshContext.setChannelLimit(1000);
      setupSocketOptions(context, sshContext);
      // A non-empty welcome gets a trailing newline if it lacks one, so "Hello" becomes "Hello\n";
      // with no welcome, the banner is set to an empty string.
      if (!StringUtilities.isEmpty(welcomeMessage)) {
        if (!welcomeMessage.endsWith("\n")) {
          sshContext.setBannerMessage(welcomeMessage + "\n");
        } else {
          sshContext.setBannerMessage(welcomeMessage);
        }
      } else {
        sshContext.setBannerMessage("");
      }

      sshContext.setSFTPCharsetEncoding("UTF-8");
      sshContext.setFileSystemProvider(new GSFTPFileSystemFactory());
      // Sets a JVM-wide system property, so anything in this process that reads that key sees this
      // handler class name.
      System.setProperty("com.maverick.sshd.vfs.VFSPermissionHandler",
          "com.evtenia.dpa.gsftp.GSFTPPermissionHandler");

      sshContext.setRemoteForwardingCancelKillsTunnels(true);

      // Each thread setting starts from a built-in default (2 transfer, 10 accept and 1 connect
      // thread, and 25 channels per thread) and is replaced by the matching sftp.config.* system
      // property; a non-numeric value is ignored silently and the default stays.
      context.setPermanentTransferThreads(2);
      if (!StringUtilities.isEmpty(System.getProperty("sftp.config.permanentTransferThreads"))) {
        try {
          context.setPermanentTransferThreads(
              Integer.parseInt(System.getProperty("sftp.config.permanentTransferThreads")));
        } catch (NumberFormatException nfe) {
          // Do nothing, use default value
        }
      }

      context.setPermanentAcceptThreads(10);
      if (!StringUtilities.isEmpty(System.getProperty("sftp.config.permanentAcceptThreads"))) {
        try {
          context.setPermanentAcceptThreads(
              Integer.parseInt(System.getProperty("sftp.config.permanentAcceptThreads")));
        } catch (NumberFormatException nfe) {
          // Do nothing, use default value
        }
      }

      context.setPermanentConnectThreads(1);
      if (!StringUtilities.isEmpty(System.getProperty("sftp.config.permanentConnectThreads"))) {
        try {
          context.setPermanentConnectThreads(
              Integer.parseInt(System.getProperty("sftp.config.permanentConnectThreads")));
        } catch (NumberFormatException nfe) {
          // Do nothing, use default value
        }
      }

      context.setMaximumChannelsPerThread(25);
      if (!StringUtilities
          .isEmpty(System.getProperty("sftp.config.maximumChannelsPerThread"))) {
        try {
          context.setMaximumChannelsPerThread(
              Integer.parseInt(System.getProperty("sftp.config.maximumChannelsPerThread")));
        } catch (NumberFormatException nfe) {
          // Do nothing, use default value
        }
      }

      String softwareToUse;
      // The version defaults to a fixed prefix plus ProductInformation.PRODUCT_VERSION. Comments
      // are trimmed and appended after one space, so softwareVersion "Srv_2" with comments "  edge
      // " gives "Srv_2 edge".
      String versionTmp = StringUtilities.isEmpty(softwareVersion) ? "GoAnywhere" + ProductInformation.PRODUCT_VERSION
          : softwareVersion;
      if (!StringUtilities.isEmpty(comments)) {
        softwareToUse = versionTmp + " " + comments.trim();
      } else {
        softwareToUse = versionTmp;
      }

      sshContext.setSoftwareVersionComments(softwareToUse);

      sshContext.setRequiredAuthenticationMethods(0);

      sshContext.setAllowDeniedKEX(true);
      sshContext.setPublicKeyVerificationIsFailedAuth(true);

      // The listener is registered statically on DaemonContext, not on this instance, which is why
      // shutdown has to remove it explicitly.
      listener = new GSFTPEventListener();
      DaemonContext.addEventListener(listener);
    } catch (Throwable ex) {
      ex.printStackTrace();
      throw new IOException("Failed to configure the SFTP Daemon, see error log for more details");
    }
  }

  /**
   * Stops the daemon at once through shutdownNow(false, 0L), then unregisters the static event
   * listener; if configure never reached listener creation, there is nothing to remove.
   */
  public void shutdown() {
    super.shutdownNow(false, 0L);
    if (listener != null) {
      DaemonContext.removeEventListener(listener);
    }
  }

  /**
   * Keep-alive, TCP no-delay and address reuse are always turned on; buffer sizes change only
   * under the override described below.
   */
  private void setupSocketOptions(DaemonContext context, SshContext sshContext) {
    sshContext.setSocketOptionKeepAlive(true);
    sshContext.setSocketOptionTcpNoDelay(true);
    sshContext.setSocketOptionReuseAddress(true);
    // Boolean.parseBoolean returns false for a missing property, so buffers change only when the
    // flag is "true" and a size is given. The single parsed size is used for both receive and
    // send, and a non-numeric value is logged and ignored.
    boolean override = Boolean.parseBoolean(System.getProperty("com.evtenia.sftp.overrideSocketBufferSize"));
    String value = System.getProperty("com.evtenia.sftp.socketBufferSize");
    if (override && !StringUtilities.isEmpty(value)) {
      try {
        int sizeToUse = Integer.parseInt(value);
        sshContext.setReceiveBufferSize(sizeToUse);
        sshContext.setSendBufferSize(sizeToUse);
      } catch (NumberFormatException nfe) {
        LOGGER.error("Unable to parse socket buffer size settings. Using default buffer size.", nfe);
      }
    }
  }

  /**
   * Registers three providers: public key, password, and keyboard-interactive. The
   * keyboard-interactive provider's createInstance wraps a new GSFTPPasswordAuthenticator for each
   * connection, so those logins go through the same authenticator class as password logins. The
   * filled factory is then installed on the given context.
   */
  private void setupAuthenticationProvider(SshContext ctx) {
    authFactory.addProvider(new GSFTPPublicKeyAuthenticator());
    authFactory.addProvider(new GSFTPPasswordAuthenticator());
    authFactory.addProvider(new KeyboardInteractiveAuthenticationProvider() {
      @Override
      public KeyboardInteractiveProvider createInstance(Connection con) {
        return new PasswordKeyboardInteractiveProvider(
            new PasswordAuthenticationProvider[] {new GSFTPPasswordAuthenticator()}, con);
      }
    });

    ctx.setAuthenicationMechanismFactory(authFactory);
  }

  /**
   * Reads config/sftp.xml, resolved through GAFileUtilities. The server element is handled first
   * because it rebuilds the public key list that host key validation reads later. Every listener
   * element is then registered, followed by the first hostKeys element and the first messages
   * element.
   */
  private void configureFromXML(DaemonContext context)
      throws ParserConfigurationException, SAXException, IOException, InvalidPassphraseException, SshException {
    File configFile = GAFileUtilities
        .resolveConfigFile("config" + File.separator + "sftp.xml");
    LOGGER.info("Loading SFTP Server configuration from " + configFile);
    Document configDoc = XMLUtilities.parse(configFile);
    Element root = configDoc.getDocumentElement();

    processServerElement(root);

    // getElementsByTagName searches all descendants, so listener elements nested at any depth are
    // picked up, in document order.
    NodeList listenerNodes = root.getElementsByTagName("listener");
    if (listenerNodes != null) {
      for (int i = 0; i < listenerNodes.getLength(); i++) {
        Element listenerNode = (Element) listenerNodes.item(i);
        processListenerElement(listenerNode);
      }
    }

    NodeList hostKeysNodes = root.getElementsByTagName("hostKeys");
    if (hostKeysNodes != null) {
      // Only the first hostKeys element is processed; any further ones are ignored.
      Element hostKeysNode = (Element) hostKeysNodes.item(0);
      processHostKeyElement(hostKeysNode);
    }

    NodeList messagesNodes = root.getElementsByTagName("messages");
    if (messagesNodes != null) {
      // Only the first messages element is read, and only when one exists.
      Element messagesNode = (Element) messagesNodes.item(0);
      if (messagesNode != null) {
        processMessagesElement(messagesNode);
      }
    }
    LOGGER.info("SFTP server configuration was loaded successfully");
  }

  /**
   * Resets the limits to defaults first: a 5000 delay, 3 failed auths and 3 key checks, 100
   * connections and 100 transfers, and a 300-second idle timeout. Attributes absent from the
   * element therefore keep these values, and each known attribute overrides them; unknown
   * attribute names are ignored. Finally, the DH key sizes are reconciled and the algorithm lists
   * are rebuilt.
   */
  private void processServerElement(Element node) throws SshException, IOException {
    loginFailureDelay = 5000;
    sshContext.setMaxAuthentications(3);
    sshContext.setMaximumPublicKeyVerificationAttempts(3);
    sshContext.setMaximumConnections(100);
    sshContext.setMaxConcurrentTransfers(100);
    sshContext.setIdleConnectionTimeoutSeconds(300);
    NamedNodeMap attrs = node.getAttributes();
    boolean isMinKeySet = false;

    if (attrs != null) {
      for (int i = 0; i < attrs.getLength(); i++) {
        Node attr = attrs.item(i);
        String name = attr.getNodeName();

        // One attribute drives both the auth limit and the public key verification limit, so
        // maxLoginFailures="5" sets each to 5.
        if ("maxLoginFailures".equals(name)) {
          int maxLoginFailures = XMLUtilities.getIntAttribute(node, name);
          sshContext.setMaxAuthentications(maxLoginFailures);
          sshContext.setMaximumPublicKeyVerificationAttempts(maxLoginFailures);
        } else if ("maxLogins".equals(name)) {
          int maxLogins = XMLUtilities.getIntAttribute(node, name);
          sshContext.setMaximumConnections(maxLogins);
          sshContext.setMaxConcurrentTransfers(maxLogins);
        } else if ("loginFailureDelay".equals(name)) {
          loginFailureDelay = XMLUtilities.getIntAttribute(node, "loginFailureDelay");
        } else if ("idleTimeout".equals(name)) {
          int value = XMLUtilities.getIntAttribute(node, name);
          sshContext.setIdleConnectionTimeoutSeconds(value);
          sshContext.setSessionTimeout(value);
        } else if ("softwareVersion".equals(name)) {
          // The rules are at most 44 characters, no whitespace and no hyphen; any breach aborts
          // configuration with a RuntimeException, which configure rethrows as IOException.
          softwareVersion = node.getAttribute(name);
          if (softwareVersion.length() > 44) {
            throw new RuntimeException("Software Version specified in the configuration file cannot "
                + "exceed " + 44 + " characters");
          } else if (StringUtilities.containsWhiteSpaces(softwareVersion, false)) {
            throw new RuntimeException(
                "Software Version specified in the configuration file cannot " + "contain any white spaces");
          } else if (softwareVersion.contains("-")) {
            throw new RuntimeException(
                "Software Version specified in the configuration file cannot " + "contain a hyphen");
          }
        } else if ("comments".equals(name)) {
          // Comments may be up to 200 characters; longer text aborts configuration the same way.
          comments = node.getAttribute(name);
          if (comments.length() > 200) {
            throw new RuntimeException("Comments specified in the configuration file cannot " + "exceed "
                + 200 + " characters");
          }
        } else if ("scpEnabled".equals(name)) {
          // SCP is registered only when the attribute is true; false, or no attribute at all,
          // leaves SCP unregistered.
          if (XMLUtilities.getBooleanAttribute(node, name)) {
            sshContext.addCommand("scp", ScpCommand.class);
            LOGGER.info("SCP feature is enabled");
          }
        } else if ("minDHKey".equals(name)) {
          // A size outside ALLOWABLE_KEY_SIZES falls back to 1024 with a warning, so 3072 gives
          // 1024. In either case the min counts as set, which skips the no-min warning below.
          int minDHKey = XMLUtilities.getIntAttribute(node, name);

          if (ArrayUtils.contains(ALLOWABLE_KEY_SIZES, minDHKey)) {
            sshContext.setMinDHGroupExchangeKeySize(minDHKey);
          } else {
            sshContext.setMinDHGroupExchangeKeySize(DEFAULT_MIN_KEY_SIZE);
            String boxMessage = MessageFormat.format(ServiceConfigMessages.getSystemString("log.warn.invalidMinKey"),
                String.valueOf(minDHKey), String.valueOf(DEFAULT_MIN_KEY_SIZE));
            LOGGER.warn(boxMessage);
          }

          isMinKeySet = true;
        } else if ("maxDHKey".equals(name)) {
          // An invalid max is only logged; the context keeps whatever maximum it already had.
          int maxDHKey = XMLUtilities.getIntAttribute(node, name);
          if (ArrayUtils.contains(ALLOWABLE_KEY_SIZES, maxDHKey)) {
            sshContext.setMaxDHGroupExchangeKeySize(maxDHKey);
          } else {
            String boxMessage = MessageFormat.format(ServiceConfigMessages.getSystemString("log.warn.invalidMaxKey"),
                String.valueOf(maxDHKey), String.valueOf(DEFAULT_MAX_KEY_SIZE));
            LOGGER.warn(boxMessage);
          }
        }
      }
    }

    // Runs after all attributes are read, so their order in the XML does not matter; for example,
    // min 4096 with max 2048 resets the pair to 1024 and 8192.
    if (sshContext.getMinDHGroupExchangeKeySize() > sshContext.getMaxDHGroupExchangeKeySize()) {
      // There is an overlap, so reset both values to default
      sshContext.setMinDHGroupExchangeKeySize(DEFAULT_MIN_KEY_SIZE);
      sshContext.setMaxDHGroupExchangeKeySize(DEFAULT_MAX_KEY_SIZE);
      String boxMessage = MessageFormat.format(ServiceConfigMessages.getSystemString("log.warn.keySizeOverlap"),
          String.valueOf(DEFAULT_MIN_KEY_SIZE), String.valueOf(DEFAULT_MAX_KEY_SIZE));
      LOGGER.warn(boxMessage);
    }

    // With no minDHKey attribute, the min is forced to 1024 with a warning. This happens after the
    // overlap check, so in that case the check compares the context's own default min.
    if (!isMinKeySet) {
      sshContext.setMinDHGroupExchangeKeySize(DEFAULT_MIN_KEY_SIZE);
      String boxMessage =
          MessageFormat.format(ServiceConfigMessages.getSystemString("log.warn.noMinKey"),
              String.valueOf(DEFAULT_MIN_KEY_SIZE));
      LOGGER.warn(boxMessage);
    }

    // Reads further attributes from the same server element. It must run before host keys load,
    // because their validation reads the public key list built here.
    setupPreferredAlgorithms(node);
  }

  private void processListenerElement(Element node) throws IOException {
    int port = 22;
    String localAddr = "0.0.0.0";
    AllowedAuthTypeEnum allowedAuthType = AllowedAuthTypeEnum.EITHER;
    String domainName = null;
    GSFTPListenerInfo listenerInfo = new GSFTPListenerInfo();

    NamedNodeMap attrs = node.getAttributes();
    if (attrs != null) {
      for (int i = 0; i < attrs.getLength(); i++) {
        Node attr = attrs.item(i);
        String name = attr.getNodeName();
        if ("port".equals(name)) {
          port = XMLUtilities.getIntAttribute(node, name);
          listenerInfo.setPort(port);
        } else if ("localAddress".equals(name)) {
          localAddr = attr.getNodeValue();
          listenerInfo.setAddress(localAddr);
        } else if ("name".equalsIgnoreCase(name)) {
          listenerInfo.setName(attr.getNodeValue());
        } else if ("domain".equalsIgnoreCase(name)) {
          domainName = attr.getNodeValue();
        } else if ("allowedAuthType".equals(name)) {
          try {
            allowedAuthType = AllowedAuthTypeEnum.parse(attr.getNodeValue());
          } catch (IllegalArgumentException iae) {
            LOGGER.error("Failed to parse allowedAuthType, using the default of 'either':" + iae.getMessage());
          }
        }
      }
    }

    // Only a non-empty domain is looked up, and its id rather than its name is stored. An unknown
    // domain throws IllegalArgumentException with a localized message naming the listener.
    if (StringUtilities.isNotEmpty(domainName)) {
      try {
        listenerInfo.setDomainId(DomainAPI.find(domainName).getId());
      } catch (NoDataFoundException ex) {
        String errMsg = MessageFormat.format(ServiceConfigMessages.getSystemString("error.restrictedDomainError"),
            "SFTP", domainName, listenerInfo.getName());
        throw new IllegalArgumentException(errMsg);
      }
    }

    authFactory.addListenerInfo(localAddr, port, allowedAuthType);
    // Uses an InetSocketAddress built from the address string, which tries to resolve a host name
    // when it is constructed.
    listenerInformation.put(new InetSocketAddress(localAddr, port), listenerInfo);

    daemonContext.addListeningInterface(localAddr, port, sshContext);
  }

  /**
   * Loads host keys either from files or from the key vault, chosen by keyLocation, with FILE as
   * the default. At least one RSA, DSA or ECDSA source must be given, or a SAXException is thrown;
   * each source that is given is loaded and added to the context. The loaded flags record which
   * key types succeeded. Any other keyLocation value aborts with a RuntimeException.
   */
  private void processHostKeyElement(Element node)
      throws SAXException, IOException, InvalidPassphraseException, SshException {
    boolean rsaLoaded = false;
    boolean dsaLoaded = false;
    boolean ecdsaLoaded = false;

    // getAttribute returns an empty string for a missing attribute, which leaves the FILE default
    // in place.
    String keyLocation = node.getAttribute("keyLocation");
    KeyLocation keyLocationValue = KeyLocation.FILE;
    if (!StringUtilities.isEmpty(keyLocation)) {
      keyLocationValue = KeyLocation.parseByName(keyLocation);
    }

    if (keyLocationValue == KeyLocation.FILE) {
      String rsaHostKeyFile = node.getAttribute("rsaKeyFile");
      String rsaHostKeyPassphrase = node.getAttribute("rsaKeyPassphrase");
      String dsaHostKeyFile = node.getAttribute("dsaKeyFile");
      String dsaHostKeyPassphrase = node.getAttribute("dsaKeyPassphrase");
      String ecDsaKeyFile = node.getAttribute("ecdsaKeyFile");
      String ecDsaKeyPassphrase = node.getAttribute("ecdsaKeyPassphrase");
      // A passphrase saved encrypted is flagged; one without the flag is plain text.
      if (Boolean.parseBoolean(node.getAttribute("isRsaKeyPassphraseEncrypted")))
        rsaHostKeyPassphrase = decrypt(rsaHostKeyPassphrase);
      if (Boolean.parseBoolean(node.getAttribute("isDsaKeyPassphraseEncrypted")))
        dsaHostKeyPassphrase = decrypt(dsaHostKeyPassphrase);
      if (Boolean.parseBoolean(node.getAttribute("isEcdsaKeyPassphraseEncrypted")))
        ecDsaKeyPassphrase = decrypt(ecDsaKeyPassphrase);

      // The RSA branch is chained to the emptiness check, while DSA and ECDSA are checked on their
      // own, so any mix of the three files is loaded.
      if (StringUtilities.isEmpty(rsaHostKeyFile) && StringUtilities.isEmpty(dsaHostKeyFile)
          && StringUtilities.isEmpty(ecDsaKeyFile)) {
        throw new SAXException("Either attribute rsaKeyFile or dsaKeyFile or ecdsaKeyFile is "
            + "required in element " + "hostKeys");
      } else if (!StringUtilities.isEmpty(rsaHostKeyFile)) {
        // Paths are resolved through GAFileUtilities.resolveFile before loading; an unreadable
        // file or a wrong passphrase makes loadKey throw, and the exception leaves this method.
        File rsaFile = GAFileUtilities.resolveFile(rsaHostKeyFile);
        sshContext.addHostKey(sshContext.loadKey(rsaFile, rsaHostKeyPassphrase));
        rsaLoaded = true;
      }

      if (!StringUtilities.isEmpty(dsaHostKeyFile)) {
        File dsaFile = GAFileUtilities.resolveFile(dsaHostKeyFile);
        sshContext.addHostKey(sshContext.loadKey(dsaFile, dsaHostKeyPassphrase));
        dsaLoaded = true;
      }

      if (!StringUtilities.isEmpty(ecDsaKeyFile)) {
        File ecDsaFile = GAFileUtilities.resolveFile(ecDsaKeyFile);
        sshContext.addHostKey(sshContext.loadKey(ecDsaFile, ecDsaKeyPassphrase));
        ecdsaLoaded = true;
      }
    } else if (keyLocationValue == KeyLocation.KEY_VAULT) {
      // Vault mode reads key aliases, plus encrypted passphrases from the config for keys that
      // have no stored passphrase.
      String rsaKeyAlias = node.getAttribute("rsaKey");
      String rsaHostKeyPassword = node.getAttribute("rsaKMSPassphrase");
      String dsaKeyAlias = node.getAttribute("dsaKey");
      String dsaHostKeyPassword = node.getAttribute("dsaKMSPassphrase");
      String ecDsaKeyAlias = node.getAttribute("ecdsaKey");
      String ecDsaHostKeyPassword = node.getAttribute("ecdsaKMSPassphrase");

      if (StringUtilities.isEmpty(rsaKeyAlias) && StringUtilities.isEmpty(dsaKeyAlias)
          && StringUtilities.isEmpty(ecDsaKeyAlias)) {
        throw new SAXException("Either attribute rsaKey or dsaKey or ecdsaKey is " + "required in element " + "hostKeys");
      } else if (!StringUtilities.isEmpty(rsaKeyAlias)) {
        // The alias is trimmed before lookup, so surrounding spaces in the attribute do not break
        // the search.
        rsaKeyAlias = rsaKeyAlias.trim();
        SSHKeyVO hostKey = null;
        try {
          // A missing alias becomes an SshException with a localized message; a data-access error
          // is logged and wrapped.
          hostKey = SSHKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", rsaKeyAlias, KeyVaultKeyType.PRIVATE);
        } catch (NoDataFoundException ndfe) {
          String boxMessage =
              MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.rsaKeyNameMissing"), rsaKeyAlias);
          throw new SshException(boxMessage, ndfe);
        } catch (DAOException daoe) {
          LOGGER.error(daoe.getMessage(), daoe);
          throw new SshException("Unable to load RSA private key '" + rsaKeyAlias + "'", daoe);
        }

        // The stored key must use RSA. This check sits outside the loading try block, so a
        // mismatch escapes as a plain RuntimeException rather than an SshException.
        if (AsymmetricKeyType.RSA != AsymmetricKeyType.parseByCode(hostKey.getAsymmetricAlgorithmCode())) {
          throw new RuntimeException("The key '" + rsaKeyAlias + "' specified in the " + "rsaKey" + " attribute is not"
              + " using the RSA algorithm.");
        }

        try {
          String hostKeyPassword = null;
          // A passphrase stored with the key takes precedence. Otherwise the config value is
          // decrypted, which yields null if the value is empty or cannot be decrypted.
          if (hostKey.isPassphraseStored()) {
            hostKeyPassword = hostKey.getUnencryptedPassphrase();
          } else {
            hostKeyPassword = decrypt(rsaHostKeyPassword);
          }

          // The passphrase is checked before the key bytes are read. A failure throws
          // KMSInvalidPasswordException, and the catch below wraps it, like every other error in
          // this block, into an SshException naming the alias.
          if (!SSHKeyAPI.isPassphraseValid(hostKey.getKeyId(), hostKeyPassword)) {
            String boxMessage = MessageFormat
                .format(ServiceConfigMessages.getSystemString("log.error.rsaKeyPasswordInvalid"), rsaKeyAlias);
            throw new KMSInvalidPasswordException(boxMessage);
          }

          byte[] rsaKeyBytes = SSHKeyAPI.getKeyBytes(hostKey.getKeyId());
          // The raw vault bytes are parsed as a private key file and opened with the same
          // passphrase that was just validated.
          SshKeyPair jkp = SshPrivateKeyFileFactory.parse(rsaKeyBytes).toKeyPair(hostKeyPassword);
          sshContext.addHostKey(jkp);
          rsaLoaded = true;
        } catch (Exception ex) {
          throw new SshException("Unable to load RSA private key '" + rsaKeyAlias + "'", ex);
        }
      }

      // DSA and ECDSA follow the same steps as RSA: trim the alias, look it up, check the
      // algorithm, resolve and validate the passphrase, then parse the key and add it.
      if (!StringUtilities.isEmpty(dsaKeyAlias)) {
        dsaKeyAlias = dsaKeyAlias.trim();
        SSHKeyVO hostKey = null;
        try {
          hostKey = SSHKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", dsaKeyAlias, KeyVaultKeyType.PRIVATE);
        } catch (NoDataFoundException ndfe) {
          String boxMessage =
              MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.dsaKeyNameMissing"), dsaKeyAlias);
          throw new SshException(boxMessage, ndfe);
        } catch (DAOException daoe) {
          LOGGER.error(daoe.getMessage(), daoe);
          throw new SshException("Unable to load DSA private key '" + dsaKeyAlias + "'", daoe);
        }

        if (AsymmetricKeyType.DSA != AsymmetricKeyType.parseByCode(hostKey.getAsymmetricAlgorithmCode())) {
          throw new RuntimeException("The key '" + dsaKeyAlias + "' specified in the " + "dsaKey" + " attribute is not"
              + " using the DSA algorithm.");
        }

        try {
          String hostKeyPassword = null;
          if (hostKey.isPassphraseStored()) {
            hostKeyPassword = hostKey.getUnencryptedPassphrase();
          } else {
            hostKeyPassword = decrypt(dsaHostKeyPassword);
          }

          if (!SSHKeyAPI.isPassphraseValid(hostKey.getKeyId(), hostKeyPassword)) {
            String boxMessage = MessageFormat
                .format(ServiceConfigMessages.getSystemString("log.error.dsaKeyPasswordInvalid"), dsaKeyAlias);
            throw new KMSInvalidPasswordException(boxMessage);
          }

          byte[] dsaKeyBytes = SSHKeyAPI.getKeyBytes(hostKey.getKeyId());
          SshKeyPair jkp = SshPrivateKeyFileFactory.parse(dsaKeyBytes).toKeyPair(hostKeyPassword);
          sshContext.addHostKey(jkp);
          dsaLoaded = true;
        } catch (Exception ex) {
          throw new SshException("Unable to load DSA private key '" + dsaKeyAlias + "'", ex);
        }
      }

      if (!StringUtilities.isEmpty(ecDsaKeyAlias)) {
        ecDsaKeyAlias = ecDsaKeyAlias.trim();
        SSHKeyVO hostKey = null;
        try {
          hostKey = SSHKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", ecDsaKeyAlias, KeyVaultKeyType.PRIVATE);
        } catch (NoDataFoundException ndfe) {
          String boxMessage = MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.ecdsaKeyNameMissing"),
              ecDsaKeyAlias);
          throw new SshException(boxMessage, ndfe);
        } catch (DAOException daoe) {
          LOGGER.error(daoe.getMessage(), daoe);
          throw new SshException("Unable to load ECDSA private key '" + ecDsaKeyAlias + "'", daoe);
        }

        if (AsymmetricKeyType.ECDSA != AsymmetricKeyType.parseByCode(hostKey.getAsymmetricAlgorithmCode())) {
          throw new RuntimeException(
              "The key '" + ecDsaKeyAlias + "' specified in the " + "ecdsaKey" + " attribute is not"
                  + " using the ECDSA algorithm.");
        }

        try {
          String hostKeyPassword = null;
          if (hostKey.isPassphraseStored()) {
            hostKeyPassword = hostKey.getUnencryptedPassphrase();
          } else {
            hostKeyPassword = decrypt(ecDsaHostKeyPassword);
          }

          if (!SSHKeyAPI.isPassphraseValid(hostKey.getKeyId(), hostKeyPassword)) {
            String boxMessage = MessageFormat
                .format(ServiceConfigMessages.getSystemString("log.error.ecdsaKeyPasswordInvalid"), ecDsaKeyAlias);
            throw new KMSInvalidPasswordException(boxMessage);
          }

          byte[] ecdsaKeyBytes = SSHKeyAPI.getKeyBytes(hostKey.getKeyId());
          SshKeyPair jkp = SshPrivateKeyFileFactory.parse(ecdsaKeyBytes).toKeyPair(hostKeyPassword);
          sshContext.addHostKey(jkp);
          ecdsaLoaded = true;
        } catch (Exception ex) {
          throw new SshException("Unable to load ECDSA private key '" + ecDsaKeyAlias + "'", ex);
        }
      }

      // Once the vault keys are loaded, the loaded key types are checked against the enabled
      // public key algorithms. ERROR messages are logged and abort configuration after all
      // messages have been logged; other messages are logged as warnings only.
      List<Message> messages = new ArrayList<>();
      ServerConfigUtils.validateAlgorithmsForHostKeys(rsaLoaded, dsaLoaded, ecdsaLoaded,
          CollectionsUtilities.csvToList(sshContext.getPublicKeys()), messages, SystemInfo.getAdminInterfaceLocale());

      boolean hasErrors = false;
      for (Message message : messages) {
        if (message.getSeverity() == Message.Severity.ERROR) {
          hasErrors = true;
          LOGGER.error(message.getSummary());
        } else {
          LOGGER.warn(message.getSummary());
        }
      }

      if (hasErrors) {
        throw new RuntimeException("An unknown error occurred. See log for more details. ");
      }

    } else {
      throw new RuntimeException("Attribute keyLocation value '" + keyLocationValue
          + "' is not supported. Valid options are '" + KeyLocation.FILE.name() + "' and '"
          + KeyLocation.KEY_VAULT.getName());
    }
  }

  /**
   * Rebuilds five algorithm families on the context from the server element. For key exchange,
   * ciphers, MACs and public keys, each factory is first cleared and refilled with the classes
   * that pass a self-test for the current FIPS mode; compression is not rebuilt. When an
   * enabled*Algorithms attribute is present, its entries are moved to positions 0, 1, 2 and so on
   * in iteration order, anything listed before but not named is removed, and for most families the
   * first entry becomes preferred. Without the attribute, the tested list stays as it is.
   */
  private void setupPreferredAlgorithms(Element node) throws SshException, IOException {
    ComponentFactory<SshKeyExchange> kexFactory = sshContext.supportedKeyExchanges();
    initializeKeyExchangeComponentFactory(kexFactory, true);
    String enabledKEX = node.getAttribute("enabledKeyExchangeAlgorithms");
    if (!StringUtilities.isEmpty(enabledKEX)) {
      // existing is read after the factory has been refilled, so it is the self-tested list. For
      // example, tested a,b,c,d with enabled "c,a" puts c at 0 and a at 1, removes b and d, and
      // makes c preferred, provided csvToSet keeps the written order.
      Set<String> existing = CollectionsUtilities.csvToSet(sshContext.getKeyExchanges(), true);
      Set<String> newVal = CollectionsUtilities.csvToSet(enabledKEX, true);

      // In FIPS mode, requested names on that mode's exclusion list are dropped first; because
      // they stay in existing, the subtraction below removes them from the factory instead of
      // rejecting them.
      if (SystemInfo.isFipsMode()) {
        scrubKeyExchangeForFIPS(newVal);
      }

      if (LOGGER.isDebugEnabled()) {
        LOGGER.info("Enabling key exchange algorithms: ");
        for (String item : newVal) {
          LOGGER.info("    " + item);
        }
      }

      Set<String> removedValues = CollectionsUtilities.subtract(existing, newVal);
      int newValPos = 0;
      String firstValue = null;
      for (String value : newVal) {
        try {
          // Any RuntimeException while repositioning stops configuration with an SshException
          // naming the algorithm, and nothing has been removed yet at that point.
          kexFactory.changePositionofAlgorithm(value, newValPos);
          newValPos++;
          if (firstValue == null) {
            firstValue = value;
          }
        } catch (RuntimeException ex) {
          String msg = "Key Exchange algorithm " + value + " is not available";
          LOGGER.error(msg, ex);
          throw new SshException(msg, ex);
        }
      }

      for (String value : removedValues) {
        kexFactory.remove(value);
      }

      if (firstValue != null) {
        sshContext.setPreferredKeyExchange(firstValue);
      }
    }

    ComponentFactory<SshCipher> cipherSCFactory = sshContext.supportedCiphersSC();
    ComponentFactory<SshCipher> cipherCSFactory = sshContext.supportedCiphersCS();
    // The two cipher directions are rebuilt separately, and only the server-to-client rebuild logs
    // its test results. The enabled list is compared against the server-to-client side and applied
    // the same way to both.
    initializeCipherComponentFactory(cipherSCFactory, true);
    initializeCipherComponentFactory(cipherCSFactory, false);
    String enabledCiphers = node.getAttribute("enabledCipherAlgorithms");
    if (!StringUtilities.isEmpty(enabledCiphers)) {
      Set<String> existing = CollectionsUtilities.csvToSet(sshContext.getCiphersSC(), true);
      Set<String> newVal = CollectionsUtilities.csvToSet(enabledCiphers, true);

      if (SystemInfo.isFipsMode()) {
        scrubCiphersForFIPS(newVal);
      }

      if (LOGGER.isDebugEnabled()) {
        LOGGER.info("Enabling ciphers: ");
        for (String item : newVal) {
          LOGGER.info("    " + item);
        }
      }


      // Removals go to both factories, so the two directions end up with the same set and order.
      Set<String> removedValues = CollectionsUtilities.subtract(existing, newVal);
      int newValPos = 0;
      String firstValue = null;

      for (String value : newVal) {
        try {
          cipherCSFactory.changePositionofAlgorithm(value, newValPos);
          cipherSCFactory.changePositionofAlgorithm(value, newValPos);
          newValPos++;
          if (firstValue == null) {
            firstValue = value;
          }
        } catch (RuntimeException ex) {
          String msg = "Cipher algorithm " + value + " is not available";
          LOGGER.error(msg, ex);
          throw new SshException(msg, ex);
        }
      }

      for (String value : removedValues) {
        cipherCSFactory.remove(value);
        cipherSCFactory.remove(value);
      }

      if (firstValue != null) {
        sshContext.setPreferredCipherCS(firstValue);
        sshContext.setPreferredCipherSC(firstValue);
      }
    }

    // MACs follow the same pattern as ciphers, except that no preferred MAC is set.
    ComponentFactory<SshHmac> macSCFactory = sshContext.supportedMacsSC();
    ComponentFactory<SshHmac> macCSFactory = sshContext.supportedMacsCS();
    initializeHmacComponentFactory(macSCFactory, true);
    initializeHmacComponentFactory(macCSFactory, false);
    String enabledMacs = node.getAttribute("enabledMacAlgorithms");
    if (!StringUtilities.isEmpty(enabledMacs)) {
      Set<String> existing = CollectionsUtilities.csvToSet(sshContext.getMacsSC(), true);
      Set<String> newVal = CollectionsUtilities.csvToSet(enabledMacs, true);

      if (SystemInfo.isFipsMode()) {
        scrubHmacsForFIPS(newVal);
      }

      Set<String> remove = CollectionsUtilities.subtract(existing, newVal);
      int newValPos = 0;

      for (String value : newVal) {
        try {
          macCSFactory.changePositionofAlgorithm(value, newValPos);
          macSCFactory.changePositionofAlgorithm(value, newValPos);
          newValPos++;
        } catch (RuntimeException ex) {
          String msg = "MAC algorithm " + value + " is not available";
          LOGGER.error(msg, ex);
          throw new SshException(msg, ex);
        }
      }

      for (String value : remove) {
        macCSFactory.remove(value);
        macSCFactory.remove(value);
      }
    }

    // Compression is reordered only when the attribute is present. The removal base is the fixed
    // list none,zlib rather than the factories' contents, and a failed reposition throws directly,
    // without the SshException wrapping used above.
    String enabledCompression = node.getAttribute("enabledCompressionAlgorithms");
    if (!StringUtilities.isEmpty(enabledCompression)) {
      ComponentFactory<?> compressionSCFactory = sshContext.supportedCompressionsSC();
      ComponentFactory<?> compressionCSFactory = sshContext.supportedCompressionsCS();
      Set<String> existing = CollectionsUtilities.csvToSet("none,zlib", true);
      Set<String> newVal = CollectionsUtilities.csvToSet(enabledCompression, true);

      Set<String> remove = CollectionsUtilities.subtract(existing, newVal);
      int newValPos = 0;

      for (String value : newVal) {
        compressionCSFactory.changePositionofAlgorithm(value, newValPos);
        compressionSCFactory.changePositionofAlgorithm(value, newValPos);
        newValPos++;
      }

      for (String value : remove) {
        compressionCSFactory.remove(value);
        compressionSCFactory.remove(value);
      }
    }

    // Public keys use a single factory, and only BC FIPS mode scrubs the requested list here.
    ComponentFactory<SshPublicKey> publicKeyFactory = sshContext.supportedPublicKeys();
    initializePublicKeyComponentFactory(publicKeyFactory);
    String enabledPublicKeys = node.getAttribute("enabledPublicKeyAlgorithms");
    if (!StringUtilities.isEmpty(enabledPublicKeys)) {
      Set<String> existing = CollectionsUtilities.csvToSet(sshContext.getPublicKeys(), true);
      Set<String> newVal = CollectionsUtilities.csvToSet(enabledPublicKeys, true);

      if (SystemInfo.isBCFipsMode()) {
        scrubPublicKeysForFIPS(newVal);
      }

      if (LOGGER.isDebugEnabled()) {
        LOGGER.info("Enabling Public Key algorithms: ");
        for (String item : newVal) {
          LOGGER.info("    " + item);
        }
      }


      Set<String> removedValues = CollectionsUtilities.subtract(existing, newVal);
      int newValPos = 0;
      String firstValue = null;
      for (String value : newVal) {
        try {
          publicKeyFactory.changePositionofAlgorithm(value, newValPos);
          newValPos++;
          if (firstValue == null) {
            firstValue = value;
          }
        } catch (RuntimeException ex) {
          String msg = "Public Key algorithm " + value + " is not available";
          LOGGER.error(msg, ex);
          throw new SshException(msg, ex);
        }
      }

      for (String value : removedValues) {
        publicKeyFactory.remove(value);
      }

      if (firstValue != null) {
        sshContext.setPreferredPublicKey(firstValue);
      }
    }
  }


  /**
   * Scans every message descendant and skips those without a type. Only type welcome, in any case,
   * is used; if several have non-empty text, the last one in document order wins, and empty text
   * keeps any earlier welcome.
   */
  protected void processMessagesElement(Element node) {
    NodeList messageNodes = node.getElementsByTagName("message");
    if (messageNodes == null || messageNodes.getLength() == 0) {
      return;
    }

    int nodeLen = messageNodes.getLength();
    for (int i = 0; i < nodeLen; i++) {
      Element msgNode = (Element) messageNodes.item(i);
      String msgType = msgNode.getAttribute("type");

      if (StringUtilities.isEmpty(msgType)) {
        continue;
      }

      if (msgType.equalsIgnoreCase("welcome")) {
        String value = msgNode.getTextContent();
        if (!StringUtilities.isEmpty(value)) {
          welcomeMessage = value;
        }
      }
    }
  }

  /**
   * Removes, in place, every name on the exclusion list for the active provider mode. BC FIPS is
   * checked first, so its list applies even if RSA FIPS mode also reports true; in neither mode,
   * the collection is left unchanged. The caller's collection must support remove.
   */
  public static void scrubKeyExchangeForFIPS(Collection<String> algos) {
    if (SystemInfo.isBCFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_BCFIPS_KEY_EXCHANGE) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    } else if (SystemInfo.isRSAFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_RSA_FIPS_KEY_EXCHANGE) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    }
  }

  /**
   * Same rule as scrubKeyExchangeForFIPS, using the cipher exclusion lists.
   */
  public static void scrubCiphersForFIPS(Collection<String> algos) {
    if (SystemInfo.isBCFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_BCFIPS_CIPHERS) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    } else if (SystemInfo.isRSAFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_RSA_FIPS_CIPHERS) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    }
  }

  /**
   * Same rule, using the HMAC exclusion lists.
   */
  public static void scrubHmacsForFIPS(Collection<String> algos) {
    if (SystemInfo.isBCFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_BCFIPS_HMACS) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    } else if (SystemInfo.isRSAFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_RSA_FIPS_HMACS) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    }
  }

  /**
   * Only BC FIPS mode has a public key exclusion list; in RSA FIPS or non-FIPS mode, nothing is
   * removed.
   */
  public static void scrubPublicKeysForFIPS(Collection<String> algos) {
    if (SystemInfo.isBCFipsMode()) {
      for (String removeAlgo : GSFTPConstants.REMOVE_FOR_BCFIPS_MODE_PUBLIC_KEYS) {
        if (algos.contains(removeAlgo)) {
          algos.remove(removeAlgo);
        }
      }
    }
  }

  /**
   * Clears the factory and re-adds, in table order, each key exchange that passes
   * testJCEKeyExchange, taken from the BC FIPS, RSA FIPS or non-FIPS table. Each table is a pair
   * of parallel arrays, so name i must match class i, and the class array must be at least as long
   * as the name array.
   */
  private void initializeKeyExchangeComponentFactory(ComponentFactory<SshKeyExchange> kexFactory,
      boolean logResults) {
    kexFactory.clear();

    if (logResults && LOGGER.isDebugEnabled()) {
      LOGGER.debug("Checking available Key Exchange Algorithms: ");
    }

    if (SystemInfo.isBCFipsMode()) {
      for (int i = 0; i < GSFTPConstants.BCFIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES.length; i++) {
        String name = GSFTPConstants.BCFIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES[i];
        Class<? extends SshKeyExchangeServer> clazz = GSFTPConstants.BCFIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES[i];
        if (testJCEKeyExchange(name, clazz, logResults)) {
          kexFactory.add(name, clazz);
        }
      }
    } else if (SystemInfo.isRSAFipsMode()) {
      for (int i = 0; i < GSFTPConstants.RSA_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES.length; i++) {
        String name = GSFTPConstants.RSA_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES[i];
        Class<? extends SshKeyExchangeServer> clazz = GSFTPConstants.RSA_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES[i];
        if (testJCEKeyExchange(name, clazz, logResults)) {
          kexFactory.add(name, clazz);
        }
      }
    } else {
      for (int i = 0; i < GSFTPConstants.NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES.length; i++) {
        String name = GSFTPConstants.NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES[i];
        Class<? extends SshKeyExchangeServer> clazz =
            GSFTPConstants.NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES[i];
        if (testJCEKeyExchange(name, clazz, logResults)) {
          kexFactory.add(name, clazz);
        }
      }
    }
  }

  /**
   * Same pattern for ciphers. It is called once per direction, with logResults false the second
   * time, so the results are not logged twice.
   */
  private void initializeCipherComponentFactory(ComponentFactory<SshCipher> cipherFactory,
      boolean logResults) {
    cipherFactory.clear();

    if (logResults && LOGGER.isDebugEnabled()) {
      LOGGER.debug("Checking available ciphers: ");
    }

    if (SystemInfo.isBCFipsMode()) {
      for (int i = 0; i < GSFTPConstants.BCFIPS_MODE_CIPHER_NAMES.length; i++) {
        String name = GSFTPConstants.BCFIPS_MODE_CIPHER_NAMES[i];
        Class<? extends SshCipher> clazz = GSFTPConstants.BCFIPS_MODE_CIPHER_CLASSES[i];
        if (testJCECipher(name, clazz, logResults)) {
          cipherFactory.add(name, clazz);
        }
      }
    } else if (SystemInfo.isRSAFipsMode()) {
      for (int i = 0; i < GSFTPConstants.RSA_FIPS_MODE_CIPHER_NAMES.length; i++) {
        String name = GSFTPConstants.RSA_FIPS_MODE_CIPHER_NAMES[i];
        Class<? extends SshCipher> clazz = GSFTPConstants.RSA_FIPS_MODE_CIPHER_CLASSES[i];
        if (testJCECipher(name, clazz, logResults)) {
          cipherFactory.add(name, clazz);
        }
      }
    } else {
      for (int i = 0; i < GSFTPConstants.NON_FIPS_MODE_CIPHER_NAMES.length; i++) {
        String name = GSFTPConstants.NON_FIPS_MODE_CIPHER_NAMES[i];
        Class<? extends SshCipher> clazz = GSFTPConstants.NON_FIPS_MODE_CIPHER_CLASSES[i];
        if (testJCECipher(name, clazz, logResults)) {
          cipherFactory.add(name, clazz);
        }
      }
    }
  }

  /**
   * Same pattern for MACs, with the same parallel-array rule and the same single-direction
   * logging.
   */
  private void initializeHmacComponentFactory(ComponentFactory<SshHmac> hmacFactory, boolean logResults) {
    hmacFactory.clear();

    if (logResults && LOGGER.isDebugEnabled()) {
      LOGGER.debug("Checking available Mac Algorithms: ");
    }

    if (SystemInfo.isBCFipsMode()) {
      for (int i = 0; i < GSFTPConstants.BCFIPS_MODE_HMAC_NAMES.length; i++) {
        String name = GSFTPConstants.BCFIPS_MODE_HMAC_NAMES[i];
        Class<? extends SshHmac> clazz = GSFTPConstants.BCFIPS_MODE_HMAC_CLASSES[i];
        if (testSshHmac(name, clazz, logResults)) {
          hmacFactory.add(name, clazz);
        }
      }
    } else if (SystemInfo.isRSAFipsMode()) {
      for (int i = 0; i < GSFTPConstants.RSA_FIPS_MODE_HMAC_NAMES.length; i++) {
        String name = GSFTPConstants.RSA_FIPS_MODE_HMAC_NAMES[i];
        Class<? extends SshHmac> clazz = GSFTPConstants.RSA_FIPS_MODE_HMAC_CLASSES[i];
        if (testSshHmac(name, clazz, logResults)) {
          hmacFactory.add(name, clazz);
        }
      }
    } else {
      for (int i = 0; i < GSFTPConstants.NON_FIPS_MODE_HMAC_NAMES.length; i++) {
        String name = GSFTPConstants.NON_FIPS_MODE_HMAC_NAMES[i];
        Class<? extends SshHmac> clazz = GSFTPConstants.NON_FIPS_MODE_HMAC_CLASSES[i];
        if (testSshHmac(name, clazz, logResults)) {
          hmacFactory.add(name, clazz);
        }
      }
    }
  }

  /**
   * Public keys have only two tables, BC FIPS and the rest, so RSA FIPS mode uses the non-FIPS
   * list; results are always logged at debug level.
   */
  private void initializePublicKeyComponentFactory(ComponentFactory<SshPublicKey> keyFactory) {
    keyFactory.clear();

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Checking available Public Key Algorithms: ");
    }

    if (SystemInfo.isBCFipsMode()) {
      for (int i = 0; i < GSFTPConstants.BCFIPS_MODE_PUBLIC_KEYS.length; i++) {
        String name = GSFTPConstants.BCFIPS_MODE_PUBLIC_KEYS[i];
        Class<? extends SshPublicKey> clazz = GSFTPConstants.BCFIPS_MODE_PUBLIC_KEYS_CLASSES[i];
        if (testPublicKey(name, clazz)) {
          keyFactory.add(name, clazz);
        }
      }
    } else {
      for (int i = 0; i < GSFTPConstants.NON_FIPS_MODE_PUBLIC_KEYS.length; i++) {
        String name = GSFTPConstants.NON_FIPS_MODE_PUBLIC_KEYS[i];
        Class<? extends SshPublicKey> clazz = GSFTPConstants.NON_FIPS_MODE_PUBLIC_KEYS_CLASSES[i];
        if (testPublicKey(name, clazz)) {
          keyFactory.add(name, clazz);
        }
      }
    }
  }

  /**
   * Creates the class through its no-arg constructor and runs its test. Any Throwable, including a
   * missing provider or a class-loading error, returns false, so the algorithm is quietly left out
   * of the factory.
   */
  private boolean testJCEKeyExchange(String name, Class<? extends SshKeyExchangeServer> clazz,
      boolean logResults) {
    try {
      SshKeyExchangeServer kex = clazz.newInstance();
      kex.test();
      if (logResults && LOGGER.isDebugEnabled()) {
        LOGGER.debug("    " + name + " will be supported using JCE Provider: " + kex.getProvider());
      }
      return true;
    } catch (Throwable ex) {
      if (logResults && LOGGER.isDebugEnabled()) {
        LOGGER.debug("    " + name + " will not be supported: " + ex.getMessage());
      }
      return false;
    }
  }

  /**
   * Probes a cipher by initializing it in mode 0 with 1024 random bytes used as both IV and key,
   * and success means the cipher is kept. The provider is logged only for JCE-backed ciphers.
   */
  private boolean testJCECipher(String name, Class<? extends SshCipher> clazz, boolean logResults) {
    try {
      SshCipher cipher = clazz.newInstance();
      byte[] keybytes = new byte[1024];
      JCEProvider.getSecureRandom().nextBytes(keybytes);

      cipher.init(0, keybytes, keybytes);
      if (cipher instanceof AbstractJCECipher) {
        if (logResults && LOGGER.isDebugEnabled()) {
          LOGGER.debug("    " + name + " will be supported using JCE Provider: "
              + ((AbstractJCECipher) cipher).getProvider());
        }
      }
      return true;
    } catch (Throwable ex) {
      if (logResults && LOGGER.isDebugEnabled()) {
        LOGGER.debug("    " + name + " will not be supported: " + ex.getMessage());
      }
      return false;
    }
  }

  /**
   * Probes a MAC by initializing it with a zero-filled 1024-byte key; any Throwable marks it
   * unsupported.
   */
  private boolean testSshHmac(String name, Class<? extends SshHmac> clazz, boolean logResults) {
    try {
      SshHmac hmac = clazz.newInstance();
      byte[] keybytes = new byte[1024];
      hmac.init(keybytes);
      if (hmac instanceof AbstractHmac) {
        if (logResults && LOGGER.isDebugEnabled()) {
          LOGGER.debug("    " + name + " will be supported using JCE Provider: "
              + ((AbstractHmac) hmac).getProvider());
        }
      }
      return true;
    } catch (Throwable ex) {
      if (logResults && LOGGER.isDebugEnabled()) {
        LOGGER.debug("    " + name + " will not be supported: " + ex.getMessage());
      }
      return false;
    }
  }

  /**
   * The public key's test returns the provider name that is logged; a failure of any kind drops
   * the algorithm.
   */
  private boolean testPublicKey(String name, Class<? extends SshPublicKey> clazz) {
    try {
      SshPublicKey publicKey = clazz.newInstance();
      String provider = publicKey.test();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("    " + name + " will be supported using JCE Provider: " + provider);
      }
      return true;
    } catch (Throwable ex) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("    " + name + " will not be supported: " + ex.getMessage());
      }
      return false;
    }
  }

  /**
   * Decrypts with the shared AESEncryptor. It returns null for null or empty input, and also when
   * decryption fails after logging the error, so callers get a null passphrase rather than an
   * exception.
   */
  private String decrypt(String value) {
    String result = null;

    if (!StringUtilities.isEmpty(value)) {
      try {
        result = AESEncryptor.getInstance().decrypt(value);
      } catch (Exception ex) {
        LOGGER.error("Error decrypting value", ex);
      }
    }

    return result;
  }

  /**
   * Reads the property as an int with the given default and passes it to the setter; for example,
   * SFTP_SERVER_MAX_BYTES_BEFORE_REKEY with default 1073741824 feeds setKeyExchangeTransferLimit.
   */
  private void setRekeySetting(SystemProperty property, int defaultValue, IntConsumer consumer) {
    consumer.accept(property.getIntValue(defaultValue));
  }
}
