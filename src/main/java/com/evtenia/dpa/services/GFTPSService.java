/*
 * Builds, starts and stops a single FTPS server on the Apache FtpServer library, configured from
 * the ftps.xml file. startService checks the license, then calls createServer, which reads
 * connection limits from the root element and builds one listener per listener element; each
 * listener gets TLS settings from file key stores or from a Key Vault certificate, plus optional
 * data-connection settings. While it builds, createServer refills listenerInformation, and
 * startService copies that list into the shared GFTPSListenerInfoCache only after server.start
 * succeeds. stopService clears the cache and drops the server, and suspend and resume act on the
 * same server field.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.gftp.GFTPMessageResource;
import com.evtenia.dpa.gftp.GFTPUserManager;
import com.evtenia.dpa.gftp.GFTPlet;
import com.evtenia.dpa.gftp.IPFilter;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.filesystem.ftp.FTPFileSystemFactory;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.FIPSUtilities;
import com.evtenia.dpa.util.IncompatibileRSAKeyStoreException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.gftps.GFTPSListenerInfo;
import com.evtenia.ga.core.services.gftps.GFTPSListenerInfoCache;
import com.evtenia.ga.core.services.gftps.GFTPSSettings;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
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
import org.apache.ftpserver.ipfilter.SessionFilter;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Service that manages the GFTPS Service
 */
public class GFTPSService extends AbstractFtpService {
	private static final Logger LOGGER = LoggerFactory.getLogger(GFTPSService.class);
	/**
	 * One entry per listener element, in file order; createServer clears and refills it, and
	 * startService publishes it to the cache only after a successful start.
	 */
	private List<GFTPSListenerInfo> listenerInformation = null;

	/**
	 * Constructor
	 */
	private GFTPSService() {
		super();
		// The constructor is private, so the holder class below is its only caller and the
		// singleton always begins in the STOPPED state.
		status = ServiceStatus.STOPPED;

		/*
		 * Create an instance of the DOS Monitor
		 */
		dosAttackMonitor = new DOSAttackMonitor();

		// Registers the monitor as a listener of this service's events.
		addServiceEventListener(dosAttackMonitor);
		
		// The capacity of 10 only sizes the list; it grows if ftps.xml has more listeners.
		listenerInformation = new ArrayList<>(10);
	}
	
	/**
	 * Nested class to implement thread safe Singleton using a static 
	 * holder class
	 */
	private static class GFTPSServiceHolder {
		/**
		 * The JVM initializes this holder class only on first access, and class initialization
		 * runs once, so the instance is built lazily and exactly once.
		 */
		public static final GFTPSService INSTANCE = new GFTPSService();
	}

	/**
	 * Static method to return the one and only instance of the class
	 * @return
	 */
	public static synchronized GFTPSService getInstance() {
		return GFTPSServiceHolder.INSTANCE;
	}

	/**
	 * Get the service code
	 */
	@Override
	public int getServiceCode() {
		return 4;
	}
	
	/**
	 * Get the label for the service 
	 */
	@Override
	public String getLabel() {
		return "FTPS";
	}

	/**
	 * Indicates whether the service should automatically start with the system
	 */
	@Override
	public boolean isAutoStartup() {
		// Reads the current settings on every call rather than caching them, so a changed
		// auto-start setting applies at the next check.
		return GFTPSSettings.getCurrentSettings().getAutoStartup();
	}
	

	/**
	 * Indicates if the service is currently suspended
	 *  
	 * @return
	 */
	public boolean isSuspended() {
		// False when no server has been created yet or after stopService has set the field back to
		// null.
		return (server != null && server.isSuspended());
	}

