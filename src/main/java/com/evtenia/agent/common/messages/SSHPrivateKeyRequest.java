package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for an SSH private key of a key vault; answered by an {@link SSHPrivateKeyReply}.
 */
public class SSHPrivateKeyRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String vaultName;
	private String keyName;
	/**
	 * Sent along with the vault and key name. All three default to null, since nothing here
	 * assigns them.
	 */
	private String password;

	@Override
	public MessageType getType() {
		return MessageType.SSH_PRIVATE_KEY_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getPassword() {
		return password;
	}
}
