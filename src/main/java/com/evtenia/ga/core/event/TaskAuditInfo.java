package com.evtenia.ga.core.event;

/**
 * The task (or service) that logged a job file event, with the transfer direction it implies:
 * "U" for a file sent away, "D" for a file received, null for none. The code is stored in the job
 * file audit log and sent by agents.
 */
public enum TaskAuditInfo {
	/**
	 * Codes 22 to 30 belong to no task, so parse throws for them. Since codes are stored, a new
	 * task takes an unused code rather than renumbering.
	 */
	COMPLETED_JOB((short) 1, "Completed Job", null),
	MERGE_REPORTS((short) 2, "Merge Reports", null),
	AS2((short) 3, "AS2", "U"),
	AS4_PUSH((short) 4, "AS4 Push", "U"),
	AS4_PULL((short) 5, "AS4 Pull", "D"),
	SOAP((short) 6, "SOAP", null),
	GODRIVE_UPLOAD((short) 7, "GoDrive Upload", "U"),
	GHTTPS_GET((short) 8, "GHTTPS Download", "D"),
	GHTTPS_PUT((short) 9, "GHTTPS Upload", "U"),
	GHTTPS_DELETE((short) 10, "GHTTPS Delete", null),
	GHTTPS_RENAME((short) 11, "GHTTPS Rename", null),
	GHTTPS_MKDIR((short) 12, "GHTTPS Create Directory", null),
	GOFAST_GET((short) 13, "GoFast Download", "D"),
	GOFAST_PUT((short) 14, "GoFast Upload", "U"),
	GOFAST_DELETE((short) 15, "GoFast Delete", null),
	GOFAST_RENAME((short) 16, "GoFast Rename", null),
	GOFAST_MKDIR((short) 17, "GoFast Create Directory", null),
	PGP_ENCRYPT((short) 18, "PGP Encrypt", null),
	PGP_DECRYPT((short) 19, "PGP Decrypt", null),
	PGP_SIGN((short) 20, "PGP Sign", null),
	PGP_VERIFY((short) 21, "PGP Verify", null),
	FTP_GET((short) 31, "FTP Get", "D"),
	FTP_PUT((short) 32, "FTP Put", "U"),
	FTP_DELETE((short) 33, "FTP Delete", null),
	FTP_RENAME((short) 34, "FTP Rename", null),
	FTP_MKDIR((short) 35, "FTP Create Directory", null),
	FTPS_GET((short) 36, "FTPS Get", "D"),
	FTPS_PUT((short) 37, "FTPS Put", "U"),
	FTPS_DELETE((short) 38, "FTPS Delete", null),
	FTPS_RENAME((short) 39, "FTPS Rename", null),
	FTPS_MKDIR((short) 40, "FTPS Create Directory", null),
	SFTP_GET((short) 41, "SFTP Get", "D"),
	SFTP_PUT((short) 42, "SFTP Put", "U"),
	SFTP_DELETE((short) 43, "SFTP Delete", null),
	SFTP_RENAME((short) 44, "SFTP Rename", null),
	SFTP_MKDIR((short) 45, "SFTP Create Directory", null);

	private short code = 0;
	private String label = null;
	/**
	 * Only tasks that move a file carry "U" or "D". Deletes, renames, directory creation, PGP,
	 * SOAP, merge and completed-job entries carry null, so callers must allow for null.
	 */
	private String transferDirection = null;

	private TaskAuditInfo(short code, String label, String transferDirection) {
		this.code = code;
		this.label = label;
		this.transferDirection = transferDirection;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getTransferDirection() {
		return transferDirection;
	}

	/**
	 * @throws IllegalArgumentException if no task has the code
	 */
	public static TaskAuditInfo parse(short code) {
		for (TaskAuditInfo task : values()) {
			if (task.code == code) {
				return task;
			}
		}
		throw new IllegalArgumentException("Unknown task: " + code);
	}
}
