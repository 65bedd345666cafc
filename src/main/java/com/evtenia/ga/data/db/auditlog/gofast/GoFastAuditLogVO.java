/*
 * Holds a GOFAST audit record and seals it with a salted SHA-512 checksum over the inherited
 * record fields. isValid rebuilds that checksum and compares it with the stored one, so any change
 * to a hashed field makes the record invalid.
 */
package com.evtenia.ga.data.db.auditlog.gofast;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.ga.data.db.auditlog.IndexLogType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoFastAuditLogVO extends AuditLogVO {

	private static final long serialVersionUID = 5721025489704293273L;

	private static final int CURRENT_CHECKSUM_VERSION = 1;
	private String checksum = null;

	@Override
	public String getChecksum() {
		return checksum;
	}

	@Override
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	@Override
	public boolean isValid() {
		// verify the checksum to ensure that the record has not been modified
		if (getChecksum().contains(":")) {
			// A stored value such as "1:..." yields version 1, and the digest is rebuilt for that
			// version.
			int version = Integer.parseInt(getChecksum().split(":")[0]);
			return getChecksum().equals(generateChecksum(version));
		} else {
			return getChecksum().equals(generateChecksum());
		}
	}

	@Override
	public String generateChecksum() {
		return generateChecksum(CURRENT_CHECKSUM_VERSION);
	}

	@Override
	public String generateChecksum(int version) {
		switch (version) {
		default:
			String prependString = "CHECKSUM_SALT_PLACEHOLDER";
			String algorithm = "SHA-512";
			// Fields are joined with no separator, and the record's domain must be set because its
			// id is read here.
			String inputString = getEventId() + getSeverity() + getLocalIPAddress() + getLocalPort()
					+ getRemoteIPAddress() + getRemotePort() + getTrackingId() + getUser() + getCommand()
					+ getEventType() + getTimeTaken() + getFilePath() + getFileSize() + getRemarks() + getSystemName()
					+ getUserID() + getVirtualPath() + getDomain().getId();

			MessageDigest md;
			try {
				md = MessageDigest.getInstance(algorithm);
				md.update((prependString + inputString).getBytes());
				byte[] digest = md.digest();
				String encoded = new String(java.util.Base64.getEncoder().encode(digest));
				// The 64 digest bytes encode to 88 Base64 characters, so a checksum is "1:" plus
				// 88 characters, 90 in all.
				return CURRENT_CHECKSUM_VERSION + ":" + encoded;
			} catch (NoSuchAlgorithmException e) {
				return "";
			}
		}
	}

	@Override
	public IndexLogType getIndexLogType() {
		return IndexLogType.GOFAST;
	}
}
