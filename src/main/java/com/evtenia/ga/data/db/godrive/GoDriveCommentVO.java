package com.evtenia.ga.data.db.godrive;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A comment on a GoDrive file, or a reply to another comment. The users are web user ids.
 */
public class GoDriveCommentVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 779286233060921534L;

	private int id = 0;
	private int fileId = 0;
	private int parentCommentId = 0;
	private String commentText = null;
	/**
	 * Web user ids are ints here, unlike the String user names that other records keep.
	 */
	private int createdBy = 0;
	private Timestamp createdOn = null;
	private int modifiedBy = 0;
	private Timestamp modifiedOn = null;
	/** Set while the user edits the comment on the page. */
	private boolean editing = false;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFileId() {
		return this.fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getParentCommentId() {
		return this.parentCommentId;
	}

	public void setParentCommentId(int parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

	public String getCommentText() {
		return this.commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public int getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public int getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public boolean isEditing() {
		return this.editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}
}
