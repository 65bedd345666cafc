package com.evtenia.ga.service.log.antivirus;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.List;

/**
 * Database side of the antivirus audit log. Each record gets a checksum over its fields when it
 * is inserted, which {@link #isValid(AntivirusAuditLogVO)} checks again to detect a changed row.
 */
public class AntivirusAuditLogPersistenceServiceImpl implements AntivirusAuditLogPersistenceService {

	/**
	 * New checksums are tagged with this version. generateChecksum computes only this version, so
	 * a record tagged with any other version fails isValid.
	 */
	private static final int CURRENT_CHECKSUM_VERSION = 1;

	@Override
	public List<AntivirusAuditLogVO> getLogs(long eventId) throws DAOException {
		return AntivirusAuditLogController.getLogs(eventId);
	}

	@Override
	public AntivirusAuditLogVO getDetails(long eventId, short fileId) throws DAOException {
		return AntivirusAuditLogController.getDetails(eventId, fileId);
	}

	@Override
	public GenericSearchResults<AntivirusAuditLogVO> search(FilterRequest request) throws DAOException {
		return AntivirusAuditLogController.getAuditLogs(request);
	}

	@Override
	public ResultSetContext getLogsBeforeDate(Timestamp startTime) {
		return AntivirusAuditLogController.getAuditLogsBeforeDate(startTime);
	}

	@Override
	public int purgeLogs(Timestamp cal) throws DAOException {
		return AntivirusAuditLogController.purge(cal);
	}

	/**
	 * A record without a checksum, or with a checksum of an unknown version, is not valid.
	 */
	@Override
	public boolean isValid(AntivirusAuditLogVO antivirusAuditLogVO) {
		String stored = antivirusAuditLogVO.getChecksum();
		// A checksum without a colon has no version prefix and cannot be checked.
		if (stored == null || stored.indexOf(':') < 0) {
			return false;
		}
		try {
			// The text before the first colon is the version, such as 1 in "1:...". A non-numeric
			// prefix lands in the catch below.
			int version = Integer.parseInt(stored.substring(0, stored.indexOf(':')));
			// The whole stored string is compared with a freshly computed one, so the version and
			// the hash must both match.
			return stored.equals(generateChecksum(antivirusAuditLogVO, version));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The fields are trimmed to their columns before the checksum is taken, so the stored row
	 * matches its checksum.
	 */
	@Override
	public void insert(List<AntivirusAuditLogVO> antivirusAuditLogVO) throws DAOException {
		for (AntivirusAuditLogVO log : antivirusAuditLogVO) {
			// prepareData must run before the checksum is taken. Otherwise the checksum would
			// cover values that differ from the stored row, and isValid would fail when the row is
			// read back.
			AntivirusAuditLogController.prepareData(log);
			log.setChecksum(generateChecksum(log, CURRENT_CHECKSUM_VERSION));
		}
		AntivirusAuditLogController.insert(antivirusAuditLogVO);
	}

	/**
	 * "version:Base64 SHA-512" over the logged values in a fixed order; the times are left out
	 * since databases keep them at different precisions. Unknown versions give "".
	 */
	private static String generateChecksum(AntivirusAuditLogVO log, int version) {
		// An unknown version gives "", which never equals a stored value, since a stored value
		// always contains a colon.
		if (version != CURRENT_CHECKSUM_VERSION) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		// The fields are joined with '|' in this fixed order. Adding, removing or reordering a
		// field changes every checksum and makes existing rows fail isValid.
		text.append(log.getEventId()).append('|');
		text.append(log.getFileId()).append('|');
		// A null Integer is appended as the text "null".
		text.append(log.getDomainId()).append('|');
		text.append(log.getTimeTaken()).append('|');
		// The status char is appended as the character itself, such as I, not as its number.
		text.append(log.getStatus()).append('|');
		text.append(log.getCommand()).append('|');
		text.append(log.getEventType()).append('|');
		text.append(log.getService()).append('|');
		text.append(log.getFileName()).append('|');
		text.append(log.getFilePath()).append('|');
		text.append(log.getFileSize()).append('|');
		text.append(log.isUnreachable()).append('|');
		text.append(log.getScannerStatusCode()).append('|');
		text.append(log.getHttpStatusCode()).append('|');
		// A null remark is appended as "null", so it hashes the same as a remark whose text is
		// "null".
		text.append(log.getRemarks());
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			// UTF-8 keeps the bytes, and so the hash, the same whatever the platform's default
			// charset is.
			byte[] hash = digest.digest(text.toString().getBytes(StandardCharsets.UTF_8));
			// SHA-512 gives 64 bytes, which is 88 Base64 characters, so a version 1 checksum is 90
			// characters long.
			return version + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (NoSuchAlgorithmException e) {
			// A checksum of "" has no colon, so isValid rejects the row.
			return "";
		}
	}
}
