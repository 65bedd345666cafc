/*
 * Runs the FTP service on the Apache FtpServer library, building a new server from the ftp.xml
 * configuration file each time the service starts. startService checks the license, then
 * createServer parses the file into connection limits, one listener per listener element, optional
 * SSL and data connection settings, a user manager, file system, messages and a single Ftplet.
 * While building listeners, getListener appends a GFTPListenerInfo to listenerInformation, and
 * startService copies these into GFTPListenerInfoCache only after the server has started.
 * stopService clears that cache and discards the server, so the next start rebuilds everything
 * from the file.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.gftp.GFTPMessageResource;
import com.evtenia.dpa.gftp.GFTPUserManager;
import com.evtenia.dpa.gftp.GFTPlet;
import com.evtenia.dpa.gftp.IPFilter;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.filesystem.ftp.FTPFileSystemFactory;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.FIPSUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.gftp.GFTPListenerInfo;
import com.evtenia.ga.core.services.gftp.GFTPListenerInfoCache;
import com.evtenia.ga.core.services.gftp.GFTPSettings;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ipfilter.SessionFilter;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GFTPService extends AbstractFtpService {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(GFTPService.class);
	/**
	 * Listener descriptions gathered by getListener during createServer, in the same order as the
	 * listener numbers. The list is cleared at the start of every createServer, so it only holds
	 * the configuration of the latest build; 10 is an initial capacity, not a limit.
	 */
	private List<GFTPListenerInfo> listenerInformation = null;

	/**
	 * Reached only through GFTPServiceHolder, so there is one instance. The DOS monitor is
	 * registered as a service event listener before any start, so it sees every later service
	 * event.
	 */
	private GFTPService() {
		super();

		status = ServiceStatus.STOPPED;
		dosAttackMonitor = new DOSAttackMonitor();
		addServiceEventListener(dosAttackMonitor);
		listenerInformation = new ArrayList<GFTPListenerInfo>(10);
	}

	/**
	 * The JVM initialises INSTANCE when this holder class is first used, which happens on the
	 * first getInstance call, not when GFTPService is loaded.
	 */
	private static class GFTPServiceHolder {
		public static final GFTPService INSTANCE = new GFTPService();
	}

	public static synchronized GFTPService getInstance() {
		return GFTPServiceHolder.INSTANCE;
	}

	@Override
	public int getServiceCode() {
		return 2;
	}

	@Override
	public String getLabel() {
		return "FTP";
	}

	@Override
	public boolean isAutoStartup() {
		// Read from the current settings on each call, so a settings change takes effect at the
		// next check without restarting this service.
		return GFTPSettings.getCurrentSettings().getAutoStartup();
	}

	/**
	 * The license check runs before the cache is touched, so an unlicensed start leaves the cache
	 * alone. Otherwise startLoading and finishedLoading always pair up through the finally block,
	 * whether the start succeeds or throws. The result is whatever the cache reports as active
	 * after loading finishes.
	 */
	@Override
	protected synchronized List<ListenerInfo> startService()
			throws ServiceException, LicenseException {

		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.FTP_SERVER)) {
			status = ServiceStatus.STOPPED;
			throw new LicenseException(CommonMessages
					.getUnlicensedFeatureErrorString(FeatureType.FTP_SERVICE
							.getName()));
		}

		try {
			// Must come before createServer and the listener adds; the finally block ends this
			// loading phase on every path past this point.
			GFTPListenerInfoCache.getInstance().startLoading();

			server = createServer();
			server.start();
			status = ServiceStatus.STARTED;
			startTime = System.currentTimeMillis();

			// Listener infos are published only after server.start returns, so a server that fails
			// to start never exposes its listeners.
			for (GFTPListenerInfo li : listenerInformation) {
				GFTPListenerInfoCache.getInstance().addListenerInfo(li);
			}
		} catch (Throwable cause) {
			status = ServiceStatus.STOPPED;
			GFTPListenerInfoCache.getInstance().clearListenerInfo();
			throw new ServiceException(cause.getMessage(), cause);
		} finally {
			GFTPListenerInfoCache.getInstance().finishedLoading();
		}

		return GFTPListenerInfoCache.getInstance().getActiveListeners();
	}

	/**
	 * With no server, this only resets status and start time. Otherwise the cache is cleared
	 * before the stop, and the server reference is dropped so suspend and resume become no-ops and
	 * the next start builds a fresh server.
	 */
	@Override
	protected synchronized void stopService() throws ServiceException {
		try {
			if (server != null) {
				GFTPListenerInfoCache.getInstance().clearListenerInfo();
				server.stop();
				server = null;
			}
			status = ServiceStatus.STOPPED;
			startTime = 0L;
		} catch (Throwable cause) {
			// Status is forced to STOPPED even when stopping throws.
			status = ServiceStatus.STOPPED;
			throw new ServiceException(cause);
		}
	}

	/**
	 * A no-op unless a server exists. It is synchronized with start and stop, so it cannot run
	 * halfway through either of them.
	 */
	public synchronized void suspend() {
		if (server != null) {
			LOGGER.info("Suspending FTP Service");
			server.suspend();
			LOGGER.info("FTP Service suspended");
		}
	}

	public synchronized void resume() {
		if (server != null) {
			LOGGER.info("Resuming FTP Service");
			server.resume();
			LOGGER.info("FTP Service resumed");
		}
	}

	/**
	 * Every listener element below the root, at any depth, becomes one listener, keyed "listener"
	 * plus its 1-based position; the same number is passed on to name that listener's temporary
	 * stores. For example, the third listener element is stored as "listener3", and its key vault
	 * stores get the names "mft_ftp_ks_3" and "mft_ftp_ts_3". Any exception aborts the whole
	 * build.
	 */
	private FtpServer createServer() throws Exception {
		File configFile = GAFileUtilities.resolveConfigFile("config"
				+ File.separator + "ftp.xml");

		LOGGER.info("Loading FTP Server configuration from " + configFile);

		Document document = XMLUtilities.parse(configFile);
		Element root = document.getDocumentElement();
		FtpServerFactory serverFactory = new FtpServerFactory();

		ConnectionConfig connectionConfig = getConnectionConfig(root);
		serverFactory.setConnectionConfig(connectionConfig);

		NodeList listenerNodes = root.getElementsByTagName("listener");
		Map<String, Listener> listeners = new HashMap<String, Listener>(
				listenerNodes.getLength());

		// "mft_ftp" is the common prefix of the temporary key and trust store names made in
		// getSSLConfiguration, and this call runs before any are made for this build.
		deleteTempFiles("mft_ftp");

		// One filter instance is shared as the session filter of every listener.
		IPFilter ipFilter = new IPFilter(this);
		// Cleared here because getListener only appends; without this, a restart would keep the
		// previous configuration's listeners.
		listenerInformation.clear();

		for (int i = 0; i < listenerNodes.getLength(); i++) {
			Element listenerElement = (Element) listenerNodes.item(i);
			Listener listener = getListener(listenerElement, ipFilter, i + 1);

			listeners.put("listener" + (i + 1), listener);
		}

		serverFactory.setListeners(listeners);
		serverFactory.setUserManager(new GFTPUserManager(this));
		serverFactory.setFileSystem(new FTPFileSystemFactory());

		// Only a non-null result replaces the library's default message resource.
		GFTPMessageResource messagesResource = loadCustomMessages(root);

		if (messagesResource != null) {
			serverFactory.setMessageResource(messagesResource);
		}

		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>(1);
		ftplets.put("GoAnywhereFtplet", new GFTPlet(this));

		serverFactory.setFtplets(ftplets);

		LOGGER.info("FTP server configuration was loaded successfully");

		return serverFactory.createServer();
	}

	/**
	 * Starts from the defaults and overrides only the four root attributes named here; other root
	 * attributes are ignored. For example, a root with maxLogins="50" yields 50 logins, a 5000
	 * failure delay, 3 failures and 100 threads. A non-numeric value throws NumberFormatException,
	 * which fails the start.
	 */
	private ConnectionConfig getConnectionConfig(Element config) {
		ConnectionConfigFactory connectionConfigFactory = createDefaultConnectionConfigFactory();
		NamedNodeMap nodes = config.getAttributes();

		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = node.getNodeName();

				if ("maxLogins".equals(name)) {
					connectionConfigFactory.setMaxLogins(getIntAttribute(config,
							name));
				} else if ("loginFailureDelay".equals(name)) {
					connectionConfigFactory
							.setLoginFailureDelay(getIntAttribute(config, name));
				} else if ("maxLoginFailures".equals(name)) {
					connectionConfigFactory
							.setMaxLoginFailures(getIntAttribute(config, name));
				} else if ("maxThreads".equals(name)) {
					connectionConfigFactory.setMaxThreads(getIntAttribute(
							config, name));
				}
			}
		}

		return connectionConfigFactory.createConnectionConfig();
	}

	/**
	 * Defaults used when the root element omits an attribute: a failure delay of 5000, 3 login
	 * failures, 500 logins and 100 threads.
	 */
	private ConnectionConfigFactory createDefaultConnectionConfigFactory() {
		ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();

		connectionConfigFactory.setLoginFailureDelay(5000);
		connectionConfigFactory.setMaxLoginFailures(3);
		connectionConfigFactory.setMaxLogins(500);
		connectionConfigFactory.setMaxThreads(100);

		return connectionConfigFactory;
	}

	/**
	 * Defaults are port 21, an idle timeout of 300 and explicit (not implicit) SSL; listener
	 * attributes then override them. The info object records the port and address only when those
	 * attributes are present, so a listener left on the default port carries no port in its info.
	 */
	private Listener getListener(Element listenerElement,
			SessionFilter ipFilter, int listenerNum) throws Exception {
		ListenerFactory listenerFactory = new ListenerFactory();

		listenerFactory.setIdleTimeout(300);
		listenerFactory.setImplicitSsl(false);
		listenerFactory.setPort(21);

		NamedNodeMap nodes = listenerElement.getAttributes();
		String domainName = null;
		GFTPListenerInfo listenerInfo = new GFTPListenerInfo();

		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = node.getNodeName();

				if ("port".equals(name)) {
					int port = getIntAttribute(listenerElement, name);

					listenerFactory.setPort(port);
					listenerInfo.setPort(port);
				} else if ("idleTimeout".equals(name)) {
					listenerFactory.setIdleTimeout(getIntAttribute(
							listenerElement, name));
				} else if ("localAddress".equals(name)) {
					String address = node.getNodeValue();

					listenerFactory.setServerAddress(address);
					listenerInfo.setAddress(address);
				} else if ("name".equals(name)) {
					listenerInfo.setName(node.getNodeValue());
				} else if ("forceSSL".equals(name)) {
					listenerFactory.setForceSSL(XMLUtilities.getBooleanAttribute(
							listenerElement, name));
				} else if ("domain".equalsIgnoreCase(name)) {
					domainName = node.getNodeValue();
				} else if ("encoding".equals(name)) {
					listenerFactory.setEncoding(node.getNodeValue());
				}
			}
		}

		SslConfiguration sslConfig = null;
		NodeList sslElements = listenerElement.getElementsByTagName("ssl");

		// Only the first ssl element is used. Under a free license, SSL is skipped and sslConfig
		// stays null, which is also what the data connection receives.
		if (sslElements.getLength() > 0) {
			if (!ProductLicenseAPI.isFreeLicense()) {
				sslConfig = getSSLConfiguration((Element) sslElements.item(0),
						listenerNum);

				listenerFactory.setSslConfiguration(sslConfig);
			} else {
				LOGGER.warn("Skipping SSL configuration. Explicit SSL not supported with a Free License.");
			}
		}

		// An unknown domain throws IllegalArgumentException, which aborts the whole server build.
		// Because of that, the info is not added for this listener.
		if (StringUtilities.isNotEmpty(domainName)) {
			try {
				listenerInfo.setDomainId(DomainAPI
						.find(domainName).getId());
			} catch (NoDataFoundException e) {
				String msg = MessageFormat.format(ServiceConfigMessages
						.getSystemString("error.restrictedDomainError"), "FTP",
						domainName, listenerInfo.getName());

				throw new IllegalArgumentException(msg);
			}
		}

		// Added only after SSL setup and domain lookup have succeeded, so the list holds only
		// fully built listeners, in listener-number order.
		listenerInformation.add(listenerInfo);

		NodeList dataConnectionElements = listenerElement
				.getElementsByTagName("dataConnection");

		// Only the first dataConnection element counts; without one, the library's default data
		// connection settings remain.
		if (dataConnectionElements.getLength() > 0) {
			listenerFactory.setDataConnectionConfiguration(getDataConnectionConfiguration(
							(Element) dataConnectionElements.item(0), sslConfig));
		}

		listenerFactory.setSessionFilter(ipFilter);

		return listenerFactory.createListener();
	}

	/**
	 * Settings are layered: fixed defaults, then the global X509 key and trust store preferences,
	 * then ssl element attributes, then either file or key vault values. The chosen keystore is
	 * validated before the configuration is created, and any failure propagates and stops the
	 * start.
	 */
	private SslConfiguration getSSLConfiguration(Element sslNode, int listenerNum)
			throws Exception {
		SslConfigurationFactory sslFactory = new SslConfigurationFactory();

		sslFactory.setSslProtocol("TLS");
		sslFactory.setClientAuthentication("NONE");
		sslFactory.setAllowCCC(false);
		sslFactory.setSendCloseNotify(true);

		X509Preferences prefs = X509Preferences.getCurrentPreferences();

		sslFactory.setKeystoreFile(GAFileUtilities.resolveFile(prefs
				.getKeyStoreLocation()));
		sslFactory.setKeystorePassword(prefs.getKeyStorePassword());
		sslFactory.setKeystoreType(prefs.getKeyStoreType());

		if (!StringUtilities.isEmpty(prefs.getKeyStoreProvider())) {
			sslFactory.setKeystoreProvider(prefs.getKeyStoreProvider());
		}

		sslFactory.setTruststoreFile(GAFileUtilities.resolveFile(prefs
				.getTrustStoreLocation()));
		sslFactory.setTruststorePassword(prefs.getTrustStorePassword());
		sslFactory.setTruststoreType(prefs.getTrustStoreType());

		if (!StringUtilities.isEmpty(prefs.getTrustStoreProvider())) {
			sslFactory.setTruststoreProvider(prefs.getTrustStoreProvider());
		}

		// keyPasswordSet records an explicit keyPassword in file mode; cipherSet records that the
		// element listed ciphers, which blocks the default list later.
		boolean keyPasswordSet = false;
		boolean cipherSet = false;
		NamedNodeMap attributes = sslNode.getAttributes();
		Node property = attributes.getNamedItem("protocol");

		if (property != null) {
			sslFactory.setSslProtocol(property.getNodeValue());
		}

		property = attributes.getNamedItem("clientAuthentication");

		if (property != null) {
			sslFactory.setClientAuthentication(property.getNodeValue());
		}

		property = attributes.getNamedItem("enabledCipherSuites");

		// The list is filtered to supported ciphers. If none survive, an empty array is still set
		// and cipherSet stays true, so the default list is not applied.
		if (property != null) {
			String[] ciphers = StringUtilities.csvToStringArray(
					property.getNodeValue(), true);
			List<String> cipherList = CipherUtilities.scrubForSupportedCiphers(ciphers);

			sslFactory.setEnabledCipherSuites(cipherList.toArray(new String[cipherList
					.size()]));
			cipherSet = true;
		}

		property = attributes.getNamedItem("sslEnabledProtocols");

		if (property != null) {
			sslFactory.setSslEnabledProtocols(StringUtilities.csvToStringArray(
					property.getNodeValue(), true));
		}

		property = attributes.getNamedItem("allowCCC");

		if (property != null) {
			sslFactory.setAllowCCC(StringUtilities.parseBoolean(property
					.getNodeValue()));
		}

		property = attributes.getNamedItem("sendCloseNotify");

		if (property != null) {
			sslFactory.setSendCloseNotify(StringUtilities.parseBoolean(property
					.getNodeValue()));
		}

		// With no keyLocation attribute, the file-based attributes below are used.
		KeyLocation keyLocation = KeyLocation.FILE;
		property = attributes.getNamedItem("keyLocation");

		if (property != null) {
			keyLocation = KeyLocation
					.parseByName(property.getNodeValue());
		}

		// Each attribute present overrides the preference value set above. A password is decrypted
		// only when its matching is...Encrypted flag is non-empty and parses as true; otherwise it
		// is used as written.
		if (keyLocation == KeyLocation.FILE) {
			property = attributes.getNamedItem("keyStore");

			if (property != null) {
				sslFactory.setKeystoreFile(GAFileUtilities.resolveFile(property
						.getNodeValue()));
			}

			property = attributes.getNamedItem("keyStorePassword");

			Node encryptProperty = attributes
					.getNamedItem("isKeystorePassEncrypted");
			boolean encrypt = false;

			if (encryptProperty != null
					&& !StringUtilities.isEmpty(encryptProperty.getNodeValue())) {
				encrypt = StringUtilities.parseBoolean(encryptProperty
						.getNodeValue());
			}

			if (property != null) {
				String value = property.getNodeValue();

				// With no braces, only the decrypt assignment is conditional; the setter below
				// runs for every present password.
				if (encrypt)
					value = decrypt(value);

				sslFactory.setKeystorePassword(value);
			}

			property = attributes.getNamedItem("keyStoreType");

			if (property != null) {
				sslFactory.setKeystoreType(property.getNodeValue());
			}

			property = attributes.getNamedItem("keyStoreProvider");

			if (property != null) {
				sslFactory.setKeystoreProvider(property.getNodeValue());
			}

			property = attributes.getNamedItem("keyAlias");

			if (property != null) {
				sslFactory.setKeyAlias(property.getNodeValue());
			}

			property = attributes.getNamedItem("keyPassword");
			encryptProperty = attributes.getNamedItem("isKeyPassEncrypted");
			encrypt = false;

			if (encryptProperty != null
					&& !StringUtilities.isEmpty(encryptProperty.getNodeValue())) {
				encrypt = StringUtilities.parseBoolean(encryptProperty
						.getNodeValue());
			}

			if (property != null) {
				// Set even when the attribute value is empty, which still blocks the fallback to
				// the keystore password.
				keyPasswordSet = true;
				String value = property.getNodeValue();

				if (encrypt)
					value = decrypt(value);

				sslFactory.setKeyPassword(value);
			}

			property = attributes.getNamedItem("trustStore");

			if (property != null) {
				sslFactory.setTruststoreFile(GAFileUtilities.resolveFile(property
						.getNodeValue()));
			}

			property = attributes.getNamedItem("trustStorePassword");
			encryptProperty = attributes.getNamedItem("isTruststorePassEncrypted");
			encrypt = false;

			if (encryptProperty != null
					&& !StringUtilities.isEmpty(encryptProperty.getNodeValue())) {
				encrypt = StringUtilities.parseBoolean(encryptProperty
						.getNodeValue());
			}

			if (property != null) {
				String value = property.getNodeValue();

				if (encrypt)
					value = decrypt(value);
				
				sslFactory.setTruststorePassword(value);
			}

			property = attributes.getNamedItem("trustStoreType");

			if (property != null) {
				sslFactory.setTruststoreType(property.getNodeValue());
			}

			property = attributes.getNamedItem("trustStoreProvider");

			if (property != null) {
				sslFactory.setTruststoreProvider(property.getNodeValue());
			}
		}

		// The key comes from key management by keyName, which is null when the attribute is
		// missing. A password stored with the key wins over keyNamePassword, which is always
		// decrypted without checking a flag. The password must pass CertificateKeyAPI validation
		// before the temporary stores are built.
		if (keyLocation == KeyLocation.KEY_VAULT) {
			property = attributes.getNamedItem("keyName");

			String keyName = null;

			if (property != null) {
				keyName = property.getNodeValue();
			}

			CertificateKeyVO vo = getKMSPrivateKey(keyName);

			if (vo.isPasswordStored()) {
				sslFactory.setKeyPassword(vo.getPassword());
			} else {
				property = attributes.getNamedItem("keyNamePassword");

				if (property != null && !StringUtilities.isEmpty(property.getNodeValue())) {
					sslFactory.setKeyPassword(decrypt(property.getNodeValue()));
				} else {
					String errMsg = MessageFormat.format(ServiceConfigMessages.getSystemString(
							"log.error.keyPasswordRequired"), keyName);
					
					throw new KMSKeyPasswordRequiredException(errMsg);
				}
			}

			if (!CertificateKeyAPI.isPasswordValid(vo.getId(),
					sslFactory.getKeyPassword())) {
				String errMsg = MessageFormat.format(ServiceConfigMessages.getSystemString(
						"log.error.keyPasswordInvalid"), keyName);
				
				throw new KMSInvalidPasswordException(errMsg);
			}

			// The temporary keystore is protected with the key's own password, so one password
			// opens both the store and the key.
			sslFactory.setKeystorePassword(sslFactory.getKeyPassword());
			sslFactory.setKeystoreFile(createTempKMSKeyStore("mft_ftp_ks_" + listenerNum, 
					vo, sslFactory.getKeyPassword()));
			
			if (SystemInfo.isRSAFipsMode()) {
				sslFactory.setKeystoreType(KeyStoreType.JKS.toString());
			} else {
				sslFactory.setKeystoreType(KeyStoreType.BCFKS.toString());
			}
			
			// The provider is cleared so the preference provider set earlier does not apply to the
			// temporary store.
			sslFactory.setKeyAlias("key");
			sslFactory.setKeystoreProvider("");

			// The temporary trust store gets a fresh random password on each build and is always
			// BCFKS, whatever the FIPS mode.
			String password = UUID.randomUUID().toString();
			
			sslFactory.setTruststoreFile(createTempKMSTrustStore("mft_ftp_ts_" + listenerNum, password));
			sslFactory.setTruststorePassword(password);
			sslFactory.setTruststoreType(KeyStoreType.BCFKS.toString());
			sslFactory.setTruststoreProvider("");
		}

		// In file mode with no keyPassword attribute, the key password falls back to the keystore
		// password, which may come from the preferences. In key vault mode both are already equal,
		// so nothing changes.
		if (!keyPasswordSet) {
			sslFactory.setKeyPassword(sslFactory.getKeystorePassword());
		}

		// Uses the default cipher list unless ciphers were configured or the system property
		// com.evtenia.security.disableJvmCiphers is "true".
		if (!cipherSet && !Boolean.parseBoolean(System
				.getProperty("com.evtenia.security.disableJvmCiphers"))) {
			sslFactory.setEnabledCipherSuites(CipherUtilities
					.getDefaultCiphers());
		}

		// Validation runs on the final keystore file, password, type and provider, after every
		// override.
		FIPSUtilities.validateKeyStore(sslFactory.getKeystoreFile(),
				sslFactory.getKeystorePassword(), sslFactory.getKeystoreType(),
				sslFactory.getKeystoreProvider());

		SslConfiguration sslConfig = sslFactory.createSslConfiguration();

		return sslConfig;
	}

	/**
	 * Defaults are an idle time of 120 with active mode enabled and its IP check on. Only the
	 * first active and first passive child elements are read; attributes missing from them keep
	 * the library's values.
	 */
	private DataConnectionConfiguration getDataConnectionConfiguration(
			Element dataConnectionNode, SslConfiguration sslConfiguration) {
		DataConnectionConfigurationFactory dataConnectionConfigFactory = new DataConnectionConfigurationFactory();

		dataConnectionConfigFactory.setIdleTime(120);
		dataConnectionConfigFactory.setActiveEnabled(true);
		dataConnectionConfigFactory.setActiveIpCheck(true);

		// hasAttribute guards each lookup, because getIntAttribute would fail on the empty string
		// returned for a missing attribute.
		if (dataConnectionNode.hasAttribute("idleTimeout")) {
			dataConnectionConfigFactory.setIdleTime(getIntAttribute(
					dataConnectionNode, "idleTimeout"));
		}

		if (dataConnectionNode.hasAttribute("forceSSL")) {
			dataConnectionConfigFactory.setForceSSL(XMLUtilities.getBooleanAttribute(
					dataConnectionNode, "forceSSL"));
		}

		NodeList activeNodes = dataConnectionNode
				.getElementsByTagName("active");

		if (activeNodes.getLength() > 0) {
			configureActiveDataConnection((Element) activeNodes.item(0),
					dataConnectionConfigFactory);
		}

		NodeList passiveNodes = dataConnectionNode
				.getElementsByTagName("passive");

		if (passiveNodes.getLength() > 0) {
			configurePassiveDataConnection((Element) passiveNodes.item(0),
					dataConnectionConfigFactory);
		}

		return dataConnectionConfigFactory.createDataConnectionConfiguration();
	}

	/**
	 * Boolean values go through Boolean.parseBoolean, so any value other than a case-insensitive
	 * "true" turns the setting off.
	 */
	private void configureActiveDataConnection(Element activeNode,
			DataConnectionConfigurationFactory dataConnectionConfigFactory) {
		NamedNodeMap nodes = activeNode.getAttributes();

		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = node.getNodeName();

				if ("enabled".equals(name)) {
					dataConnectionConfigFactory
							.setActiveEnabled(getBooleanAttribute(activeNode,
									name));
				} else if ("localAddress".equals(name)) {
					dataConnectionConfigFactory
							.setActiveLocalAddress(node.getNodeValue());
				} else if ("localPort".equals(name)) {
					dataConnectionConfigFactory
							.setActiveLocalPort(getIntAttribute(activeNode,
									name));
				} else if ("validateIP".equals(name)) {
					dataConnectionConfigFactory
							.setActiveIpCheck(getBooleanAttribute(activeNode,
									name));
				}
			}
		}
	}

	/**
	 * The ports value is passed to the library unchanged; parsing and validating it is left to
	 * DataConnectionConfigurationFactory.
	 */
	private void configurePassiveDataConnection(Element passiveNode,
			DataConnectionConfigurationFactory dataConnectionConfigFactory) {
		NamedNodeMap nodes = passiveNode.getAttributes();

		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = node.getNodeName();

				if ("localAddress".equals(name)) {
					dataConnectionConfigFactory
							.setPassiveAddress(node.getNodeValue());
				} else if ("externalAddress".equals(name)) {
					dataConnectionConfigFactory
							.setPassiveExternalAddress(node.getNodeValue());
				} else if ("validateIP".equals(name)) {
					dataConnectionConfigFactory
							.setPassiveIpCheck(getBooleanAttribute(passiveNode,
									name));
				} else if ("ports".equals(name)) {
					dataConnectionConfigFactory
							.setPassivePorts(node.getNodeValue());
				}
			}
		}

	}

	/**
	 * getAttribute returns an empty string for a missing attribute, so this throws
	 * NumberFormatException unless the attribute holds a plain integer; " 21" with a space also
	 * fails.
	 */
	private static int getIntAttribute(Element listenerElement, String name) {
		return Integer.parseInt(listenerElement.getAttribute(name));
	}
	
	/**
	 * Only a case-insensitive "true" gives true; "yes", "1" or a missing attribute all give false.
	 */
	private static boolean getBooleanAttribute(Element element, String name) {
		return Boolean.parseBoolean(element.getAttribute(name));
	}
}
