package com.evtenia.projects.context;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseGHTTPSFile;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

/**
 * Records the file events of jobs in the audit log.
 */
public interface ProjectAPIFileAuditor {

	/**
	 * Every method takes an event id, then the project, then the file or files, the job event
	 * status that says how the step ended, and audit info.
	 */
	void logWriteEvent(long id, Project project, BaseFile file, JobEventStatus jobEventStatus, TaskAuditInfo info);

	void logReadEvent(long id, Project project, BaseFile file, JobEventStatus jobEventStatus, TaskAuditInfo info);

	/**
	 * The size is passed in, not read from the file.
	 */
	void logDeleteEvent(long id, Project project, BaseFile file, long size, JobEventStatus jobEventStatus, TaskAuditInfo info);

	/**
	 * Takes the error text itself and no audit info, unlike most methods here.
	 */
	void logSoapTransferEvent(long id, Project project, BaseFile file, String url, String filename, String command, JobEventStatus jobEventStatus, String errorMsg);

	/**
	 * Records one event that covers two files, lfile and rfile.
	 */
	void logReadWriteEvent(long eid, Project parent, BaseFile lfile, BaseFile rfile, JobEventStatus jobEventStatus, TaskAuditInfo info);

	/**
	 * Mind the argument order: info comes before the status here, unlike in the other methods.
	 */
	void logRestTransferEvent(long eid, Project parent, BaseFile file, String uri, String host, String action, TaskAuditInfo info, JobEventStatus jobEventStatus, String errorMsg);

	void logUploadTransferEvent(long eid, Project parent, BaseFile file, String uri, String host, String command, String target, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	void logDownloadTransferEvent(long eid, Project parent, BaseFile file, String uri, String filename, String command, String target, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	/**
	 * The size sits between the source file and the renamed file.
	 */
	void logRenameEvent(long eid, Project parent, BaseFile lfile, long size, BaseFile rfile, JobEventStatus jobEventStatus, TaskAuditInfo info);

	void logHttpDownloadTransferEvent(long eid, Project parent, BaseFile file, String uri, String filename, String command, String target, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	/**
	 * By type, lfile is a RemoteFile and rfile a local BaseFile.
	 */
	void logGetTransferEvent(long eid, Project parent, RemoteFile lfile, BaseFile rfile, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	/**
	 * The target is a RemoteFile, and the source stays a local BaseFile.
	 */
	void logPutTransferEvent(long eid, Project project, BaseFile file, RemoteFile target, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	/**
	 * Download takes a GHTTPS source and a local target; the upload below swaps them.
	 */
	void logGhttpsDownloadEvent(long eid, Project project, BaseGHTTPSFile file, BaseFile target, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	void logGhttpsUploadEvent(long eid, Project project, BaseFile file, BaseGHTTPSFile target, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	/**
	 * AS2 and AS4 events take protocol info but no task audit info.
	 */
	void logAs2TransferEvent(long eid, Project parent, BaseFile file, String uri, String filename, String command, JobEventStatus jobEventStatus, ProtocolAuditInfo info);

	void logAs4PushTransferEvent(long eid, Project parent, BaseFile file, String parnerId, String servicetype, String actionType, JobEventStatus jobEventStatus, ProtocolAuditInfo info);

	void logAs4PullTransferEvent(long eid, Project parent, BaseFile file, String parnerId, String servicetype, String actionType, JobEventStatus jobEventStatus, ProtocolAuditInfo info);

	void logRemoteRenameEvent(long eid, Project parent, RemoteFile from, RemoteFile to, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	/**
	 * The GHTTPS rename, delete and delete-dir events take no protocol info, unlike their remote
	 * counterparts.
	 */
	void logRemoteGhttpsRenameEvent(long eid, Project parent, BaseGHTTPSFile from, BaseGHTTPSFile to, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info);

	void logRemoteDeleteEvent(long eid, Project parent, RemoteFile file, String url, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	void logRemoteGhttpsDeleteEvent(long eid, Project parent, BaseGHTTPSFile file, String url, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info);

	/**
	 * Local directory events take only task audit info; remote ones add the uri, file name,
	 * command and protocol info.
	 */
	void logMkDirEvent(long eid, Project parent, BaseFile file, JobEventStatus jobEventStatus, TaskAuditInfo info);

	void logRemoteMkDirEvent(long eid, Project parent, RemoteFile file, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	void logRemoteGhttpsMkDirEvent(long eid, Project parent, BaseGHTTPSFile file, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	void logDeleteDirEvent(long eid, Project parent, BaseFile file, JobEventStatus jobEventStatus, TaskAuditInfo info);

	void logRemoteDeleteDirEvent(long eid, Project parent, RemoteFile file, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo);

	void logRemoteGhttpsDeleteDirEvent(long eid, Project parent, BaseGHTTPSFile file, String uri, String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info);
}
