/*
 * Records job file activity in the job event log by forwarding every ProjectAPIFileAuditor call to
 * the matching static method of JobEventLogger. Local operations such as read, write, delete,
 * rename and directory create or delete pass BaseFile objects. Remote operations pass RemoteFile
 * objects along with uri, filename and command. The GHTTPS variants downcast their BaseGHTTPSFile
 * arguments to GHTTPSFile before forwarding. The class holds no state; ids, status and audit info
 * pass through unchanged, so the content of each log entry is decided by JobEventLogger.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseGHTTPSFile;
import com.evtenia.ga.core.event.JobEventLogger;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.ghttpsclient.utils.GHTTPSFile;
import com.evtenia.projects.context.ProjectAPIFileAuditor;

class GoAnywhereJobFileAuditor implements ProjectAPIFileAuditor {

	/**
	 * The event id is passed straight through as the first argument; every method here does the
	 * same, whether the parameter is named id or eid.
	 */
	@Override
	public void logWriteEvent(long id, Project project, BaseFile file, JobEventStatus jobEventStatus,
			TaskAuditInfo info) {
		JobEventLogger.logWriteEvent(id, project, file, jobEventStatus, info);
	}

	@Override
	public void logReadEvent(long id, Project project, BaseFile file, JobEventStatus jobEventStatus, TaskAuditInfo info) {
		JobEventLogger.logReadEvent(id, project, file, jobEventStatus, info);
	}

	/**
	 * The size comes from the caller and is forwarded as given; this class never reads it from the
	 * file.
	 */
	@Override
	public void logDeleteEvent(long id, Project project, BaseFile file, long size, JobEventStatus jobEventStatus,
			TaskAuditInfo info) {
		JobEventLogger.logDeleteEvent(id, project, file, size, jobEventStatus, info);
	}

	/**
	 * SOAP transfers take an error text directly instead of a TaskAuditInfo.
	 */
	@Override
	public void logSoapTransferEvent(long id, Project project, BaseFile file, String url, String filename,
			String command, JobEventStatus jobEventStatus, String errorMsg) {
		JobEventLogger.logSoapTransferEvent(id, project, file, url, filename, command, jobEventStatus, errorMsg);
	}

	/**
	 * The lfile and rfile arguments keep their order in the forwarded call; swapping them would
	 * swap what the log records for each.
	 */
	@Override
	public void logReadWriteEvent(long eid, Project parent, BaseFile lfile, BaseFile rfile, JobEventStatus jobEventStatus,
			TaskAuditInfo info) {
		JobEventLogger.logReadWriteEvent(eid, parent, lfile, rfile, jobEventStatus, info);
	}

	/**
	 * Here info comes before jobEventStatus, unlike most other methods, and the forwarded call
	 * keeps that same order.
	 */
	@Override
	public void logRestTransferEvent(long eid, Project parent, BaseFile file, String uri, String host,
			String action, TaskAuditInfo info, JobEventStatus jobEventStatus, String errorMsg) {
		JobEventLogger.logRestTransferEvent(eid, parent, file, uri, host, action, info, jobEventStatus, errorMsg);

	}

	@Override
	public void logUploadTransferEvent(long eid, Project parent, BaseFile file, String uri, String host,
			String command, String target, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {

		JobEventLogger.logUploadTransferEvent(eid, parent, file, uri, host, command, target, jobEventStatus, info,
				protocolInfo);

	}

	public void logDownloadTransferEvent(long eid, Project parent, BaseFile file, String uri, String filename,
			String command, String target, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {

		JobEventLogger.logDownloadTransferEvent(eid, parent, file, uri, filename, command, target, jobEventStatus,
				info, protocolInfo);

	}

	/**
	 * Rename takes a size alongside both files, and all three are forwarded in the order received.
	 */
	@Override
	public void logRenameEvent(long eid, Project parent, BaseFile lfile, long size, BaseFile rfile,
			JobEventStatus jobEventStatus, TaskAuditInfo info) {
		JobEventLogger.logRenameEvent(eid, parent, lfile, size, rfile, jobEventStatus, info);
	}

	@Override
	public void logHttpDownloadTransferEvent(long eid, Project parent, BaseFile file, String uri, String filename,
			String command, String target, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {

		JobEventLogger.logHttpDownloadTransferEvent(eid, parent, file, uri, filename, command, target, jobEventStatus,
				info, protocolInfo);

	}

	/**
	 * Here lfile is a RemoteFile and rfile is a BaseFile; both are forwarded with the types they
	 * were declared with.
	 */
	@Override
	public void logGetTransferEvent(long eid, Project parent, RemoteFile lfile, BaseFile rfile, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {
		JobEventLogger.logGetTransferEvent(eid, parent, lfile, rfile, uri, filename, command, jobEventStatus, info,
				protocolInfo);
	}

	@Override
	public void logPutTransferEvent(long eid, Project project, BaseFile file, RemoteFile target, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {
		JobEventLogger.logPutTransferEvent(eid, project, file, target, uri, filename, command, jobEventStatus, info,
				protocolInfo);
	}

	/**
	 * The cast to GHTTPSFile throws ClassCastException if the argument is any other BaseGHTTPSFile
	 * subtype, and the same cast appears in every GHTTPS method below.
	 */
	@Override
	public void logGhttpsDownloadEvent(long eid, Project project, BaseGHTTPSFile file, BaseFile target, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {
		JobEventLogger.logGhttpsDownloadEvent(eid, project, (GHTTPSFile) file, target, uri, filename, command,
				jobEventStatus, info, protocolInfo);
	}

	@Override
	public void logGhttpsUploadEvent(long eid, Project project, BaseFile file, BaseGHTTPSFile target, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {
		// Here it is the target, not the source, that is downcast to GHTTPSFile.
		JobEventLogger.logGhttpsUploadEvent(eid, project, file, (GHTTPSFile) target, uri, filename, command,
				jobEventStatus, info, protocolInfo);
	}

	/**
	 * The AS2 and AS4 events take a ProtocolAuditInfo in place of a TaskAuditInfo.
	 */
	@Override
	public void logAs2TransferEvent(long eid, Project parent, BaseFile file, String uri, String filename,
			String command, JobEventStatus jobEventStatus, ProtocolAuditInfo info) {
		JobEventLogger.logAs2TransferEvent(eid, parent, file, uri, filename, command, jobEventStatus, info);
	}

	/**
	 * Push and pull take identical parameters and differ only in which JobEventLogger method they
	 * call.
	 */
	@Override
	public void logAs4PushTransferEvent(long eid, Project parent, BaseFile file, String parnerId, String servicetype,
			String actionType, JobEventStatus jobEventStatus, ProtocolAuditInfo info) {
		JobEventLogger.logAs4PushTransferEvent(eid, parent, file, parnerId, servicetype, actionType, jobEventStatus,
				info);
	}

	@Override
	public void logAs4PullTransferEvent(long eid, Project parent, BaseFile file, String parnerId, String servicetype,
			String actionType, JobEventStatus jobEventStatus, ProtocolAuditInfo info) {
		JobEventLogger.logAs4PullTransferEvent(eid, parent, file, parnerId, servicetype, actionType, jobEventStatus,
				info);

	}

	@Override
	public void logRemoteRenameEvent(long eid, Project parent, RemoteFile from, RemoteFile to, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info,
			ProtocolAuditInfo protocolInfo) {
		// The interface method name ends in Event but the logger method name does not; the same
		// holds for the remote delete, mkdir and delete-dir methods below.
		JobEventLogger.logRemoteRename(eid, parent, from, to, uri, filename, command, jobEventStatus, info,
				protocolInfo);
	}

	@Override
	public void logRemoteGhttpsRenameEvent(long eid, Project parent, BaseGHTTPSFile from, BaseGHTTPSFile to, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info) {
		// Both endpoints are cast, so both must be GHTTPSFile instances; unlike the plain remote
		// rename, no ProtocolAuditInfo is passed.
		JobEventLogger.logRemoteGhttpsRename(eid, parent, (GHTTPSFile) from, (GHTTPSFile) to, uri, filename, command,
				jobEventStatus, info);

	}

	@Override
	public void logRemoteDeleteEvent(long eid, Project parent, RemoteFile file, String url, String filename,
			String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo) {
		JobEventLogger.logRemoteDelete(eid, parent, file, url, filename, command, jobEventStatus, info, protocolInfo);

	}

	@Override
	public void logRemoteGhttpsDeleteEvent(long eid, Project parent, BaseGHTTPSFile file, String url, String filename,
			String command, JobEventStatus jobEventStatus, TaskAuditInfo info) {
		JobEventLogger.logRemoteGhttpsDelete(eid, parent, (GHTTPSFile) file, url, filename, command, jobEventStatus,
				info);
	}

	@Override
	public void logMkDirEvent(long eid, Project parent, BaseFile file, JobEventStatus jobEventStatus, TaskAuditInfo info) {
		JobEventLogger.logMkDir(eid, parent, file, jobEventStatus, info);
	}

	@Override
	public void logRemoteMkDirEvent(long eid, Project parent, RemoteFile file, String uri, String filename,
			String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo) {
		JobEventLogger.logRemoteMkDir(eid, parent, file, uri, filename, command, jobEventStatus, info, protocolInfo);
	}

	/**
	 * Unlike the GHTTPS rename, delete and delete-dir methods, this mkdir does forward a
	 * ProtocolAuditInfo.
	 */
	@Override
	public void logRemoteGhttpsMkDirEvent(long eid, Project parent, BaseGHTTPSFile file, String uri, String filename,
			String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo) {
		JobEventLogger.logRemoteGhttpsMkDir(eid, parent, (GHTTPSFile) file, uri, filename, command, jobEventStatus, info,
				protocolInfo);
	}

	@Override
	public void logDeleteDirEvent(long eid, Project parent, BaseFile file, JobEventStatus jobEventStatus,
			TaskAuditInfo info) {
		// A local directory delete needs no uri, filename or command, only the BaseFile.
		JobEventLogger.logDeleteDir(eid, parent, file, jobEventStatus, info);
	}

	@Override
	public void logRemoteDeleteDirEvent(long eid, Project parent, RemoteFile file, String uri, String filename,
			String command, JobEventStatus jobEventStatus, TaskAuditInfo info, ProtocolAuditInfo protocolInfo) {

		JobEventLogger.logRemoteDeleteDir(eid, parent, file, uri, filename, command, jobEventStatus, info,
				protocolInfo);

	}

	@Override
	public void logRemoteGhttpsDeleteDirEvent(long eid, Project parent, BaseGHTTPSFile file, String uri,
			String filename, String command, JobEventStatus jobEventStatus, TaskAuditInfo info) {
		// As with the GHTTPS rename and delete, no ProtocolAuditInfo is taken or forwarded.
		JobEventLogger.logRemoteGhttpsDeleteDir(eid, parent, (GHTTPSFile) file, uri, filename, command, jobEventStatus,
				info);
	}

}
