/*
 * Adds the master key carried in an UpdateMasterEncryptionKeyMessage to the local AESEncryptor
 * singleton. A CryptoException is returned inside the WorkerResponse rather than thrown, while any
 * other exception propagates out of execute. processResponse returns null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateMasterEncryptionKeyMessage;

import org.jgroups.util.RspList;

public class UpdateMasterEncryptionKeyWorker extends
		AbstractSystemWorker {

	private UpdateMasterEncryptionKeyWorker() {
		super("Update Master Encryption Key");
		
	}
	private static class UpdateMasterEncryptionKeyWorkerHolder {
		public static final UpdateMasterEncryptionKeyWorker INSTANCE =
				new UpdateMasterEncryptionKeyWorker();
	}

	public static final UpdateMasterEncryptionKeyWorker getInstance(){
		return UpdateMasterEncryptionKeyWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		// A response with no exception set means addMasterKey returned normally.
		WorkerResponse response = new WorkerResponse();
		UpdateMasterEncryptionKeyMessage	msg = (UpdateMasterEncryptionKeyMessage)data;
		try{
			AESEncryptor.getInstance().addMasterKey(msg.getKey());
		} catch(CryptoException e){
			response.setException(e);
		}
		return response;
	}
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		
		return null;
	}

}
