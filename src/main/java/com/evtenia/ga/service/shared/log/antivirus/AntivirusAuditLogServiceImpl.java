/*
 * Keeps the outcome of each antivirus scan in memory until the matching file or GoDrive event is
 * logged. It then builds one audit record per cached item and queues it for a non-daemon consumer
 * thread that persists records in batches. cacheData must run before logEvent for the same file or
 * key, because logEvent records only the items it finds and removes each entry as it uses it.
 * After shutdown, the queue accepts no new records.
 */
package com.evtenia.ga.service.shared.log.antivirus;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.contentscan.ContentScanEventType;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.icap.io.IcapDualStream;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.service.ServiceFactory;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;
import com.evtenia.ga.service.log.antivirus.AntivirusResponseHeaderVO;
import com.evtenia.ga.service.log.antivirus.AntivirusResponseVO;
import com.evtenia.ga.service.log.antivirus.ScanInfoVO;
import com.evtenia.ga.service.shared.log.AbstractFireAndDrainConsumerRequest;
import com.evtenia.ga.service.shared.log.FireAndDrainPersistRequest;
import com.evtenia.ga.service.shared.log.FireAndDrainShutdownRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The antivirus audit log service class for dealing with the logging
 * of antivirus requests. Events are queued and persisted asynchronously
 * by a separate consumer thread.
 */
