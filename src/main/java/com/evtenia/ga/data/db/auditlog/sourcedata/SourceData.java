/*
 * Declares the full set of fields an audit log record exposes, from classification enums through
 * user, transfer, project, trigger, SLA and content-scan details, so different kinds of logged
 * events share one set of getters. The implementations shown fill the fields that do not apply
 * with null, 0 or fixed enum values.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.ga.data.db.auditlog.AuditRecordID;

public interface SourceData {
	/**
	 * Single-space separator for content text; implementing classes inherit it, and the SLA
	 * adapter declares its own constant with the same value.
	 */
	public static final String DELIMITER_CHAR = " ";
		
		public GlobalIndexSource getSource();
		public GlobalIndexModule getModule();
		public GlobalIndexProtocol getProtocol();
		public GlobalIndexEvent getEvent();

		/* Content and document fields */ 
		public String 		getContent();
		/**
		 * The implementations shown build this id from an event id plus the id of the SLA or
		 * trigger.
		 */
		public AuditRecordID      getEntryId();
		public long			  getStartTime();
		public GlobalIndexSeverity getSeverity();

		public String			getRemoteIPAddress();
		public String 		getUserName();
		public int 			getUserId();
		public String 		getTarget();
		public GlobalIndexUserType getUserType();

		public long		getTimeTaken();
		public GlobalIndexTransferType getTransferType();
		public String		getSourcePath();
		public long		getSourceFileSize();
		public String 		getDestinationPath();
		
		public long		getDestFileSize();
		
		public String		getTriggerEventName();
		public String		getTriggerServiceName();
		
		public int 			getProjectId();
		public String 		getProjectName();
		public String		getProjectFolder();
		public Boolean 		isMultipleFiles();
		public Boolean 		isFolder();

		public int 			getDomainId();
		public GlobalCreationSource getCreationSource();
		public String		getCreationSourceName();
		public long			getJobId();
		
		public String		getSlaName();
		public String		getSlaSource();
		public String		getSlaSourceName();
		public String		getEventStatus();
		
		/**
		 * Boxed Boolean so an implementation can return null; both adapters shown do so for both
		 * flags.
		 */
		public Boolean		isContentScanSkipped();
		public Boolean		isContentScannerUnreachable();
}
