/*
 * Runs the PeSIT server as a singleton service. startService checks the license and that at least
 * one server id is configured. It then reads config/pesit.xml, builds one server engine per
 * listener element, registers each on the shared ServerMonitor and starts them all. Each listener
 * may name a domain and may carry an ssl element; for SSL, the certificate key is looked up by
 * name, its password is chosen and checked, and key and trust store files are produced for the
 * builder. Session listing and killing go through PesitSessionManager, which configureServer
 * initializes with the configured timeout, and they only act while status is STARTED.
 */
package com.evtenia.ga.core.services.pesit;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.pesit.PesitBuilderException;
import com.evtenia.ga.core.pesit.PesitServiceBuilder;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;
import com.otonet_lab.interfaces.PeSITListener;
import com.otonet_lab.interfaces.PeSITSslConfiguration;
import com.otonet_lab.protocols.pesit.server.engine.ServerMonitor;
import com.otonet_lab.protocols.pesit.server.engine.ServerWarden;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Global class that represents the PeSIT service and publicly exposes public
 * methods for controlling the service
 */
public class GPesitService extends AbstractService {

	private static final Logger LOGGER = LoggerFactory.getLogger(GPesitService.class);

	/**
	 * The service starts out STOPPED and registers its DOSAttackMonitor so that it receives this
	 * service's events.
	 */
	private GPesitService() {
		status=ServiceStatus.STOPPED;
		dosAttackMonitor=new DOSAttackMonitor();
		this.addServiceEventListener(this.dosAttackMonitor);
	}
	
	/**
	 * Holder idiom: the JVM creates INSTANCE once, on first access to this nested class, so
	 * getInstance builds the service lazily.
	 */
	private static class GPesitServiceHolder {
		public static final GPesitService INSTANCE = new GPesitService();
    }
	
	public static synchronized GPesitService getInstance() {
		return(GPesitServiceHolder.INSTANCE);
	}

	/**
	 * Session manager shutdown runs before the servers are shut down. Status ends up STOPPED
	 * whether or not either step throws, and any failure is rethrown wrapped in ServiceException.
	 */
	@Override
	protected synchronized void stopService() throws ServiceException {
		try {
			PesitSessionManager.getInstance().shutdown();
			ServerMonitor.getMonitorInstance().shutdownAllServers();
			status = ServiceStatus.STOPPED;
			startTime=0;
		} catch (Throwable t) {
			status = ServiceStatus.STOPPED;
			throw new ServiceException(t);
		}
	}

	/**
	 * PesitSessionManager sets this same code on each active session it creates.
	 */
	@Override
	public int getServiceCode() {
		return 512;
	}

	@Override
	public String getLabel() {
		return "PeSIT";
	}

	/**
	 * Reads the settings singleton on every call, so a refreshed setting takes effect at the next
	 * check.
	 */
	@Override
	public boolean isAutoStartup() {
		return PesitServiceSettings.getCurrentSettings().isAutoStartup();
	}

	/**
	 * Returns a copy of the manager's active sessions, so callers get a list detached from later
	 * changes. While the service is not STARTED it returns an empty list without touching the
	 * session manager, which would throw if it had never been initialized.
	 */
	@Override
	protected List<? extends ActiveSession> getServiceSessions() {
		if (status!=ServiceStatus.STARTED)
			return(Collections.emptyList());
		
		Collection<GPesitActiveSession> sessions=PesitSessionManager.getInstance().getActiveSessions();
		if (sessions==null || sessions.isEmpty())
			return(Collections.emptyList());
		
		return(new ArrayList<>(sessions));
	}

	@Override
	public boolean translateRemoteAddress() {
		return(false);
	}

	/**
	 * Looks the session up by id and kills it. Returns false when the service is not started, the
	 * id is unknown or any step throws, and returns true only after kill returns.
	 */
	@Override
	public boolean killSession(String sessionId) {
		if (status!=ServiceStatus.STARTED)
			return(false);
		
		try {
			PesitUserSession session=PesitSessionManager.getInstance().get(sessionId);
			if (session==null) return(false);
			session.kill();
			return(true);
		} catch (Throwable ignore) {
		}
		return(false);
	}

