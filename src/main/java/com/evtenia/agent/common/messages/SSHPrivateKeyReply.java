package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * An SSH private key and its password.
 */
public class SSHPrivateKeyReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The password for privateKey travels in the same reply. The three-argument constructor leaves
	 * name, password and key null.
	 */
	private String privateKeyPassword;
	private byte[] privateKey;

	public SSHPrivateKeyReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public SSHPrivateKeyReply(AbstractRequestMessage request, byte status, String message, String name, String privateKeyPassword, byte[] privateKey) {
		super(request, status, message);
		this.name = name;
		this.privateKeyPassword = privateKeyPassword;
		this.privateKey = privateKey;
	}

	@Override
	public MessageType getType() {
		return MessageType.SSH_PRIVATE_KEY_REPLY;
	}
}
