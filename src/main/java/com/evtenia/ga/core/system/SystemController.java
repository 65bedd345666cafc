/*
 * Implements the operations that SystemAPI exposes, mostly by taking a JDBC connection from
 * RDBMSDataSource, calling a DAO and closing the connection in a finally block. Writes to the
 * active system table use getConnection(false) with an explicit commit and roll back on
 * DAOException. Event ids with 19 or more digits carry a three-digit system event key in front.
 * formatEventId and unFormatEventId convert them to and from name_sequence text through
 * SystemEventKeyCache, which calls back into lookupSystemName and lookupSystemEventKey on a miss.
 * The diagnostic methods check the DIAGNOSTICS_EXECUTE permission before doing any work.
 */
package com.evtenia.ga.core.system;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.j2ee.DownloadRequest;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.system.ActiveSystemDAO;
import com.evtenia.ga.data.db.system.ActiveSystemRole;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.data.db.system.SystemEventMapDAO;
import com.evtenia.ga.report.action.ReportBuildAction;
import com.evtenia.ga.report.action.ReportWriteAction;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ws.rest.AuthorizationException;
import org.apache.http.client.HttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemController {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemController.class);
	
	/**
	 * Called by SystemEventKeyCache when a name is not cached. A DAOException is logged and yields
	 * null, which the cache stores, so that key is not looked up again.
	 */
	protected static String lookupSystemName(int systemEventKey){
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return SystemEventMapDAO.getSystemName(conn, systemEventKey);
		}catch(DAOException e) {
			LOGGER.error("Unable to find system name for event key: "+systemEventKey, e);
			return null;
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	/**
	 * Any DAOException gives 0. Callers treat a key of 0 or less as unknown, and the cache does
	 * not store this result, so each miss queries the database again.
	 */
	protected static int lookupSystemEventKey(String systemName) {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return SystemEventMapDAO.getSystemEventKey(conn, systemName);
		}catch(DAOException e) {
			return 0;
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	/**
	 * Example: 1230000000000000042 has 19 digits, so key 123 is resolved, say to NODE1, and the
	 * remaining 0000000000000042 parses to 42, giving NODE1_42. A shorter id such as 42 is
	 * returned as "42".
	 */
	protected static String formatEventId(long lEventId){
		String eventId = String.valueOf(lEventId);
		if(eventId.length() < 19)
			return eventId;

		// the first three digits hold the system event key, the rest the sequence number
		String systemName = getSystemName(Integer.valueOf(eventId.substring(0, 3)));
		long lNo = Long.valueOf(eventId.substring(3));
		return systemName + "_" + lNo;
	}
	
	/**
	 * Example: NODE1_42 is split at the last underscore, so names may themselves contain
	 * underscores. 42 is padded to 0000000000000042, and if NODE1 has key 123 the text becomes
	 * 1230000000000000042. With no underscore after the first character, or no positive key for
	 * the name, the original text is parsed as is; for NODE1_42 that fails and gives -1, and null
	 * also gives -1.
	 */
	protected static Long unFormatEventId(String eventId){	
		try {
			if((eventId != null) && (eventId.length() > 2)){
				int idx = eventId.lastIndexOf('_');
				if(idx > 0){
					String systemName = eventId.substring(0, idx);					
					// A non-numeric suffix throws here and is caught below, giving -1.
					long eventKey = Long.parseLong(eventId.substring(idx + 1));
					String sEventId = String.format("%016d", eventKey);
					int systemEventKey = getSystemEventKey(systemName);
					if(systemEventKey > 0)
						eventId = systemEventKey + sEventId;
				}
			}
			
			return Long.parseLong(eventId);
		}catch(NumberFormatException e){
			return -1L;
		}
	}
	
	protected static String getSystemName(int systemEventKey){
		return SystemEventKeyCache.getInstance().getSystemName(systemEventKey);
	}
	
    protected static int getSystemEventKey(String systemName){
        return SystemEventKeyCache.getInstance().getSystemEventKey(systemName);
    }
	
	/**
	 * The event key must exist before the last event id can be read for it. When it is missing, a
	 * connected cluster member that is not master asks SystemWorkerDispatcher to add it. A
	 * standalone system or the master inserts it directly on this connection.
	 */
	protected static void initEventId() throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			int eventTypeId;
			try {
				eventTypeId = SystemEventMapDAO.getEventKey(conn, SystemInfo.getName());
			}catch(NoDataFoundException e) {
				if(ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster())
					eventTypeId = SystemWorkerDispatcher.addSystemEventKey(SystemInfo.getName());
				else
					eventTypeId = SystemEventMapDAO.addSystemEventKey(conn, SystemInfo.getName());
			}

			long eventId = SystemEventMapDAO.getLastEventId(conn, eventTypeId);			
			SystemInfo.setEventId(eventId);
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	protected static int addSystemEventKey(String systemName) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return SystemEventMapDAO.addSystemEventKey(conn, systemName);
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	protected static ActiveSystemVO getDetails(UserSession session,ActiveSystemVO bean) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return ActiveSystemDAO.getDetails(conn, bean);
		}finally {
			RDBMSDataSource.close(conn);
		}
	}

	protected static List<ActiveSystemVO> getActiveSystems(UserSession session,boolean notAtThisHost) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return ActiveSystemDAO.getActiveSystems(conn, notAtThisHost);
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	protected static HttpClient getSystemHttpClient() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, CertificateException, IOException, CryptoException, DAOException {
		return SystemWorker.getSystemHttpClient();
	}
	
	protected static List<ActiveSystemVO> getActiveSystems(UserSession session,ActiveSystemRole role) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return ActiveSystemDAO.getActiveSystems(conn, role);
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	/**
	 * getConnection(false) and the explicit commit make the insert one transaction; on
	 * DAOException it is rolled back and rethrown. delete and update follow the same pattern.
	 */
	protected static int insert(UserSession session,ActiveSystemVO bean) throws DAOException { 
		int rc = 0;
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			rc = ActiveSystemDAO.insert(conn, bean);
			RDBMSDataSource.commit(conn);
			return rc;
		}catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	protected static int delete(UserSession session,ActiveSystemVO bean) throws DAOException { 
		int rc = 0;
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			rc = ActiveSystemDAO.delete(conn, bean);
			RDBMSDataSource.commit(conn);
			return rc;
		}catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		}finally {
			RDBMSDataSource.close(conn);
		}
	}
	
	protected static int update(UserSession session,ActiveSystemVO bean) throws DAOException { 
		int rc = 0;
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			rc = ActiveSystemDAO.update(conn, bean);
			RDBMSDataSource.commit(conn);
			return rc;
		}catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		}finally {
			RDBMSDataSource.close(conn);
		}
	}	
		
	/**
	 * Try-with-resources closes the connection here, so an SQLException from close is caught along
	 * with DAO errors. Any failure is logged and leaves rc at 0, reported as not ready. The job
	 * queue is processed only when the DAO returns a positive count.
	 */
	protected static boolean readyForJobs(String systemName) {
		int rc = 0;
		try {
			try (
					Connection conn = RDBMSDataSource.getConnection();
			){
				rc = ActiveSystemDAO.readyForJobs(conn, systemName);
			}
		}catch(SQLException | DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		if(rc > 0)
			SystemWorkerDispatcher.processJobQueue();
		return rc > 0;
	}
	
	protected static int getServiceStartedCount(UserSession session, int eventTypeId) throws Exception {		
		return SystemWorkerDispatcher.getServiceStartedCount(eventTypeId);
	}
	
	/**
	 * The permission check runs first so an unauthorized user triggers no dump; the error text
	 * comes from the UI bundle in the user's locale.
	 */
	protected static void performThreadDump(UserSession session) throws AuthorizationException {
		if(!AuthorizationWorker.isActionAllowed(IAMAction.DIAGNOSTICS_EXECUTE, new AuthorizationContext(session.getUserId())))
			throw new AuthorizationException(SystemMessages.getUIString("error.unauthorized", session.getLocale()));
		SystemWorkerDispatcher.performThreadDump();		
	}	

	/**
	 * Log files are added synchronously. Reports are then built in parallel, and every build must
	 * succeed before any write starts. The write tasks are submitted but not awaited: this method
	 * returns while they run, and the listener shuts the pool down when the download ends.
	 */
	protected static DownloadRequest performArchive(UserSession session) throws Exception {
		if(!AuthorizationWorker.isActionAllowed(IAMAction.DIAGNOSTICS_EXECUTE, new AuthorizationContext(session.getUserId())))
			throw new AuthorizationException(SystemMessages.getUIString("error.unauthorized", session.getLocale()));
		var archive = ZipUtilities.createZip();
		archive.setCompressionLevel(6);

		var logsDir = LogManagerSettings.getInstance().getLogsDirectory();
		// Only top-level files are taken: names ending in .tdmp go under logs/thread dumps/ and
		// every other file under logs/app/.
		for(var f : logsDir.listFiles()) {
			if(f.isDirectory()) continue;
			if(f.getName().endsWith(".tdmp")) {
				ZipUtilities.addFile(archive, f, "logs/thread dumps/"+f.getName());
			}else {
				ZipUtilities.addFile(archive, f, "logs/app/"+f.getName());
			}
		}
		// The tomcat/logs folder under the home directory is optional and skipped when absent.
		var tomcatDir = new File(new File(SystemInfo.GOANYWHERE_HOME), "tomcat/logs");
		if(tomcatDir.exists()) {
			for(var f : tomcatDir.listFiles()) {
				if(f.isDirectory()) continue;
				ZipUtilities.addFile(archive, f, "logs/tomcat/"+f.getName());				
			}
		}
		
		var reports = new Report[] {
				Reports.PRODUCT_USAGE, Reports.DATABASE_STATS, Reports.SYSTEM_PROPERTIES, Reports.LICENSE
		};
		var domains = DomainWorker.getDomains();
		// One thread per report, so all four builds run at once, and the same pool later runs the
		// writes.
		var service = Executors.newFixedThreadPool(reports.length);
		var reportFutures = Stream.of(reports).map(r -> service.submit(new ReportBuildAction(session, archive, r, domains))).collect(Collectors.toList());
		var writeActions = new ArrayList<Callable<Boolean>>();
		var failed = false;
		// Each get blocks until that build finishes. A failed build is logged and the loop
		// continues, so every failure is logged before the archive is abandoned.
		for(var future : reportFutures) {
			try {
				writeActions.add(new ReportWriteAction(future.get()));
			}catch(ExecutionException e) {
				LOGGER.error(e.getMessage(), e);
				failed = true;
			}
		}
		// Any failed build aborts the whole archive: the pool is stopped and nothing is written.
		if(failed) {
			service.shutdownNow();
			throw new Exception("Archive failed to compile.  See administration logs for details");
		}
		// The listener cancels these futures if the download fails and shuts the pool down in
		// either case.
		var writeFutures = writeActions.stream().map(a -> service.submit(a)).collect(Collectors.toList());
		return new ZipDownloadRequest(archive, "Support Bundle.zip", new SupportArchiveDownloadListener(service, writeFutures));
	}


	
	/**
	 * The two store password entries are set to asterisks before the copy, so real values never
	 * reach the returned map; the masked entries appear even when those properties were never set.
	 */
	protected static Map<String, String> getSystemProperties(UserSession session) {
		var props = ManagementFactory.getRuntimeMXBean().getSystemProperties();
		props.put("javax.net.ssl.trustStorePassword", "********");
		props.put("javax.net.ssl.keyStorePassword", "********");
		var returnProps = new HashMap<String, String>();
		for(var key : props.keySet())
			returnProps.put(key, props.get(key));
		return returnProps;
	}
	
}
