/*
 * Serializable value object holding one revision row as the revision DAO reads and writes it. It
 * also carries a currentRevision flag that has no column in that table and is set only by callers.
 * Numeric fields start at 0, references at null and flags at false.
 */
package com.evtenia.ga.data.db.godrive;

import java.io.Serializable;
import java.sql.Timestamp;

public class GoDriveRevisionVO implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances compatible as long as the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = -2959118398793678392L;
	private int id,fileId,revNum,volumeId,createdBy;
	private String relativePath;
	private Timestamp createdOn;
	private long fileSize;
	private boolean purged,currentRevision;
	
	public GoDriveRevisionVO() {
		id=0;
		fileId=0;
		revNum=0;
		volumeId=0;
		relativePath=null;
		createdBy=0;
		createdOn=null;
		fileSize=0l;
		purged=false;
		currentRevision=false;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id=id;
	}
	
	public int getFileId() {
		return fileId;
	}
	
	public void setFileId(int fileId) {
		this.fileId=fileId;
	}
	
	public int getRevNum() {
		return revNum;
	}
	
	public void setRevNum(int revNum) {
		this.revNum=revNum;
	}
	
	public void setVolumeId(int volumeId) {
		this.volumeId=volumeId;
	}
	
	public int getVolumeId() {
		return volumeId;
	}
	
	public void setRelativePath(String relativePath) {
		this.relativePath=relativePath;
	}
	
	public String getRelativePath() {
		return relativePath;
	}
	
	public int getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(int createdBy) {
		this.createdBy=createdBy;
	}
	
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn=createdOn;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize=fileSize;
	}
	
	public boolean isPurged() {
		return purged;
	}
	
	public void setPurged(boolean purged) {
		this.purged=purged;
	}
	
	/**
	 * The revision DAO never loads or saves this flag; it holds only what a caller set.
	 */
	public boolean isCurrentRevision() {
		return currentRevision;
	}
	
	public void setCurrentRevision(boolean flag) {
		currentRevision=flag;
	}
}
