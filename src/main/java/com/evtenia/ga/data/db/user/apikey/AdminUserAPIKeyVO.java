package com.evtenia.ga.data.db.user.apikey;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An API key of an admin user. A key that does not never expire expires after a number of days.
 */
public class AdminUserAPIKeyVO implements Serializable {

	private static final long serialVersionUID = 369714587807748630L;

	private int id = 0;
	private int userId = 0;
	private String userName = null;
	private String name = null;
	private String description = null;
	/**
	 * The three expiry fields are set on their own: expiresAfterDays keeps its value when
	 * neverExpire is true, and expiresOn is stored as given, not computed here.
	 */
	private boolean neverExpire = false;
	private int expiresAfterDays = 0;
	private Timestamp expiresOn = null;
	private String createdBy = null;
	private Timestamp createdOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isNeverExpire() {
		return this.neverExpire;
	}

	public void setNeverExpire(boolean neverExpire) {
		this.neverExpire = neverExpire;
	}

	public int getExpiresAfterDays() {
		return this.expiresAfterDays;
	}

	public void setExpiresAfterDays(int expiresAfterDays) {
		this.expiresAfterDays = expiresAfterDays;
	}

	public Timestamp getExpiresOn() {
		return this.expiresOn;
	}

	public void setExpiresOn(Timestamp expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
}