	/**
	 * Starts the service.
	 * 
	 * @throws ServiceException
	 *             if the service cannot start
	 */
	@Override
	protected synchronized List<ListenerInfo> startService() throws ServiceException, LicenseException {
		/*
		 * Verify the license
		 */
		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.FTPS_SERVER)) {
			// The license is checked before any cache loading or server build, so an unlicensed
			// start leaves the cache untouched and the status STOPPED.
			status = ServiceStatus.STOPPED;
			throw new LicenseException(
					CommonMessages.getUnlicensedFeatureErrorString(FeatureType.FTPS_SERVICE.getName()));
		}
		
		try {
			// startLoading and finishedLoading bracket the whole load; the finally block makes
			// sure finishedLoading runs on both success and failure.
			GFTPSListenerInfoCache.getInstance().startLoading();
			
			// Besides building the server, this refills listenerInformation, which the cache loop
			// below depends on.
			server = createServer();

			server.start();

			// Status and start time are set only once start has returned without throwing.
			status = ServiceStatus.STARTED;

			startTime = System.currentTimeMillis();
			
			/*
			 * Add entries to listener cache
			 */
			for(GFTPSListenerInfo l : listenerInformation) {
				// Listeners reach the cache only after the server has started, so a failed start
				// publishes none.
				GFTPSListenerInfoCache.getInstance().addListenerInfo(l);
			}
		} catch (Throwable t) {
			// Catching Throwable means even errors leave the service STOPPED with an emptied cache
			// before being wrapped in a ServiceException that carries the original message.
			status = ServiceStatus.STOPPED;
			
			/*
			 * Clear out any listeners
			 */
			GFTPSListenerInfoCache.getInstance().clearListenerInfo();
			
			throw new ServiceException(t.getMessage(), t);
		} finally {
			GFTPSListenerInfoCache.getInstance().finishedLoading();
		}

		// The result is read after finishedLoading, so the caller sees the cache in its finished
		// state.
		return GFTPSListenerInfoCache.getInstance().getActiveListeners();
	}

	/**
	 * Stops the service.
	 * 
	 * @throws ServiceException
	 *             if the service cannot stop
	 */
	@Override
	protected synchronized void stopService() throws ServiceException {
		try {
			// With no server, only the status and start time are reset, so calling stop twice does
			// no harm.
			if (server != null) {
				/*
				 * Remove all listeners
				 */
				GFTPSListenerInfoCache.getInstance().clearListenerInfo();
				
				server.stop();
				// Nulling the server turns isSuspended, suspend and resume into no-ops until the
				// next start.
				server = null;
			}

			status = ServiceStatus.STOPPED;

			// A start time of 0 marks the service as not running.
			startTime = 0L;
		} catch (Throwable t) {
			// Status is forced to STOPPED even when stopping throws, and the cause is wrapped.
			status = ServiceStatus.STOPPED;
			throw new ServiceException(t);
		}
	}
	
	/**
	 * Suspend the service
	 */
	public void suspend() {
		// Does nothing when no server exists.
		if (server != null) {
			LOGGER.info("Suspending FTPS Service");

			server.suspend();

			LOGGER.info("FTPS Service suspended");
		}
	}

	/**
	 * Resume the service
	 */
	public void resume() {
		// Does nothing when no server exists.
		if (server != null) {
			LOGGER.info("Resuming FTPS Service");

			server.resume();

			LOGGER.info("FTPS Service resumed");
		}
	}

	/**
	 * Create the GFTPS server using the configuration file
	 * 
	 * @throws Exception
	 *             if an error occurs creating the server
	 */
	private FtpServer createServer() throws Exception {
		// The path is relative (config/ftps.xml) and GAFileUtilities resolves it to the actual
		// file.
		File configFile = GAFileUtilities
				.resolveConfigFile("config" + File.separator + "ftps.xml");
		
		LOGGER.info("Loading FTPS Server configuration from " + configFile);

		Element root = XMLUtilities.parse(configFile).getDocumentElement();

		FtpServerFactory serverFactory = new FtpServerFactory();
		// Connection limits come only from the root element's attributes.
		serverFactory.setConnectionConfig(getConnectionConfig(root));

		NodeList listNodes = root.getElementsByTagName("listener");
		Map<String, Listener> listeners = new HashMap<String, Listener>(listNodes.getLength());

		// Runs before the listeners are built; getSSLConfiguration later writes Key Vault key and
		// trust stores whose names begin with this prefix.
		deleteTempFiles("mft_ftps");
		
		// A single filter instance is shared by every listener.
		IPFilter ipFilter = new IPFilter(this);

		/*
		 * Clear out the collection
		 */
		listenerInformation.clear();
		
		/*
		 * Create all the listeners in the configuration file
		 */
		for (int i = 0; i < listNodes.getLength(); i++) {
			// Listener numbers are 1-based: the third listener element becomes map key "listener3"
			// and, in Key Vault mode, temporary stores named mft_ftps_ks_3 and mft_ftps_ts_3.
			Listener listener = getListener((Element) listNodes.item(i), ipFilter, i + 1);
			listeners.put("listener" + (i + 1), listener);
		}
		
		serverFactory.setListeners(listeners);

		// The user manager, file system factory and ftplet are shared by all listeners.
		serverFactory.setUserManager(new GFTPUserManager(this));

		serverFactory.setFileSystem(new FTPFileSystemFactory());
		
		/*
		 * Look for custom messages
		 */
		GFTPMessageResource msgCfg = loadCustomMessages(root);
		// The library's default messages are replaced only when custom messages were found.
		if (msgCfg != null) serverFactory.setMessageResource(msgCfg);

		Map<String, org.apache.ftpserver.ftplet.Ftplet> ftplets = new HashMap<>(1);
		// This is the only ftplet registered, so every FTP event passes through GFTPlet.
		ftplets.put("GoAnywhereFtplet", new GFTPlet(this));
		serverFactory.setFtplets(ftplets);
		
		LOGGER.info("FTPS server configuration was loaded successfully");

		// The factory only builds the server; nothing listens until start is called.
		return serverFactory.createServer();
	}

	/**
	 * Get the connection configuration from the configuration file
	 * 
	 * @param element
	 * @return
	 */
	private ConnectionConfig getConnectionConfig(Element element) {
		// Defaults are applied first and attributes then override them; for example, a root
		// element with only maxLogins="50" yields 50 logins, a 5000 failure delay, 3 failures and
		// 100 threads.
		ConnectionConfigFactory configFactory = createDefaultConnectionConfigFactory();

		NamedNodeMap nodeMap = element.getAttributes();
		if (nodeMap != null) {
			// Unknown attribute names are ignored, and a non-numeric value throws
			// NumberFormatException, which fails the whole start.
			for (int i = 0; i < nodeMap.getLength(); i++) {
				String name = nodeMap.item(i).getNodeName();
				if ("maxLogins".equals(name)) {
					configFactory.setMaxLogins(getIntAttribute(element, name));
				} else if ("loginFailureDelay".equals(name)) {
					configFactory.setLoginFailureDelay(getIntAttribute(element, name));
				} else if ("maxLoginFailures".equals(name)) {
					configFactory.setMaxLoginFailures(getIntAttribute(element, name));
				} else if ("maxThreads".equals(name)) {
					configFactory.setMaxThreads(getIntAttribute(element, name));
				}
			}
		}

		return configFactory.createConnectionConfig();
	}

	/**
	 * Create the default connection configuration factory
	 * 
	 * @return
	 */
	private ConnectionConfigFactory createDefaultConnectionConfigFactory() {
		ConnectionConfigFactory configFactory = new ConnectionConfigFactory();

		// These defaults apply to every attribute that the root element leaves out.
		configFactory.setLoginFailureDelay(5000);
		configFactory.setMaxLoginFailures(3);
		configFactory.setMaxLogins(500);
		configFactory.setMaxThreads(100);

		return configFactory;
	}

	/**
	 * Get a listener from the configuration file
	 * 
	 * @param element
	 * @return
	 */
	private Listener getListener(Element element, SessionFilter sessionFilter, int listenerNbr)
			throws Exception {
		// Defaults are implicit TLS on port 990 with forced SSL and an idle timeout of 300; port
		// and timeout can be overridden by attributes, but nothing here changes implicit or forced
		// SSL.
		ListenerFactory factory = new ListenerFactory();

		factory.setIdleTimeout(300);
		factory.setImplicitSsl(true);
		factory.setPort(990);
		factory.setForceSSL(true);

		/*
		 * Get all values from the attributes
		 */
		NamedNodeMap attrMap = element.getAttributes();

		String domain = null;
		
		// The info records a port only when a port attribute is present, so a listener that uses
		// the default 990 has no port set in its info.
		GFTPSListenerInfo info = new GFTPSListenerInfo();

		if (attrMap != null) {
			for (int i = 0; i < attrMap.getLength(); i++) {
				Node nameNode = attrMap.item(i);

				String name = nameNode.getNodeName();
				// Attribute names are matched exactly, except "domain", which is matched
				// case-insensitively.
				if ("port".equals(name)) {
					int port = getIntAttribute(element, name);
					
					factory.setPort(port);
					info.setPort(port);
				} else if ("idleTimeout".equals(name)) {
					factory.setIdleTimeout(getIntAttribute(element, name));
				} else if ("localAddress".equals(name)) {
					factory.setServerAddress(nameNode.getNodeValue());
					info.setAddress(nameNode.getNodeValue());
				} else if ("name".equals(name)) {
					info.setName(nameNode.getNodeValue());
				} else if ("domain".equalsIgnoreCase(name)) {
					domain = nameNode.getNodeValue();
				} else if ("encoding".equals(name)) {
					factory.setEncoding(nameNode.getNodeValue());
				}
			}
		}

		/*
		 * Get the configured SSL settings
		 */
		NodeList sslList = element.getElementsByTagName("ssl");
		// getElementsByTagName searches all descendants and only the first match is used; without
		// an ssl element the listener gets no SslConfiguration.
		if (sslList.getLength() > 0) {
			factory.setSslConfiguration(getSSLConfiguration((Element) sslList.item(0), listenerNbr));
		}

		// The domain is resolved after SSL setup, so SSL errors surface first, and a listener is
		// added to listenerInformation only when its domain lookup succeeds; an unknown domain
		// fails the start with a message naming FTPS, the domain and the listener name.
		if (StringUtilities.isNotEmpty(domain)) {
			try {
				info.setDomainId(DomainAPI.find(domain).getId());
			} catch(NoDataFoundException nodf) {
				String errMsg = MessageFormat.format(
						ServiceConfigMessages.getSystemString("error.restrictedDomainError"),
						"FTPS",
						domain,
						info.getName());
				throw new IllegalArgumentException(errMsg);
			}
		}
		
		/*
		 * Add the listener to the collection
		 */
		listenerInformation.add(info);
		
		/*
		 * Get the data connection
		 */
		NodeList dataList = element.getElementsByTagName("dataConnection");
		// Only the first dataConnection descendant is used; without one the library's
		// data-connection defaults apply.
		if (dataList.getLength() > 0) {
			factory.setDataConnectionConfiguration(
					getDataConnectionConfiguration((Element) dataList.item(0)));
		}

		
		/*
		 * Attach the bad actor IP Filter
		 */

		factory.setSessionFilter(sessionFilter);

		// The session filter is attached to every listener.
		return factory.createListener();
	}

	/**
	 * Get the SSL configuration
	 * 
	 * @param element
	 * @return
	 * @throws Exception
	 */
	private SslConfiguration getSSLConfiguration(Element element, int listenerNbr)
			throws Exception {
		/*
		 * Get the default X509 certificate information
		 */
		SslConfigurationFactory factory = new SslConfigurationFactory();

		// Defaults are TLS, no client certificates, CCC refused and close_notify sent; each one
		// can be overridden by an attribute on the ssl element.
		factory.setSslProtocol("TLS");
		factory.setClientAuthentication("NONE");
		factory.setAllowCCC(false);
		factory.setSendCloseNotify(true);

		/*
		 * Set the global X509 Key store configuration
		 */
		X509Preferences x509pref = X509Preferences.getCurrentPreferences();

		/*
		 * Resolve the key store location
		 */
		factory.setKeystoreFile(GAFileUtilities.resolveFile(x509pref.getKeyStoreLocation()));
		// The global X509 preferences give the starting key and trust stores; a FILE ssl element
		// can override them field by field, while Key Vault mode replaces them entirely.
		factory.setKeystorePassword(x509pref.getKeyStorePassword());
		factory.setKeystoreType(x509pref.getKeyStoreType());
		// A provider is set only when the preference is non-empty; otherwise the factory keeps its
		// own default.
		if(!StringUtilities.isEmpty(x509pref.getKeyStoreProvider()))
			factory.setKeystoreProvider(x509pref.getKeyStoreProvider());

		factory.setTruststoreFile(GAFileUtilities.resolveFile(x509pref.getTrustStoreLocation()));
		factory.setTruststorePassword(x509pref.getTrustStorePassword());
		factory.setTruststoreType(x509pref.getTrustStoreType());
		if(!StringUtilities.isEmpty(x509pref.getTrustStoreProvider()))
			factory.setTruststoreProvider(x509pref.getTrustStoreProvider());

		NamedNodeMap attrMap = element.getAttributes();

		// keyPasswordSet is true only when a file-mode keyPassword attribute exists; ciphersSet is
		// true whenever enabledCipherSuites is present.
		boolean keyPasswordSet = false;
		boolean ciphersSet = false;
		Node attr = attrMap.getNamedItem("protocol");
		if (attr != null) {
			factory.setSslProtocol(attr.getNodeValue());
		}

		attr = attrMap.getNamedItem("clientAuthentication");
		if (attr != null) {
			factory.setClientAuthentication(attr.getNodeValue());
		}

		attr = attrMap.getNamedItem("enabledCipherSuites");
		if (attr != null) {
			// The CSV list is cut down to supported ciphers; because ciphersSet is true as soon as
			// the attribute exists, the default ciphers below are not applied even if the scrubbed
			// list comes out short.
			List<String> sa = CipherUtilities.scrubForSupportedCiphers(
					StringUtilities.csvToStringArray(attr.getNodeValue(), true));
			
			factory.setEnabledCipherSuites(sa.toArray(new String[sa.size()]));
			ciphersSet = true;
		}

		attr = attrMap.getNamedItem("sslEnabledProtocols");
		if (attr != null) {
			// The protocols are split from CSV and passed through without being checked against
			// what is supported.
			factory.setSslEnabledProtocols(StringUtilities.csvToStringArray(attr.getNodeValue(), true));
		}

		attr = attrMap.getNamedItem("allowCCC");
		if (attr != null) {
			factory.setAllowCCC(StringUtilities.parseBoolean(attr.getNodeValue()));
		}

		attr = attrMap.getNamedItem("sendCloseNotify");
		if (attr != null) {
			factory.setSendCloseNotify(StringUtilities.parseBoolean(attr.getNodeValue()));
		}

		/*
		 * Get the key location
		 */
		attr = attrMap.getNamedItem("keyLocation");
		// A missing keyLocation attribute means FILE.
		KeyLocation keyLoc = KeyLocation.FILE;
		if (null != attr)
			keyLoc = KeyLocation.parseByName(attr.getNodeValue());

		/**
		 * If file
		 */
		if (keyLoc == KeyLocation.FILE) {
			attr = attrMap.getNamedItem("keyStore");
			if (attr != null) {
				factory.setKeystoreFile(GAFileUtilities.resolveFile(attr.getNodeValue()));
			}

			attr = attrMap.getNamedItem("keyStorePassword");
			Node attrIsEncrypted = attrMap.getNamedItem("isKeystorePassEncrypted");
			// A missing or empty encryption flag means the password is plain text; the same rule
			// holds for the key and trust store passwords below.
			boolean isKeystorePassEncrypted = false;
			//determine if password is encrypted or not
			if(null != attrIsEncrypted && !StringUtilities.isEmpty(attrIsEncrypted.getNodeValue()))
				isKeystorePassEncrypted = StringUtilities.parseBoolean(attrIsEncrypted.getNodeValue());
			if (attr != null) {
				String pass = attr.getNodeValue();
				//decrypt password if encrypted
				if(isKeystorePassEncrypted)
					pass = decrypt(pass);
				
				factory.setKeystorePassword(pass);
			}

			attr = attrMap.getNamedItem("keyStoreType");
			if (attr != null) {
				factory.setKeystoreType(attr.getNodeValue());
			}

			attr = attrMap.getNamedItem("keyStoreProvider");
			if (attr != null) {
				factory.setKeystoreProvider(attr.getNodeValue());
			}
			
			attr = attrMap.getNamedItem("keyAlias");
			if (attr != null) {
				factory.setKeyAlias(attr.getNodeValue());
			}

			attr = attrMap.getNamedItem("keyPassword");
			attrIsEncrypted = attrMap.getNamedItem("isKeyPassEncrypted");
			boolean isKeyPassEncrypted = false;
			//determine if password is encrypted or not
			if(null != attrIsEncrypted && !StringUtilities.isEmpty(attrIsEncrypted.getNodeValue()))
				isKeyPassEncrypted = StringUtilities.parseBoolean(attrIsEncrypted.getNodeValue());
			if (attr != null) {
				keyPasswordSet = true;
				String pass = attr.getNodeValue();
				//decrypt password if encrypted
				if(isKeyPassEncrypted)
					pass = decrypt(pass);
				
				factory.setKeyPassword(pass);
			}

			attr = attrMap.getNamedItem("trustStore");
			if (attr != null) {
				factory.setTruststoreFile(GAFileUtilities.resolveFile(attr.getNodeValue()));
			}

			attr = attrMap.getNamedItem("trustStorePassword");
			attrIsEncrypted = attrMap.getNamedItem("isTruststorePassEncrypted");
			boolean isTruststorePassEncrypted = false;
			//determine if password is encrypted or not
			if(null != attrIsEncrypted && !StringUtilities.isEmpty(attrIsEncrypted.getNodeValue()))
				isTruststorePassEncrypted = StringUtilities.parseBoolean(attrIsEncrypted.getNodeValue());
			if (attr != null) {
				String pass = attr.getNodeValue();
				//decrypt password if encrypted
				if(isTruststorePassEncrypted)
					pass = decrypt(pass);
				
				factory.setTruststorePassword(pass);
			}

			attr = attrMap.getNamedItem("trustStoreType");
			if (attr != null) {
				factory.setTruststoreType(attr.getNodeValue());
			}

			attr = attrMap.getNamedItem("trustStoreProvider");
			if (attr != null) {
				factory.setTruststoreProvider(attr.getNodeValue());
			}
		}

		/*
		 * If KMS
		 */
		if (keyLoc == KeyLocation.KEY_VAULT) {
			attr = attrMap.getNamedItem("keyName");
			String keyName = null;
			if (attr != null) {
				keyName = attr.getNodeValue();
			}
			
			/*
			 * Lookup the certificate in the Key Vault to return the private key
			 */
			CertificateKeyVO cert = getKMSPrivateKey(keyName);
			// A password stored with the certificate takes priority; otherwise keyNamePassword is
			// required and is always decrypted, unlike the file-mode passwords, which are
			// decrypted only when their flag says so.
			if(cert.isPasswordStored())
				factory.setKeyPassword(cert.getPassword());
			else {
				attr = attrMap.getNamedItem("keyNamePassword");
				//check if password passed in
				if(null == attr || StringUtilities.isEmpty(attr.getNodeValue())) {
					String errMsg = MessageFormat.format(
							ServiceConfigMessages.getSystemString("log.error.keyPasswordRequired"),
							keyName);
					throw new KMSKeyPasswordRequiredException(errMsg);
				}
				
				factory.setKeyPassword(decrypt(attr.getNodeValue()));
			}
			// The temporary key store is protected by the same password as the key, so one
			// password opens both.
			factory.setKeystorePassword(factory.getKeyPassword());

			/*
			 * Create a temporary Key Store from the Certificate
			 */
			File fCert = createTempKMSKeyStore("mft_ftps_ks_"+listenerNbr, cert, factory.getKeyPassword());
			
			/*
			 * Verify the password is ok
			 */
			if(!CertificateKeyAPI.isPasswordValid(cert.getId(), factory.getKeyPassword())) {
				// The password is checked only after the temporary store has been written; an
				// invalid password throws KMSInvalidPasswordException and fails the start.
				String errMsg = MessageFormat.format(
						ServiceConfigMessages.getSystemString("log.error.keyPasswordInvalid"),
						keyName);
				throw new KMSInvalidPasswordException(errMsg);
			}
			
			factory.setKeystoreFile(fCert);
			// The store type is JKS in RSA FIPS mode and BCFKS otherwise; the alias is fixed to
			// "key", and the provider is blanked so that no file-mode provider from the
			// preferences carries over.
			if(SystemInfo.isRSAFipsMode())
				factory.setKeystoreType(KeyStoreType.JKS.toString());
			else
				factory.setKeystoreType(KeyStoreType.BCFKS.toString());
			factory.setKeyAlias("key");
			factory.setKeystoreProvider("");

			/*
			 * Create a Trust Store as well
			 */
			String truststorePass = UUID.randomUUID().toString();
			// The trust store gets a new random UUID password on every start and is always BCFKS,
			// whatever the FIPS mode.
			factory.setTruststoreFile(createTempKMSTrustStore("mft_ftps_ts_"+listenerNbr, truststorePass));
			factory.setTruststorePassword(truststorePass);
			factory.setTruststoreType(KeyStoreType.BCFKS.toString());
			factory.setTruststoreProvider("");
		}

		// In FILE mode without a keyPassword attribute, the key password falls back to the key
		// store password; in Key Vault mode the two are already equal, so this changes nothing.
		if (!keyPasswordSet) {
			factory.setKeyPassword(factory.getKeystorePassword());
		}


		/*
		 * Set the default ciphers but only if the system property is not set
		 */
		if(!ciphersSet) {
			// Default ciphers apply only when no enabledCipherSuites attribute exists and the
			// system property is not "true" (compared case-insensitively).
			if(!Boolean.parseBoolean(System.getProperty("com.evtenia.security.disableJvmCiphers")))
				factory.setEnabledCipherSuites(CipherUtilities.getDefaultCiphers());
		}
		
		/*
		 * Validate the KeyStore
		 */
		FIPSUtilities.validateKeyStore(
				factory.getKeystoreFile(), factory.getKeystorePassword(), 
				factory.getKeystoreType(), factory.getKeystoreProvider());
		
		// The key store's file, password, type and provider are validated by FIPSUtilities just
		// before the configuration is built, so a store that fails validation stops the start here
		// instead of at the first TLS handshake.
		return factory.createSslConfiguration();
	}

	/**
	 * Get the DataConnectionConfiguration
	 * 
	 * @param element
	 * @return
	 * @throws DAOException 
	 * @throws IOException 
	 */
	private DataConnectionConfiguration getDataConnectionConfiguration(Element element)
			throws KeyStoreException, CryptoException, IncompatibileRSAKeyStoreException,
			NoSuchAlgorithmException, CertificateException, DAOException, IOException {
		DataConnectionConfigurationFactory factory = new DataConnectionConfigurationFactory();

		// Defaults are an idle time of 120, active mode on with the IP check, and implicit SSL on;
		// the last is also set explicitly in the else branch below.
		factory.setIdleTime(120);
		factory.setActiveEnabled(true);
		factory.setActiveIpCheck(true);

		if (element.hasAttribute("idleTimeout")) {
			factory.setIdleTime(getIntAttribute(element, "idleTimeout"));
		}

		if (element.hasAttribute("forceSSL")) {
			factory.setForceSSL(XMLUtilities.getBooleanAttribute(element, "forceSSL"));
		}
		
		if (element.hasAttribute("implicitSSL")) {
			factory.setImplicitSsl(XMLUtilities.getBooleanAttribute(element, "implicitSSL"));
		} else {
			factory.setImplicitSsl(true);
		}
		
		/*
		 * Get the active mode
		 */
		NodeList activeList = element.getElementsByTagName("active");
		// As with ssl, only the first active and the first passive descendant is read.
		if (activeList.getLength() > 0) {
			configureActiveDataConnection((Element) activeList.item(0), factory);
		}

		NodeList passiveList = element.getElementsByTagName("passive");
		if (passiveList.getLength() > 0) {
			configurePassiveDataConnection((Element) passiveList.item(0), factory);
		}

		return factory.createDataConnectionConfiguration();
	}

	private void configureActiveDataConnection(Element element,
			DataConnectionConfigurationFactory factory) {
		NamedNodeMap attrMap = element.getAttributes();
		if (attrMap != null) {
			for (int i = 0; i < attrMap.getLength(); i++) {
				Node nameNode = attrMap.item(i);
				String name = nameNode.getNodeName();
				if ("enabled".equals(name)) {
					// A missing or non-"true" value parses as false, so enabled="yes" turns active
					// mode off.
					factory.setActiveEnabled(getBooleanAttribute(element, name));
				} else if ("localAddress".equals(name)) {
					factory.setActiveLocalAddress(nameNode.getNodeValue());
				} else if ("localPort".equals(name)) {
					factory.setActiveLocalPort(getIntAttribute(element, name));
				} else if ("validateIP".equals(name)) {
					factory.setActiveIpCheck(getBooleanAttribute(element, name));
				}
			}
		}
	}

	private void configurePassiveDataConnection(Element element,
			DataConnectionConfigurationFactory factory) {
		NamedNodeMap attrMap = element.getAttributes();
		if (attrMap != null) {
			for (int i = 0; i < attrMap.getLength(); i++) {
				Node nameNode = attrMap.item(i);
				String name = nameNode.getNodeName();
				if ("localAddress".equals(name)) {
					factory.setPassiveAddress(nameNode.getNodeValue());
				} else if ("externalAddress".equals(name)) {
					factory.setPassiveExternalAddress(nameNode.getNodeValue());
				} else if ("validateIP".equals(name)) {
					factory.setPassiveIpCheck(getBooleanAttribute(element, name));
				} else if ("ports".equals(name)) {
					// The ports string goes to the factory unchanged, so its format is checked by
					// the library.
					factory.setPassivePorts(nameNode.getNodeValue());
				}
			}
		}
	}

	/**
	 * Get an int attribute
	 * 
	 * @param element
	 * @param name
	 * @return
	 */
	private static int getIntAttribute(Element element, String name) {
		// DOM getAttribute returns an empty string for a missing attribute, so a missing or
		// non-numeric value throws NumberFormatException.
		return Integer.parseInt(element.getAttribute(name));
	}

	/**
	 * Get an boolean attribute
	 * 
	 * @param element
	 * @param name
	 * @return
	 */
	private static boolean getBooleanAttribute(Element element, String name) {
		// Only "true" in any letter case gives true; a missing attribute or any other value gives
		// false.
		return Boolean.parseBoolean(element.getAttribute(name));
	}
}
