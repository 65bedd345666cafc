package com.evtenia.ga.data.db.jobqueue;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A job queue: its priority, how many of its jobs may run at once and whether it is active ("A")
 * or held ("H").
 */
public class JobQueueVO implements Serializable {

	private static final long serialVersionUID = 425530440020809392L;

	private int id = 0;
	private String name = null;
	private String description = null;
	private int priority = 0;
	/**
	 * Held as given; nothing here checks that it is positive.
	 */
	private int maxActiveCount = 0;
	/**
	 * Held as given; nothing here keeps a single queue marked as default.
	 */
	private boolean defaultQueue = false;
	private String status = null;
	private String executingSystemName = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getMaxActiveCount() {
		return this.maxActiveCount;
	}

	public void setMaxActiveCount(int maxActiveCount) {
		this.maxActiveCount = maxActiveCount;
	}

	public boolean isDefaultQueue() {
		return this.defaultQueue;
	}

	public void setDefaultQueue(boolean defaultQueue) {
		this.defaultQueue = defaultQueue;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExecutingSystemName() {
		return this.executingSystemName;
	}

	public void setExecutingSystemName(String executingSystemName) {
		this.executingSystemName = executingSystemName;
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

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public boolean isActive() {
		// Exact and case-sensitive: "a", null or any other status is neither active nor held.
		return "A".equals(status);
	}

	public boolean isHeld() {
		// isActive and isHeld can both be false, but never both true.
		return "H".equals(status);
	}
}
