/*
 * Value object mirroring one thumbnail row: the item, revision and target size that identify it,
 * the volume and relative path where it is stored, its stored size, and the valid and useSource
 * flags. A new instance has zeros, a null path and both flags false.
 */
package com.evtenia.ga.data.db.godrive;

public class GoDriveThumbnailVO {
	/**
	 * itemId maps to the gdi_id column, the same column name the revision table uses for its file
	 * id.
	 */
	private int itemId,revNum,targetSize,volumeId;
	private String relativePath;
	private long thumbSize;
	private boolean valid,useSource;
	
	public GoDriveThumbnailVO() {
		itemId=0;
		revNum=0;
		targetSize=0;
		volumeId=0;
		relativePath=null;
		thumbSize=0l;
		valid=false;
		useSource=false;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getRevNum() {
		return revNum;
	}

	public void setRevNum(int revNum) {
		this.revNum = revNum;
	}

	public int getTargetSize() {
		return targetSize;
	}

	public void setTargetSize(int targetSize) {
		this.targetSize = targetSize;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public long getThumbSize() {
		return thumbSize;
	}

	public void setThumbSize(long thumbSize) {
		this.thumbSize = thumbSize;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isUseSource() {
		return useSource;
	}

	public void setUseSource(boolean flag) {
		this.useSource=flag;
	}

	public int getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(int volumeId) {
		this.volumeId = volumeId;
	}
}
