/*
 * Runs the GoFast file-transfer server as a lazily created singleton service, holding the running
 * server and the per-listener details read from config/gofast.xml. startService checks the
 * license, builds the server configuration through loadConfiguration, fills in factories,
 * listeners and cipher suites, constructs and starts the server, then publishes the listener
 * details to GoFastListenerInfoCache between its startLoading and finishedLoading calls.
 * loadConfiguration fills listenerInformation as a side effect, and startService reads it back
 * only after a successful start. stopService clears that cache and shuts the server down, and the
 * session methods read the live server only while the status is STARTED.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.gofast.GoFastSettings;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.server.FileIdFactory;
import com.evtenia.gofast.server.GoFastServer;
import com.evtenia.gofast.server.GoFastServerConfiguration;
import com.evtenia.gofast.server.GoFastServerListenerConfiguration;
import com.evtenia.gofast.server.UserSession;
import com.evtenia.gofast.server.UserSessionManager;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The persistent singleton that represents the GoFast server.
 */
public class GoFastService extends AbstractService {	
	/**
	 * Non-null only between a startService that reaches construction and the next stopService; the
	 * session methods guard on status rather than on this field.
	 */
	private GoFastServer server = null;
	/**
	 * Rebuilt by each loadConfiguration call, one entry per listener element, and copied into
	 * GoFastListenerInfoCache only after the server starts.
	 */
	private List<GoFastListenerInfo> listenerInformation = null;

	/**
	 * Constructor is private to enforce singleton.
	 */
	private GoFastService() {
		status = ServiceStatus.STOPPED;		
		// The DOS monitor is registered as a service event listener so it receives this service's
		// events from the start.
		dosAttackMonitor = new DOSAttackMonitor();
		addServiceEventListener(dosAttackMonitor);
		
		// Holds one entry per configured listener; it is cleared and refilled on every load rather
		// than recreated.
		listenerInformation = new ArrayList<GoFastListenerInfo>(10);
	}		
	
	/**
	 * Holder for the singleton instance.  Lazy loaded.
	 *
	 */
	private static class GoFastServiceHolder {

		/** Singleton instance */
		public static final GoFastService INSTANCE = new GoFastService();
	}	
	
	/**
	 * Provides access to the backing gofast server
	 * @return GoFastServer instance
	 */
	public GoFastServer getServer() {
		return this.server;
	}
	