	@Override
	protected synchronized List<ListenerInfo> startService() throws ServiceException, LicenseException {
		//first, check for license
		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.PESIT_SERVER)) {
			// Every failed start sets STOPPED before throwing, so a failed start leaves the
			// service reported as stopped.
			status=ServiceStatus.STOPPED;
			throw new LicenseException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.PESIT_SERVICE.getName()));
		}
		
		// At least one PeSIT server id must be present in the current settings; an empty list
		// aborts the start with a message in the system log locale.
		if (CollectionsUtilities.isEmpty(PesitServiceSettings.getCurrentSettings().getServerIds())) {
			status=ServiceStatus.STOPPED;
			throw new ServiceException(PesitServiceMessages.getBundleString("error.serverIdRequired",false));
		}
		
		//Start the server using the PeSIT configuration file
		try {
			// The configuration file path is config/pesit.xml built with the platform separator
			// and resolved by GAFileUtilities.
			File file=GAFileUtilities.resolveConfigFile("config" + File.separator + "pesit.xml");
			LOGGER.info(PesitServiceMessages.getConfigLoadingMessage(file.getPath()));
			// configureServer only registers servers on the monitor; startAllServers then starts
			// everything that was registered.
			List<ListenerInfo> listeners=configureServer(file);
			ServerMonitor.getMonitorInstance().startAllServers();
			status=ServiceStatus.STARTED;
			startTime=System.currentTimeMillis();
			return(listeners);
		} catch (Throwable t) {
			status=ServiceStatus.STOPPED;
			throw new ServiceException(t.getMessage(),t);
		}
	}

	/**
	 * Configure the PeSIT server listeners from the configuration file
	 * @param f configuration file
	 * @return information about the configured listeners
	 * @throws PesitServiceException
	 */
	private List<ListenerInfo> configureServer(File f) throws PesitServiceException {
		List<ListenerInfo> list=new ArrayList<>();
		try {
			// Only the first server element in the document is read.
			Element configNode = (Element) XMLUtilities.parse(f).getElementsByTagName("server").item(0);
			
			//initialize the session manager
			PesitSessionManager.getInstance().initialize(PesitServiceSettings.getCurrentSettings().getSessionTimeout());
			//Configure PESIT server listeners
			NodeList listeners = configNode.getElementsByTagName("listener");
			// A configuration with no listener element is rejected, because nothing would be
			// started.
			if (listeners == null || listeners.getLength() < 1)
				throw new PesitServiceException(PesitServiceMessages.getNoListenersError());
			
			//Get the ServerMonitor instance
			ServerMonitor svcMonitor = ServerMonitor.getMonitorInstance();
			//At this point, we set the API required to link the PESIT
			//handler to GA
			svcMonitor.setLinkToGAMFT(PesitServiceBuilder.buildActionAPI());
			// The index i is passed on so that each listener's store files get their own names.
			// The listener name is used both to build its engine and as its key on the monitor.
			for (int i = 0; i < listeners.getLength(); i++) {
				Element listener=(Element)listeners.item(i);
				PeSITListener l = parseListenerConfiguration(
						listener,i);
				
				ServerWarden ws = new ServerWarden();
				ws.makeServerEngine(l.getName(),l);
				svcMonitor.addServer(l.getName(), ws);
				// The address, name and port of each listener are collected and returned to
				// startService's caller.
				ListenerInfo info=new ListenerInfo();
				info.setAddress(l.getLocalAddress());
				info.setName(l.getName());
				info.setPort(l.getPort());
				list.add(info);
			}
			return(list);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new PesitServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Configure the listener using the DOM element
	 * @param l
	 * @param i listener index
	 * @return 
	 * @throws PesitServiceException 
	 */
	private PeSITListener parseListenerConfiguration(Element l,int i) throws PesitServiceException {
		PeSITSslConfiguration ssl = null;
		// DOM getAttribute returns an empty string for a missing attribute, and such values are
		// passed to the builder as they are.
		String name = l.getAttribute("name");
		String address=l.getAttribute("localAddress");
		String port=l.getAttribute("port");
		DomainVO domainVO=null;
		NodeList temp=l.getElementsByTagName("ssl");
		// More than one ssl child is rejected. With none, item(0) is null and
		// parseSslConfiguration returns null, giving a plain listener.
		if (temp.getLength()>1)
			throw new PesitServiceException(PesitServiceMessages.getOnlyOneSSLError());
		ssl=parseSslConfiguration((Element)temp.item(0), i);
		
		final String domainName=l.getAttribute("domain");
		// A domain is optional, but a named domain must exist. If it does not, start-up fails with
		// a message naming the service, the domain and the listener.
		if (StringUtilities.isNotEmpty(domainName)) {
			try {
				domainVO=DomainAPI.find(domainName);
			} catch (NoDataFoundException ignore) {
				final String msg=MessageFormat.format(ServiceConfigMessages.getSystemString("error.restrictedDomainError"), 
						"PeSIT", domainName,name);
				throw new PesitServiceException(msg);
			}
		}
		
		try {
			// A non-null SSL configuration selects the secure builder overload.
			if (ssl!=null) {
				return(PesitServiceBuilder.buildListener(name, address, port, ssl, domainVO));
			}
			return(PesitServiceBuilder.buildListener(name, address, port, domainVO));
		} catch (PesitBuilderException e) {
			throw new PesitServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Configure SSL to the listener
	 * @param sslElement
	 * @param serverIdx listener index
	 * @throws PesitServiceException 
	 */
	private PeSITSslConfiguration parseSslConfiguration(Element sslElement,int serverIdx) throws PesitServiceException {
		
		// A listener without an ssl element gets no SSL configuration.
		if (sslElement==null)
			return(null);
		
		String sslEnabled=sslElement.getAttribute("sslEnabled");
		// Boolean.parseBoolean is true only for "true", ignoring case, so a missing or different
		// sslEnabled value turns SSL off for this listener.
		if (!Boolean.parseBoolean(sslEnabled))
			return(null);

		String protocol = sslElement.getAttribute("protocol");
		String enabledSSLProtocols = sslElement.getAttribute("enabledSSLProtocols");
		String clientAuthentication=sslElement.getAttribute("clientAuthentication");
		String enabledCipherSuites=sslElement.getAttribute("enabledCipherSuites");
		String keyName = sslElement.getAttribute("keyName");

		try {
			CertificateKeyVO certKeyVO = getKMSPrivateKey(keyName);
			String keyNamePassword=null;
			
			// A password stored with the key is used when present. Otherwise the element must
			// carry keyNamePassword, which is decrypted before use; an empty value fails with a
			// key-password-required error.
			if (certKeyVO.isPasswordStored())
				keyNamePassword=certKeyVO.getPassword();
			else 
			{
				keyNamePassword = sslElement.getAttribute("keyNamePassword");
				if (StringUtilities.isEmpty(keyNamePassword))
				{
					final String msg=MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.keyPasswordRequired"), keyName);
					throw new KMSKeyPasswordRequiredException(msg);
				}
				keyNamePassword=decrypt(keyNamePassword);
			}
			
			// Whichever password was chosen is checked against the key before any store file is
			// created, so a wrong password stops start-up here.
			if (!CertificateKeyAPI.isPasswordValid(certKeyVO.getId(), keyNamePassword))
			{
				final String msg=MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.keyPasswordInvalid"), keyName);
				throw new KMSInvalidPasswordException(msg);
				
			}
			
			// Store names count from 1: listener index 2 gives mft_pesit_ks_3 and mft_pesit_ts_3.
			File keyStoreFile=createTempKMSKeyStore("mft_pesit_ks_"+(serverIdx+1),certKeyVO,keyNamePassword);
			String keyStoreType=null;
			File trustStoreFile=null;
			String trustStoreType=KeyStoreType.BCFKS.toString();
			String trustStorePassword=null;
			String keyName2="key";
			String keyNamePassword2=null;
			
			// The key store type follows the mode: JKS in RSA FIPS mode, BCFKS otherwise. The
			// trust store type is BCFKS in both cases.
			if(SystemInfo.isRSAFipsMode())
				keyStoreType=KeyStoreType.JKS.toString();
			else
				keyStoreType=KeyStoreType.BCFKS.toString();
			
			// Each time a listener is configured, its trust store gets a fresh random UUID as its
			// password.
			trustStorePassword=UUID.randomUUID().toString();
			trustStoreFile=createTempKMSTrustStore(new StringBuilder()
					.append("mft_pesit_ts_").append((serverIdx+1)).toString(),trustStorePassword);
			
			// The key entry name passed to the builder is the fixed keyName2 "key", not the KMS
			// key name; the key password is passed alongside the key store file.
			return PesitServiceBuilder.buildSslConfiguration(
					sslEnabled, protocol, enabledSSLProtocols, clientAuthentication,
						enabledCipherSuites, keyStoreFile, keyNamePassword, null, keyStoreType, 
							keyName2, trustStoreFile, trustStorePassword, keyNamePassword2, trustStoreType);
			
		} catch (KMSKeyNotFoundException | DAOException |  PesitBuilderException | 
			KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | 
				CryptoException | KMSKeyPasswordRequiredException | UnrecoverableKeyException | 
					KMSInvalidPasswordException e) {
			// Key lookup, password, crypto, key store and builder failures all become
			// PesitServiceException, keeping the original message and cause.
			throw new PesitServiceException(e.getMessage(), e);
		}
	}
}
