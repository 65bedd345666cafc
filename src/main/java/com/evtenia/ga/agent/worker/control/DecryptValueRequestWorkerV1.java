/*
 * Decrypts a value sent by an agent with the shared AES encryptor. It replies with status 0 and
 * the plaintext, or on any failure with status 1, the exception's message and no value.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.DecryptValueReply;
import com.evtenia.agent.common.messages.DecryptValueRequest;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;

import io.netty.channel.Channel;

public class DecryptValueRequestWorkerV1 extends AbstractServerRequestWorker {

	private DecryptValueRequest request = null;
	
	public DecryptValueRequestWorkerV1(Channel requestChannel, DecryptValueRequest request) {
		super(requestChannel);
		this.request = request;
	}

	@Override
	public void run() {
		DecryptValueReply reply = null;
		
		try {
			// Whatever the decrypt call throws is turned into the failure reply below, so the
			// agent always receives exactly one answer.
			String decryptedValue = AESEncryptor.getInstance().decrypt(this.request.getEncryptedValue());
			reply = new DecryptValueReply(this.request, (byte) 0, "", decryptedValue);
		} catch (Exception e) {
			reply = new DecryptValueReply(this.request, (byte) 1, e.getMessage(), null);
		}
		this.sendMessage(reply);
	}
}
