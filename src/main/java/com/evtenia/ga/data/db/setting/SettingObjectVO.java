package com.evtenia.ga.data.db.setting;

/**
 * A named binary setting, such as a certificate of the agent server.
 */
public class SettingObjectVO {

	private String name = null;
	/**
	 * The constructor and setBytes store the caller's array as is, so later changes to that array
	 * show through here.
	 */
	private byte[] bytes = null;

	public SettingObjectVO() {
	}

	public SettingObjectVO(String name, byte[] bytes) {
		this.name = name;
		this.bytes = bytes;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
