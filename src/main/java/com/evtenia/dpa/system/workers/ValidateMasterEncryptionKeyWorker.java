package com.evtenia.dpa.system.workers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.ValidateMasterEncryptionKeyMessage;
import com.evtenia.ga.core.mek.MasterEncryptionKeyAPI;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.jgroups.util.RspList;

/**
 * Worker used to validate the keys in the cluster.
 * 
 */
public class ValidateMasterEncryptionKeyWorker extends AbstractSystemWorker {

	/**
	 * Constructor.
	 */
	private ValidateMasterEncryptionKeyWorker() {

		super("Validate Master Encryption Key");

	}

	/**
	 * Holder class for singleton instantiation.
	 * 
	 */
	private static class ValidateMasterEncryptionKeyWorkerHolder {
		/**
		 * The holder class defers construction until getInstance is first called; class
		 * initialization makes it happen once.
		 */
		public static final ValidateMasterEncryptionKeyWorker INSTANCE = new ValidateMasterEncryptionKeyWorker();
	}

	/**
	 * Returns the singleton instance of this worker.
	 */
	public static final ValidateMasterEncryptionKeyWorker getInstance() {

		return ValidateMasterEncryptionKeyWorkerHolder.INSTANCE;

	}

	/**
	 * Validates that the fingerprint sent with the message matches the fingerprint of the sent key.
	 */
	@Override
	public WorkerResponse execute(SystemMessage message) {

		WorkerResponse response = new WorkerResponse();
		// The cast throws ClassCastException for any other message type; that exception is not
		// caught here.
		ValidateMasterEncryptionKeyMessage mekMessage = (ValidateMasterEncryptionKeyMessage) message;

		try {

			// An empty or null fingerprint skips validation entirely, so the response stays INFO
			// with no exception.
			if (!StringUtilities.isEmpty(mekMessage.getFingerprint())) {

				// A mismatch is reported as an exception on the response rather than thrown, so
				// the caller sees ERROR status.
				if (!MasterEncryptionKeyAPI.generateFingerprint(mekMessage.getKey().getKeyBytes())
						.equals(mekMessage.getFingerprint())) {

					response.setException(new CryptoException("Fingerprint validation failed for one or more cluster participants. Please contact Acme support for assistance."));

				}

			}

		} catch (NoSuchAlgorithmException | NoSuchProviderException | CryptoException e) {

			// Algorithm, provider and crypto failures are reported the same way as a mismatch.
			response.setException(e);

		}

		return response;

	}

	/**
	 * Evaluates the response list for errors.
	 */
	@Override
	public WorkerResponse processResponse(RspList<Object> list) {

		return SystemWorkerUtilities.processSingleResponse(list, getWorkerName());

	}

}
