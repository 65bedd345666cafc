/*
 * Declares the antivirus audit log operations. These cover caching each scan outcome, turning
 * cached outcomes into records when a file event or GoDrive event is logged, querying and purging
 * stored records, and stopping the service.
 */
package com.evtenia.ga.service.shared.log.antivirus;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.icap.io.IcapDualStream;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;

import java.sql.Timestamp;
import java.util.List;

public interface AntivirusAuditLogService {
	
	List<AntivirusAuditLogVO> getLogs(long eventId) throws DAOException;
	
	AntivirusAuditLogVO getDetails(long eventId, short fileId) throws DAOException;

	GenericSearchResults<AntivirusAuditLogVO> search(FilterRequest filter) throws DAOException;
	
	ResultSetContext getLogsBeforeDate(Timestamp timestamp);
	
	int purgeLogs(Timestamp timestamp) throws DAOException;
	
	/**
	 * Records a scan outcome ahead of logEvent. When skipped is true only the service code is
	 * kept, otherwise the stream; a non-null goDriveKey stores the outcome under that key instead
	 * of under the file.
	 */
	void cacheData(BaseFile file, IcapDualStream stream, boolean skipped, short service, String goDriveKey);
	
	void logEvent(AfterEvent event, List<BaseFile> files) throws DAOException;
	
	void logEvent(GoDriveEvent event, List<GoDriveItemVO> items) throws DAOException;
	
	boolean isValid(AntivirusAuditLogVO vo);
	
	void shutdown();
	
}
