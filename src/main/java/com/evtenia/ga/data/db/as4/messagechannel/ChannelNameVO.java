package com.evtenia.ga.data.db.as4.messagechannel;

/**
 * The name of a message channel or subchannel, by its type and id.
 */
public class ChannelNameVO {

	/**
	 * Null until set. channelId can only be read correctly together with this type.
	 */
	private ChannelType channelType = null;
	private int channelId = 0;
	private String channelName = null;
	private int domainId = 0;

	public ChannelType getChannelType() {
		return this.channelType;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public int getChannelId() {
		return this.channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
}
