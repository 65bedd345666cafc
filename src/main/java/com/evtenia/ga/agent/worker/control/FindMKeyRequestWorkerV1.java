/*
 * Answers an agent's request for the encryptor registered under an alias. On success the reply
 * carries whether that encryptor is custom and its key bytes; on failure it carries status 1, the
 * exception text, false and no key.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.FindMKeyReply;
import com.evtenia.agent.common.messages.FindMKeyRequest;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.Encryptor;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;

import io.netty.channel.Channel;

public class FindMKeyRequestWorkerV1 extends AbstractServerRequestWorker {

	private FindMKeyRequest request = null;
	
	public FindMKeyRequestWorkerV1(Channel requestChannel, FindMKeyRequest request) {
		super(requestChannel);
		this.request = request;
	}

	@Override
	public void run() {
		FindMKeyReply reply = null;
		
		try {
			// The lookup key is the alias followed by a colon, so alias "db" is looked up as
			// "db:".
			Encryptor encryptor = AESEncryptor.getInstance().getEncryptor(this.request.getAlias() + ":");
			reply = new FindMKeyReply(this.request, (byte) 0, "", 
					encryptor.isCustom(), encryptor.getKeyBytes());
		} catch (Exception e) {
			reply = new FindMKeyReply(this.request, (byte) 1, e.getMessage(), false, null);
		}
		this.sendMessage(reply);
	}
}
