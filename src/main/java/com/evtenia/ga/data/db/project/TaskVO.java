package com.evtenia.ga.data.db.project;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A task type of the project designer: its tag, implementing class and whether it is a custom task.
 */
public class TaskVO implements Serializable {

	/**
	 * Changing this value makes tasks serialized before the change fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 128800814898234720L;

	private int taskId = 0;
	private String taskName = null;
	private String tagName = null;
	private String description = null;
	/**
	 * Null until set; unlike the two flags below, no default type is assumed.
	 */
	private TaskType type = null;
	/**
	 * Held as a class name string, not a Class, so a task serializes without loading its
	 * implementing class.
	 */
	private String implClass = null;
	private String vendor = null;
	private String version = null;
	/**
	 * Both flags start false, so a new task is a standard, current task until they are set.
	 */
	private boolean customTask = false;
	private boolean deprecated = false;
	private String createdBy = null;
	/**
	 * This class never fills the audit fields itself; whoever saves the task sets them.
	 */
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getTaskId() {
		return this.taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTagName() {
		return this.tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public TaskType getType() {
		return this.type;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public String getImplClass() {
		return this.implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String getVendor() {
		return this.vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isCustomTask() {
		return this.customTask;
	}

	public void setCustomTask(boolean customTask) {
		this.customTask = customTask;
	}

	public boolean isDeprecated() {
		return this.deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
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
}
