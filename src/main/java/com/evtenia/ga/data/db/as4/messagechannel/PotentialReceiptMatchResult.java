/*
 * Mutable holder for one candidate match. It carries a message id with its raw bytes and message
 * type, a domain, key vault, receipt key name and fingerprint, plus a user, entry, entry channel
 * type and channel id. Every field starts null and is filled only through its setter; nothing is
 * validated, parsed or derived.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.ga.core.as4.out.AS4UserMessageType;

public class PotentialReceiptMatchResult {
    private String messageId = null;
    /**
     * Stored as given; the class never encodes or inspects these bytes.
     */
    private byte[] userMessage = null;
    private AS4UserMessageType messageType = null;
    private Integer domainId = null;
    private String keyVault = null;
    private String receiptKeyName = null;
    private String fingerprint = null;

    private Integer userId = null;
    private Integer entryId = null;
    private ChannelType entryType = null;
    private Integer channelId = null;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show through.
     */
    public byte[] getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(byte[] userMessage) {
        this.userMessage = userMessage;
    }

    public String getKeyVault() {
        return keyVault;
    }

    public void setKeyVault(String keyVault) {
        this.keyVault = keyVault;
    }

    public String getReceiptKeyName() {
        return receiptKeyName;
    }

    public void setReceiptKeyName(String receiptKeyName) {
        this.receiptKeyName = receiptKeyName;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public AS4UserMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(AS4UserMessageType messageType) {
        this.messageType = messageType;
    }

    public Integer getEntryId() {
        return entryId;
    }

    public void setEntryId(Integer entryId) {
        this.entryId = entryId;
    }

    public ChannelType getEntryType() {
        return entryType;
    }

    public void setEntryType(ChannelType entryType) {
        this.entryType = entryType;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public Integer getDomainId() {
        return domainId;
    }

    public void setDomainId(Integer domainId) {
        this.domainId = domainId;
    }
}
