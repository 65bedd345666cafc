/*
 * Holds one audit record of a job's file transfer in mutable fields set through plain setters: the
 * job and event identity, source and destination file and server details, the run user, the domain
 * and the agent. It joins the audit index as an IndexLogVO of type JOBFILE keyed by eventId.
 * generateChecksum builds a versioned, salted SHA-512 digest over nearly all fields, which a
 * caller stores with setChecksum. isValid later recomputes that digest and compares, so every
 * hashed field must hold its final value before the checksum is generated. toString prints a
 * readable subset as label=value lines.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.ga.core.event.JobEventType;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;

public class JobFileEventVO implements IndexLogVO
{
	/**
	 * Doubles as the index id returned by getIndexLogId, so a record whose id was never set
	 * reports 0 there.
	 */
	private long eventId=0L;
	/**
	 * The only data field left out of the checksum, so changing it does not change the result of
	 * isValid.
	 */
	private Timestamp startTime=null;
	private long jobId=0L;
	private JobEventType eventType=null;
	private String transferDirection=null;
	private long timeTaken=0L;
	
	/**
	 * Exposed as getTaskInfo/setTaskInfo; it must be non-null before generateChecksum or toString,
	 * which both dereference it.
	 */
	private TaskAuditInfo taskType=null;
	private String status=null;
	
	private String sourceFileName=null;
	private String sourceFilePath=null;
	private long sourceFileSize=0L;
	private String sourceServerHost=null;
	private String sourceServerUser=null;
	private String sourceResourceName=null;
	private ProtocolAuditInfo sourceProtocol=null;
	
	private String destinationFileName=null;
	private String destinationFilePath=null;
	private long destinationFileSize=0L;
	private String destinationServerHost=null;
	private String destinationServerUser=null;
	private String destinationResourceName=null;
	private ProtocolAuditInfo destinationProtocol=null;
	
	private String adminUser=null;
	
	/**
	 * Must be non-null before generateChecksum, which hashes its id.
	 */
	private DomainVO domain=null;
	
	private int agentId=0;
	private String agentName=null;
	private int agentGroupId=0;
	private String agentGroupName=null;
	/**
	 * Stored digest in "version:base64" form as produced by generateChecksum; it is not itself
	 * part of the hashed input.
	 */
	private String checksum=null;
	
	public JobFileEventVO(){
	}


	public long getEventId() {
		return this.eventId;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public long getJobId() {
		return this.jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public JobEventType getEventType() {
		return this.eventType;
	}

	public void setEventType(JobEventType eventType) {
		this.eventType = eventType;
	}


	public void setEventId(long eventId) {
		this.eventId = eventId;
	}


	public String getTransferDirection() {
		return this.transferDirection;
	}


	public void setTransferDirection(String transferDirection) {
		this.transferDirection = transferDirection;
	}


	public long getTimeTaken() {
		return this.timeTaken;
	}


	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public TaskAuditInfo getTaskInfo() {
		return this.taskType;
	}

	public void setTaskInfo(TaskAuditInfo taskType) {
		this.taskType = taskType;
	}

	public String getStatus() {
		return this.status;
	}


	public void setStatus(String status) {
		this.status = status;
	}

	public String getSourceFileName() {
		return this.sourceFileName;
	}
	

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public String getSourceFilePath() {
		return this.sourceFilePath;
	}


	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}

	public long getSourceFileSize() {
		return this.sourceFileSize;
	}


	public void setSourceFileSize(long sourceFileSize) {
		this.sourceFileSize = sourceFileSize;
	}

	public String getSourceServerHost() {
		return this.sourceServerHost;
	}



	public void setSourceServerHost(String sourceServerHost) {
		this.sourceServerHost = sourceServerHost;
	}



	public String getSourceServerUser() {
		return this.sourceServerUser;
	}


	public void setSourceServerUser(String sourceServerUser) {
		this.sourceServerUser = sourceServerUser;
	}

	public String getSourceResourceName() {
		return this.sourceResourceName;
	}


	public void setSourceResourceName(String sourceResourceName) {
		this.sourceResourceName = sourceResourceName;
	}

	public ProtocolAuditInfo getSourceProtocol() {
		return this.sourceProtocol;
	}


	public void setSourceProtocol(ProtocolAuditInfo sourceProtocol) {
		this.sourceProtocol = sourceProtocol;
	}

	public String getDestinationFileName() {
		return this.destinationFileName;
	}


	public void setDestinationFileName(String destinationFileName) {
		this.destinationFileName = destinationFileName;
	}

	public String getDestinationFilePath() {
		return this.destinationFilePath;
	}

	
	public void setDestinationFilePath(String destinationFilePath) {
		this.destinationFilePath = destinationFilePath;
	}


	public long getDestinationFileSize() {
		return this.destinationFileSize;
	}


	public void setDestinationFileSize(long destinationFileSize) {
		this.destinationFileSize = destinationFileSize;
	}


	public String getDestinationServerHost() {
		return this.destinationServerHost;
	}


	public void setDestinationServerHost(String destinationServerHost) {
		this.destinationServerHost = destinationServerHost;
	}


	public String getDestinationServerUser() {
		return this.destinationServerUser;
	}


	public void setDestinationServerUser(String destinationServerUser) {
		this.destinationServerUser = destinationServerUser;
	}


	public String getDestinationResourceName() {
		return this.destinationResourceName;
	}


	public void setDestinationResourceName(String destinationResourceName) {
		this.destinationResourceName = destinationResourceName;
	}


	public ProtocolAuditInfo getDestinationProtocol() {
		return this.destinationProtocol;
	}

	public void setDestinationProtocol(ProtocolAuditInfo destinationProtocol) {
		this.destinationProtocol = destinationProtocol;
	}


	@Override
	public IndexLogType getIndexLogType() {
		return IndexLogType.JOBFILE;
	}

	@Override
	public long getIndexLogId() {
		return this.eventId;
	}

	public String getAdminUser() {
		return this.adminUser;
	}


	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}


	public DomainVO getDomain() {
		return this.domain;
	}


	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}


	public int getAgentId() {
		return this.agentId;
	}


	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}


	public String getAgentName() {
		return this.agentName;
	}


	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}


	public int getAgentGroupId() {
		return this.agentGroupId;
	}


	public void setAgentGroupId(int agentGroupId) {
		this.agentGroupId = agentGroupId;
	}


	public String getAgentGroupName() {
		return this.agentGroupName;
	}


	public void setAgentGroupName(String agentGroupName) {
		this.agentGroupName = agentGroupName;
	}
	
	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public boolean isValid(){
		boolean isOK=false;
		String sum=getChecksum();
		// a "version:" prefix selects the checksum algorithm
		if (sum.contains(":")){
			// Requires a non-null checksum. The text before the first colon becomes the version,
			// so "1:..." is recomputed with version 1, while an unknown version such as "2:..."
			// gets "" back and yields false; a non-numeric prefix makes Integer.parseInt throw
			// NumberFormatException.
			int version=Integer.parseInt(getChecksum().split(":")[0]);
			isOK=getChecksum().equals(generateChecksum(version));							
		}else
			isOK=getChecksum().equals(generateChecksum());
		return isOK;
	}

	/**
	 * Version 1 is the default and the only version generateChecksum(int) computes.
	 */
	public String generateChecksum(){
		return generateChecksum(1);
	}
	
	/**
	 * Concatenates the fields below in this fixed order with no separators, prefixes the salt,
	 * hashes with SHA-512 and Base64-encodes the 64-byte digest into 88 characters, returning "1:"
	 * plus that text, 90 characters in all. Reordering, adding or removing a field changes every
	 * digest, so checksums stored earlier would no longer pass isValid. Null strings append as
	 * "null", and the enum and protocol objects contribute their toString text.
	 */
	public String generateChecksum(int version){
		switch(version){
			case 1:
				String salt="CHECKSUM_SALT_PLACEHOLDER";
				String algorithm="SHA-512";
				StringBuilder sb=new StringBuilder();
				sb.append(Long.toString(getEventId()));
				sb.append(getEventType());
				sb.append(getTransferDirection());
				sb.append(getTimeTaken());
				sb.append(getJobId());
				sb.append(getTaskInfo().getCode());
				sb.append(getStatus());
				sb.append(getSourceFileName());
				sb.append(getSourceFilePath());
				sb.append(getSourceFileSize());
				sb.append(getSourceServerHost());
				sb.append(getSourceServerUser());
				sb.append(getSourceResourceName());
				sb.append(getSourceProtocol());
				sb.append(getDestinationFileName());
				sb.append(getDestinationFilePath());
				sb.append(getDestinationFileSize());
				sb.append(getDestinationServerHost());
				sb.append(getDestinationServerUser());
				sb.append(getDestinationResourceName());
				sb.append(getDestinationProtocol());
				sb.append(getAdminUser());
				sb.append(getDomain().getId());
				sb.append(getAgentId());
				sb.append(getAgentName());
				sb.append(getAgentGroupId());
				sb.append(getAgentGroupName());
				try {
					MessageDigest md=MessageDigest.getInstance(algorithm);
					// String.getBytes() here uses the platform default charset, so non-ASCII field
					// values hash according to that setting.
					md.update((salt+sb.toString()).getBytes());
					byte[] buffer=md.digest();
					String encoded=new String(Base64.getEncoder().encode(buffer));
					// The "1:" prefix is what isValid parses to select this branch again.
					return "1:"+encoded;
				} catch (NoSuchAlgorithmException e) {
					// An empty result never equals a stored "version:" checksum, so validation
					// then returns false rather than throwing.
					return "";
				}
			default:
				// Any version other than 1, including 0 or negative values, yields "".
				return "";
				
		}
	}

	/**
	 * Emits one label=value line per entry. Job id, start time, task label and run user always
	 * appear, with null values printed as "null". Protocol lines appear only when set, and each
	 * file path appears only alongside a non-null file name, so a path set without a name is
	 * omitted. taskType must be non-null.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		updateToString("Job ID", getJobId(), sb);
		updateToString("Start Time", getStartTime(), sb);
		updateToString("Task Type", taskType.getLabel(), sb);
		updateToString("Run User",adminUser,sb);
		if (sourceProtocol!=null)
			updateToString("Source Protocol",sourceProtocol,sb);
		if (sourceFileName!=null){
			updateToString("Source File Name", sourceFileName, sb);
			updateToString("Source File Path", sourceFilePath, sb);
		}
		if (destinationProtocol!=null)
			updateToString("Destination Protocol", destinationProtocol, sb);
		if (destinationFileName!=null){
			updateToString("Destination File Name", destinationFileName, sb);
			updateToString("Destination File Path", destinationFilePath, sb);
		}
		return sb.toString();
	}
	
	/**
	 * Shared line formatter; the value goes through StringBuilder.append(Object), so null renders
	 * as "null".
	 */
	private void updateToString(String label,Object value,StringBuilder sb) {
		sb.append(label);
		sb.append("=");
		sb.append(value);
		sb.append("\n");
	}
	
	
}
