package com.evtenia.ga.core.kms.key;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyDAO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;

import java.sql.Connection;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

public class KMSUniqueIDWorker {
	
	/*
	 * Returns a lock that must be requested every time a key will be inserted: 
	 * example:
	 * 
	 * Lock keyLock = KMSUniqueIDWorker.getUniqueKeyLock();
	 * keyLock.lock();
	 * doSomething();
	 * keyLock.unlock();
	 */
	public static Lock getUniqueKeyLock() throws DAOException {
		// Every caller shares the one lock named "KMS Key ID", so only one thread at a time can
		// check for and then insert a new key ID.
		return LockService.getInstance().getLock("KMS Key ID");
	}

	/*
	 * Generates a NON BASE64-ENCODED unique UUID
	 * Should always be called with getUniqueKeyLock() as in the example above
	 */
	public static String getUniqueUUID(Connection con) throws DAOException {
		boolean uniqueID = false;
		String uuid = null;
		while(uniqueID == false) {
			uniqueID = true;
			// Draws a fresh random UUID each pass and retries until none of the SSH, certificate
			// or PGP key tables already holds it, so one ID space spans all three key kinds.
			uuid = UUID.randomUUID().toString();
			if(!SSHKeyDAO.isKeyUnique(con, uuid) || !CertificateKeyDAO.isKeyUnique(con, uuid)
					|| !PGPKeyDAO.isKeyUnique(con, uuid)) {
				uniqueID = false;
			}
		}
		return uuid;
	}
}
