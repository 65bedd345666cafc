package com.evtenia.ga.data.db.adminlog;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One changed value of an admin log entry, with the stored checksum of the entry and the one
 * computed again from its data, which differ when the entry was changed. AdminLogUtilities stores
 * it as XML, with this class as the root element.
 */
@XmlRootElement
public class AdminLogDetailVO {

	/**
	 * JAXB builds instances through the public no-argument constructor and the getter and setter
	 * pairs. Keep a no-argument constructor if another one is added.
	 */
	private int eventId = 0;
	/**
	 * Free text; no enum limits its values.
	 */
	private String type = null;
	private String label = null;
	private String value = null;
	private String previousValue = null;
	private String parameterLabel = null;
	private String parameterValue = null;
	private String remark = null;
	/**
	 * Both checksums are plain strings; nothing in this class compares them.
	 */
	private String checksum = null;
	private String regeneratedChecksum = null;

	public int getEventId() {
		return this.eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPreviousValue() {
		return this.previousValue;
	}

	public void setPreviousValue(String previousValue) {
		this.previousValue = previousValue;
	}

	public String getParameterLabel() {
		return this.parameterLabel;
	}

	public void setParameterLabel(String parameterLabel) {
		this.parameterLabel = parameterLabel;
	}

	public String getParameterValue() {
		return this.parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getRegeneratedChecksum() {
		return this.regeneratedChecksum;
	}

	public void setRegeneratedChecksum(String regeneratedChecksum) {
		this.regeneratedChecksum = regeneratedChecksum;
	}
}