	/**
	 * Gets the singleton instance.
	 */
	public static synchronized GoFastService getInstance() {
		// The holder class is initialised by the JVM on first access, so the instance is created
		// once, on the first call here.
		return GoFastServiceHolder.INSTANCE;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.services.AbstractService#getServiceCode()
	 */
	@Override
	public int getServiceCode() {
		return 32;
	}

	/* (non-Javadoc)
     * @see com.evtenia.dpa.services.AbstractService#getLabel()
     */
	@Override
    public String getLabel() {
		return "GoFast";		
	}

	/**
	 * Gets a value indicating whether this service should automatically be started.
	 */
	@Override
	public synchronized boolean isAutoStartup() {
		// Read on each call, so a change to the current settings takes effect at the next startup
		// decision.
		return GoFastServiceSettings.getCurrentSettings().isAutoStartup();
	}	
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.services.AbstractService#getServiceSessions()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<ActiveSession> getServiceSessions() {
		// Checking status first keeps a stopped or half-started service from touching a null
		// server.
		if (status != ServiceStatus.STARTED) {			
			return Collections.emptyList();
		} else {
			Collection sessions = server.getSessions();
		
			if ((sessions == null) || (sessions.size() == 0)) {
				return Collections.emptyList();
			} else {
				// Each UserSession is copied into a GoFastActiveSession, and the original is kept
				// through setWrappedSession.
				List activeSessions = new ArrayList(sessions.size());
				
				for (UserSession session : (Collection<UserSession>)sessions) {
					GoFastActiveSession activeSession = new GoFastActiveSession();
					activeSession.setProtocol("gofast");
					activeSession.setId(session.getId());
					
					// Check if there was a user associated with the session.
					if (session.isAuthenticated()) {				
						// Unauthenticated sessions leave the user unset rather than failing on a
						// missing user.
						activeSession.setUser(session.getUser().getName());
					}
					
					InetSocketAddress remoteSocketAddress = session.getConnection().getRemoteSocketAddress();					
					
					// Addresses are reported as numeric host strings, so no DNS lookup is made per
					// session.
					activeSession.setRemoteAddress(remoteSocketAddress.getAddress().getHostAddress());
					activeSession.setRemotePort(remoteSocketAddress.getPort());
					activeSession.setLocalAddress(session.getConnection().getLocalSocketAddress().getAddress().getHostAddress());
					activeSession.setLocalPort(session.getConnection().getLocalSocketAddress().getPort());
					activeSession.setCreationTime(session.getConnection().getStartTime().getTime());
					activeSession.setBytesReceived(session.getConnection().getTotalBytesReceived());
					activeSession.setBytesSent(session.getConnection().getTotalBytesSent());
					activeSession.setWrappedSession(session);
					activeSession.setServiceCode(this.getServiceCode());
					activeSession.setSystemName(com.evtenia.dpa.util.SystemInfo.getName());
					activeSession.setSystemAddress(ClusterManager.getInstance().getMyAddress());
					// Every session listed here belongs to this node, so the cluster address and
					// local flag are set the same way for all of them.
					activeSession.setLocalSystem(true);
					
					activeSessions.add(activeSession);
				}				
				return activeSessions;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.services.AbstractService#killSession(java.lang.String)
	 */
	@Override	
	public boolean killSession(String id) {
		// Returns false, and does not throw, when the service is stopped, the id is unknown, or
		// the lookup or kill fails in any way.
		if (status != ServiceStatus.STARTED) {
			return false;
		}
		try {
			UserSession session = UserSessionManager.getInstance().get(id);
			if (session == null) {
				return false;
			}
			session.kill();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}	
	
	/**
	 * Starts this service.
	 * 
	 * @return List of with information about this service's listeners.
	 * @throws ServiceException If an exception occurs starting this service. 
	 * @throws LicenseException If there is no GoFast license available.
	 */
	@SuppressWarnings("unchecked")
	protected synchronized List<ListenerInfo> startService() throws ServiceException, LicenseException {						
		// Check that the service is available
		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.GOFAST_SERVER)) {
			// The license is checked before the try, so this LicenseException reaches the caller
			// unwrapped and the listener cache is never touched.
			this.status = ServiceStatus.STOPPED;
			throw new LicenseException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.GOFAST_SERVICE.getName()));			
		}
		
		// The cache's startLoading runs first in the try and its finishedLoading runs in the
		// finally, so the cache always leaves its loading phase, even when configuration or
		// startup fails.
		try {		 
		    
	        // Clear caches and begin loading
	        GoFastListenerInfoCache.getInstance().startLoading();
	        GoFastServerConfiguration configuration = loadConfiguration();			
			
			// File ids come from a database sequence, and a DAOException is rethrown as a
			// GoFastException carrying code -11 and the original message.
			configuration.setFileIdFactory(new FileIdFactory() {
				/* 
				 * (non-Javadoc)
				 * @see com.evtenia.gofast.server.FileIdFactory#getNextFileId()
				 */
				public long getNextFileId() throws GoFastException {
					try {
						return RDBMSDataSource.getNextLongForGofastFileID();
					} catch (DAOException e) {
						throw new GoFastException((byte) -11, e.getMessage(), e);
					}		
				}				
			});
			// The data-connection factory takes the UDP port bounds that loadConfiguration has
			// just parsed, so it must be created after the load.
			configuration.setDataConnectionFactory(new GoFastDataConnectionFactory(configuration.getUdpDataPortRangeFrom(), configuration.getUdpDataPortRangeTo()));			
			configuration.setEventListener(new GoFastEventListener());
			configuration.setMonitorFactory(new GoFastMonitorFactoryImpl());

			// Listeners with an explicit cipher list are filtered down to supported ciphers. A
			// listener with no list gets the defaults unless the system property
			// com.evtenia.security.disableJvmCiphers parses as true, in which case its list stays
			// null.
			for (GoFastServerListenerConfiguration listener: (List<GoFastServerListenerConfiguration>) (List) configuration.getListeners()) {
				if (listener.getEnabledCipherSuites() != null) {
					List<String> enabledCipherSuites = CipherUtilities.scrubForSupportedCiphers(listener.getEnabledCipherSuites());
					
					// For example, a configured list of three suites where the runtime supports
					// only two leaves those two in the listener's array.
					listener.setEnabledCipherSuites(enabledCipherSuites.toArray(new String[enabledCipherSuites.size()]));
				} else if (!Boolean.parseBoolean(System.getProperty("com.evtenia.security.disableJvmCiphers"))) {
					//Only set default cipher if the security property hasn't been set.
					listener.setEnabledCipherSuites(com.evtenia.dpa.util.CipherUtilities.getDefaultCiphers());
				}
			}
			
			// The auth manager is given the login limits from the loaded configuration, or the
			// configuration's defaults where gofast.xml left them out.
			server = new GoFastServer(configuration, new GoFastAuthManagerImpl(configuration.getMaxLogins(),
		    		configuration.getMaxLoginFailures(), configuration.getLoginFailureDelay()));
				
			//Check there is config... before startup.
			if (!GoFastSettings.getInstance().isGoFastEnabled()) {
				// This check runs after the configuration is loaded, so a broken gofast.xml
				// reports its own error before the not-configured message.
				this.status = ServiceStatus.STOPPED;
				throw new ServiceException("GoFast is not configured.  See Global Settings.");
			}
			
		    // A false return from start is treated as a failure with no detail here; the server's
		    // own log holds the cause.
		    if (!server.start("u/+CtB5yZFvijuuwPOXjtjLOQAmlDa2WSwJAIH386pHjhyjqzShO5SA0KmPBLpdi")) {		    	
		    	this.status = ServiceStatus.STOPPED;		    	
				throw new ServiceException("An unknown error occurred. See log for more details. ");
		    } else {
		    	// startTime is set only on success, so it stays 0 for a stopped service, matching
		    	// the reset in stopService.
		    	this.status = ServiceStatus.STARTED;
		    	this.startTime = System.currentTimeMillis();
		    }
		    
			// The listener details are published only after a successful start, so the cache
			// returns no stale listeners after a failed start.
			for (GoFastListenerInfo listener : listenerInformation) {
                GoFastListenerInfoCache.getInstance().addListenerInfo(listener);
			}		    
		} catch (Throwable e) {			
			// Every failure, including the ServiceExceptions thrown above, is rewrapped with the
			// same message, and status is forced back to STOPPED.
			this.status = ServiceStatus.STOPPED;
			throw new ServiceException(e.getMessage(), e);			
		} finally {
		    // Signal that all listener information is loaded and return
            GoFastListenerInfoCache.getInstance().finishedLoading();
		}
		
		// The result comes from the cache after finishedLoading, not from listenerInformation
		// directly.
		return GoFastListenerInfoCache.getInstance().getActiveListeners();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.services.AbstractService#stopService()
	 */
	protected synchronized void stopService() throws ServiceException {
		// A null server means the service never started or was already stopped, so a repeated call
		// does nothing.
		if (server != null) {
			// STOPPING is visible while shutdown runs, so getServiceSessions and killSession treat
			// the service as not started during that time.
			this.status = ServiceStatus.STOPPING;
			
			GoFastListenerInfoCache.getInstance().clearListenerInfo();			
	    	server.shutdown();
	    	// Dropping the reference lets a later startService build a fresh server from a freshly
	    	// loaded configuration.
	    	server = null;
	    	
			this.status = ServiceStatus.STOPPED;
			this.startTime = 0;
		}
	}
	
	/*
     * Loads the configuration from the gofast configuration file (/config/gofast.xml)
     */
    private GoFastServerConfiguration loadConfiguration() throws Exception {
    	GoFastServerConfiguration config = new GoFastServerConfiguration();
    	    	
    	//Parse the server config file
        File configFile = GAFileUtilities.resolveConfigFile(
                "config" + File.separator + "gofast.xml");
        
        // Only the first server element is used; a file without one fails on the attribute reads
        // that follow.
        Element serverElement = (Element)XMLUtilities.parse(configFile).
        	getElementsByTagName("server").item(0);
        
        // A missing attribute reads as an empty string, so each setting below keeps the
        // configuration's default unless it is present, and a non-numeric value throws
        // NumberFormatException.
        String maxLoginsStr = serverElement.getAttribute("maxLogins");
        String maxTransfersStr = serverElement.getAttribute("maxTransferThreads");        
        
        String maxLoginFailuresStr = serverElement.getAttribute("maxLoginFailures");
		String loginFailureDelayStr = serverElement.getAttribute("loginFailureDelay");
		
		String sessionTimeoutStr = serverElement.getAttribute("sessionTimeout");
		String udpDataPortRange = serverElement.getAttribute("udpDataPortRange");
		
	    if (!StringUtilities.isEmpty(maxLoginsStr)) {
	    	config.setMaxLogins(Integer.parseInt(maxLoginsStr));
	    }
		
	    if (!StringUtilities.isEmpty(maxTransfersStr)) {
	    	config.setMaxTransferThreads(Integer.parseInt(maxTransfersStr));
	    }
	    	    
	    if (!StringUtilities.isEmpty(loginFailureDelayStr)) {
	    	config.setLoginFailureDelay(Integer.parseInt(loginFailureDelayStr));
	    }
	    
	    if (!StringUtilities.isEmpty(maxLoginFailuresStr)) {
	    	config.setMaxLoginFailures(Integer.parseInt(maxLoginFailuresStr));
	    }
	    
	    if (!StringUtilities.isEmpty(sessionTimeoutStr)) {
	    	config.setSessionTimeout(Integer.parseInt(sessionTimeoutStr));
	    }
	    
	    // Accepts "from-to" or a single port. "8020-8100" sets 8020 and 8100, "8050" sets both
	    // ends to 8050, and "8100-8020" is rejected.
	    if (!StringUtilities.isEmpty(udpDataPortRange)) {
	        try {
    	        String[] split = udpDataPortRange.split("-");    	        
    	        // Input that splits into zero parts, or into three or more parts such as "1-2-3",
    	        // is rejected with the format message.
    	        if (split.length <= 0 || split.length > 2) {	            
    	            throw new ServiceException("Invalid range. The port range must be in the format of 8020-8100.");
    	        } else if (split.length == 1) {
    	            config.setUdpDataPortRangeFrom(Integer.parseInt(split[0].trim()));
    	            config.setUdpDataPortRangeTo(Integer.parseInt(split[0].trim()));
    	        } else {
    	            config.setUdpDataPortRangeFrom(Integer.parseInt(split[0].trim()));
                    config.setUdpDataPortRangeTo(Integer.parseInt(split[1].trim()));
                    // Equal ends pass, so a single-port range written as "8050-8050" is allowed.
                    if (config.getUdpDataPortRangeFrom() > config.getUdpDataPortRangeTo()) {                        
                        throw new ServiceException("Invalid range. The end port must be larger than the start port.");
                    }
    	        }	            
	        } catch (NumberFormatException e) {                
                // Only parse errors land here; the ServiceExceptions thrown above pass through
                // this catch unchanged.
                throw new ServiceException("Invalid range. The port range must be a valid numeric setting in the format of 8020-8100.", e);
            }	        
	    }
	    
	    //Listener(s)
		NodeList listenersList = serverElement.getElementsByTagName("listener");
		if (listenersList == null || listenersList.getLength() < 1) {
		    // getElementsByTagName searches all descendants of the server element, so listener
		    // elements at any depth below it count.
		    throw new com.evtenia.gofast.common.GoFastException((byte) 1, "Must define at least one listener element");
		}	
		List<GoFastServerListenerConfiguration> l = new ArrayList<GoFastServerListenerConfiguration>(5);
		// The list is attached before it is filled, so the listeners added in the loop appear in
		// the configuration by reference.
		config.setListeners(l);
		
		//Delete GoFast temp files
		deleteTempFiles("mft_gofast");
		// The temp files are deleted with the prefix that the per-listener store names below also
		// start with, and this happens before new stores are created. The listener details are
		// also cleared here, so details from a previous load never carry over.
		this.listenerInformation.clear();
		
		for (int i=0; i<listenersList.getLength(); i++) {
			GoFastServerListenerConfiguration listener = new GoFastServerListenerConfiguration();
			l.add(listener);
			
			Element listenerElement = (Element)listenersList.item(i);
			
			GoFastListenerInfo listenerInfo = new GoFastListenerInfo();
			
			// Each listener element yields both a server-side GoFastServerListenerConfiguration
			// and a GoFastListenerInfo for reporting, and the two are kept in the same order.
			String name = listenerElement.getAttribute("name");
			listenerInfo.setName(name);
			
			String controlPortStr = listenerElement.getAttribute("controlPort");			
			String localAddressStr = listenerElement.getAttribute("localAddress");			
			
			if (!StringUtilities.isEmpty(controlPortStr)) {
			    listener.setControlPort(Integer.parseInt(controlPortStr));
			}
			// The info port is read back from the listener after parsing, so it shows the
			// configuration's default when controlPort is absent.
			listenerInfo.setPort(listener.getControlPort());
			
			if (!StringUtilities.isEmpty(localAddressStr)) {
			    listener.setControlAddress(InetAddress.getByName(localAddressStr));
				listenerInfo.setAddress(localAddressStr);
			} else {
			    listener.setControlAddress(InetAddress.getByName("0.0.0.0"));
				listenerInfo.setAddress("0.0.0.0");
			}
			
			NodeList ssl = listenerElement.getElementsByTagName("ssl");
			// Exactly one ssl element must be present under each listener; zero or several fail
			// the whole load.
			if (ssl == null || ssl.getLength() != 1) {
				throw new com.evtenia.gofast.common.GoFastException((byte) 1, "Must define 1 and only 1 ssl element within listener element");
			}
			
			Element sslElement = (Element)ssl.item(0);			
			
			String clientAuthenticationStr = sslElement.getAttribute("clientAuthentication");
			String protocolStr = sslElement.getAttribute("protocol");			
			String enabledSslProtocolsStr = sslElement.getAttribute("enabledSSLProtocols");
			String enabledCipherSuitesStr = sslElement.getAttribute("enabledCipherSuites");
					
			//Optional!
			if (!StringUtilities.isEmpty(clientAuthenticationStr)) {
			    // These ssl settings are optional; absent ones keep the listener configuration's
			    // defaults.
			    listener.setClientAuthentication(clientAuthenticationStr);
			}
			
			if (!StringUtilities.isEmpty(protocolStr)) {
			    listener.setSslContextProtocol(protocolStr);
		    }
			
			if (!StringUtilities.isEmpty(enabledSslProtocolsStr)) {
			    // Lists are split on commas without trimming, so "A, B" yields an entry with a
			    // leading space.
			    listener.setEnabledSslProtocols(enabledSslProtocolsStr.split(","));
		    }
			
			if (!StringUtilities.isEmpty(enabledCipherSuitesStr)) {
			    listener.setEnabledCipherSuites(enabledCipherSuitesStr.split(","));
			}

			String keyLocationStr = sslElement.getAttribute("keyLocation");
			// The key location defaults to FILE; a value that is neither FILE nor KEY_VAULT
			// matches neither branch below, so no keystore settings are applied.
			KeyLocation keyLocation = KeyLocation.FILE;
			if (!StringUtilities.isEmpty(keyLocationStr)) {
				keyLocation = KeyLocation.parseByName(keyLocationStr);
			}
			
			if (keyLocation == KeyLocation.FILE) {
				String keyStore = sslElement.getAttribute("keyStore");
				String keyStorePassword = sslElement.getAttribute("keyStorePassword");
				String encrypted = sslElement.getAttribute("isKeystorePassEncrypted");
				boolean isKeystorePassEncrypted = false;
				if (!StringUtilities.isEmpty(encrypted)) {
					// The password is decrypted only when this flag parses as true; otherwise the
					// attribute is used as written.
					isKeystorePassEncrypted = StringUtilities.parseBoolean(encrypted);
				}
				
				String keyStoreType = sslElement.getAttribute("keyStoreType");
				String keyStoreProvider = sslElement.getAttribute("keyStoreProvider");
				String keyAlias = sslElement.getAttribute("keyAlias");
				
				String trustStore = sslElement.getAttribute("trustStore");				
				String trustStorePassword = sslElement.getAttribute("trustStorePassword");
				encrypted = sslElement.getAttribute("isTruststorePassEncrypted");
				boolean isTruststorePassEncrypted = false;
				if (!StringUtilities.isEmpty(encrypted)) {
					isTruststorePassEncrypted = StringUtilities.parseBoolean(encrypted);
				}
				
				String trustStoreType = sslElement.getAttribute("trustStoreType");
				String trustStoreProvider = sslElement.getAttribute("trustStoreProvider");				
				
				if (!StringUtilities.isEmpty(keyStore)) {
					listener.setKeyStoreFile(keyStore);
				}
				if (!StringUtilities.isEmpty(keyStorePassword)) {
				    String plainPlasword = keyStorePassword;
				    if (isKeystorePassEncrypted) {				        
				        plainPlasword = decrypt(plainPlasword);
				    }
					listener.setKeyStorePassword(plainPlasword);
				}
				if (!StringUtilities.isEmpty(keyStoreType)) {
					listener.setKeyStoreType(keyStoreType);
				}
				if (!StringUtilities.isEmpty(keyStoreProvider)) {
					listener.setKeyStoreProvider(keyStoreProvider);
				}
				if (!StringUtilities.isEmpty(keyAlias)) {
					listener.setKeyAlias(keyAlias);
				}
				
				if (!StringUtilities.isEmpty(trustStore)) {
					listener.setTrustStoreFile(trustStore);
				}
				if (!StringUtilities.isEmpty(trustStorePassword)) {
				    String plainPlasword = trustStorePassword;
                    if (isTruststorePassEncrypted) {
                        plainPlasword = decrypt(plainPlasword);
                    }
					listener.setTrustStorePassword(plainPlasword);
				}
				if (!StringUtilities.isEmpty(trustStoreType)) {
					listener.setTrustStoreType(trustStoreType);
				}
				if (!StringUtilities.isEmpty(trustStoreProvider)) {
					listener.setTrustStoreProvider(trustStoreProvider);
				}
			}
			
			// Key-vault mode writes the vault certificate into a temporary keystore and builds a
			// temporary truststore, then points the listener at both files.
			if (keyLocation == KeyLocation.KEY_VAULT) {
				String keyName = sslElement.getAttribute("keyName");
				CertificateKeyVO keyVO = getKMSPrivateKey(keyName);

				// A password stored with the key is used directly; otherwise the keyNamePassword
				// attribute is required and is always decrypted before use.
				if (keyVO.isPasswordStored()) {
					listener.setKeyPassword(keyVO.getPassword());
				} else {
					String keyPassword = sslElement.getAttribute("keyNamePassword");
					if (StringUtilities.isEmpty(keyPassword)) {
						String message = MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.keyPasswordRequired"), keyName);
						throw new KMSKeyPasswordRequiredException(message);
					}
					listener.setKeyPassword(decrypt(keyPassword));
				}
				
				// The password is checked against the vault entry before any temp file is written,
				// so a wrong password fails without leaving a keystore behind.
				if (!CertificateKeyAPI.isPasswordValid(keyVO.getId(), listener.getKeyPassword())) {
					String message = MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.keyPasswordInvalid"), keyName);
					throw new KMSInvalidPasswordException(message);
				}
				
				//Use the same password for the keystore and the key.
				listener.setKeyStorePassword(listener.getKeyPassword());
				
				// The file name uses the 1-based listener position, so the first listener gets
				// mft_gofast_ks_1 and the second mft_gofast_ks_2.
				File keyStoreFile = createTempKMSKeyStore("mft_gofast_ks_" + (i + 1), keyVO, listener.getKeyPassword());
				listener.setKeyStoreFile(keyStoreFile.getAbsolutePath());
				
				// The keystore type depends on RSA FIPS mode, but the truststore below is always
				// BCFKS.
				if (SystemInfo.isRSAFipsMode()) {
					listener.setKeyStoreType(KeyStoreType.JKS.toString());
				} else {
					listener.setKeyStoreType(KeyStoreType.BCFKS.toString());
				}				
				
				listener.setKeyAlias("key");
				
				// The truststore password is random and generated on each load, and it is set on
				// the listener in the same step as the store that uses it.
				String tsPassword = UUID.randomUUID().toString();
				File trustStoreFile = createTempKMSTrustStore("mft_gofast_ts_" + (i + 1), tsPassword);
				listener.setTrustStoreFile(trustStoreFile.getAbsolutePath());
				listener.setTrustStorePassword(tsPassword);
				listener.setTrustStoreType(KeyStoreType.BCFKS.toString());
			}
			
			final String domain = listenerElement.getAttribute("domain");
			// An unknown domain name fails the whole load with a message that names the service,
			// the domain and the listener.
			if (StringUtilities.isNotEmpty(domain)) {
				try {
					listenerInfo.setDomainId(DomainAPI.find(domain).getId());
				} catch (NoDataFoundException e) {
					String message = MessageFormat.format(ServiceConfigMessages.getSystemString("error.restrictedDomainError"), "GoFast", domain, listenerInfo.getName());
					throw new IllegalArgumentException(message);
				}
			}
			
			// The info entry is added only after every check for this listener passes, but entries
			// from earlier listeners stay in the list if a later one fails.
			listenerInformation.add(listenerInfo);			
        }
		
		return config;
	}	
}
