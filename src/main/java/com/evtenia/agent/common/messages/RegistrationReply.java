package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The new agent's private key and certificate, encoded.
 */
public class RegistrationReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are null when the three-argument constructor is used. The getters return the stored
	 * arrays themselves, not copies.
	 */
	private byte[] privateKey;
	private byte[] certificate;

	public RegistrationReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public RegistrationReply(AbstractRequestMessage request, byte status, String message, byte[] privateKey, byte[] certificate) {
		super(request, status, message);
		this.privateKey = privateKey;
		this.certificate = certificate;
	}

	@Override
	public MessageType getType() {
		return MessageType.REGISTRATION_REPLY;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public byte[] getCertificate() {
		return certificate;
	}
}
