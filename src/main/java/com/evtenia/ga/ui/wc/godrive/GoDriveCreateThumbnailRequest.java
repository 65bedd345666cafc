/*
 * Carries the inputs for making a thumbnail of one item revision: item id, source file path,
 * encryption info, revision number, target size and a relative path. All of them are fixed at
 * construction, since there are no setters. toString leaves out the encryption info and the
 * relative path.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.crypto.EncryptionInfo;

public class GoDriveCreateThumbnailRequest {

	private int itemId = 0;
	private String sourceFilePath = null;
	private String relativePath = null;
	private EncryptionInfo encryptionInfo = null;
	private int revNum = 0;
	private int targetSize = 0;

	public GoDriveCreateThumbnailRequest(int itemId, String sourceFilePath,
			EncryptionInfo encryptionInfo, int revNum, int targetSize, String relativePath) {
		this.itemId = itemId;
		this.sourceFilePath = sourceFilePath;
		this.encryptionInfo = encryptionInfo;
		this.revNum = revNum;
		this.targetSize = targetSize;
		this.relativePath = relativePath;
	}

	public int getItemId() {
		return this.itemId;
	}

	public String getSourceFilePath() {
		return this.sourceFilePath;
	}

	public EncryptionInfo getEncryptionInfo() {
		return this.encryptionInfo;
	}

	public int getRevNum() {
		return this.revNum;
	}

	public int getTargetSize() {
		return this.targetSize;
	}

	@Override
	public String toString() {
		return "Item ID: " + this.itemId + " Revision Number: " + this.revNum + " Source File Path: " +
				this.sourceFilePath + " Target Size: " + this.targetSize;
	}

	public String getRelativePath() {
		return this.relativePath;
	}
}