public class AntivirusAuditLogServiceImpl implements AntivirusAuditLogService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusAuditLogServiceImpl.class);
	
	/**
	 * Values are either a Short service code for a skipped scan or the IcapDualStream that
	 * performed it; logEvent tells them apart by type. HashMaps wrapped for synchronized access.
	 */
	private Map<BaseFile, Object> fileMap = null;
	/**
	 * Uses the same value scheme as fileMap, keyed by strings that logEvent builds from
	 * parentItemId, itemId and userId joined with '+'.
	 */
	private Map<String, Object> goDriveMap = null;
	private Thread consumerThread = null;
	private BlockingQueue<AbstractFireAndDrainConsumerRequest> queue = null;
	/**
	 * Once this is true, log rejects any non-empty batch with IllegalStateException.
	 */
	private Boolean shuttingDown = false;
	
	private AntivirusAuditLogServiceImpl() {
		fileMap = Collections.synchronizedMap(new HashMap<>());
		goDriveMap = Collections.synchronizedMap(new HashMap<>());
		queue = new LinkedBlockingQueue<>();
		consumerThread = new Thread(new AntivirusAuditLogConsumer(queue), "Antivirus Audit Event Consumer");
		// As a non-daemon thread it keeps the JVM alive until shutdown queues the request that
		// ends the consumer loop.
		consumerThread.setDaemon(false);
		consumerThread.start();
	}
	
	/**
	 * The holder class creates the service, and so starts the consumer thread, only on the first
	 * getInstance call.
	 */
	private static class ContentScanLogServiceImplHolder { 
        private static final AntivirusAuditLogServiceImpl INSTANCE = new AntivirusAuditLogServiceImpl(); 
    }
 
    public static final AntivirusAuditLogServiceImpl getInstance() { 
        return ContentScanLogServiceImplHolder.INSTANCE; 
    }

	@Override
	public void cacheData(BaseFile file, IcapDualStream stream, boolean skipped, short service, String goDriveKey) {
		// A non-null goDriveKey always takes precedence, and file is then ignored. A second call
		// for the same file or key replaces the earlier entry.
		if(goDriveKey != null) {
			if(skipped) {
				goDriveMap.put(goDriveKey, service);
			} else {
				goDriveMap.put(goDriveKey, stream);
			}
		} else {
			if(skipped) {
				fileMap.put(file, service);
			} else {
				fileMap.put(file, stream);
			}
		}
	}

	@Override
	public void logEvent(AfterEvent event, List<BaseFile> manifest) throws DAOException {
		List<AntivirusAuditLogVO> processing = new ArrayList<>();
		int j = 0;
		// Only files with a cached entry produce a record, and j numbers them among matches only:
		// for a manifest [a, b, c] where b was never cached, a gets file id 1 and c gets 2. The
		// short cast wraps past 32767 matches.
		for(BaseFile file: manifest) {
			if(fileMap.containsKey(file)) {
				j++;
				AntivirusAuditLogVO l = new AntivirusAuditLogVO(Command.ANTIVIRUS_SCAN.getCode());
				long startTime = event.getStartTimeInMillis();
				l.setStartTime(new Timestamp(startTime));
				l.setEndTime(new Timestamp(event.getTime()));
				l.setTimeTaken(event.getTimeTaken());
				l.setEventId(event.getId());
				l.setFileId((short)j);
				l.setFileName(file.getName());
				l.setFilePath(file.getPath());
				l.setDomainId(event.getDomainId());
				try {
					l.setFileSize(file.getSize());
				} catch (FileSystemException e) {
					l.setFileSize(0L);
				}
				// Removing the entry means that a repeated logEvent for the same file finds
				// nothing and only writes the debug line below.
				Object obj = fileMap.remove(file);
				// A Short means cacheData was told the scan was skipped. Such records get status W
				// and are never marked unreachable.
				if(obj instanceof Short) {
					l.setEventType(ContentScanEventType.ANTIVIRUS_SCAN_SKIPPED.getCode());
					l.setUnreachable(false);
					l.setService((Short)obj);
					l.setRemarks(getBundleString("remark.skipped"));
					l.setStatus('W');
				} else if(obj instanceof IcapDualStream) {
					handleResponse(l, (IcapDualStream)obj);
				} else {
					LOGGER.error("Unexpected object in AntivirusLogService: " + obj.getClass().getName());
					throw new IllegalArgumentException("Unexpected object: " + obj.getClass().getName());
				}
				processing.add(l);
			} else {
				LOGGER.debug("File '" + (file == null ? "" : file.getPath()) + "' does not exist in the map for files being scanned");
			}
		}
		log(processing);
	}

	@Override
	public void logEvent(GoDriveEvent event, List<GoDriveItemVO> nodes) throws DAOException {
		int j = 0;
		List<AntivirusAuditLogVO> processing = new ArrayList<>();
		for(GoDriveItemVO item: nodes) {
			// This key must match the goDriveKey given to cacheData; for example, parent 5, item 9
			// and user 3 give "5+9+3".
			String nodeKey = item.getParentItemId() + "+" + item.getItemId() + "+" + item.getItemUser().getUserId();
			if(goDriveMap.containsKey(nodeKey)) {
				j++;
				AntivirusAuditLogVO l = new AntivirusAuditLogVO(Command.ANTIVIRUS_SCAN.getCode());
				l.setStartTime(new Timestamp(event.getStartTime()));
				l.setEndTime(new Timestamp(event.getEndTime()));
				l.setEventId(event.getEventId());
				l.setFileId((short)j);
				l.setFileName(item.getName());
				l.setFileSize(item.getCurrentFileSize());
				// Here the time taken is end minus start, and no file path is set, unlike in the
				// file-event form.
				l.setTimeTaken(event.getEndTime() - event.getStartTime());
				l.setDomainId(event.getDomainId());
				// Starts with empty scan info so that every GoDrive record has a header list.
				// handleResponse replaces it only when the scanner was reached and returned a
				// response.
				AntivirusResponseVO scanInfo = new AntivirusResponseVO();
				scanInfo.setIcapHeaders(new ArrayList<>());
				l.setScanInfo(new ScanInfoVO(scanInfo));
				Object obj = goDriveMap.remove(nodeKey);
				if(obj instanceof Short) {
					l.setUnreachable(false);
					l.setService((Short)obj);
					l.setEventType(ContentScanEventType.ANTIVIRUS_SCAN_SKIPPED.getCode());
					l.setRemarks(getBundleString("remark.skipped"));
					l.setStatus('W');
				} else if(obj instanceof IcapDualStream) {
					handleResponse(l, (IcapDualStream)obj);
				} else {
					LOGGER.error("Unexpected object in AntivirusLogService: " + obj.getClass().getName());
					throw new IllegalArgumentException("Unexpected object: " + obj.getClass().getName());
				}
				processing.add(l);
			}
		}
		log(processing);
	}

	/**
	 * This method and the query, purge and validation methods after it delegate to the persistence
	 * service. Records still waiting in the queue have not yet been passed to its insert.
	 */
	@Override
	public List<AntivirusAuditLogVO> getLogs(long eventId) throws DAOException {
		return ServiceFactory.getAntivirusAuditLogPersistenceService().getLogs(eventId);
	}

	@Override
	public AntivirusAuditLogVO getDetails(long eventId, short fileId) throws DAOException {
		return ServiceFactory.getAntivirusAuditLogPersistenceService().getDetails(eventId, fileId);
	}

	@Override
	public GenericSearchResults<AntivirusAuditLogVO> search(FilterRequest filter) throws DAOException {
		return ServiceFactory.getAntivirusAuditLogPersistenceService().search(filter);
	}

	@Override
	public ResultSetContext getLogsBeforeDate(Timestamp timestamp) {
		return ServiceFactory.getAntivirusAuditLogPersistenceService().getLogsBeforeDate(timestamp);
	}

	@Override
	public int purgeLogs(Timestamp timestamp) throws DAOException {
		return ServiceFactory.getAntivirusAuditLogPersistenceService().purgeLogs(timestamp);
	}

	@Override
	public boolean isValid(AntivirusAuditLogVO vo) {
		return ServiceFactory.getAntivirusAuditLogPersistenceService().isValid(vo);
	}

	@Override
	public void shutdown() {
		// Sets the flag and then queues the shutdown request. Requests already queued ahead of it
		// are still drained and persisted.
		synchronized(shuttingDown) {
			shuttingDown = true;
			queue.add(new FireAndDrainShutdownRequest());
		}
	}
	
	private void handleResponse(AntivirusAuditLogVO vo, IcapDualStream is) {
		vo.setService(is.getService().getCode());
		vo.setUnreachable(is.isIcapUnreachable());
		if(is.isIcapUnreachable()) {
			vo.setEventType(ContentScanEventType.ANTIVIRUS_SCAN_UNREACHABLE.getCode());
			vo.setRemarks(getBundleString("remark.unreachable"));
			if(is.isSuccess()) {
				vo.setStatus('W');
			} else {
				vo.setStatus('E');
			}
		} else {
			if(is.isSuccess()) {
				vo.setEventType(ContentScanEventType.ANTIVIRUS_SCAN_SUCCESSFUL.getCode());
				vo.setStatus('I');
				vo.setRemarks(getBundleString("remark.success"));
			} else {
				vo.setEventType(ContentScanEventType.ANTIVIRUS_SCAN_FAILED.getCode());
				vo.setStatus('E');
				vo.setRemarks(getBundleString("remark.rejected"));
			}
			if(is.getIcapResponse() != null) {
				vo.setHttpStatusCode(is.getIcapResponse().getHttpStatusCode());
				vo.setScannerStatusCode(is.getIcapResponse().getIcapStatusCode());
				AntivirusResponseVO scanInfo = new AntivirusResponseVO();
				List<AntivirusResponseHeaderVO> headers = new ArrayList<>();
				Map<String, String> tmpHeaders = is.getIcapResponse().getHeaders();
				// Each response header becomes one header record, in the map's iteration order.
				for (String key : tmpHeaders.keySet()) {
					headers.add(new AntivirusResponseHeaderVO(key, tmpHeaders.get(key)));
				}
				scanInfo.setIcapHeaders(headers);
				vo.setScanInfo(new ScanInfoVO(scanInfo));
			}
		}
	}
	
	private void log(List<AntivirusAuditLogVO> processing) {
		// Because this returns before the lock is taken, an empty batch never throws, even after
		// shutdown.
		if (processing.isEmpty()) return;
		
		synchronized(shuttingDown) {
			if (shuttingDown)
				throw new IllegalStateException("Not allowed to add antivirus audit log events during shutdown");
			
			// Each record is queued as its own request, so the consumer may persist it together
			// with records from other calls.
			for(AntivirusAuditLogVO vo : processing) {
				queue.add(new FireAndDrainPersistRequest<>(vo));
			}
		}
	}
	
	private String getBundleString(String key) {
		// The bundle is resolved on every call using the current admin locale, and a missing key
		// throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.AntivirusAuditLog", SystemInfo.getAdminInterfaceLocale());
		return bundle.getString(key);
	}
	
}
