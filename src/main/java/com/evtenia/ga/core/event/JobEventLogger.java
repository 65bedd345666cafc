/*
 * Builds audit records of file operations done by jobs and hands each one to the shared job file
 * event service. Each public method follows the same path: shouldSkipLogging decides whether the
 * project is exempt, and a new JobFileEventVO is filled with the job id and admin user from
 * project variables, the start time, elapsed milliseconds, event type, status code, file details
 * and the project's domain. Methods that receive local BaseFile objects then call
 * handleResourceFile, which checks the concrete file type to add resource name, protocol, host and
 * user on the source or destination side. The record is then passed to
 * JobFileEventService.logEvent. Sizes of BaseFile objects go through getFileSize, which turns a
 * FileSystemException into a size of 0 so the record is still sent.
 */
package com.evtenia.ga.core.event;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.ga.core.addon.AddonResourceTestContext;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.AbstractFTPFile;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.ga.projects.resources.WebDAVResource;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.ga.service.shared.pool.event.jobfile.JobFileEventService;
import com.evtenia.ghttpsclient.utils.GHTTPSFile;
import com.evtenia.projects.context.ProjectContext;

import java.sql.Timestamp;

import jcifs.smb.NtlmPasswordAuthentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper with no instances; the only field is the logger, so each call builds and sends its
 * own record and calls to different methods can come in any order.
 */
public class JobEventLogger {
	/**
	 * Read only by getFileSize, and only when debug logging is enabled.
	 */
	private static Logger LOGGER= LoggerFactory.getLogger(JobEventLogger.class);

	/**
	 * Records a WRITE of a local destination file, with no source side. Like every method here it
	 * needs the project variable system.job.id to hold a value whose string form parses as a long
	 * (Long 42 or "42" both give 42); a missing variable becomes "null" and Long.parseLong throws
	 * NumberFormatException, so nothing is logged. system.user.name must be a String or null, or
	 * the cast throws.
	 */
	public static void logWriteEvent(long startTime, Project prj,BaseFile destinationFile,JobEventStatus status,TaskAuditInfo taskInfo) {
		// The exemption check comes first in every method, so exempt projects never read project
		// variables, resolve a domain or touch the event service.
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		// Elapsed time is measured when this method runs, not when the operation ended; a start
		// 1500 ms before this call records 1500.
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setTimeTaken(timetaken);
		vo.setJobId(Long.parseLong(jobId));						
		vo.setEventType(JobEventType.WRITE);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		// getFileSize records 0 if the file cannot report its size, so a failed write can still be
		// logged.
		vo.setDestinationFileSize(getFileSize(destinationFile));
		vo.setAdminUser(adminUser);
		// The domain is found from the project's domain context id through DomainAPI; the same
		// lookup is repeated in every method.
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// Only a destination is passed because a write has no source file. This call comes after
		// the caller's fields are set, so handleResourceFile can see whether destination resource
		// details are already present.
		handleResourceFile(vo, null, destinationFile);
		JobFileEventService.getInstance().logEvent(vo);
	}

