package com.evtenia.ga.data.db.as4.messagechannel;

/**
 * A subchannel of an AS4 message channel, kept for one web user.
 */
public class MessageSubchannelVO {

	private int id = 0;
	/**
	 * Id of the MessageChannelVO this subchannel belongs to.
	 */
	private int mpcId = 0;
	private String name = null;
	private int userId = 0;
	/**
	 * Stored alongside userId; it is not looked up from it here.
	 */
	private String userName = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMpcId() {
		return this.mpcId;
	}

	public void setMpcId(int mpcId) {
		this.mpcId = mpcId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
