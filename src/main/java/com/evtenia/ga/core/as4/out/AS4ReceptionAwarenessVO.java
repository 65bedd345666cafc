package com.evtenia.ga.core.as4.out;

/**
 * A user message sent (pushed or pulled) whose receipt is awaited: its id, the message as sent,
 * and what is needed to check the receipt (the receipt key for a push, the partner's certificate
 * fingerprint and the channel entry for a pull).
 */
public class AS4ReceptionAwarenessVO {

	private String messageId = null;
	private String keyVault = null;
	private String keyName = null;
	/**
	 * Only the fields of one kind are filled. For a push, user, fingerprint, entry and channel
	 * stay null; for a pull, key vault and key name stay null.
	 */
	private Integer userId = null;
	private String fingerprint = null;
	private AS4UserMessageType messageType = null;
	private Integer entryId = null;
	private String channelType = null;
	private Integer channelId = null;
	private String msgString = null;
	private Integer domainId = null;

	/**
	 * A pushed message: the receipt is checked with the key of that name in the key vault (the
	 * domain's default vault when none is named).
	 */
	public AS4ReceptionAwarenessVO(String messageId, String keyVault, String keyName, Integer domainId) {
		this.messageId = messageId;
		this.keyVault = keyVault;
		this.keyName = keyName;
		this.domainId = domainId;
		// The kind is fixed by the constructor and has no setter.
		this.messageType = AS4UserMessageType.PUSH;
	}

	/**
	 * A pulled message: the receipt is checked with the pulling user's certificate, and confirms
	 * the channel entry.
	 */
	public AS4ReceptionAwarenessVO(String messageId, String fingerprint, int userId, int entryId, String channelType, int channelId,
			Integer domainId) {
		this.messageId = messageId;
		this.fingerprint = fingerprint;
		// The ints are boxed, so for a pull these fields are never null.
		this.userId = Integer.valueOf(userId);
		this.entryId = Integer.valueOf(entryId);
		this.channelType = channelType;
		this.channelId = Integer.valueOf(channelId);
		this.domainId = domainId;
		this.messageType = AS4UserMessageType.PULL;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getKeyVault() {
		return keyVault;
	}

	public String getKeyName() {
		return keyName;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public AS4UserMessageType getMessageType() {
		return messageType;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public String getChannelType() {
		return channelType;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public Integer getDomainId() {
		return domainId;
	}

	/**
	 * The SOAP envelope as sent.
	 */
	public String getMsgString() {
		return msgString;
	}

	/**
	 * The only field that changes after construction; the sender sets it before the first send
	 * attempt.
	 */
	public void setMsgString(String msgString) {
		this.msgString = msgString;
	}
}
