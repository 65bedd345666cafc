/*
 * Public static entry points for system-level work: event id formatting, the registry of active
 * systems, service start and stop, and diagnostics. Most methods forward directly to
 * SystemController. Its methods are protected, so code in other packages that does not subclass it
 * reaches them through here. initialize and destroy go through SystemDelegate with a new
 * SystemSession, and startServices and shutdownServices go to SharedServiceFactory. No state is
 * held here.
 */
package com.evtenia.ga.core.system;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.DownloadRequest;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.data.db.system.ActiveSystemRole;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.ws.rest.AuthorizationException;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;

public class SystemAPI {
	
	/**
	 * Runs under a freshly created SystemSession rather than a caller's UserSession, so no
	 * logged-in user is needed.
	 */
	public static void initialize() throws BusinessException {
		SystemDelegate.initialize(new SystemSession());
	}
	
	/**
	 * SystemDelegate also shuts down all pools after the service is destroyed.
	 */
	public static void destroy() throws BusinessException {
		SystemDelegate.destroy(new SystemSession());
	}
	
	/**
	 * Ids with fewer than 19 digits come back unchanged; longer ones become systemName_sequence,
	 * which unFormatEventId turns back into a number.
	 */
	public static String formatEventId(long eventId) {
		return SystemController.formatEventId(eventId);
	}
	
	/**
	 * Returns -1 when the text is neither a plain number nor a name_sequence pair whose name has a
	 * known key.
	 */
	public static Long unFormatEventId(String eventId) {
		return SystemController.unFormatEventId(eventId);
	}
	
	public static String getSystemName(int systemEventKey) {
		return SystemController.getSystemName(systemEventKey);
	}
	
	/**
	 * Loads the last event id for this host's system name into SystemInfo, registering an event
	 * key for the name first if it has none.
	 */
	public static void initEventId() throws DAOException {
		SystemController.initEventId();		
	}
	
	public static int addSystemEventKey(String systemName) throws DAOException {
		return SystemController.addSystemEventKey(systemName);
	}
	
	public static ActiveSystemVO getDetails(UserSession session,ActiveSystemVO bean) throws DAOException {
		return SystemController.getDetails(session, bean);
	}
	
	public static List<ActiveSystemVO> getActiveSystems(UserSession session,boolean notAtThisHost) throws DAOException {
		return SystemController.getActiveSystems(session, notAtThisHost);
	}
	
	public static HttpClient getSystemHttpClient() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, CryptoException, DAOException {
		return SystemController.getSystemHttpClient();
	}
	
	public static List<ActiveSystemVO> getActiveSystems(UserSession session,ActiveSystemRole role) throws DAOException {
		return SystemController.getActiveSystems(session, role);
	}
	
	public static int insert(UserSession session,ActiveSystemVO bean) throws DAOException {
		return SystemController.insert(session, bean);
	}
	
	public static int delete(UserSession session,ActiveSystemVO bean) throws DAOException { 
		return SystemController.delete(session, bean);
	}
	
	public static int update(UserSession session,ActiveSystemVO bean) throws DAOException { 
		return SystemController.update(session, bean);
	}
	
	/**
	 * A positive answer also starts processing of the job queue.
	 */
	public static boolean readyForJobs(String systemName) {
		return SystemController.readyForJobs(systemName);
	}
	
	public  static int getServiceStartedCount(UserSession session,int eventTypeId) throws Exception {
		return SystemController.getServiceStartedCount(session, eventTypeId);
	}
	
	public  static void startServices() {
		SharedServiceFactory.startServices();
	}
	
	public  static void shutdownServices() {
		SharedServiceFactory.shutdownServices();
	}
	
	/**
	 * This call and performArchive both throw AuthorizationException unless the user may execute
	 * diagnostics.
	 */
	public static void performThreadDump(UserSession session) throws AuthorizationException {
		SystemController.performThreadDump(session);		
	}


	/**
	 * The returned request streams a zip of logs and reports; its listener shuts down the report
	 * threads when the download ends.
	 */
	public static DownloadRequest performArchive(UserSession session) throws Exception {
		return SystemController.performArchive(session);
	}
	


	/**
	 * The key store and trust store passwords are masked in the result.
	 */
	public static Map<String, String> getSystemProperties(UserSession session) {
		return SystemController.getSystemProperties(session);
	}

}