	/**
	 * Records a DELETE of a local file on the source side. The size is taken from the caller
	 * instead of read from the file, and no elapsed time is set on the record.
	 */
	public static void logDeleteEvent(long startTime, Project prj,BaseFile file, long fileSize, JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.DELETE);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(file.getName());
		vo.setSourceFilePath(file.getPath());
		vo.setSourceFileSize(fileSize);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo, file, null);
		JobFileEventService.getInstance().logEvent(vo);
	}

	/**
	 * Records a local RENAME: the source side always gets name, path and size, and the destination
	 * side is filled only when the rename succeeded.
	 */
	public static void logRenameEvent(long startTime, Project prj,BaseFile sourceFile, long oldFileSize, BaseFile destinationFile,JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		// A size of 0 from the caller means "read it now": if the source reports 2048 bytes the
		// record stores 2048. A file that really is empty is read again and still gives 0, and a
		// read failure also gives 0.
		if(oldFileSize == 0)
			oldFileSize = getFileSize(sourceFile);
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setTimeTaken(timetaken);
		vo.setEventType(JobEventType.RENAME);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());	
		vo.setSourceFilePath(sourceFile.getPath());	
		vo.setSourceFileSize(oldFileSize);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// On any status other than SUCCESS the destination name, path and size stay unset, yet
		// destinationFile is still handed to handleResourceFile below; it accepts null there, and
		// a non-null file can still get its resource and protocol filled.
		if(status == JobEventStatus.SUCCESS) {
			vo.setDestinationFileName(destinationFile.getName());
			vo.setDestinationFilePath(destinationFile.getPath());	
			vo.setDestinationFileSize(getFileSize(destinationFile));
		}
		handleResourceFile(vo, sourceFile, destinationFile);
		JobFileEventService.getInstance().logEvent(vo);	
	}

	/**
	 * Records a READ of a local source file; the size is read through getFileSize after the read,
	 * with 0 on failure.
	 */
	public static void logReadEvent(long startTime, Project prj,BaseFile sourceFile,JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setTimeTaken(timetaken);
		vo.setJobId(Long.parseLong(jobId));						
		vo.setEventType(JobEventType.READ);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(getFileSize(sourceFile));
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);
	}

	/**
	 * Records an upload TRANSFER: the local source comes as a BaseFile while the remote side comes
	 * as plain path, host, user, resource name and protocol, so only the source is given to
	 * handleResourceFile. The transfer direction is copied from taskInfo, so taskInfo must not be
	 * null.
	 */
	public static void logUploadTransferEvent(long startTime,Project prj,BaseFile sourceFile,String destinationPath,
			String host,String resourceName,String user,JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(new Timestamp(startTime));
		vo.setJobId(Long.parseLong(jobId));		
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		// Size of the local source, read after the transfer; a FileSystemException gives 0.
		vo.setSourceFileSize(getFileSize(sourceFile));		
		vo.setDestinationFilePath(destinationPath);
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// Source-side resource fields filled here come from the local file type; destination
		// server fields are taken only from the parameters.
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);	
	}	
	
	/**
	 * Records a download TRANSFER, the mirror of logUploadTransferEvent: the remote source is
	 * described only by strings and protocolInfo, and the local destinationFile supplies name,
	 * path, size and, through handleResourceFile, its resource details.
	 */
	public static void logDownloadTransferEvent(long startTime,Project prj,BaseFile destinationFile,String sourcePath,
			String host,String resourceName,String user,JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(new Timestamp(startTime));
		vo.setJobId(Long.parseLong(jobId));		
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFilePath(sourcePath);
		vo.setSourceResourceName(resourceName);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceProtocol(protocolInfo);
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(getFileSize(destinationFile));
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		// Passing only the destination keeps the caller's source server fields untouched, since
		// the source branch of handleResourceFile is skipped for null.
		handleResourceFile(vo,null,destinationFile);
		JobFileEventService.getInstance().logEvent(vo);	
	}	
	
	/**
	 * Records a put TRANSFER from a local BaseFile to a RemoteFile. The remote side's name and
	 * path come from the RemoteFile and its server details from the parameters; only the local
	 * source goes to handleResourceFile.
	 */
	public static void logPutTransferEvent(long startTime,Project prj,BaseFile sourceFile,RemoteFile destinationFile,String host,String resourceName,String user,
			JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(getFileSize(sourceFile));		
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(getFileSize(sourceFile));
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);	
	}	
	
	/**
	 * Records a get TRANSFER from a RemoteFile to a local BaseFile, filling the source side from
	 * the remote file and parameters and the destination side from the local file.
	 */
	public static void logGetTransferEvent(long startTime,Project prj,RemoteFile sourceFile,BaseFile destinationFile,String host,String resourceName,String user,
			JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		// The remote size is read with RemoteFile.getSize directly, not through getFileSize, so it
		// gets no fallback to 0.
		vo.setSourceFileSize(sourceFile.getSize());		
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(protocolInfo);
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(getFileSize(destinationFile));
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		// Only the local destination is classified; the remote source's server fields set above
		// are kept as given.
		handleResourceFile(vo,null,destinationFile);
		JobFileEventService.getInstance().logEvent(vo);	
	}	
	
	/**
	 * Records an AS2 TRANSFER. Task info is always TaskAuditInfo.AS2 and the direction is taken
	 * from it, so the caller passes no taskInfo. The file is read once for its size, and that
	 * value is written to both sides; the destination name is the source file's name.
	 */
	public static void logAs2TransferEvent(long startTime, Project prj,BaseFile sourceFile,String host,String resourceName, String user,
			   JobEventStatus status,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		// One size read shared by both sides keeps the two values equal, e.g. 4096 on each, even
		// if the file changes later.
		long fileSize = getFileSize(sourceFile);
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(TaskAuditInfo.AS2.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(TaskAuditInfo.AS2);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(fileSize);		
		vo.setDestinationFileName(sourceFile.getName());
		vo.setDestinationFilePath(sourceFile.getName());
		vo.setDestinationFileSize(fileSize);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);		
	}
	
	/**
	 * Records an AS4 push TRANSFER with the local file on the source side and only server details
	 * on the destination side; task info is fixed to TaskAuditInfo.AS4_PUSH.
	 */
	public static void logAs4PushTransferEvent(long startTime, Project prj,BaseFile sourceFile,String host,String resourceName, String user,
			   JobEventStatus status,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		long fileSize = getFileSize(sourceFile);
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(TaskAuditInfo.AS4_PUSH.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(TaskAuditInfo.AS4_PUSH);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(fileSize);		
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);		
	}
	
	/**
	 * Records an AS4 pull TRANSFER. The single file parameter is written on the destination side,
	 * with its size read once, and the source side carries only host, user, resource name and
	 * protocolInfo; task info is fixed to TaskAuditInfo.AS4_PULL.
	 */
	public static void logAs4PullTransferEvent(long startTime, Project prj,BaseFile sourceFile,String host,String resourceName, String user,
			   JobEventStatus status,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;		
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		long fileSize = getFileSize(sourceFile);
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(TaskAuditInfo.AS4_PULL.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(TaskAuditInfo.AS4_PULL);
		vo.setStatus(status.getCode());
		vo.setDestinationFileName(sourceFile.getName());
		vo.setDestinationFilePath(sourceFile.getName());
		vo.setDestinationFileSize(fileSize);
		vo.setSourceResourceName(resourceName);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// The file is passed in the destination position, so its resource details land on the
		// destination side, matching where its name and size were written.
		handleResourceFile(vo,null,sourceFile);
		JobFileEventService.getInstance().logEvent(vo);		
	}
	
	/**
	 * Records a REST TRANSFER whose direction string decides which side the single local file
	 * belongs to; the remote side always gets protocol REST regardless of any protocol the task
	 * uses. transferDirection must not be null, since equals is called on it.
	 */
	public static void logRestTransferEvent(long startTime, Project prj,BaseFile sourceFile,String host,String resourceName, String user,TaskAuditInfo taskInfo ,
						JobEventStatus status, String transferDirection) {
		if(shouldSkipLogging(prj))
			return;		
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		// The size is read before the direction is checked, so it is read even when neither branch
		// below uses it.
		long fileSize = getFileSize(sourceFile);
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(transferDirection);
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		// "D" puts the file on the destination side and the remote server on the source side; for
		// example, a file named a.txt goes into the destination name and the host goes into the
		// source host.
		if(transferDirection.equals("D")) {
			vo.setDestinationFileName(sourceFile.getName());
			vo.setDestinationFilePath(sourceFile.getPath());
			vo.setDestinationFileSize(fileSize);
			vo.setSourceResourceName(resourceName);
			vo.setSourceServerHost(host);
			vo.setSourceServerUser(user);			
			vo.setSourceProtocol(ProtocolAuditInfo.REST);
		}
		// "U" is the reverse: file on the source side, remote server on the destination side. Any
		// other string fills neither side, leaving only the common fields.
		if(transferDirection.equals("U")) {
			vo.setSourceFileName(sourceFile.getName());
			vo.setSourceFilePath(sourceFile.getPath());
			vo.setSourceFileSize(fileSize);
			vo.setDestinationResourceName(resourceName);
			vo.setDestinationServerHost(host);
			vo.setDestinationServerUser(user);
			vo.setDestinationProtocol(ProtocolAuditInfo.REST);			
		}
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// Any direction other than "U", including an unexpected value, sends the file as a
		// destination, so its resource details still go on the destination side.
		if(transferDirection.equals("U"))
			handleResourceFile(vo,sourceFile,null);
		else
			handleResourceFile(vo,null,sourceFile);
		JobFileEventService.getInstance().logEvent(vo);		
	}
	
	/**
	 * Records an HTTP download TRANSFER: the remote source is described by the sourcePath and
	 * server parameters, and the local destination file supplies name, path, size and resource
	 * details.
	 */
	public static void logHttpDownloadTransferEvent(long startTime, Project prj,
			BaseFile destinationFile, String sourcePath, String host,
			String resourceName, String user,JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;		
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFilePath(sourcePath);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(protocolInfo);
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(getFileSize(destinationFile));
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo,null,destinationFile);
		JobFileEventService.getInstance().logEvent(vo);					
	}
					
	/**
	 * Records a SOAP TRANSFER with the same "D"/"U" side selection as logRestTransferEvent; task
	 * info is fixed to TaskAuditInfo.SOAP and the remote side's protocol to SOAP.
	 */
	public static void logSoapTransferEvent(long startTime, Project prj,BaseFile sourceFile,String host,String resourceName, String user,
			JobEventStatus status, String transferDirection) {
		if(shouldSkipLogging(prj))
			return;		
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		long fileSize = getFileSize(sourceFile);
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(transferDirection);
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(TaskAuditInfo.SOAP);
		vo.setStatus(status.getCode());
		// For "D" the local file is the destination and the remote server the source.
		if(transferDirection.equals("D")) {
			vo.setDestinationFileName(sourceFile.getName());
			vo.setDestinationFilePath(sourceFile.getPath());
			vo.setDestinationFileSize(fileSize);
			vo.setSourceResourceName(resourceName);
			vo.setSourceServerHost(host);
			vo.setSourceServerUser(user);			
			vo.setSourceProtocol(ProtocolAuditInfo.SOAP);
		}
		// For "U" the local file is the source and the remote server the destination; other values
		// set neither block.
		if(transferDirection.equals("U")) {
			vo.setSourceFileName(sourceFile.getName());
			vo.setSourceFilePath(sourceFile.getPath());
			vo.setSourceFileSize(fileSize);
			vo.setDestinationResourceName(resourceName);
			vo.setDestinationServerHost(host);
			vo.setDestinationServerUser(user);
			vo.setDestinationProtocol(ProtocolAuditInfo.SOAP);			
		}
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// As in the REST method, every value other than "U" classifies the file as a destination.
		if(transferDirection.equals("U"))
			handleResourceFile(vo,sourceFile,null);
		else
			handleResourceFile(vo,null,sourceFile);
		JobFileEventService.getInstance().logEvent(vo);			
	}
	
	/**
	 * Records a GHTTPS download TRANSFER from a GHTTPSFile to a local BaseFile; the remote size
	 * comes from GHTTPSFile.getSize without the 0 fallback, and only the local destination is
	 * classified.
	 */
	public static void logGhttpsDownloadEvent(long startTime, Project prj,
											 GHTTPSFile sourceFile, BaseFile destinationFile, String host,
											 String resourceName, String user,JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(sourceFile.getSize());
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(protocolInfo);
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(getFileSize(destinationFile));
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo,null,destinationFile);
		JobFileEventService.getInstance().logEvent(vo);
	}

	/**
	 * Records a GHTTPS upload TRANSFER from a local BaseFile; the remote GHTTPSFile may be null,
	 * in which case only the server fields describe the destination.
	 */
	public static void logGhttpsUploadEvent(long startTime, Project prj,
											BaseFile sourceFile, GHTTPSFile destinationFile, String host,
											String resourceName, String user,JobEventStatus status,TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		Timestamp startTimeStamp = new Timestamp(startTime);
		JobFileEventVO vo = new JobFileEventVO();
		Object jobIdValue = prj.getVariableValue("system.job.id");
		String jobId = String.valueOf(jobIdValue);
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long timetaken = System.currentTimeMillis() - startTime;
		vo.setStartTime(startTimeStamp);
		vo.setJobId(Long.parseLong(jobId));
		vo.setEventType(JobEventType.TRANSFER);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(getFileSize(sourceFile));
		// When the remote file object is present its name, path and own size are recorded;
		// otherwise destination name, path and size stay unset.
		if (destinationFile!=null) {
			vo.setDestinationFileName(destinationFile.getName());
			vo.setDestinationFilePath(destinationFile.getPath());
			vo.setDestinationFileSize(destinationFile.getSize());
		}
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);
	}
	
	/**
	 * Records a READWRITE between two local BaseFiles, for example a copy; the source side is
	 * always filled and the destination side only on success.
	 */
	public static void logReadWriteEvent(long startTime,Project prj,BaseFile sourceFile,BaseFile destinationFile,
			JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.READWRITE);
		vo.setTaskInfo(taskInfo);
		vo.setTimeTaken(timetaken);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());	
		vo.setSourceFilePath(sourceFile.getPath());	
		vo.setSourceFileSize(getFileSize(sourceFile));
		vo.setAdminUser(adminUser);
		// On failure destinationFile may be null; its name, path and size are skipped here and
		// handleResourceFile below tolerates null.
		if(status == JobEventStatus.SUCCESS) {
			vo.setDestinationFileName(destinationFile.getName());
			vo.setDestinationFilePath(destinationFile.getPath());	
			vo.setDestinationFileSize(getFileSize(destinationFile));
		}
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		// Both files are classified, so each side can get its own resource and protocol, e.g. an
		// SMB source and an S3 destination.
		handleResourceFile(vo,sourceFile,destinationFile);
		JobFileEventService.getInstance().logEvent(vo);	
	}
	
	/**
	 * Overload of logReadWriteEvent for a destination known only as path, name and size strings;
	 * those values are written as given on success, and only the source file is classified.
	 */
	public static void logReadWriteEvent(long startTime,Project prj,BaseFile sourceFile,String destinationFilePath, String destinationFileName, long destinationFileSize,
			JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.READWRITE);
		vo.setTaskInfo(taskInfo);
		vo.setTimeTaken(timetaken);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());	
		vo.setSourceFilePath(sourceFile.getPath());	
		vo.setSourceFileSize(getFileSize(sourceFile));
		vo.setAdminUser(adminUser);
		if(status == JobEventStatus.SUCCESS) {
			vo.setDestinationFileName(destinationFileName);
			vo.setDestinationFilePath(destinationFilePath);	
			vo.setDestinationFileSize(destinationFileSize);
		}
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo,sourceFile,null);
		JobFileEventService.getInstance().logEvent(vo);	
	}	
	
	/**
	 * Records a RENAME on a remote server between two RemoteFiles. handleResourceFile is not
	 * called; all server details come from the parameters, and the same host, user, resource name
	 * and protocol go on both sides.
	 */
	public static void logRemoteRename(long startTime, Project prj, RemoteFile sourceFile, RemoteFile destinationFile, String host, String resourceName, 
			String user, JobEventStatus status, TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		// The size is read once from the source and written to both sides, so the two sizes always
		// match in this record.
		long size = sourceFile.getSize();
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.RENAME);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(size);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(protocolInfo);
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(size);
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		JobFileEventService.getInstance().logEvent(vo);		
	}
	
	/**
	 * GHTTPS counterpart of logRemoteRename; the protocol is fixed to GHTTPS on both sides instead
	 * of taken from a parameter.
	 */
	public static void logRemoteGhttpsRename(long startTime, Project prj, GHTTPSFile sourceFile, GHTTPSFile destinationFile, String host, String resourceName,
									 String user, JobEventStatus status, TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		// One size read from the source GHTTPSFile is reused for the destination size.
		long size = sourceFile.getSize();
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.RENAME);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(size);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(ProtocolAuditInfo.GHTTPS);
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationFileSize(size);
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(ProtocolAuditInfo.GHTTPS);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		JobFileEventService.getInstance().logEvent(vo);
	}
	
	/**
	 * Records a DELETE of a RemoteFile on the source side only, with the size read from the remote
	 * file and server details from the parameters.
	 */
	public static void logRemoteDelete(long startTime, Project prj, RemoteFile sourceFile,String host, String resourceName,
			String user, JobEventStatus status, TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long size = sourceFile.getSize();
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.DELETE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(size);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		JobFileEventService.getInstance().logEvent(vo);		
	}

	/**
	 * GHTTPS counterpart of logRemoteDelete, with the source protocol fixed to GHTTPS.
	 */
	public static void logRemoteGhttpsDelete(long startTime, Project prj, GHTTPSFile sourceFile,String host, String resourceName,
										 String user, JobEventStatus status, TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		long size = sourceFile.getSize();
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.DELETE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceFileSize(size);
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(ProtocolAuditInfo.GHTTPS);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		JobFileEventService.getInstance().logEvent(vo);
	}
	
	
	/**
	 * Records creation of a local directory as a WRITE event with destination name and path but no
	 * size; the directory is classified through handleResourceFile.
	 */
	public static void logMkDir(long startTime, Project prj, BaseFile destinationFile, JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.WRITE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo, null, destinationFile);
		JobFileEventService.getInstance().logEvent(vo);	
	}
	
	/**
	 * Records creation of a remote directory as a WRITE event on the destination side, with server
	 * details from the parameters and no size.
	 */
	public static void logRemoteMkDir(long startTime, Project prj, RemoteFile destinationFile,String host, String resourceName,
			String user, JobEventStatus status, TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.WRITE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setDestinationFileName(destinationFile.getName());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		JobFileEventService.getInstance().logEvent(vo);		
	}
	/**
	 * GHTTPS directory creation, logged as WRITE with only the destination path, no name or size.
	 * Unlike the other GHTTPS methods, the protocol here comes from the protocolInfo parameter.
	 */
	public static void logRemoteGhttpsMkDir(long startTime, Project prj, GHTTPSFile destinationFile,String host, String resourceName,
										String user, JobEventStatus status, TaskAuditInfo taskInfo, ProtocolAuditInfo protocolInfo) {
		if (shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String) prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.WRITE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setDestinationFilePath(destinationFile.getPath());
		vo.setDestinationServerHost(host);
		vo.setDestinationServerUser(user);
		vo.setDestinationResourceName(resourceName);
		vo.setDestinationProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		JobFileEventService.getInstance().logEvent(vo);
	}
	
	/**
	 * Records removal of a local directory as a DELETE on the source side with name and path but
	 * no size, then classifies it through handleResourceFile.
	 */
	public static void logDeleteDir(long startTime, Project prj, BaseFile sourceFile, JobEventStatus status,TaskAuditInfo taskInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.DELETE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		handleResourceFile(vo, sourceFile, null);
		JobFileEventService.getInstance().logEvent(vo);	
	}	
	
	/**
	 * Records removal of a remote directory as a DELETE on the source side, with no size and
	 * server details from the parameters.
	 */
	public static void logRemoteDeleteDir(long startTime, Project prj, RemoteFile sourceFile,String host, String resourceName,
			String user, JobEventStatus status, TaskAuditInfo taskInfo,ProtocolAuditInfo protocolInfo) {
		if(shouldSkipLogging(prj))
			return;		
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String)prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.DELETE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(protocolInfo);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));		
		JobFileEventService.getInstance().logEvent(vo);		
	}
		
	/**
	 * GHTTPS counterpart of logRemoteDeleteDir, with the source protocol fixed to GHTTPS.
	 */
	public static void logRemoteGhttpsDeleteDir(long startTime, Project prj, GHTTPSFile sourceFile,String host, String resourceName,
											String user, JobEventStatus status, TaskAuditInfo taskInfo) {
		if (shouldSkipLogging(prj))
			return;
		JobFileEventVO vo = new JobFileEventVO();
		long timetaken = System.currentTimeMillis() - startTime;
		Timestamp startTimeStamp = new Timestamp(startTime);
		Object jobIdValue = prj.getVariableValue("system.job.id");
		long jobId = Long.parseLong(String.valueOf(jobIdValue));
		String adminUser = (String) prj.getVariableValue("system.user.name");
		vo.setStartTime(startTimeStamp);
		vo.setJobId(jobId);
		vo.setEventType(JobEventType.DELETE);
		vo.setTransferDirection(taskInfo.getTransferDirection());
		vo.setTimeTaken(timetaken);
		vo.setTaskInfo(taskInfo);
		vo.setStatus(status.getCode());
		vo.setSourceFileName(sourceFile.getName());
		vo.setSourceFilePath(sourceFile.getPath());
		vo.setSourceServerHost(host);
		vo.setSourceServerUser(user);
		vo.setSourceResourceName(resourceName);
		vo.setSourceProtocol(ProtocolAuditInfo.GHTTPS);
		vo.setAdminUser(adminUser);
		vo.setDomain(DomainAPI.getDomain(ProjectContext.getInstance().getDomainContext(prj).getId()));
		JobFileEventService.getInstance().logEvent(vo);
	}

	/**
	 * Adds resource name, protocol and, where the file type exposes them, server host and user for
	 * each non-null file by testing its concrete type; the first matching type check wins, and a
	 * file matching none of them, such as a plain local file, adds nothing. Source fields are set
	 * without checking for earlier values, while destination fields are set only if the caller has
	 * not already set a destination resource name or protocol.
	 */
	private static void handleResourceFile(JobFileEventVO vo, BaseFile sourceFile, BaseFile destinationFile) {
		// Check Source File
		if(sourceFile != null) {
			// Unwraps one level so the type checks below see the underlying file; a wrapper around
			// another wrapper would be tested as the inner wrapper.
			if (sourceFile instanceof BaseFileWrapper) {
				sourceFile = ((BaseFileWrapper)sourceFile).getWrappedFile();
			}
			// Each isXxx check is followed by a cast to that class, so the check and the concrete
			// type must agree or the cast throws ClassCastException.
			if(sourceFile.isNativeNetworkFile()) {
				NativeNetworkFile nsFile = (NativeNetworkFile)sourceFile;
				SMBResource resource = nsFile.getResource();
				vo.setSourceResourceName(resource.getResourceName());
				vo.setSourceProtocol(ProtocolAuditInfo.NS);
				// The resource path is recorded as the host for this type.
				vo.setSourceServerHost(resource.getPath());
				// The user is the JVM's user.name system property, i.e. the operating system
				// account running this process, not credentials from the resource.
				vo.setSourceServerUser(System.getProperty("user.name"));
			} else if (sourceFile.isJnqNetworkFile()) {
				JNQNetworkFile jnqFile = (JNQNetworkFile)sourceFile;
				vo.setSourceResourceName(jnqFile.getResourceName());
				vo.setSourceProtocol(ProtocolAuditInfo.NS);
				// Host comes from the server name reached through the mount's share, and the user
				// from the mount's credentials.
				vo.setSourceServerHost(jnqFile.getMount().getShare().getUser().getServer().getName());
				vo.setSourceServerUser(jnqFile.getMount().getCredentials().getUser());
			} else if(sourceFile.isSMBNetworkFile()) {
				String resourceName = ((SMBNetworkFile)sourceFile).getResourceName();
				String serverHost = ((SMBNetworkFile)sourceFile).getWrappedFile().getServer();
				// The underlying jcifs file's principal is cast to NtlmPasswordAuthentication to
				// read the login name, so the principal must be of that type.
				NtlmPasswordAuthentication auth = (NtlmPasswordAuthentication)((SMBNetworkFile)sourceFile).getWrappedFile().getPrincipal();
				vo.setSourceResourceName(resourceName);
				vo.setSourceProtocol(ProtocolAuditInfo.SMB);
				vo.setSourceServerHost(serverHost);
				vo.setSourceServerUser(auth.getUsername());
			} else if(sourceFile.isAmazonS3File()) {
				// S3 sets only resource name and protocol; source host and user keep whatever the
				// caller set, which is nothing in the callers here.
				AmazonS3File s3file = (AmazonS3File)sourceFile;
				vo.setSourceResourceName(s3file.getResource().getResourceName());
				vo.setSourceProtocol(ProtocolAuditInfo.S3);
			} else if(sourceFile.isWebDAVFile()) {
				WebDAVFile wvdavFile = (WebDAVFile)sourceFile;
				WebDAVResource resource = wvdavFile.getResource();
				vo.setSourceResourceName(resource.getResourceName());
				vo.setSourceProtocol(ProtocolAuditInfo.WEBDAV);
				vo.setSourceServerHost(resource.getHost());
				vo.setSourceServerUser(resource.getUser());
			} else if(sourceFile.isFTPFile() || sourceFile.isSFTPFile()) {
				AbstractFTPFile ftpfile = (AbstractFTPFile)sourceFile;
				AbstractFTPResource resource = ftpfile.getResource();
				String resourceName = resource.getResourceName();
				ProtocolAuditInfo protocolInfo = null;
				
				// Resource type "ssh" maps straight to SFTP; any other type string is turned into
				// a protocol by ProtocolAuditInfo.parse.
				if(resource.getResourceType().equals("ssh"))
					protocolInfo = ProtocolAuditInfo.SFTP;
				else
					protocolInfo = ProtocolAuditInfo.parse(resource.getResourceType());
				
				vo.setSourceResourceName(resourceName);
				vo.setSourceProtocol(protocolInfo);
				vo.setSourceServerHost(resource.getHost());
				vo.setSourceServerUser(resource.getUser());
			} else if(sourceFile.isAzureFile()) {
				// Azure, like S3, sets only resource name and protocol.
				AzureFile azfile = (AzureFile)sourceFile;
				vo.setSourceResourceName(azfile.getResource().getResourceName());
				vo.setSourceProtocol(ProtocolAuditInfo.AZURE);
			} else if(sourceFile.isAgentFile()) {
				// For agent files the agent name is stored as the resource name, with protocol
				// AGENT and no host or user.
				AgentFile agentFile = (AgentFile)sourceFile;
				vo.setSourceResourceName(agentFile.getAgentName());
				vo.setSourceProtocol(ProtocolAuditInfo.AGENT);
			}
		}
		// Check Destination File
		if(destinationFile != null && vo.getDestinationResourceName() == null && vo.getDestinationProtocol() == null) {
			// Same one-level unwrapping as for the source.
			if (destinationFile instanceof BaseFileWrapper) {
				destinationFile = ((BaseFileWrapper)destinationFile).getWrappedFile();
			}
			if(destinationFile.isNativeNetworkFile()) {
				NativeNetworkFile nsFile = (NativeNetworkFile)destinationFile;
				SMBResource resource = nsFile.getResource();
				vo.setDestinationResourceName(resource.getResourceName());
				vo.setDestinationProtocol(ProtocolAuditInfo.NS);
				// As on the source side, the resource path is stored as host and the JVM user.name
				// as user.
				vo.setDestinationServerHost(resource.getPath());
				vo.setDestinationServerUser(System.getProperty("user.name"));
			} else if (destinationFile.isJnqNetworkFile()) {
				JNQNetworkFile jnqFile = (JNQNetworkFile)destinationFile;
				vo.setDestinationResourceName(jnqFile.getResourceName());
				vo.setDestinationProtocol(ProtocolAuditInfo.NS);
				vo.setDestinationServerHost(jnqFile.getMount().getShare().getUser().getServer().getName());
				vo.setDestinationServerUser(jnqFile.getMount().getCredentials().getUser());
			} else if(destinationFile.isSMBNetworkFile()) {
				String resourceName = ((SMBNetworkFile)destinationFile).getResourceName();
				String serverHost = ((SMBNetworkFile)destinationFile).getWrappedFile().getServer();
				NtlmPasswordAuthentication auth = (NtlmPasswordAuthentication)((SMBNetworkFile)destinationFile).getWrappedFile().getPrincipal();
				vo.setDestinationResourceName(resourceName);
				vo.setDestinationProtocol(ProtocolAuditInfo.SMB);
				vo.setDestinationServerHost(serverHost);
				vo.setDestinationServerUser(auth.getUsername());
			} else if(destinationFile.isAmazonS3File()) {
				AmazonS3File s3file = (AmazonS3File)destinationFile;
				vo.setDestinationResourceName(s3file.getResource().getResourceName());
				vo.setDestinationProtocol(ProtocolAuditInfo.S3);
			} else if(destinationFile.isWebDAVFile()) {
				WebDAVFile wvdavFile = (WebDAVFile)destinationFile;
				WebDAVResource resource = wvdavFile.getResource();
				vo.setDestinationResourceName(resource.getResourceName());
				vo.setDestinationProtocol(ProtocolAuditInfo.WEBDAV);
				vo.setDestinationServerHost(resource.getHost());
				vo.setDestinationServerUser(resource.getUser());
			} else if(destinationFile.isFTPFile() || destinationFile.isSFTPFile()) {
				// Destination FTP/SFTP handling mirrors the source branch, including the "ssh" to
				// SFTP mapping.
				AbstractFTPFile ftpfile = (AbstractFTPFile)destinationFile;
				AbstractFTPResource resource = ftpfile.getResource();
				String resourceName = resource.getResourceName();
				ProtocolAuditInfo protocolInfo = null;
				
				if(resource.getResourceType().equals("ssh"))
					protocolInfo = ProtocolAuditInfo.SFTP;
				else
					protocolInfo = ProtocolAuditInfo.parse(resource.getResourceType());
				
				vo.setDestinationResourceName(resourceName);
				vo.setDestinationProtocol(protocolInfo);
				vo.setDestinationServerHost(resource.getHost());
				vo.setDestinationServerUser(resource.getUser());
			} else if(destinationFile.isAzureFile()) {
				AzureFile azfile = (AzureFile)destinationFile;
				vo.setDestinationResourceName(azfile.getResource().getResourceName());
				vo.setDestinationProtocol(ProtocolAuditInfo.AZURE);
			} else if(destinationFile.isAgentFile()) {
				AgentFile agentFile = (AgentFile)destinationFile;
				vo.setDestinationResourceName(agentFile.getAgentName());
				vo.setDestinationProtocol(ProtocolAuditInfo.AGENT);
			}
		}
	}
	
	/**
	 * Returns the file's size, or 0 when getSize throws FileSystemException, so callers never fail
	 * on an unreadable or missing file. The exception is logged only when debug is enabled, so
	 * size failures are silent at normal log levels. Other runtime exceptions are not caught.
	 */
	private static long getFileSize(BaseFile file) {
		long size=0;
		try {
			size = file.getSize();
		} catch(FileSystemException ex) {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("Failure getting file size",ex);
		}
		return size;
	}
	
	/**
	 * Decides whether a project is exempt from file event logging. Non-addon projects are never
	 * skipped. An addon project is skipped when it runs under an AddonResourceTestContext, or when
	 * its addon type is SMS; any other addon is logged.
	 */
	private static boolean shouldSkipLogging(Project prj) {
		boolean skip=false;
		if(prj.isAddon()) {
			// The test-context check runs before the AddonProject cast, so an addon in a test
			// context is skipped without its addon type being read.
			if(prj.getContext() instanceof AddonResourceTestContext) {
				skip=true;
			} else {
				// Any project whose isAddon is true is assumed to be an AddonProject here;
				// otherwise the cast throws ClassCastException.
				AddonProject addonPrj = (AddonProject)prj;
				if(addonPrj.getAddonType() == AddonType.SMS)
					skip=true;
			}			
		}
		return skip;
	}
}
