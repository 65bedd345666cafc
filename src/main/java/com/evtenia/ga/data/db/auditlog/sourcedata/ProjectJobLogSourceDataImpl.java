/*
 * Indexes a job run as a PROJECT_JOB_LOG entry whose searchable content is the text of the job's
 * log file. It also reports the run's user, timing, project and domain. The job id serves as both
 * the entry id and the job id. Anything the job record lacks keeps the project adapter defaults.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.job.JobVO;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectJobLogSourceDataImpl extends ProjectSourceDataAdapter {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectJobLogSourceDataImpl.class);
	/**
	 * The limit is in bytes, 100 * 1024 = 102400, and it is compared against File.length().
	 */
	private static final long MAX_LOG_SIZE = 100 * 1024; 
	
	private JobVO vo = null;
	
	public ProjectJobLogSourceDataImpl(JobVO vo) {
		super();
		
		this.vo = vo;
	}
	
	@Override
	public String getContent() {
		// Returns null when the job has no log location, the file does not exist, it is over the
		// limit or reading fails. For example, a 150 KB log is 153600 bytes, which is more than
		// 102400, so a warning is logged and no content is indexed.
		if (!StringUtilities.isEmpty(vo.getLogLocation())) {
			File file = GAFileUtilities.resolveFile(vo.getLogLocation());
			
			if (file.exists()) {
				if (file.length() > MAX_LOG_SIZE) {
					LOGGER.warn("Job log file too large to index: " + file.getPath() + " (" + file.length() + ")");
					return null;
				}
				
				try {
					return FileUtilities.readAll(file);
			   } 
			   catch (IOException e) {
			 	  // A read error is logged and falls through to return null. The entry can still
			 	  // be built, just without log text.
			 	  LOGGER.error(e.getMessage(), e);
			   }
			}
		}
		
		return null;
	}

	@Override
	public GlobalIndexSource getSource() {
		return GlobalIndexSource.PROJECT_JOB_LOG;
	}

	@Override
	public AuditRecordID getEntryId() {
		return new AuditRecordID(vo.getId());
	}

	@Override
	public long getJobId() {
		return vo.getId();
	}

	@Override
	public long getStartTime() {
		return vo.getStartTime().getTime();
	}

	@Override
	public GlobalIndexSeverity getSeverity() {
		// The literal is the receiver of the comparison, so a null status falls through to UNKNOWN
		// without throwing. Matching ignores case: "S" is SUCCESS, "F" is FAILED and "C" is
		// WARNING.
		String status = vo.getStatus();
		
		if ("S".equalsIgnoreCase(status))
			return GlobalIndexSeverity.SUCCESS;
		
		if ("F".equalsIgnoreCase(status))
			return GlobalIndexSeverity.FAILED;
		
		if ("C".equalsIgnoreCase(status))
			return GlobalIndexSeverity.WARNING;
		
		return GlobalIndexSeverity.UNKNOWN;
	}
	
	@Override
	public String getUserName() {
		return vo.getRunUser();
	}

	@Override
	public long getTimeTaken() {
		return vo.getTimeTaken();
	}

	@Override
	public int getProjectId() {
		return vo.getProjectId();
	}

	@Override
	public String getProjectName() {
		return vo.getProjectName();
	}

	@Override
	public String getProjectFolder() {
		return vo.getProjectFolder();
	}
	
	@Override
	public int getDomainId() {
		return vo.getDomain().getId();
	}
}
